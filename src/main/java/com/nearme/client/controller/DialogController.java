package com.nearme.client.controller;

import com.nearme.client.ui.Screen;
import com.nearme.sync.activities.AndroidDisplayManager;

/**
 * Shows again the alerts that were pending when a screen was recreated.
 */
public class DialogController {

    public static final int FIRST_SYNC_ALERT = 3;
    public static final int WIFI_NOT_AVAILABLE_ALERT = 4;

    private final AndroidDisplayManager displayManager;

    public DialogController(AndroidDisplayManager displayManager) {
        this.displayManager = displayManager;
    }

    public void resumeLastFirstSyncDialog(Screen screen) {
        displayManager.showPendingAlert(screen, FIRST_SYNC_ALERT);
    }

    public void resumeWifiNotAvailableDialog(Screen screen) {
        displayManager.showPendingAlert(screen, WIFI_NOT_AVAILABLE_ALERT);
    }
}
