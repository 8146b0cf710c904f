package com.elnora.yxc.model;

import android.content.ClipData;
import android.net.Uri;

import com.elnora.yxc.bean.SelectFilesData;
import com.elnora.yxc.util.ContentUriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks picked files against the page's limits: the count first, then each file's size.
 */
public class SelectFileModel {
    private final Callback mCallback;
    /**
     * Zero until set, so any non-empty selection counts as too many.
     */
    private int mMaxFileCount;
    /**
     * Zero until set, so file sizes are unchecked by default.
     */
    private long mMaxFileSize;

    public SelectFileModel(Callback callback) {
        mCallback = callback;
    }

    /**
     * A count of zero or less means one file (the chooser is single-select then).
     */
    public void setMaxFileCount(int maxFileCount) {
        // For example 0 becomes 1 and -3 becomes 1.
        mMaxFileCount = Math.max(1, maxFileCount);
    }

    /**
     * Bytes per file; zero or less means no limit.
     */
    public void setMaxFileSize(long maxFileSize) {
        mMaxFileSize = maxFileSize;
    }

    public void handleSelectedFilesData(ClipData clipData) {
        List<Uri> uris = new ArrayList<>();
        // One Uri per ClipData item, in the order chosen.
        for (int i = 0; i < clipData.getItemCount(); i++) {
            uris.add(clipData.getItemAt(i).getUri());
        }
        handleSelectedFilesData(uris);
    }

    public void handleSelectedFilesData(List<Uri> uris) {
        // Checked before the Uris are resolved, so too many files are never queried. An empty list
        // passes.
        if (uris.size() > mMaxFileCount) {
            mCallback.overMaxFileCount(mMaxFileCount);
            return;
        }
        List<SelectFilesData.SelectedFile> files = ContentUriUtils.getSelectedFileFromUris(uris);
        for (SelectFilesData.SelectedFile file : files) {
            // The first file over the limit rejects the whole selection; no partial list is passed
            // on.
            if (mMaxFileSize > 0 && file.getFileSize() > mMaxFileSize) {
                mCallback.overMaxFileSize(mMaxFileSize);
                return;
            }
        }
        mCallback.onSelectFilesSuccess(new SelectFilesData(files));
    }

    public interface Callback {
        void overMaxFileCount(int maxFileCount);

        void overMaxFileSize(long maxFileSize);

        void onSelectFilesSuccess(SelectFilesData selectedFiles);
    }
}
