// Stand-in for the maker's body landmark detector: no model runs. It throws while no model path is set or when
// the frame's rows of step_ bytes don't span its data, and otherwise reports one body, with no landmarks.
package com.core.glcore.util;

import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;

public final class BodyLandHelper {
    private static String modelPath;

    public static void setModelTypeAndPath(boolean modelType, String path) {
        modelPath = path;
    }

    public static void process(MMFrameInfo frame, MMParamsInfo params, BodyLandmarkPostInfo info) {
        if (modelPath == null) {
            throw new IllegalStateException("no body landmark model");
        }
        if (frame.getStep_() * frame.getHeight() != frame.getDataLen()) {
            throw new IllegalArgumentException("rows don't span the frame's data");
        }
        info.bodyCount = 1;
    }

    public static void release() {
        modelPath = null;
    }
}
