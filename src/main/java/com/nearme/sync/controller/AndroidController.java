/*
 * Extends the shared controller with the app's sync source manager and gives the base class an
 * AndroidDisplayManager and a new DialogController. createInstance builds a new controller on
 * every call, registering the contacts source anew, and stores it in the static field that
 * getInstance reads. getInstance returns null until createInstance has run.
 */
package com.nearme.sync.controller;

import android.content.Context;

import com.nearme.client.configuration.Configuration;
import com.nearme.client.controller.Controller;
import com.nearme.client.controller.DialogController;
import com.nearme.client.source.AppSyncSourceManager;
import com.nearme.sync.AndroidAppSyncSourceManager;
import com.nearme.sync.activities.AndroidDisplayManager;

/**
 * The Android application controller.
 */
public class AndroidController extends Controller {

    private static AndroidController instance;

    private final AppSyncSourceManager appSyncSourceManager;

    private AndroidController(Context context, AndroidDisplayManager displayManager, Configuration configuration) {
        super(configuration, displayManager, new DialogController());
        appSyncSourceManager = new AndroidAppSyncSourceManager(context);
    }

    public static synchronized AndroidController createInstance(Context context, Configuration configuration) {
        instance = new AndroidController(context, new AndroidDisplayManager(), configuration);
        return instance;
    }

    public AppSyncSourceManager getAppSyncSourceManager() {
        return appSyncSourceManager;
    }

    public static AndroidController getInstance() {
        return instance;
    }
}
