/*
 * Builds one-off filters that composite the rendered frame between a background bitmap and a
 * foreground bitmap.
 */
package com.mm.mediasdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import project.android.imageprocessing.filter.BasicFilter;

public class FilterUtils {
    /**
     * 画面画在背景图之上、前景图之下, 两者拉伸到画面尺寸, 为空则跳过
     */
    public static BasicFilter newFilter(final Bitmap bgBitmap, final Bitmap fgBitmap) {
        return new BasicFilter() {
            @Override
            public Bitmap draw(Bitmap frame) {
                // A new bitmap of the frame's size; the frame passed in is only read.
                Bitmap result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Rect bounds = new Rect(0, 0, frame.getWidth(), frame.getHeight());
                if (bgBitmap != null) {
                    // A null source rect takes the whole bitmap and stretches it into bounds: an
                    // 80 x 60 foreground on a 40 x 30 frame is drawn at half size.
                    canvas.drawBitmap(bgBitmap, null, bounds, null);
                }
                canvas.drawBitmap(frame, 0, 0, null);
                if (fgBitmap != null) {
                    canvas.drawBitmap(fgBitmap, null, bounds, null);
                }
                return result;
            }
        };
    }
}
