package com.nearme.sync.controller;

import android.content.Context;

import com.funambol.platform.NetworkStatus;
import com.nearme.client.controller.Controller;
import com.nearme.client.controller.HomeScreenController;
import com.nearme.client.source.AppSyncSource;
import com.nearme.client.ui.HomeScreen;
import com.nearme.sync.source.pim.contact.ContactSyncSource;

import java.util.ArrayList;

/**
 * Controller of the contacts home screen: which sources it shows, which one is selected, and the sync.
 */
public class AndroidHomeScreenController extends HomeScreenController {

    private final Controller controller;
    private HomeScreen homeScreen;
    private ArrayList<AppSyncSource> items = new ArrayList<AppSyncSource>();
    private int selectedIndex = -1;

    public AndroidHomeScreenController(Context context, Controller controller, HomeScreen homeScreen,
            NetworkStatus networkStatus) {
        this.controller = controller;
        this.homeScreen = homeScreen;
    }

    /**
     * The screen this controller drives; null when it is gone.
     */
    public void setHomeScreen(HomeScreen homeScreen) {
        this.homeScreen = homeScreen;
        selectedIndex = -1;
    }

    public ArrayList<AppSyncSource> getVisibleItems() {
        return items;
    }

    /**
     * Takes the working sources again from the source manager.
     */
    public void updateAvailableSources() {
        items = ((AndroidController) controller).getAppSyncSourceManager().getWorkingSources();
    }

    public void redraw() {
        if (homeScreen != null) {
            homeScreen.redraw();
        }
    }

    /**
     * The sync button works while at least one shown source is enabled.
     */
    public void updateEnabledSources() {
        boolean enabled = false;
        for (AppSyncSource source : items) {
            enabled |= source.getConfig().getEnabled();
        }
        if (homeScreen != null) {
            homeScreen.setSyncAllEnabled(enabled);
        }
    }

    public void selectFirstAvailable() {
        if (!items.isEmpty()) {
            buttonSelected(0);
        }
    }

    public void buttonSelected(int index) {
        if (homeScreen != null && index != selectedIndex) {
            if (selectedIndex >= 0) {
                homeScreen.deselectIndex(selectedIndex);
            }
            selectedIndex = index;
            homeScreen.setSelectedIndex(index);
        }
    }

    /**
     * A screen created while a sync runs keeps its selection until the sync ends.
     */
    public void attachToRunningSyncIfAny() {
        if (homeScreen != null && controller.getConfiguration().isSynchronization()) {
            homeScreen.lock();
        }
    }

    /**
     * Shows the first-sync question if it waits to be answered.
     */
    public void showPendingFirstSyncQuestion() {
        if (homeScreen != null) {
            controller.getDialogController().resumeLastFirstSyncDialog(homeScreen);
        }
    }

    /**
     * The controller works the same in the foreground and the background.
     */
    public void setForegroundStatus(boolean foreground) {
    }

    /**
     * Starts the contacts backup on a worker thread, in the sync mode the screen set, or cancels the one that runs.
     */
    public void syncAllPressed() {
        for (final AppSyncSource source : items) {
            final ContactSyncSource contacts = (ContactSyncSource) source.getSyncSource();
            if (contacts.isRunning()) {
                contacts.cancel();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        contacts.sync(source.getConfig());
                    }
                }).start();
            }
        }
    }
}
