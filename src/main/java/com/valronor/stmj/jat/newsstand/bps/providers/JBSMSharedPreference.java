/*
 * Enum singleton that stores one boolean in a private preferences file: whether to show the
 * network dialog on download. The flag reads false until it is first set.
 */
package com.valronor.stmj.jat.newsstand.bps.providers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences.
 */
public enum JBSMSharedPreference {
    INSTANCE;

    private static final String PREFERENCES_NAME = "jbsm_preferences";
    private static final String KEY_NETWORK_DIALOG_ON_DOWNLOAD = "required_to_display_network_dialog_on_download";

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setRequiredToDisplayNetworkDialogOnDownload(Context context, boolean required) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        getPreferences(context).edit().putBoolean(KEY_NETWORK_DIALOG_ON_DOWNLOAD, required).apply();
    }

    public boolean isRequiredToDisplayNetworkDialogOnDownload(Context context) {
        return getPreferences(context).getBoolean(KEY_NETWORK_DIALOG_ON_DOWNLOAD, false);
    }
}
