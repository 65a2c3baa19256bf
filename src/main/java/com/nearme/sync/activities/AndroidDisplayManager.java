package com.nearme.sync.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Toast;

import com.nearme.client.ui.DisplayManager;
import com.nearme.client.ui.Screen;

import java.util.HashMap;

/**
 * Shows messages and dialogs on the Android screens; keeps the alerts that wait to be shown.
 */
public class AndroidDisplayManager implements DisplayManager {

    private final HashMap<Integer, Dialog> pendingAlerts = new HashMap<Integer, Dialog>();

    public Dialog createDialog(int id) {
        return pendingAlerts.get(id);
    }

    public boolean isAlertPending(int id) {
        return pendingAlerts.containsKey(id);
    }

    public void removePendingAlert(int id) {
        pendingAlerts.remove(id);
    }

    @Override
    public void dismissSelectionDialog(int id) {
        Dialog dialog = pendingAlerts.remove(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows again on the given screen the alert that waits under this id, if any.
     */
    public void showPendingAlert(Screen screen, int id) {
        if (isAlertPending(id)) {
            ((Activity) screen.getUiScreen()).showDialog(id);
        }
    }

    public void showMessage(Screen screen, String message, int delay) {
        Toast.makeText((Activity) screen.getUiScreen(), message,
                delay > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showOkDialog(Screen screen, String message, String okLabel) {
        new AlertDialog.Builder((Activity) screen.getUiScreen())
                .setMessage(message)
                .setPositiveButton(okLabel, null)
                .show();
    }
}
