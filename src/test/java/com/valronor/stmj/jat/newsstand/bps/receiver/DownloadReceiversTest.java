/*
 * Registers each receiver on the application context for a set of actions, sends broadcasts
 * limited to the app's package, and records which listener callbacks fire. send idles the main
 * looper so each onReceive runs before the next step, which keeps the recorded order equal to the
 * send order. Both tests send one broadcast before any listener is set and expect it to be dropped
 * without error. They also send intents that lack the DownloadInfo extra or carry an action
 * outside the receiver's handling, and expect no callback for those.
 */
package com.valronor.stmj.jat.newsstand.bps.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valronor.stmj.jat.newsstand.bps.download.manager.bean.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Both download receivers, registered on the application context, getting real broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiversTest {
    /**
     * The receivers are expected to act on these action strings. OTHER is registered but expected
     * to be ignored.
     */
    private static final String MEDIA_INFO = "com.valronor.stmj.jat.newsstand.bps.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO";
    private static final String ARTICLE_STATUS = "com.valronor.stmj.jat.newsstand.bps.intent.action.GET_DOWNLOADED_ARTICLE_STATUS";
    private static final String DETAILS = "com.valronor.stmj.jat.newsstand.bps.ACTION_DOWNLOAD_DETAILS";
    private static final String DOWNLOADING = "com.valronor.stmj.jat.newsstand.bps.ACTION_DOWNLOADINGRECEIVER";
    private static final String BADGE = "com.valronor.stmj.jat.newsstand.bps.downloadingbroadcast";
    private static final String OTHER = "com.valronor.stmj.jat.newsstand.bps.OTHER";

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    private void register(android.content.BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts, and each send
        // targets the app's package, so these broadcasts still arrive.
        application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void send(String action, Integer status) {
        Intent intent = new Intent(action).setPackage(application.getPackageName());
        // A null status sends the action with no DownloadInfo extra at all.
        if (status != null) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setDownloadStatus(status);
            intent.putExtra("extra_download_info", downloadInfo);
        }
        application.sendBroadcast(intent);
        // Delivery is queued on the main looper, and idling it runs onReceive before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void articleDownloadReceiverHandsBothActionsTaggedToTheListener() {
        ArticleDownloadReceiver receiver = new ArticleDownloadReceiver();
        register(receiver, MEDIA_INFO, ARTICLE_STATUS, OTHER);
        send(MEDIA_INFO, 1);
        // send never sets the DownloadInfo's filter action, so each recorded action is one the
        // receiver wrote before calling back.
        receiver.setDownloadStatusChangeListener(info -> heard.add(info.getDownloadIntentFilterAction()));
        send(MEDIA_INFO, 1);
        send(ARTICLE_STATUS, 1);
        // The expected list holds only the first two of these four sends. An intent with no extra,
        // and an action the receiver does not handle, give no callback.
        send(ARTICLE_STATUS, null);
        send(OTHER, 1);
        assertEquals(List.of(MEDIA_INFO, ARTICLE_STATUS), heard);
    }

    @Test
    public void downloadActionChangeReceiverRoutesEachActionToItsCallback() {
        DownloadActionChangeReceiver receiver = new DownloadActionChangeReceiver();
        register(receiver, DETAILS, DOWNLOADING, BADGE);
        send(DETAILS, 1);
        RecordingListener listener = new RecordingListener();
        receiver.setDownloadActionChangeListener(listener);
        send(DETAILS, 1);
        // The status picks the callback: per the expected list, 45 must reach onDownloadCancel and
        // 8 onDownloadCompleted.
        send(DOWNLOADING, 45);
        send(DOWNLOADING, 8);
        // With no count extra, the badge callback gets 0.
        send(BADGE, 1);
        DownloadInfo downloadInfo = new DownloadInfo();
        // send cannot add the count extra, so this broadcast is built here. It is not idled yet
        // and runs during the next send's idle, ahead of that send's intent, giving badge 3.
        application.sendBroadcast(new Intent(BADGE).setPackage(application.getPackageName())
                .putExtra("extra_download_info", downloadInfo).putExtra("extra_total_pending_download_count", 3));
        send(BADGE, null);
        send(DOWNLOADING, null);
        assertEquals(List.of("updated " + DETAILS, "cancel " + DOWNLOADING, "completed " + DOWNLOADING, "badge 0", "badge 3"),
                listener.calls);
    }

    /** Records each callback with the action it was tagged with, and the DownloadInfo it got. */
    static class RecordingListener implements DownloadActionChangeReceiver.OnDownloadActionListener {
        final List<String> calls = new ArrayList<>();
        final List<DownloadInfo> infos = new ArrayList<>();

        private void record(String call, DownloadInfo downloadInfo) {
            calls.add(call + " " + downloadInfo.getDownloadIntentFilterAction());
            infos.add(downloadInfo);
        }

        @Override
        public void onDownloadCancel(DownloadInfo downloadInfo) {
            record("cancel", downloadInfo);
        }

        @Override
        public void onDownloadCompleted(DownloadInfo downloadInfo) {
            record("completed", downloadInfo);
        }

        @Override
        public void onDownloadInfoUpdated(DownloadInfo downloadInfo) {
            record("updated", downloadInfo);
        }

        @Override
        public void onDownloadingUpdateBadge(int totalPendingDownload) {
            // Badge calls carry no DownloadInfo, so they add to calls only.
            calls.add("badge " + totalPendingDownload);
        }
    }
}
