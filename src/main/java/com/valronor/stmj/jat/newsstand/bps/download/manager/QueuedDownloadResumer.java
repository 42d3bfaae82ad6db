/*
 * Drains both download queue tables in the background. readQueue turns each row into a
 * DownloadInfo with a path under the app's external files directory, and download streams the URL
 * into that file. The parallel queue goes to a fixed pool while the sequential queue runs row by
 * row on the starting thread at the same time.
 */
package com.valronor.stmj.jat.newsstand.bps.download.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.ParallelDownloadTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.SequentialDownloadTable;
import com.valronor.stmj.jat.newsstand.bps.download.manager.bean.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the downloads queued while offline: sequential_download one after another, in their
 * order, parallel_download several at once. A whole file's row is deleted and its completion
 * broadcast; a failed fetch keeps its row for the next network change.
 */
public class QueuedDownloadResumer {
    /**
     * At most three parallel-queue fetches run at once; with five rows, two wait for a free
     * thread.
     */
    private static final int PARALLEL_DOWNLOADS = 3;

    private final Context context;

    public QueuedDownloadResumer(Context context) {
        // Kept as the application context because background threads hold this object, so no
        // activity is held.
        this.context = context.getApplicationContext();
    }

    public void resumeInBackground() {
        // Network and file work can't run on the main thread, so everything happens on this new
        // thread.
        new Thread(() -> {
            ExecutorService pool = Executors.newFixedThreadPool(PARALLEL_DOWNLOADS);
            for (DownloadInfo downloadInfo : readQueue(ParallelDownloadTable.CONTENT_URI)) {
                pool.execute(() -> download(ParallelDownloadTable.CONTENT_URI, downloadInfo));
            }
            // Lets the queued tasks finish but is not awaited, so the pool threads and the
            // sequential loop below run together.
            pool.shutdown();
            for (DownloadInfo downloadInfo : readQueue(SequentialDownloadTable.CONTENT_URI)) {
                download(SequentialDownloadTable.CONTENT_URI, downloadInfo);
            }
        }).start();
    }

    private List<DownloadInfo> readQueue(Uri queue) {
        List<DownloadInfo> downloads = new ArrayList<>();
        File downloadDir = context.getExternalFilesDir(null);
        // Sorting by the hidden rowid gives the order in which rows were added, and the sequential
        // queue follows that order.
        try (Cursor cursor = context.getContentResolver().query(queue, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                DownloadInfo downloadInfo = new DownloadInfo();
                // Sequential constants serve both queues because the two tables use identical
                // column strings.
                downloadInfo.setDownloadId(cursor.getString(cursor.getColumnIndexOrThrow(SequentialDownloadTable.DOWNLOAD_ID)));
                downloadInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(SequentialDownloadTable.DOWNLOAD_URL)));
                downloadInfo.setFilePath(new File(downloadDir,
                        cursor.getString(cursor.getColumnIndexOrThrow(SequentialDownloadTable.FILE_NAME))).getPath());
                downloads.add(downloadInfo);
            }
        }
        return downloads;
    }

    private void download(Uri queue, DownloadInfo downloadInfo) {
        try (InputStream in = new URL(downloadInfo.getDownloadUrl()).openStream()) {
            // REPLACE_EXISTING overwrites any partial file left by an earlier failed try.
            Files.copy(in, new File(downloadInfo.getFilePath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.d("QueuedDownloadResumer", "Download failed, kept for the next network change: " + downloadInfo.getDownloadUrl(), e);
            // Returning here skips the delete, so the row stays queued.
            return;
        }
        context.getContentResolver().delete(queue, SequentialDownloadTable.DOWNLOAD_ID + " = ?",
                new String[]{downloadInfo.getDownloadId()});
        downloadInfo.setDownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
        // setPackage limits delivery of the broadcast to this app.
        context.sendBroadcast(new Intent("com.valronor.stmj.jat.newsstand.bps.ACTION_DOWNLOADINGRECEIVER")
                .setPackage(context.getPackageName())
                .putExtra("extra_download_info", downloadInfo));
    }
}
