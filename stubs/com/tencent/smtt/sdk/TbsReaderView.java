// Stand-in for the X5/TBS document reader view (renderer that cannot be had): for a file of a known
// format it shows the file's name and size instead of rendering it.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final TextView mTextView;

    /**
     * This stub never calls the callback, unlike the real reader, which reports its actions
     * through it.
     */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean preOpen(String ext, boolean useDownload) {
        return ReaderWizard.isSupportExt(ext);
    }

    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath", ""));
        mTextView.setText(file.getName() + "\n" + Formatter.formatFileSize(getContext(), file.length()));
    }

    public void onStop() {
        mTextView.setText(null);
    }
}
