// Stand-in for the GL image-processing library's view: its "render thread" is a Handler on the main looper,
// so renders and events run after the caller returns. No GL surface.
package project.android.imageprocessing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class FastImageProcessingView extends SurfaceView {
    private final Handler renderHandler = new Handler(Looper.getMainLooper());
    private FastImageProcessingPipeline pipeline;

    public FastImageProcessingView(Context context) {
        super(context);
    }

    // Like a GL view whose surface is created, the first frame is drawn once the pipeline is set.
    public void setPipeline(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
        requestRender();
    }

    public void requestRender() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                pipeline.onDrawFrame();
            }
        });
    }

    public void queueEvent(Runnable event) {
        renderHandler.post(event);
    }
}
