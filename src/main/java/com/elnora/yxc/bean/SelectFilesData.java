/*
 * Holder for a list of picked files; the constructor keeps the given list reference and getFiles
 * returns that same list. Each SelectedFile is a mutable bean of name, size, MIME type and path
 * filled through its setters.
 */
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

    public List<SelectedFile> getFiles() {
        return files;
    }

    /**
     * One picked file; filePath is its content Uri string.
     */
    public static class SelectedFile {
        private String fileName;
        /**
         * Size in bytes; SelectFileModel compares it with the per-file byte limit, and zero or
         * less there means no limit.
         */
        private long fileSize;
        private String mimeType;
        private String filePath;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
