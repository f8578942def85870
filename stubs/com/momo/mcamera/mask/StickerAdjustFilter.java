// Stand-in for the maker's camera library: the sticker filter; no sticker is drawn.
package com.momo.mcamera.mask;

import android.content.Context;

import project.android.imageprocessing.filter.BasicFilter;

public class StickerAdjustFilter extends BasicFilter {
    public StickerAdjustFilter(Context context) {
    }
}
