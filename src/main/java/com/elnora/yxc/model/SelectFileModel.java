package com.elnora.yxc.model;

import android.content.ClipData;
import android.net.Uri;

import com.elnora.yxc.bean.SelectFilesData;

import java.util.List;

/**
 * Checks picked files against the page's limits.
 */
public class SelectFileModel {

    public SelectFileModel(Callback callback) {
    }

    public void setMaxFileCount(int maxFileCount) {
    }

    public void setMaxFileSize(long maxFileSize) {
    }

    public void handleSelectedFilesData(ClipData clipData) {
    }

    public void handleSelectedFilesData(List<Uri> uris) {
    }

    public interface Callback {
        void overMaxFileCount(int maxFileCount);

        void overMaxFileSize(long maxFileSize);

        void onSelectFilesSuccess(SelectFilesData selectedFiles);
    }
}
