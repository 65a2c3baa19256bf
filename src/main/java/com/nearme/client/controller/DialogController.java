package com.nearme.client.controller;

import com.nearme.client.ui.Screen;

/**
 * Would show again the alerts that were pending when a screen was recreated; the display manager keeps none.
 */
public class DialogController {

    public void resumeLastFirstSyncDialog(Screen screen) {
    }

    public void resumeWifiNotAvailableDialog(Screen screen) {
    }
}
