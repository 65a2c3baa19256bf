package com.nearme.sync;

import android.content.Context;

import com.nearme.client.source.AppSyncSource;
import com.nearme.sync.controller.AndroidController;

import java.io.IOException;

/**
 * The app's local record of its backups, reset when the user signs out.
 */
public class ExternalDataManager {

    private final Context context;

    private ExternalDataManager(Context context) {
        this.context = context;
    }

    /**
     * The manager holds nothing but the context, so each call may hand out a new one.
     */
    public static ExternalDataManager getInstance(Context context) {
        return new ExternalDataManager(context);
    }

    /**
     * Forgets every source's last backup (anchor, time and status), so that the next backup is a full one.
     */
    public void restSync() throws IOException {
        AndroidController controller = AppInitializer.i(context).getController();
        for (AppSyncSource source : controller.getAppSyncSourceManager().getWorkingSources()) {
            source.getSyncSource().getConfig().getSyncAnchor().reset();
            source.getConfig().setLastSyncStatus(128);
            source.getConfig().setLastSyncTimestamp(0);
            source.getConfig().saveSourceSyncConfig();
        }
    }
}
