// Stand-in for the GL image-processing library: a pipeline root whose frame is the bitmap; no texture upload.
package project.android.imageprocessing.input;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageProcessingView;

public class ImageResourceInput extends GLTextureOutputRenderer {
    private final Bitmap bitmap;

    public ImageResourceInput(FastImageProcessingView view, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void drawFrame() {
        handOn(bitmap);
    }
}
