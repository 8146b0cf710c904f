package com.elnora.yxc.util;

import java.io.File;
import java.util.Locale;

/**
 * File name helpers.
 */
public class FileUtils {

    public static File getFile(String dir, String fileName) {
        return new File(dir, fileName);
    }

    public static boolean isGif(String fileName) {
        return "gif".equals(parseFormat(fileName));
    }

    /**
     * The extension of the file name in lower case, "" when it has none.
     */
    public static String parseFormat(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
