// Stand-in for the maker's body warp library: for a found body it puts {width, middle, legs} on the result as
// its body warp info; it computes no warp mesh.
package com.immomo.moment.mediautils;

import com.core.glcore.cv.MMCVInfo;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;

public class BodyWarpProcessor {
    private float width;
    private float middle;
    private float legs;
    private boolean gradualSwitch;

    public void setBodyWarpParam(float width, float middle, float legs) {
        this.width = width;
        this.middle = middle;
        this.legs = legs;
    }

    public void openGradualSwitch(boolean open) {
        gradualSwitch = open;
    }

    public void processBodyWarp(MMCVInfo cvInfo, int width, int height, int rotate, int restore, boolean front,
                                BodyLandmarkPostInfo landmarks) {
        if (landmarks.bodyCount > 0) {
            cvInfo.setBodyWarpInfo(new float[]{this.width, middle, legs});
        }
    }

    public void release() {
    }
}
