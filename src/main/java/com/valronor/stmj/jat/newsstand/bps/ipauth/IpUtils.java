/*
 * Runs IP authentication on a worker thread. performIpAuth looks up the service URL in the config
 * table, fetches it, parses the JSON answer and stores the result as the "ip" row, and the outcome
 * then goes to the listener. A missing URL, a network error or bad JSON gives false and stores
 * nothing.
 */
package com.valronor.stmj.jat.newsstand.bps.ipauth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.AuthenticationTable;
import com.valronor.stmj.jat.newsstand.bps.database.JBSMContract.ConfigTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * IP authentication: asks the service named by the config key "ip_auth_url" whether this
 * network's address belongs to a subscribing institution, and stores the answer.
 */
public class IpUtils {

    public void performIpAuthInBackground(final Context context, final OnIpAuthListener listener) {
        new Thread(() -> {
            boolean isAuthenticated = performIpAuth(context);
            // The listener is optional and is called on the worker thread, so UI work must be
            // posted to the main thread.
            if (listener != null) {
                listener.onIpAuthCompleted(isAuthenticated);
            }
        }).start();
    }

    private boolean performIpAuth(Context context) {
        String ipAuthUrl = null;
        try (Cursor cursor = context.getContentResolver().query(ConfigTable.CONTENT_URI,
                new String[]{ConfigTable.CONFIG_VALUE}, ConfigTable.CONFIG_KEY + " = ?", new String[]{"ip_auth_url"}, null)) {
            if (cursor.moveToFirst()) {
                ipAuthUrl = cursor.getString(0);
            }
        }
        // With no ip_auth_url row, authentication is not attempted at all.
        if (ipAuthUrl == null) {
            return false;
        }
        try (InputStream in = new URL(ipAuthUrl).openStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // getBoolean throws JSONException when "authenticated" is missing, which lands in the
            // catch and returns false.
            boolean isAuthenticated = answer.getBoolean("authenticated");
            ContentValues values = new ContentValues();
            values.put(AuthenticationTable.AUTH_TYPE, "ip");
            values.put(AuthenticationTable.IS_AUTHENTICATED, isAuthenticated);
            // optString yields an empty value instead of failing when "institution" is absent.
            values.put(AuthenticationTable.INSTITUTION_NAME, answer.optString("institution"));
            // auth_type is the table's key, so this row stands for IP authentication.
            context.getContentResolver().insert(AuthenticationTable.CONTENT_URI, values);
            return isAuthenticated;
        } catch (IOException | JSONException e) {
            Log.d("IpUtils", "IP authentication failed: " + ipAuthUrl, e);
            return false;
        }
    }

    public interface OnIpAuthListener {
        void onIpAuthCompleted(boolean isAuthenticated);
    }
}
