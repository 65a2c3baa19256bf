/*
 * Keeps one sync source's settings in the shared "source_config" preferences file, with every key
 * prefixed by the source id, so several sources share one file without clashing. The constructor
 * loads all five values once, and the setters only change memory. saveSourceSyncConfig writes the
 * three values about syncing; save writes those and then the enabled and automatic flags.
 */
package com.nearme.client.source;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The persisted configuration of an AppSyncSource, kept in SharedPreferences under the source's id.
 */
public class AppSyncSourceConfig {

    private static final String PREFS = "source_config";

    private final SharedPreferences prefs;
    private final String prefix;

    private boolean enabled;
    private boolean automatic;
    private int     syncMode;
    private int     lastSyncStatus;
    private long    lastSyncTimestamp;

    public AppSyncSourceConfig(Context context, int sourceId) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // For source id 1 the keys become "1.enabled", "1.sync_mode" and so on.
        prefix = sourceId + ".";
        enabled = prefs.getBoolean(prefix + "enabled", true);
        automatic = prefs.getBoolean(prefix + "automatic", true);
        // A source with nothing saved starts enabled and automatic, with sync mode 203, last
        // status 128 and timestamp 0; the 0 timestamp is what shows the source as never synced.
        syncMode = prefs.getInt(prefix + "sync_mode", 203);
        lastSyncStatus = prefs.getInt(prefix + "last_sync_status", 128);
        lastSyncTimestamp = prefs.getLong(prefix + "last_sync_timestamp", 0);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getAutomatic() {
        return automatic;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    /**
     * The SyncML sync type of the next sync: 202 sends the changes only, 203 everything.
     */
    public int getSyncMode() {
        return syncMode;
    }

    public void setSyncMode(int syncMode) {
        this.syncMode = syncMode;
    }

    public void setLastSyncStatus(int lastSyncStatus) {
        this.lastSyncStatus = lastSyncStatus;
    }

    public long getLastSyncTimestamp() {
        return lastSyncTimestamp;
    }

    public void setLastSyncTimestamp(long lastSyncTimestamp) {
        this.lastSyncTimestamp = lastSyncTimestamp;
    }

    /**
     * Writes the values of the last and the next sync.
     */
    public void saveSourceSyncConfig() {
        prefs.edit()
                .putInt(prefix + "sync_mode", syncMode)
                .putInt(prefix + "last_sync_status", lastSyncStatus)
                .putLong(prefix + "last_sync_timestamp", lastSyncTimestamp)
                .commit();
    }

    /**
     * Writes every value.
     */
    public void save() {
        saveSourceSyncConfig();
        // The flags go through a second editor and commit, after the sync values have already been
        // committed.
        prefs.edit()
                .putBoolean(prefix + "enabled", enabled)
                .putBoolean(prefix + "automatic", automatic)
                .commit();
    }
}
