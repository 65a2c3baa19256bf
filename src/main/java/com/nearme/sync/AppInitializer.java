/*
 * Builds the configuration, localization, customization and controller together and keeps them in
 * one static instance tied to the application context. i() turns any context into its application
 * context and rebuilds everything when that differs from the stored one, so an activity context is
 * never kept. The controller is built last because it takes the configuration made just before.
 */
package com.nearme.sync;

import android.content.Context;

import com.nearme.client.configuration.Configuration;
import com.nearme.client.localization.Localization;
import com.nearme.sync.controller.AndroidController;

/**
 * Creates once for the application and hands out the configuration, localization, customization and controller.
 */
public class AppInitializer {

    private static AppInitializer instance;

    private final Context              context;
    private final Configuration        configuration;
    private final Localization         localization;
    private final AndroidCustomization customization;
    private final AndroidController    controller;

    private AppInitializer(Context context) {
        this.context = context;
        configuration = new Configuration(context);
        localization = new Localization(context);
        customization = new AndroidCustomization();
        controller = AndroidController.createInstance(context, configuration);
    }

    public static synchronized AppInitializer i(Context context) {
        Context application = context.getApplicationContext();
        // The application context normally stays the same, so the first instance is reused; a
        // rebuild also replaces AndroidController's static instance through createInstance.
        if (instance == null || instance.context != application) {
            instance = new AppInitializer(application);
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Localization getLocalization() {
        return localization;
    }

    public AndroidCustomization getCustomization() {
        return customization;
    }

    public AndroidController getController() {
        return controller;
    }
}
