package com.mm.mediasdk.render;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageProcessingPipeline;

/**
 * A pipeline that, after a render pass, hands a copy of the screen frame to captureListener when a
 * capture is requested.
 */
public class CapturePipeline extends FastImageProcessingPipeline {
    public interface OnCaptureListener {
        void onCapture(Bitmap bitmap);
    }

    public OnCaptureListener captureListener;

    public volatile boolean captureRequested;

    @Override
    public void onDrawFrame() {
        super.onDrawFrame();
        Bitmap frame = screenFrame;
        if (captureRequested && frame != null) {
            captureRequested = false;
            // The listener recycles the copy.
            if (captureListener != null) {
                captureListener.onCapture(frame.copy(Bitmap.Config.ARGB_8888, false));
            }
        }
    }
}
