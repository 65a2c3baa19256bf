package com.nearme.client.source;

import com.funambol.sync.SyncSource;
import com.nearme.client.controller.UISyncSourceController;
import com.nearme.client.ui.UISyncSource;
import com.nearme.client.ui.UISyncSourceContainer;

/**
 * A kind of data the application syncs: its id and name, its configuration, its sync source and the controller
 * of its widget.
 */
public abstract class AppSyncSource {

    protected final int id;
    protected final String name;
    protected AppSyncSourceConfig config;
    protected SyncSource syncSource;
    private UISyncSourceController uiSyncSourceController;

    public AppSyncSource(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public AppSyncSourceConfig getConfig() {
        return config;
    }

    public SyncSource getSyncSource() {
        return syncSource;
    }

    /**
     * A source works when it has a sync source behind it.
     */
    public boolean isWorking() {
        return syncSource != null;
    }

    public synchronized UISyncSourceController getUISyncSourceController() {
        if (uiSyncSourceController == null) {
            uiSyncSourceController = new UISyncSourceController(this);
        }
        return uiSyncSourceController;
    }

    /**
     * Creates the widget that shows this source in the given container.
     */
    public abstract UISyncSource createButtonUISyncSource(UISyncSourceContainer container);
}
