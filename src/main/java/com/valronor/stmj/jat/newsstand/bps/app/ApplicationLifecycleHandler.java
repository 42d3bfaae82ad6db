/*
 * Keeps one process-wide count of started activities, raised in onActivityStarted and lowered in
 * onActivityStopped, while every other callback does nothing. The count only moves once
 * JBSMApplication registers this handler in its onCreate.
 */
package com.valronor.stmj.jat.newsstand.bps.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities, so the app is in the foreground while at least one is started.
 */
public enum ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    /**
     * Starts at zero, so the app reads as background until the first onActivityStarted.
     */
    private int startedActivities;

    public boolean isAppInForeground() {
        // With two activities started and one then stopped, the count is 1, which still counts as
        // foreground.
        return startedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
