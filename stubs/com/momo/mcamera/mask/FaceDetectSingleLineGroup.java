// Stand-in for the maker's camera library: the face-detect filter group. It holds what it is handed as plain
// state and runs the preset, sticker and end filters over the frame; it warps and smooths nothing itself.
package com.momo.mcamera.mask;

import android.graphics.Bitmap;

import com.core.glcore.cv.MMCVInfo;
import com.momo.mcamera.filtermanager.MMPresetFilter;

import project.android.imageprocessing.filter.BasicFilter;

public class FaceDetectSingleLineGroup extends BasicFilter {
    private final StickerAdjustFilter stickerFilter;
    private BasicFilter endFilter;
    public MMPresetFilter presetFilter;
    public boolean beautyOn;
    public float skinLevel;
    public float skinLightingLevel;
    public boolean front;
    public MMCVInfo cvInfo;

    public FaceDetectSingleLineGroup(StickerAdjustFilter stickerFilter) {
        this.stickerFilter = stickerFilter;
    }

    public void setMMCVInfo(MMCVInfo cvInfo) {
        this.cvInfo = cvInfo;
    }

    public void AddEndFilter(BasicFilter filter) {
        endFilter = filter;
    }

    @Override
    public Bitmap draw(Bitmap frame) {
        if (presetFilter != null) {
            frame = presetFilter.draw(frame);
        }
        frame = stickerFilter.draw(frame);
        return endFilter == null ? frame : endFilter.draw(frame);
    }
}
