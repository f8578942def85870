// Stand-in for the maker's camera library: it reads no private image format and always returns null, so
// callers fall back to a plain decode.
package com.core.glcore.util;

import android.graphics.Bitmap;

public final class BitmapPrivateProtocolUtil {
    public static Bitmap getBitmap(String path) {
        return null;
    }
}
