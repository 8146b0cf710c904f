// Stand-in for the X5/TBS document reader (renderer that cannot be had): reports the formats that
// the TbsReaderView stand-in "opens".
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ReaderWizard {
    static final List<String> EXTENSIONS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    public static boolean isSupportCurrentPlatform(Context context) {
        return true;
    }

    public static boolean isSupportExt(String ext) {
        return ext != null && EXTENSIONS.contains(ext.toLowerCase(Locale.ROOT));
    }
}
