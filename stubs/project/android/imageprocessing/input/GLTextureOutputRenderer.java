// Stand-in for the GL image-processing library: hands each frame to its targets on the CPU; no textures.
package project.android.imageprocessing.input;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.output.GLTextureInputRenderer;

public class GLTextureOutputRenderer {
    private final List<GLTextureInputRenderer> targets = new CopyOnWriteArrayList<>();

    public void addTarget(GLTextureInputRenderer target) {
        targets.add(target);
    }

    public void clearTarget() {
        targets.clear();
    }

    protected void handOn(Bitmap frame) {
        for (GLTextureInputRenderer target : targets) {
            target.newTextureReady(frame);
        }
    }

    // Draws this renderer's own frame when it is a root of the pipeline.
    public void drawFrame() {
    }
}
