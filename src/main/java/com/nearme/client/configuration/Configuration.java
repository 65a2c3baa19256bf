/*
 * Holds the client's credentials, user name and three flags in memory, loaded once from the
 * private "configuration" SharedPreferences file when an instance is built. The setters change
 * only the in-memory copies. Nothing reaches storage until save or commit writes all five values
 * back under the same keys the constructor reads, so a value set but not saved is gone once a new
 * Configuration is built from the same context.
 */
package com.nearme.client.configuration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client configuration: credentials, user name and the running flags, kept in SharedPreferences.
 */
public class Configuration {

    private static final String PREFS = "configuration";

    private final SharedPreferences prefs;

    private String  credentials;
    private String  username;
    private boolean synchronization;
    private boolean smsProcessing;
    private boolean pimSourceSyncTypeChanged;

    /**
     * Missing keys fall back to an empty string for the two texts and false for the three flags,
     * so a fresh install reads as no credentials and nothing running.
     */
    public Configuration(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        credentials = prefs.getString("credentials", "");
        username = prefs.getString("username", "");
        synchronization = prefs.getBoolean("synchronization", false);
        smsProcessing = prefs.getBoolean("sms_processing", false);
        pimSourceSyncTypeChanged = prefs.getBoolean("pim_source_sync_type_changed", false);
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSynchronization() {
        return synchronization;
    }

    public void setSyncStatus(boolean synchronization) {
        this.synchronization = synchronization;
    }

    public boolean isSMSProcessing() {
        return smsProcessing;
    }

    public void setSMSStatus(boolean smsProcessing) {
        this.smsProcessing = smsProcessing;
    }

    public boolean getPimSourceSyncTypeChanged() {
        return pimSourceSyncTypeChanged;
    }

    public void setPimSourceSyncTypeChanged(boolean changed) {
        this.pimSourceSyncTypeChanged = changed;
    }

    /**
     * Writes every value to the store.
     */
    public void save() {
        commit();
    }

    public void commit() {
        // All five keys go through one editor and land together; commit() writes synchronously on
        // the calling thread, unlike apply().
        prefs.edit()
                .putString("credentials", credentials)
                .putString("username", username)
                .putBoolean("synchronization", synchronization)
                .putBoolean("sms_processing", smsProcessing)
                .putBoolean("pim_source_sync_type_changed", pimSourceSyncTypeChanged)
                .commit();
    }
}
