/*
 * At process start, registers the activity counter and a connectivity broadcast receiver, and
 * holds a network flag that other code sets and reads.
 */
package com.valronor.stmj.jat.newsstand.bps.app;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valronor.stmj.jat.newsstand.bps.receiver.NetworkChangeReceiver;

/**
 * The application: tracks started activities and listens for connectivity changes.
 */
public class JBSMApplication extends Application {
    /**
     * Volatile, so a value set on one thread is seen by reads on another; it stays false until the
     * setter is first called.
     */
    private volatile boolean isNetworkAvailable;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ApplicationLifecycleHandler.INSTANCE);
        NetworkChangeReceiver.getInstance().setBroadcastRegisterEvent(true);
        // Registered on the application context, so it stays registered for the life of the
        // process rather than for one activity.
        registerReceiver(NetworkChangeReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        isNetworkAvailable = networkAvailable;
    }
}
