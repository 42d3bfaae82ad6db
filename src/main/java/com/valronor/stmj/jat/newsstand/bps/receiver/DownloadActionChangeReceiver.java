/*
 * Turns download broadcasts into calls on one OnDownloadActionListener. The DownloadInfo extra is
 * read before the action is checked, so every action needs it, even the badge update that never
 * passes it on. The action string, compared case-insensitively, chooses the callback: a details
 * update, a finished download split into cancel or complete by status, or a pending-download
 * count. Each branch stamps the action onto the DownloadInfo before calling out, and unknown
 * actions or a null listener produce no call.
 */
package com.valronor.stmj.jat.newsstand.bps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.bps.download.manager.bean.DownloadInfo;

public class DownloadActionChangeReceiver extends BroadcastReceiver {
    private OnDownloadActionListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
        if (downloadInfo == null) {
            return;
        }
        if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.bps.ACTION_DOWNLOAD_DETAILS")) {
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onDownloadInfoUpdated(downloadInfo);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.bps.ACTION_DOWNLOADINGRECEIVER")) {
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // status 45 is reported as a cancelled download
                if (downloadInfo.getDownloadStatus() == 45) {
                    listener.onDownloadCancel(downloadInfo);
                } else {
                    // Any status other than 45 on this action is reported as completed.
                    listener.onDownloadCompleted(downloadInfo);
                }
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.bps.downloadingbroadcast")) {
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // When the count extra is absent, the listener receives 0.
                listener.onDownloadingUpdateBadge(intent.getIntExtra("extra_total_pending_download_count", 0));
            }
        }
    }

    public void setDownloadActionChangeListener(OnDownloadActionListener listener) {
        this.listener = listener;
    }

    public interface OnDownloadActionListener {

        void onDownloadCancel(DownloadInfo downloadInfo);

        void onDownloadCompleted(DownloadInfo downloadInfo);

        void onDownloadInfoUpdated(DownloadInfo downloadInfo);

        void onDownloadingUpdateBadge(int totalPendingDownload);
    }
}
