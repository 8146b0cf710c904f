package com.elnora.yxc.bean;

import java.util.List;

/**
 * Files picked for the page.
 */
public class SelectFilesData {
    private List<SelectedFile> files;

    public SelectFilesData(List<SelectedFile> files) {
        this.files = files;
    }

    public static class SelectedFile {
        private String filePath;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
