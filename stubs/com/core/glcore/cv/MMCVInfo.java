// Stand-in for the maker's CV library: a plain holder of a detection result; it computes no warp points.
package com.core.glcore.cv;

public class MMCVInfo {
    public float[] srcWarpPoints;
    public float[] dstWarpPoints;
    public int maxFaceCnt;
    private float[] bodyWarpInfo;
    private int warpType;
    private boolean frontCamera;
    private int cameraDegree;
    private int restoreDegree;
    private byte[] frameData;
    private int width;
    private int height;

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setCameraDegree(int cameraDegree) {
        this.cameraDegree = cameraDegree;
    }

    public void setRestoreDegree(int restoreDegree) {
        this.restoreDegree = restoreDegree;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public MMCVInfo getVideoInfo() {
        return this;
    }

    public int getMaxFaceCnt() {
        return maxFaceCnt;
    }

    public float[] getBodyWarpInfo() {
        return bodyWarpInfo;
    }

    public void setBodyWarpInfo(float[] bodyWarpInfo) {
        this.bodyWarpInfo = bodyWarpInfo;
    }

    public void adjustMMCVInfo(int warpType) {
        this.warpType = warpType;
    }
}
