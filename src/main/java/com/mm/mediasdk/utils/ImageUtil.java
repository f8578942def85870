/*
 * Bitmap helpers: they decode a file at a reduced size, unpack pixels into RGBA bytes or NV21 YUV,
 * and scale.
 */
package com.mm.mediasdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtil {
    /**
     * Decodes with the smallest power-of-two sample size that fits maxWidth x maxHeight; null when
     * the file can't be read.
     */
    public static Bitmap loadResizedImage(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes no pixels, only the size into outWidth and outHeight; the check
        // below treats a size that isn't positive as unreadable.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // For a 1000 x 600 file and a 320 x 470 limit, sample 1 gives 1000 wide and 2 gives 500.
        // Sample 4 gives 250 x 150, which fits, so 4 is used.
        int sample = 1;
        // A decoder rounds a sampled size up.
        while ((options.outWidth + sample - 1) / sample > maxWidth || (options.outHeight + sample - 1) / sample > maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * 每像素 4 字节: R, G, B, A
     */
    public static byte[] bitmap2RGB(Bitmap bitmap) {
        int[] pixels = getPixels(bitmap, bitmap.getWidth(), bitmap.getHeight());
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            // The byte casts keep the low eight bits, so no mask is needed, and >>> 24 brings
            // alpha down: 0x80102030 becomes 0x10, 0x20, 0x30, 0x80.
            data[i * 4] = (byte) (pixels[i] >> 16);
            data[i * 4 + 1] = (byte) (pixels[i] >> 8);
            data[i * 4 + 2] = (byte) pixels[i];
            data[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        return data;
    }

    /**
     * NV21: the Y plane, then V and U interleaved for each 2x2 block (BT.601).
     */
    public static byte[] getNV21Byte(int width, int height, Bitmap bitmap) {
        int[] pixels = getPixels(bitmap, width, height);
        // Rounded up so an odd width still gets a chroma pair for its last column: width 5 gives 3
        // pairs per chroma row.
        int chromaWidth = (width + 1) / 2;
        byte[] data = new byte[width * height + chromaWidth * ((height + 1) / 2) * 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                // Integer BT.601 with a 16 offset: for pure red, (66 * 255 + 128) >> 8 = 66, plus
                // 16 gives 82.
                data[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int index = width * height + (y / 2 * chromaWidth + x / 2) * 2;
                    // V is written before U, the NV21 order, from the block's top-left pixel only.
                    // For red, V = 112 + 128 = 240 and U = -38 + 128 = 90, because >> floors -9562
                    // / 256 to -38.
                    data[index] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    data[index + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return data;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static int[] getPixels(Bitmap bitmap, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
