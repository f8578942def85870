/*
 * Keeps the app's preset list and copies choices onto a FaceDetectSingleLineGroup built around the
 * sticker filter. changeToFilter looks up a preset by its index in that list, sets its strength,
 * and hands it and the beauty flag to the group. Skin levels and camera side go straight onto
 * group fields.
 */
package com.mm.mediasdk.filter;

import android.content.Context;

import com.mm.mediasdk.render.CapturePipeline;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.FaceDetectSingleLineGroup;
import com.momo.mcamera.mask.StickerAdjustFilter;

import java.util.List;

/**
 * Chooses the preset filter and hands beauty levels to the face-detect group.
 */
public class FilterController {
    public boolean imageMode;

    public CapturePipeline pipeline;

    public FaceDetectSingleLineGroup faceDetectGroup;

    /**
     * 当前使用的预设滤镜, null 表示无
     */
    public MMPresetFilter mixFilter;

    /**
     * Held as given; a null list makes changeToFilter throw NullPointerException at size().
     */
    private final List<MMPresetFilter> presetFilters;

    public FilterController(Context context, StickerAdjustFilter stickerFilter, List<MMPresetFilter> presetFilters) {
        this.presetFilters = presetFilters;
        faceDetectGroup = new FaceDetectSingleLineGroup(stickerFilter);
    }

    public void changeToFilter(int filterId, boolean isBeauty, float filterIntensity) {
        // -1 or an id out of range chooses no preset filter.
        mixFilter = filterId >= 0 && filterId < presetFilters.size() ? presetFilters.get(filterId) : null;
        // Runs after mixFilter is replaced, so the strength goes to the newly chosen preset; with
        // no preset chosen it is dropped.
        setFilterIntensity(filterIntensity);
        faceDetectGroup.presetFilter = mixFilter;
        faceDetectGroup.beautyOn = isBeauty;
    }

    public void setFilterIntensity(float value) {
        // The strength isn't kept anywhere else, so with no preset chosen the value is lost.
        if (mixFilter != null) {
            mixFilter.changeMix(value);
        }
    }

    public void setSkinLevel(float value) {
        faceDetectGroup.skinLevel = value;
    }

    public void setSkinLightingLevel(float value) {
        faceDetectGroup.skinLightingLevel = value;
    }

    public void setFilterOrientation(boolean isFront) {
        faceDetectGroup.front = isFront;
    }
}
