package com.soldevel.common.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

/**
 * File helpers of the common library.
 */
public class FileUtils {

    /**
     * MIME type from the file's extension; application/octet-stream when unknown.
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        // Last dot, so "a.tar.gz" gives "gz"; a name without a dot skips the extension lookup.
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            // MimeTypeMap matches lowercase extensions; Locale.ROOT keeps the lowering independent
            // of the device language.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        if (type == null) {
            // JDK name table as a fallback for extensions MimeTypeMap does not know.
            type = URLConnection.guessContentTypeFromName(name);
        }
        return type == null ? "application/octet-stream" : type;
    }
}
