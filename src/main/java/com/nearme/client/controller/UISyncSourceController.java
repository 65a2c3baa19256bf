package com.nearme.client.controller;

import android.content.Context;
import android.text.format.DateFormat;

import com.nearme.client.source.AppSyncSource;
import com.nearme.client.ui.UISyncSource;
import com.nearme.sync.R;

import java.util.Date;

/**
 * Controller of one source's widget. The statuses of a running sync reach the screen through the static
 * RefreshCallback that the screen registers.
 */
public class UISyncSourceController {

    /**
     * Receives the statuses of a sync, from any thread.
     */
    public interface RefreshCallback {
        void refresh(int status, int cur, int total);
    }

    private static volatile RefreshCallback refreshCallback;

    private final AppSyncSource appSource;

    public UISyncSourceController(AppSyncSource appSource) {
        this.appSource = appSource;
    }

    /**
     * Registers the screen's callback; null unregisters it.
     */
    public static void setRefreshCallback(RefreshCallback callback) {
        refreshCallback = callback;
    }

    /**
     * Hands a status of the running sync to the registered screen; without a screen it is dropped.
     */
    public static void refresh(int status, int cur, int total) {
        RefreshCallback callback = refreshCallback;
        if (callback != null) {
            callback.refresh(status, cur, total);
        }
    }

    /**
     * The statuses reach the screen through the refresh callback, not through the source's widget.
     */
    public void setUISyncSource(UISyncSource uiSource) {
    }

    /**
     * The text telling when the source was last synced, or that it never was.
     */
    public String getLastSyncTime(Context context) {
        long last = appSource.getConfig().getLastSyncTimestamp();
        if (last == 0) {
            return context.getString(R.string.home_unsynchronized);
        }
        Date date = new Date(last);
        return context.getString(R.string.last_sync_prefix)
                + DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
