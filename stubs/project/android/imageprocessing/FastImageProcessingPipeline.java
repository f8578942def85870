// Stand-in for the GL image-processing library: a render pass makes each root draw on the CPU while rendering
// is on; screenFrame is what the screen would show. No GL context.
package project.android.imageprocessing;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class FastImageProcessingPipeline {
    private final List<GLTextureOutputRenderer> roots = new CopyOnWriteArrayList<>();
    private volatile boolean rendering;
    public volatile Bitmap screenFrame;

    public void addRootRenderer(GLTextureOutputRenderer root) {
        roots.add(root);
    }

    public void startRendering() {
        rendering = true;
    }

    public void pauseRendering() {
        rendering = false;
    }

    public void destroy() {
        rendering = false;
        roots.clear();
        screenFrame = null;
    }

    public void onDrawFrame() {
        if (rendering) {
            for (GLTextureOutputRenderer root : roots) {
                root.drawFrame();
            }
        }
    }
}
