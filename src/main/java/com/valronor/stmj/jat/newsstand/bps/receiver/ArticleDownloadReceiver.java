/*
 * Receives broadcasts carrying a serialized DownloadInfo under "extra_download_info" and hands it
 * to one registered listener. Two action strings are accepted, compared case-insensitively, and
 * both take the same path. Other actions, a missing extra or an unset listener end handling
 * without any callback.
 */
package com.valronor.stmj.jat.newsstand.bps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.bps.download.manager.bean.DownloadInfo;

public class ArticleDownloadReceiver extends BroadcastReceiver {
    /**
     * Set through setDownloadStatusChangeListener; while it is null, every matching broadcast is
     * dropped.
     */
    private OnDownloadStatusChangeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadInfo downloadInfo;
        if (intent == null) return;
        if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.bps.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO")) {
            downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (listener == null || downloadInfo == null) {
                return;
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.bps.intent.action.GET_DOWNLOADED_ARTICLE_STATUS")) {
            downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (listener == null || downloadInfo == null) {
                return;
            }
        } else {
            return;
        }
        // Recording the matched action lets the single callback tell which of the two broadcasts
        // arrived.
        downloadInfo.setDownloadIntentFilterAction(intent.getAction());
        listener.onArticleDownload(downloadInfo);
    }

    public void setDownloadStatusChangeListener(final OnDownloadStatusChangeListener listener) {
        this.listener = listener;
    }

    public interface OnDownloadStatusChangeListener {
        void onArticleDownload(DownloadInfo downloadInfo);
    }
}
