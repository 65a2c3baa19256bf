package com.nearme.sync.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Toast;

import com.nearme.client.ui.DisplayManager;
import com.nearme.client.ui.Screen;

/**
 * Shows messages and dialogs on the Android screens. No alert is ever put aside to be shown later, so none is
 * pending.
 */
public class AndroidDisplayManager implements DisplayManager {

    public Dialog createDialog(int id) {
        return null;
    }

    public boolean isAlertPending(int id) {
        return false;
    }

    public void removePendingAlert(int id) {
    }

    @Override
    public void dismissSelectionDialog(int id) {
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
