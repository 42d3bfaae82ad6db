/*
 * Drives the app end to end through its content provider and broadcasts alone. The server's URL
 * goes in as a config row and each download as a sequential-download row, and results come back by
 * querying the authentication and download tables and listing the external files directory. The
 * activity is started and storage permission granted before any connectivity broadcast, because
 * NetworkChangeReceiverTest expects broadcasts sent before an activity starts, or without that
 * permission, to leave auth and downloads untouched. After the broadcasts it polls for up to 30
 * seconds, idling the main looper, and then prints.
 */
package com.valronor.stmj.jat.newsstand.bps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valronor.stmj.jat.newsstand.bps.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.AuthenticationTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.ConfigTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.SequentialDownloadTable;
import com.valronor.stmj.jat.newsstand.bps.providers.JBSMSharedPreference;
import com.valronor.stmj.jat.newsstand.bps.stubs.IpAuthServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

/**
 * The start: Robolectric, the host, boots the application and the provider from the manifest;
 * this does the host's part. It runs the IP-authentication stand-in on loopback, queues the URLs
 * of -Dstart.downloads (comma-separated), starts an activity, brings the network up with storage
 * permission granted, and prints what the app recorded; then the network goes down.
 * Run: mvn -q test -Dtest=AppStart -Dstart.downloads=URL,URL
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        JBSMApplication application = (JBSMApplication) RuntimeEnvironment.getApplication();
        ContentResolver resolver = application.getContentResolver();
        // The config URL is built from server.getAddress(), so it holds whatever port the server
        // really bound. Only the loopback address is listed, which is where this JVM's requests to
        // the server come from, so authentication is expected to succeed.
        HttpServer server = IpAuthServer.start(0, "Example Institution", List.of(InetAddress.getLoopbackAddress().getHostAddress()));
        ContentValues config = new ContentValues();
        config.put(ConfigTable.CONFIG_KEY, "ip_auth_url");
        config.put(ConfigTable.CONFIG_VALUE, "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
        resolver.insert(ConfigTable.CONTENT_URI, config);
        // Without the property, the default "" splits into one empty element, which the loop
        // skips, so nothing is queued.
        String[] urls = System.getProperty("start.downloads", "").split(",");
        for (int i = 0; i < urls.length; i++) {
            // Empty entries, as in "a,,b", are skipped but still use up an index, so the ids come
            // out as start-0 and start-2.
            if (urls[i].isEmpty()) {
                continue;
            }
            ContentValues download = new ContentValues();
            download.put(SequentialDownloadTable.DOWNLOAD_ID, "start-" + i);
            download.put(SequentialDownloadTable.DOWNLOAD_URL, urls[i]);
            download.put(SequentialDownloadTable.FILE_NAME, i + "-" + Uri.parse(urls[i]).getLastPathSegment());
            resolver.insert(SequentialDownloadTable.CONTENT_URI, download);
        }

        // Started before the broadcasts, because NetworkChangeReceiverTest expects broadcasts sent
        // with no started activity to change nothing.
        Robolectric.buildActivity(Activity.class).setup();
        // Granted before the network comes up. Without it, NetworkChangeReceiverTest expects only
        // the network flags to change, with no auth row and the queue left as it is.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Reports an active, connected Wi-Fi network. The outcome follows this state, not the
        // broadcast's extra, which stays false even when the network is later taken down.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The first broadcast is the one a device delivers on registration; the second is a change.
        broadcastConnectivity(application);
        broadcastConnectivity(application);
        // Waits until an authentication row exists and the sequential queue is empty, or until 30
        // seconds pass. Any row that never leaves the queue, such as one whose URL fails, keeps
        // the loop running until the deadline.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && (count(resolver, AuthenticationTable.CONTENT_URI) == 0
                || count(resolver, SequentialDownloadTable.CONTENT_URI) > 0)) {
            // Idling runs main-thread work posted by background tasks, and the sleep gives those
            // tasks time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs anything posted during the last sleep before the state is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Network up: network available = " + application.isNetworkAvailable()
                + ", network dialog on download = " + JBSMSharedPreference.INSTANCE.isRequiredToDisplayNetworkDialogOnDownload(application));
        try (Cursor cursor = resolver.query(AuthenticationTable.CONTENT_URI, null, null, null, null)) {
            System.out.print("AuthenticationTbl: " + DatabaseUtils.dumpCursorToString(cursor));
        }
        try (Cursor cursor = resolver.query(SequentialDownloadTable.CONTENT_URI, null, null, null, null)) {
            System.out.println("Still queued: " + cursor.getCount());
        }
        // Lists the application's external files directory, where downloads are expected to land,
        // with each file's size in bytes.
        for (File file : application.getExternalFilesDir(null).listFiles()) {
            System.out.println("Downloaded: " + file.getName() + " (" + file.length() + " bytes)");
        }

        // A null active network reports no connection. The broadcast still carries
        // EXTRA_NO_CONNECTIVITY false, and NetworkChangeReceiverTest expects this to mark the
        // network lost and require the dialog.
        connectivity.setActiveNetworkInfo(null);
        broadcastConnectivity(application);
        System.out.println("Network down: network available = " + application.isNetworkAvailable()
                + ", network dialog on download = " + JBSMSharedPreference.INSTANCE.isRequiredToDisplayNetworkDialogOnDownload(application));
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Counts every row of a table, and closes the cursor on return so the polling loop leaves no
     * cursors open.
     */
    private static int count(ContentResolver resolver, Uri table) {
        try (Cursor cursor = resolver.query(table, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static void broadcastConnectivity(Context context) {
        // sendBroadcast only queues delivery on the main looper. Idling it runs the receiver
        // before this method returns, so callers see its effects at once.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
