// Stand-in for the GL image-processing library: a target of frames. No GL runs here: a frame is a Bitmap on the CPU.
package project.android.imageprocessing.output;

import android.graphics.Bitmap;

public interface GLTextureInputRenderer {
    void newTextureReady(Bitmap frame);
}
