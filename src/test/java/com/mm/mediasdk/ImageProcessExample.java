/*
 * Runs one edit on a real image under Robolectric. It builds an activity, points model lookup at
 * the folder named by models when one is given, and opens the image. It then picks the second of
 * two presets with beauty on and sets skin, face and body levels. Finally it renders at screen
 * size with an optional foreground and prints the outcome.
 */
package com.mm.mediasdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.mm.mediasdk.dynamicresources.DynamicResourceManager;
import com.mm.mediasdk.utils.UIUtils;
import com.momo.mcamera.filtermanager.MMPresetFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import project.android.imageprocessing.FastImageProcessingView;

/**
 * The app's part: mvn -q test -Dtest=ImageProcessExample -Dimage=IN -Dsave=OUT [-Dmodels=DIR] [-Doverlay=FG]
 */
@RunWith(RobolectricTestRunner.class)
public class ImageProcessExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without models, the resource manager keeps any folder set earlier; with none set, every
        // model lookup gives null.
        if (System.getProperty("models") != null) {
            DynamicResourceManager.getInstance().init(new File(System.getProperty("models")));
        }
        ImageProcessImpl process = new ImageProcessImpl();
        String image = System.getProperty("image");
        if (!process.init(activity, image, new FastImageProcessingView(activity), System.getProperty("save"))) {
            System.out.println("Can't open " + image);
            return;
        }
        // Two presets, so id 1 on the next line picks the second; an id of 2 or more would pick
        // none.
        process.initFilters(Arrays.asList(new MMPresetFilter(), new MMPresetFilter()));
        process.changeToFilter(1, true, 0.8f);
        process.setSkinAndLightingLevel(0.5f, 0.3f);
        process.updateBigEyeAndThin(0.4f, 0.2f);
        process.updateBodyWarpAndLegLen(0.3f, 0.5f);
        process.setImageProcessListener(new IImageProcess.ImageProcessListener() {
            @Override
            public void onProcessCompleted(String path) {
                System.out.println("Saved: " + path);
            }

            @Override
            public void onProcessFailed() {
                System.out.println("Save failed");
            }
        });
        String overlay = System.getProperty("overlay");
        process.startImageProcess(null, overlay == null ? null : BitmapFactory.decodeFile(overlay),
                UIUtils.getScreenWidth(), UIUtils.getScreenHeight());
        // Runs the work queued on the main looper before release. The tests expect the save and
        // its listener call to happen there.
        shadowOf(Looper.getMainLooper()).idle();
        process.release();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
