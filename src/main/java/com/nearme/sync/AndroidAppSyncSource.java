package com.nearme.sync;

import android.content.Context;

import com.nearme.client.source.AppSyncSource;
import com.nearme.client.source.AppSyncSourceConfig;
import com.nearme.client.ui.UISyncSource;
import com.nearme.client.ui.UISyncSourceContainer;
import com.nearme.sync.activities.AndroidUISyncSource;

/**
 * An AppSyncSource of the Android app, shown as an AndroidUISyncSource.
 */
public class AndroidAppSyncSource extends AppSyncSource {

    public AndroidAppSyncSource(Context context, int id, String name) {
        super(id, name);
        config = new AppSyncSourceConfig(context, id);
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
