package com.elnora.yxc.util;

import java.io.File;

/**
 * File name helpers.
 */
public class FileUtils {

    public static File getFile(String dir, String fileName) {
        return null;
    }

    public static boolean isGif(String fileName) {
        return false;
    }

    public static String parseFormat(String fileName) {
        return null;
    }
}
