package com.elnora.yxc.util;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Image compression helpers.
 */
public class BitmapUtil {

    public static Bitmap compressImageFromFile(String path) {
        return null;
    }

    public static File compressBmpToFile(Bitmap bitmap, File target) {
        return null;
    }
}
