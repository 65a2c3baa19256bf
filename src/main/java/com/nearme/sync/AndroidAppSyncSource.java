package com.nearme.sync;

import android.content.Context;

import com.funambol.sync.SyncSource;
import com.nearme.client.source.AppSyncSource;
import com.nearme.client.source.AppSyncSourceConfig;
import com.nearme.client.ui.UISyncSource;
import com.nearme.client.ui.UISyncSourceContainer;
import com.nearme.sync.activities.AndroidUISyncSource;

/**
 * An AppSyncSource of the Android app, shown as an AndroidUISyncSource.
 */
public class AndroidAppSyncSource extends AppSyncSource {

    public AndroidAppSyncSource(Context context, int id, String name, SyncSource syncSource) {
        super(id, name);
        this.config = new AppSyncSourceConfig(context, id);
        this.syncSource = syncSource;
    }

    @Override
    public UISyncSource createButtonUISyncSource(UISyncSourceContainer container) {
        return new AndroidUISyncSource((Context) container);
    }

    /**
     * A cloud account was set: the source syncs automatically again.
     */
    public void accountCreated(String accountName, String accountType) {
        config.setAutomatic(true);
        config.save();
    }
}
