/*
 * Drives the app's network-change handling by setting the active network on the shadow
 * ConnectivityManager and then sending CONNECTIVITY_ACTION. Each test checks what follows: the
 * application's network flag, the network-dialog preference, the IP-authentication row, and the
 * sequential and parallel download queues. IP authentication goes to a local HTTP server whose URL
 * is written into the config table under ip_auth_url. Background work is waited for by await,
 * which polls and idles the main looper, while the absence of work is checked after a fixed sleep.
 * tearDown ends the activity and stops the server in the tests that started them.
 */
package com.valronor.stmj.jat.newsstand.bps.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valronor.stmj.jat.newsstand.bps.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.AuthenticationTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.ConfigTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.JournalsTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.ParallelDownloadTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.SequentialDownloadTable;
import com.valronor.stmj.jat.newsstand.bps.download.manager.bean.DownloadInfo;
import com.valronor.stmj.jat.newsstand.bps.ipauth.IpUtils;
import com.valronor.stmj.jat.newsstand.bps.providers.JBSMSharedPreference;
import com.valronor.stmj.jat.newsstand.bps.stubs.IpAuthServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The network-change receiver, run by the application that the manifest boots. The receiver is a
 * singleton and rows outlive a test, so each test starts from the registration broadcast and
 * queues rows of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private final JBSMApplication application = (JBSMApplication) RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = application.getContentResolver();
    private final String key = UUID.randomUUID().toString();
    /**
     * Set by startActivity so that tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<Activity> activity;
    private HttpServer server;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    private void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    private void setNetwork(boolean connected) {
        // true installs a connected Wi-Fi network, and false sets no active network, which the
        // tests treat as offline.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private void broadcastConnectivity(boolean withExtras) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Without extras, the intent lacks EXTRA_NO_CONNECTIVITY.
        // nothingChangesWithoutAStartedActivityOrWithoutExtras expects such a broadcast to change
        // nothing.
        if (withExtras) {
            intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        }
        application.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean dialogRequired() {
        return JBSMSharedPreference.INSTANCE.isRequiredToDisplayNetworkDialogOnDownload(application);
    }

    private void startIpAuthServer(String listedAddress) throws Exception {
        // The server is given one listed address. Listing loopback makes this test's own requests
        // authenticate, and another address makes them fail. The port the server actually bound is
        // read back for the config URL.
        server = IpAuthServer.start(0, "Test Institution", List.of(listedAddress));
        ContentValues values = new ContentValues();
        values.put(ConfigTable.CONFIG_KEY, "ip_auth_url");
        values.put(ConfigTable.CONFIG_VALUE, "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
        resolver.insert(ConfigTable.CONTENT_URI, values);
        // Clears every authentication row, so ipAuthRow can only see a result written during this
        // test.
        resolver.delete(AuthenticationTable.CONTENT_URI, null, null);
    }

    /** The stored IP-authentication row as "is_authenticated institution_name", or null. */
    private String ipAuthRow() {
        try (Cursor cursor = resolver.query(AuthenticationTable.CONTENT_URI, new String[]{AuthenticationTable.IS_AUTHENTICATED,
                AuthenticationTable.INSTITUTION_NAME}, AuthenticationTable.AUTH_TYPE + " = ?", new String[]{"ip"}, null)) {
            // Only the first matching row is read. With no row the result is null, which the tests
            // treat as no answer stored.
            return cursor.moveToFirst() ? cursor.getString(0) + " " + cursor.getString(1) : null;
        }
    }

    /**
     * The sequential table's column names are used for whichever table is passed, so the parallel
     * table is expected to share them. The file name is the id plus .pdf.
     */
    private void queue(Uri table, String id, String url) {
        ContentValues values = new ContentValues();
        values.put(SequentialDownloadTable.DOWNLOAD_ID, id);
        values.put(SequentialDownloadTable.DOWNLOAD_URL, url);
        values.put(SequentialDownloadTable.FILE_NAME, id + ".pdf");
        resolver.insert(table, values);
    }

    private boolean queued(Uri table, String id) {
        try (Cursor cursor = resolver.query(table, null, SequentialDownloadTable.DOWNLOAD_ID + " = ?", new String[]{id}, null)) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * The condition is checked before each idle, so one that is already true returns at once.
     * Otherwise the main looper is idled every 20 ms so callbacks posted by background work run,
     * and the test fails with "timed out" after 20 seconds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void appStartRegistersTheReceiverAndSkipsTheFirstBroadcast() {
        // The provider must answer before the activity starts.
        assertNotNull(resolver.query(JournalsTable.CONTENT_URI, null, null, null, null));
        startActivity();
        setNetwork(true);
        // The first broadcast after the activity starts leaves the flag false, and only the second
        // one sets it.
        broadcastConnectivity(true);
        assertFalse(application.isNetworkAvailable());
        broadcastConnectivity(true);
        assertTrue(application.isNetworkAvailable());
    }

    @Test
    public void networkLostSetsTheDialogPreferenceAndClearsTheFlag() {
        startActivity();
        // Uses up the first broadcast so that the next one is acted on.
        broadcastConnectivity(true);
        // Set by hand so that the loss is a change from an available network.
        application.setNetworkAvailable(true);
        setNetwork(false);
        broadcastConnectivity(true);
        assertTrue(dialogRequired());
        assertFalse(application.isNetworkAvailable());
    }

    @Test
    public void networkBackAuthenticatesByIpAndResumesQueuedDownloads() throws Exception {
        startIpAuthServer(InetAddress.getLoopbackAddress().getHostAddress());
        File source = File.createTempFile("article", ".pdf");
        // Three bytes, so each completed copy is expected to be 3 bytes long.
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        queue(SequentialDownloadTable.CONTENT_URI, key + "-s", source.toURI().toString());
        queue(ParallelDownloadTable.CONTENT_URI, key + "-p", source.toURI().toString());
        // Points at a file that does not exist, and this row is expected to stay queued.
        queue(SequentialDownloadTable.CONTENT_URI, key + "-missing", new File(source.getPath() + ".missing").toURI().toString());
        DownloadActionChangeReceiver receiver = new DownloadActionChangeReceiver();
        DownloadReceiversTest.RecordingListener listener = new DownloadReceiversTest.RecordingListener();
        receiver.setDownloadActionChangeListener(listener);
        // Only the downloading action is registered, so the listener hears just the download
        // results.
        application.registerReceiver(receiver, new IntentFilter("com.valronor.stmj.jat.newsstand.bps.ACTION_DOWNLOADINGRECEIVER"),
                Context.RECEIVER_NOT_EXPORTED);
        startActivity();
        // withoutStoragePermissionOnlyTheFlagsChange shows that without this grant no auth or
        // download starts.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setNetwork(true);
        broadcastConnectivity(true);
        // Set between the two broadcasts, so only the second broadcast can be what clears it.
        JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(application, true);
        broadcastConnectivity(true);

        assertFalse(dialogRequired());
        assertTrue(application.isNetworkAvailable());
        // Waits for both the auth row and two completed downloads, which arrive from background
        // work in either order.
        await(() -> ipAuthRow() != null && listener.infos.size() == 2);
        assertEquals("1 Test Institution", ipAuthRow());
        List<String> completed = new ArrayList<>();
        for (DownloadInfo downloadInfo : listener.infos) {
            // Each entry is the downloaded file's length followed by its id. Sorting gives a fixed
            // order, with key-p before key-s, for example "3 <key>-p".
            completed.add(new File(downloadInfo.getFilePath()).length() + " " + downloadInfo.getDownloadId());
        }
        completed.sort(null);
        assertEquals(List.of("3 " + key + "-p", "3 " + key + "-s"), completed);
        // Exactly two callbacks must arrive, both onDownloadCompleted tagged with the downloading
        // action. The missing file must produce no callback at all.
        assertEquals(Collections.nCopies(2, "completed com.valronor.stmj.jat.newsstand.bps.ACTION_DOWNLOADINGRECEIVER"), listener.calls);
        assertFalse(queued(SequentialDownloadTable.CONTENT_URI, key + "-s"));
        assertFalse(queued(ParallelDownloadTable.CONTENT_URI, key + "-p"));
        assertTrue(queued(SequentialDownloadTable.CONTENT_URI, key + "-missing"));
        // Rows outlive the test, so the row that stayed queued is removed here.
        resolver.delete(SequentialDownloadTable.CONTENT_URI, SequentialDownloadTable.DOWNLOAD_ID + " = ?", new String[]{key + "-missing"});
    }

    @Test
    public void ipAuthStoresFalseForAnotherAddressAndNothingWithoutAnAnswer() throws Exception {
        startIpAuthServer("203.0.113.7");
        // Each call adds one result and each poll removes it, so a capacity of 2 is enough. poll
        // returns null after 20 seconds, and unboxing that null inside assertFalse throws
        // NullPointerException, so every call must report within that time.
        BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(2);
        new IpUtils().performIpAuthInBackground(application, results::add);
        assertFalse(results.poll(20, TimeUnit.SECONDS));
        // The server answered for another address, so a row is stored with is_authenticated 0 and
        // an empty institution name.
        assertEquals("0 ", ipAuthRow());

        resolver.delete(AuthenticationTable.CONTENT_URI, null, null);
        // With the server stopped, the config still points at its port and the request gets no
        // answer. The expected result is false, with no row written.
        server.stop(0);
        new IpUtils().performIpAuthInBackground(application, results::add);
        assertFalse(results.poll(20, TimeUnit.SECONDS));
        // With no ip_auth_url row at all, the result is also false and nothing is stored.
        resolver.delete(ConfigTable.CONTENT_URI, ConfigTable.CONFIG_KEY + " = ?", new String[]{"ip_auth_url"});
        new IpUtils().performIpAuthInBackground(application, results::add);
        assertFalse(results.poll(20, TimeUnit.SECONDS));
        assertEquals(null, ipAuthRow());
    }

    @Test
    public void withoutStoragePermissionOnlyTheFlagsChange() throws Exception {
        startIpAuthServer(InetAddress.getLoopbackAddress().getHostAddress());
        // The URL does not matter, since this row is expected never to be downloaded.
        queue(SequentialDownloadTable.CONTENT_URI, key, "file:/dev/null");
        startActivity();
        setNetwork(true);
        broadcastConnectivity(true);
        JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(application, true);
        broadcastConnectivity(true);
        // Absence of work cannot be awaited, so a fixed half second gives any background task time
        // to act before the checks show that none did.
        Thread.sleep(500);
        assertFalse(dialogRequired());
        assertTrue(application.isNetworkAvailable());
        // There is no auth row, even though the server lists this address.
        assertEquals(null, ipAuthRow());
        assertTrue(queued(SequentialDownloadTable.CONTENT_URI, key));
        resolver.delete(SequentialDownloadTable.CONTENT_URI, SequentialDownloadTable.DOWNLOAD_ID + " = ?", new String[]{key});
    }

    @Test
    public void nothingChangesWithoutAStartedActivityOrWithoutExtras() {
        // No activity has started yet, so two broadcasts with no network leave the dialog
        // preference unset.
        setNetwork(false);
        broadcastConnectivity(true);
        broadcastConnectivity(true);
        assertFalse(dialogRequired());
        startActivity();
        // After the activity starts, a broadcast without extras still leaves the preference unset.
        // The next broadcast, with extras and still no network, sets it.
        broadcastConnectivity(false);
        assertFalse(dialogRequired());
        broadcastConnectivity(true);
        assertTrue(dialogRequired());
    }
}
