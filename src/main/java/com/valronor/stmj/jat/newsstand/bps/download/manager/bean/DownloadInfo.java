/*
 * A mutable bean read and written only through plain accessors; being Serializable lets it travel
 * whole inside an Intent extra.
 */
package com.valronor.stmj.jat.newsstand.bps.download.manager.bean;

import java.io.Serializable;

/**
 * One download as the download broadcasts carry it in the extra "extra_download_info".
 */
public class DownloadInfo implements Serializable {
    /**
     * Fixed, so a copy serialized into an intent reads back as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Matches the queue row's download_id key, which is used to delete that row.
     */
    private String downloadId;
    private String downloadUrl;
    /**
     * QueuedDownloadResumer builds this from the app's external files directory and the row's
     * file_name.
     */
    private String filePath;
    // 45 is a cancelled download
    private int downloadStatus;
    private String downloadIntentFilterAction;

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Reads 0 until set; QueuedDownloadResumer sets DownloadManager.STATUS_SUCCESSFUL (8) after a
     * finished copy.
     */
    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDownloadIntentFilterAction() {
        return downloadIntentFilterAction;
    }

    public void setDownloadIntentFilterAction(String downloadIntentFilterAction) {
        this.downloadIntentFilterAction = downloadIntentFilterAction;
    }
}
