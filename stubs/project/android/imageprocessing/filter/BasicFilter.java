// Stand-in for the GL image-processing library: a filter draws its frame on the CPU through draw() and hands
// the result on; no shaders.
package project.android.imageprocessing.filter;

import android.graphics.Bitmap;

import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

public class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {
    @Override
    public void newTextureReady(Bitmap frame) {
        handOn(draw(frame));
    }

    public Bitmap draw(Bitmap frame) {
        return frame;
    }
}
