/*
 * Describes one picture or video file on the device: name, path, content Uri, a type number, a
 * duration and a selection flag. Unlike the beans around it, it does not extend ProBean and has a
 * setter for every field. The strings start empty, but fileUri is null until setFileUri is called.
 */
package com.wt.meihekou.http.resp;

import android.net.Uri;

/**
 * A video or picture of the device (set by the app only).
 */
public class VideoFileInfo {

    private String fileName = "";
    private String filePath = "";
    private Uri fileUri;
    private int fileType;
    private long duration;
    private boolean isSelected;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
