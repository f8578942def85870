// Stand-in for the maker's log library, over android.util.Log; it writes no log files.
package com.mm.mdlog;

import android.util.Log;

public final class MDLog {
    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printErrStackTrace(String tag, Throwable throwable) {
        Log.e(tag, "", throwable);
    }
}
