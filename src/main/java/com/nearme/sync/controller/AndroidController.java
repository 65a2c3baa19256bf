package com.nearme.sync.controller;

import android.content.Context;

import com.nearme.client.configuration.Configuration;
import com.nearme.client.controller.Controller;
import com.nearme.client.controller.DialogController;
import com.nearme.sync.activities.AndroidDisplayManager;

/**
 * The Android application controller.
 */
public class AndroidController extends Controller {

    private static AndroidController instance;

    private AndroidController(AndroidDisplayManager displayManager, Configuration configuration) {
        super(configuration, displayManager, new DialogController(displayManager));
    }

    public static synchronized AndroidController createInstance(Context context, Configuration configuration) {
        instance = new AndroidController(new AndroidDisplayManager(), configuration);
        return instance;
    }

    public static AndroidController getInstance() {
        return instance;
    }
}
