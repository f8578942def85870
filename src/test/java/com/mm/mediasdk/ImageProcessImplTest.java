/*
 * Checks ImageProcessImpl under Robolectric. Most tests open a 40 x 30 blue bitmap through open
 * and let the main looper run queued work. They then read the private fields imageFilter, cvInfo
 * and pipeline by reflection to see what reached the filter group. Models are files a test writes
 * into the temporary folder that DynamicResourceManager serves.
 */
package com.mm.mediasdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.core.glcore.cv.MMCVInfo;
import com.mm.mediasdk.dynamicresources.DynamicResourceManager;
import com.mm.mediasdk.filter.FilterController;
import com.mm.mediasdk.utils.ImageUtil;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.FaceDetectSingleLineGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingView;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessImplTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final ImageProcessImpl process = new ImageProcessImpl();
    /**
     * Holds "completed:<path>" or "failed" in call order, so a test can check both the sequence
     * and that nothing was reported yet.
     */
    private final List<String> reported = new ArrayList<>();
    private Activity activity;
    private FastImageProcessingView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FastImageProcessingView(activity);
        // The manager is one shared instance, so each test resets its folder to a fresh temp root;
        // only files a test writes there count as models.
        DynamicResourceManager.getInstance().init(temp.getRoot());
        process.setImageProcessListener(new IImageProcess.ImageProcessListener() {
            @Override
            public void onProcessCompleted(String path) {
                reported.add("completed:" + path);
            }

            @Override
            public void onProcessFailed() {
                reported.add("failed");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Only needed after init built a pipeline; convertsPixels never opens an image, so it has
        // nothing to release.
        if (read("pipeline") != null) {
            process.release();
            idle();
        }
    }

    @Test
    public void opensImageScaledWithinScreen() throws Exception {
        File image = temp.newFile();
        try (FileOutputStream out = new FileOutputStream(image)) {
            solid(1000, 600, Color.RED).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The appended x names a file that doesn't exist, so init must fail; the second call opens
        // the real JPEG.
        assertFalse(process.init(activity, image.getPath() + "x", view, "x.jpg"));
        assertTrue(process.init(activity, image.getPath(), view, "x.jpg"));
        // The first render is queued on the main looper; after idle the test expects screenFrame
        // to hold it.
        idle();
        // The 320 x 470 screen takes 1000 x 600 at a quarter.
        Bitmap frame = controller().pipeline.screenFrame;
        assertEquals(250, frame.getWidth());
        assertEquals(150, frame.getHeight());
        // JPEG is lossy, so assertColor allows a small difference; (100, 70) lies well inside the
        // 250 x 150 frame.
        assertColor(Color.RED, frame.getPixel(100, 70));
    }

    @Test
    public void releaseRecyclesSourceAndTearsDownChain() throws Exception {
        Bitmap source = open("x.jpg");
        assertNotNull(controller().pipeline.screenFrame);
        // Release is expected to recycle the caller's bitmap and stop the chain from drawing: a
        // render requested afterward leaves screenFrame null.
        process.release();
        assertTrue(source.isRecycled());
        view.requestRender();
        idle();
        assertNull(controller().pipeline.screenFrame);
    }

    @Test
    public void savesJpegWithForeground() throws Exception {
        open("out.jpg");
        String savePath = new File(temp.getRoot(), "out.jpg").getPath();
        // Clear on the left, green on the right; wider than the target, so it is scaled down.
        Bitmap foreground = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        foreground.eraseColor(Color.GREEN);
        foreground.setPixels(new int[40 * 60], 0, 40, 0, 0, 40, 60);
        process.startImageProcess(null, foreground, 40, 30);
        // The save is queued, so until the looper runs it is still in progress and nothing has
        // been reported.
        assertTrue(process.isProcessing());
        assertTrue(reported.isEmpty());
        idle();
        assertFalse(process.isProcessing());
        assertEquals(Arrays.asList("completed:" + savePath), reported);
        Bitmap saved = BitmapFactory.decodeFile(savePath);
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
        // Scaled to 40 x 30, the clear half covers x below 20, so (5, 15) shows the blue image
        // under it and (35, 15) shows the green.
        assertColor(Color.BLUE, saved.getPixel(5, 15));
        assertColor(Color.GREEN, saved.getPixel(35, 15));
    }

    @Test
    public void failedSaveReportsFailureThenEmptyPath() throws Exception {
        // No folder named missing exists under the temp root, so writing the JPEG fails.
        open("missing/out.jpg");
        process.startImageProcess(null, null, 40, 30);
        idle();
        // Failure is reported first, then completion with an empty path, and processing ends
        // either way.
        assertEquals(Arrays.asList("failed", "completed:"), reported);
        assertFalse(process.isProcessing());
    }

    @Test
    public void presetFiltersAndStrength() throws Exception {
        open("x.jpg");
        List<MMPresetFilter> filters = Arrays.asList(new MMPresetFilter(), new MMPresetFilter());
        process.initFilters(filters);
        process.changeToFilter(1, true, 0.6f);
        FaceDetectSingleLineGroup group = controller().faceDetectGroup;
        assertSame(filters.get(1), group.presetFilter);
        // changeToFilter passes its intensity to the chosen preset's mix.
        assertEquals(0.6f, filters.get(1).mix, 0);
        assertTrue(group.beautyOn);
        process.setFilterIntensity(0.3f);
        assertEquals(0.3f, filters.get(1).mix, 0);
        process.setFilterOrientation(true);
        assertTrue(group.front);
        // Both -1 and 2, one past the last index, leave no preset on the group.
        process.changeToFilter(-1, false, 1);
        assertNull(group.presetFilter);
        process.changeToFilter(2, false, 1);
        assertNull(group.presetFilter);
        assertThrows(RuntimeException.class, () -> process.initFilters(null));
    }

    @Test
    public void skinLevelsRunDetectionFirst() throws Exception {
        open("x.jpg");
        process.setSkinLevel(0.4f);
        FaceDetectSingleLineGroup group = controller().faceDetectGroup;
        assertEquals(0.4f, group.skinLevel, 0);
        // Setting a skin level is expected to hand the group the process's own cvInfo object,
        // checked by identity rather than as a copy.
        assertNotNull(group.cvInfo);
        assertSame(cvInfo(), group.cvInfo);
        process.setSkinAndLightingLevel(0.2f, 0.7f);
        assertEquals(0.2f, group.skinLevel, 0);
        assertEquals(0.7f, group.skinLightingLevel, 0);
    }

    @Test
    public void bigEyeAndThinNeedsBothModels() throws Exception {
        // An empty model file counts as missing.
        temp.newFile("mmcv_android_mace_fd_model");
        model("mmcv_android_fa_model");
        open("x.jpg");
        process.updateBigEyeAndThin(0.5f, 0.3f);
        // With the face detect model empty, the face count stays 0 and the group gets no cvInfo.
        assertEquals(0, cvInfo().getMaxFaceCnt());
        assertNull(controller().faceDetectGroup.cvInfo);
        model("mmcv_android_mace_fd_model");
        // Once both models hold a byte, the same call hands cvInfo to the group.
        process.updateBigEyeAndThin(0.5f, 0.3f);
        assertSame(cvInfo(), controller().faceDetectGroup.cvInfo);
    }

    @Test
    public void bodyWarpWithoutModelAppliesNothing() throws Exception {
        open("x.jpg");
        process.updateBodyWarpAndLegLen(0.4f, 0.6f);
        assertNull(controller().faceDetectGroup.cvInfo);
    }

    @Test
    public void bodyWarpReachesGroupAndZeroDropsIt() throws Exception {
        model("mmcv_android_bodylandmark_model");
        open("x.jpg");
        process.updateBodyWarpAndLegLen(0.4f, 0.6f);
        FaceDetectSingleLineGroup group = controller().faceDetectGroup;
        // BodyWarpProcessor's processBodyWarp, as shown, copies its width, middle and legs
        // parameters into the body warp info. This array is therefore what the process passed to
        // setBodyWarpParam.
        assertArrayEquals(new float[]{0.4f, 0.55f, 0.6f}, group.cvInfo.getBodyWarpInfo(), 0);
        process.updateBodyWarpAndLegLen(0, 0);
        assertNull(group.cvInfo.getBodyWarpInfo());
    }

    @Test
    public void convertsPixels() {
        Bitmap bitmap = solid(2, 2, Color.RED);
        bitmap.setPixel(1, 1, 0x80102030);
        byte[] rgba = ImageUtil.bitmap2RGB(bitmap);
        // Opaque red 0xFFFF0000 gives 255, 0, 0, 255, which Java bytes hold as -1, 0, 0, -1.
        assertArrayEquals(new byte[]{-1, 0, 0, -1}, Arrays.copyOf(rgba, 4));
        assertArrayEquals(new byte[]{0x10, 0x20, 0x30, (byte) 0x80}, Arrays.copyOfRange(rgba, 12, 16));
        // BT.601 red: Y 82, V 240, U 90.
        assertArrayEquals(new byte[]{82, 82, 82, 82, (byte) 240, 90}, ImageUtil.getNV21Byte(2, 2, solid(2, 2, Color.RED)));
    }

    private Bitmap open(String saveName) throws Exception {
        Bitmap bitmap = solid(40, 30, Color.BLUE);
        // The save path is a file of the given name in the temp root; idle runs the first render
        // before returning.
        process.init(activity, bitmap, view, new File(temp.getRoot(), saveName).getPath());
        idle();
        return bitmap;
    }

    private void model(String name) throws Exception {
        // One byte makes a non-empty file, which the tests treat as a present model.
        Files.write(new File(temp.getRoot(), name).toPath(), new byte[1]);
    }

    private FilterController controller() throws Exception {
        return (FilterController) read("imageFilter");
    }

    private MMCVInfo cvInfo() throws Exception {
        return (MMCVInfo) read("cvInfo");
    }

    private Object read(String name) throws Exception {
        // A renamed field makes getDeclaredField throw NoSuchFieldException. That fails the test,
        // and tearDown too, since it reads pipeline.
        Field field = ImageProcessImpl.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(process);
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertColor(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha; the failure message
        // is the actual color in hex.
        int difference = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), difference < 30);
    }
}
