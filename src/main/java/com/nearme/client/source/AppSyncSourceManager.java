/*
 * Keeps the registered sync sources in registration order and filters them by isWorking.
 * getRegisteredSources returns the live list itself, so callers see later registrations and their
 * changes reach the registry. getWorkingSources builds a new list on each call.
 */
package com.nearme.client.source;

import java.util.ArrayList;

/**
 * The registry of the application's sync sources.
 */
public class AppSyncSourceManager {

    private final ArrayList<AppSyncSource> sources = new ArrayList<AppSyncSource>();

    public void registerSource(AppSyncSource source) {
        sources.add(source);
    }

    public ArrayList<AppSyncSource> getRegisteredSources() {
        return sources;
    }

    /**
     * The registered sources that work.
     */
    public ArrayList<AppSyncSource> getWorkingSources() {
        ArrayList<AppSyncSource> working = new ArrayList<AppSyncSource>();
        for (AppSyncSource source : sources) {
            if (source.isWorking()) {
                working.add(source);
            }
        }
        return working;
    }
}
