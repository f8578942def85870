// Stand-in for the GL image-processing library: puts the frame it gets on the pipeline's screen frame; no display.
package project.android.imageprocessing.output;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageProcessingPipeline;

public class ScreenEndpoint implements GLTextureInputRenderer {
    private FastImageProcessingPipeline pipeline;

    public ScreenEndpoint(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void newTextureReady(Bitmap frame) {
        if (pipeline != null) {
            pipeline.screenFrame = frame;
        }
    }

    public void destroy() {
        pipeline = null;
    }
}
