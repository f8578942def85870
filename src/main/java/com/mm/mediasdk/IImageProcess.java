/*
 * Declares the calls that edit one still image. init opens a file path or a bitmap on a
 * FastImageProcessingView and fixes where the result is saved. The filter, beauty and warp setters
 * change the look, and startImageProcess renders and saves the image, reporting through the
 * listener. The example and the tests call init first and release last.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.momo.mcamera.filtermanager.MMPresetFilter;

import java.util.List;

import project.android.imageprocessing.FastImageProcessingView;

/**
 * Edits one still image: open it, set filters, beauty and warps, then save the rendered result.
 */
public interface IImageProcess {
    boolean isProcessing();

    boolean init(Context context, String imagePath, FastImageProcessingView glSurfaceView, String savePath);

    boolean init(Context context, Bitmap bitmap, FastImageProcessingView glSurfaceView, String savePath);

    void initFilters(List<MMPresetFilter> filters);

    void changeToFilter(int filterId, boolean isBeauty, float filterIntensity);

    void setFilterOrientation(boolean isFront);

    void setSkinLevel(float value);

    void setSkinLightingLevel(float value);

    void setFilterIntensity(float value);

    void setSkinAndLightingLevel(float skinLevelValue, float lightingLevelValue);

    void updateBigEyeAndThin(float faceEyeScale, float faceThinScale);

    void updateBodyWarpAndLegLen(float bodyWarpWidth, float bodyWarpLegsLength);

    void startImageProcess(Bitmap bgBitmap, Bitmap fgBitmap, int bitmapWidth, int bitmapHeight);

    void setImageProcessListener(ImageProcessListener listener);

    void release();

    interface ImageProcessListener {
        /**
         * The tests expect a failed save to call onProcessFailed and then this method with an
         * empty path, so check for an empty path before using it.
         */
        void onProcessCompleted(String path);

        void onProcessFailed();
    }
}
