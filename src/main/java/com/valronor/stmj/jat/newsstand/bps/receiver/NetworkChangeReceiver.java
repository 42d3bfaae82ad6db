/*
 * Singleton receiver that reacts to connectivity broadcasts by recording whether the network is up
 * and, when it is, starting follow-up work. onReceive acts only when the intent has extras, the
 * app is in the foreground and the register flag is clear. In every other case it clears the flag
 * instead, so setBroadcastRegisterEvent(true) makes the next broadcast be skipped and later ones
 * handled.
 */
package com.valronor.stmj.jat.newsstand.bps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.bps.app.ApplicationLifecycleHandler;
import com.valronor.stmj.jat.newsstand.bps.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.bps.ipauth.IpUtils;
import com.valronor.stmj.jat.newsstand.bps.providers.JBSMSharedPreference;
import com.valronor.stmj.jat.newsstand.bps.utils.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Volatile so the double-checked null test in getInstance reads a fully constructed instance.
     */
    private static volatile NetworkChangeReceiver ourInstance;
    private boolean isBroadcastRegisterEvent = false;

    private NetworkChangeReceiver() {
        // Blocks building a second object once the singleton exists.
        if (ourInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static NetworkChangeReceiver getInstance() {
        if (ourInstance == null) {
            synchronized (NetworkChangeReceiver.class) { // this is to make it thread safe.
                if (ourInstance == null)
                    ourInstance = new NetworkChangeReceiver();
            }
        }
        return ourInstance;
    }

    private boolean isBroadcastRegisterEvent() {
        return isBroadcastRegisterEvent;
    }

    private void performOperationsBasedOnNetworkAvailability(Context context) {
        JBSMApplication application = (JBSMApplication) context.getApplicationContext();
        // Offline: flag that a network dialog is needed on download and mark the application
        // offline.
        if (!AppUtils.checkNetwork(context.getApplicationContext())) {
            JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, true);
            application.setNetworkAvailable(false);
        } else {
            JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, false);
            application.setNetworkAvailable(true);
            // Online but without storage permission, only the state above is recorded, and IP auth
            // and the network operations are skipped.
            if (!AppUtils.isPermissionGrantedForExternalStorage(context.getApplicationContext())) {
                return;
            }
            new IpUtils().performIpAuthInBackground(context.getApplicationContext(), null);
            AppUtils.handleNetworkOperations(context.getApplicationContext());
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getExtras() != null && !isBroadcastRegisterEvent()
                && ApplicationLifecycleHandler.INSTANCE.isAppInForeground()) {
            performOperationsBasedOnNetworkAvailability(context);
        } else {
            // Also reached from background or extra-less broadcasts, which likewise consume a
            // pending skip.
            setBroadcastRegisterEvent(false);
        }
    }

    public void setBroadcastRegisterEvent(final boolean broadcastRegisterEvent) {
        isBroadcastRegisterEvent = broadcastRegisterEvent;
    }
}
