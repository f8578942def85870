// Stand-in for the maker's CV library: a plain holder of detection parameters.
package com.core.glcore.cv;

public class MMParamsInfo {
    private final int type;
    private int rotateDegree;
    private int restoreDegree;
    private boolean flipedShow;
    private boolean beautySwitch;
    private boolean skinSwitch;
    private boolean detect_single_frame;
    private boolean asynchronousFaceDetect;
    private int warpType;
    private float warpLevel1;
    private float warpLevel2;
    private boolean faceDetectDebugOn;
    private boolean use_npd;
    private boolean useTracking;
    private boolean bodyLandDetectSingleFrame;

    public MMParamsInfo(int type) {
        this.type = type;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public void setRestoreDegree(int restoreDegree) {
        this.restoreDegree = restoreDegree;
    }

    public void setFlipedShow(boolean flipedShow) {
        this.flipedShow = flipedShow;
    }

    public void setBeautySwitch(boolean beautySwitch) {
        this.beautySwitch = beautySwitch;
    }

    public void setSkinSwitch(boolean skinSwitch) {
        this.skinSwitch = skinSwitch;
    }

    public void setDetect_single_frame(boolean detect_single_frame) {
        this.detect_single_frame = detect_single_frame;
    }

    public void setAsynchronousFaceDetect(boolean asynchronousFaceDetect) {
        this.asynchronousFaceDetect = asynchronousFaceDetect;
    }

    public void setWarpType(int warpType) {
        this.warpType = warpType;
    }

    public void setWarpLevel1(float warpLevel1) {
        this.warpLevel1 = warpLevel1;
    }

    public void setWarpLevel2(float warpLevel2) {
        this.warpLevel2 = warpLevel2;
    }

    public void setFaceDetectDebugOn(boolean faceDetectDebugOn) {
        this.faceDetectDebugOn = faceDetectDebugOn;
    }

    public void setUse_npd(boolean use_npd) {
        this.use_npd = use_npd;
    }

    public void setUseTracking(boolean useTracking) {
        this.useTracking = useTracking;
    }

    public void setBodyLandDetectSingleFrame(boolean bodyLandDetectSingleFrame) {
        this.bodyLandDetectSingleFrame = bodyLandDetectSingleFrame;
    }

    public MMParamsInfo getParams() {
        return this;
    }
}
