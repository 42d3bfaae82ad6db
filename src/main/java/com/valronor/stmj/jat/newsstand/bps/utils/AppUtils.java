/*
 * Static helpers: a connectivity check, a storage-permission check, and a trigger that starts
 * QueuedDownloadResumer on a new background thread.
 */
package com.valronor.stmj.jat.newsstand.bps.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valronor.stmj.jat.newsstand.bps.download.manager.QueuedDownloadResumer;

/**
 * Network, permission and download helpers.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline,
        // as does a network still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isPermissionGrantedForExternalStorage(Context context) {
        // Checks only the runtime grant of write access to external storage, returning false when
        // it is denied.
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resumes, in the background, the downloads queued while the network was down.
     */
    public static void handleNetworkOperations(Context context) {
        // Returns at once; each call starts its own pass over both queues.
        new QueuedDownloadResumer(context).resumeInBackground();
    }
}
