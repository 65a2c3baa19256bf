/*
 * Keeps the configuration, display manager and dialog controller passed in at construction, plus a
 * home screen controller that only setHomeScreenController fills. The getters hand every caller
 * the same shared instances, and the fields are protected so subclasses can reach or replace them.
 */
package com.nearme.client.controller;

import com.nearme.client.configuration.Configuration;
import com.nearme.client.ui.DisplayManager;

/**
 * The application controller: hands out the configuration and the other controllers.
 */
public class Controller {

    protected Configuration        configuration;
    protected DisplayManager       displayManager;
    protected DialogController     dialogController;
    /**
     * Null until setHomeScreenController runs, so getHomeScreenController returns null before
     * then.
     */
    protected HomeScreenController homeScreenController;

    public Controller(Configuration configuration, DisplayManager displayManager, DialogController dialogController) {
        this.configuration = configuration;
        this.displayManager = displayManager;
        this.dialogController = dialogController;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public DisplayManager getDisplayManager() {
        return displayManager;
    }

    public DialogController getDialogController() {
        return dialogController;
    }

    public HomeScreenController getHomeScreenController() {
        return homeScreenController;
    }

    public void setHomeScreenController(HomeScreenController homeScreenController) {
        this.homeScreenController = homeScreenController;
    }
}
