// Stand-in for the maker's face detector: no model runs. It "loads" when both model files can be read, and then
// reports one face for a frame with data (none otherwise); it computes no landmarks or warp.
package com.momocv.videoprocessor;

import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;

import java.io.File;

public class VideoProcessor {
    private boolean loaded;

    public boolean LoadModel(String fdModelPath, String faModelPath) {
        loaded = new File(fdModelPath).canRead() && new File(faModelPath).canRead();
        return loaded;
    }

    public void ProcessFrame(MMFrameInfo frame, MMParamsInfo params, MMCVInfo info) {
        info.maxFaceCnt = loaded && frame.getDataLen() > 0 ? 1 : 0;
    }

    public void Release() {
        loaded = false;
    }
}
