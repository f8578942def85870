// Stand-in for the maker's CV library: a plain holder of a frame handed to detection.
package com.core.glcore.cv;

public class MMFrameInfo {
    private int format;
    private int width;
    private int height;
    private byte[] dataPtr;
    private int dataLen;
    private int step_;

    public void setFormat(int format) {
        this.format = format;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDataPtr(byte[] dataPtr) {
        this.dataPtr = dataPtr;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public void setStep_(int step_) {
        this.step_ = step_;
    }

    public int getHeight() {
        return height;
    }

    public int getStep_() {
        return step_;
    }

    public int getDataLen() {
        return dataLen;
    }

    public MMFrameInfo getFrame() {
        return this;
    }
}
