// Stand-in for the maker's utility library: only the file check this SDK calls.
package com.mm.mmutil;

import java.io.File;

public final class FileUtil {
    public static boolean isValidFile(File file) {
        return file.isFile() && file.length() > 0;
    }
}
