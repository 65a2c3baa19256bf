/*
 * Common base for the sync screens. On create it takes the app initializer with its localization,
 * controller and display manager, adds a network status helper, and sets up the action bar's
 * home-as-up. Dialogs are built on demand in onCreateDialog: the exit-remind dialog is made here,
 * and other ids go to the display manager first. It also tracks whether the screen is in the
 * background. When the user confirms leaving during an operation, it ends the whole process.
 */
package com.nearme.sync.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import com.funambol.platform.NetworkStatus;
import com.funambol.util.Log;
import com.nearme.client.localization.Localization;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.R;
import com.nearme.sync.controller.AndroidController;
import com.nearme.sync.ui.ShowSyncSelectionDialog;
import com.nearme.sync.util.ActionBarUtil;

/**
 * Base activity.
 * 
 * 
 */
public class BaseActivity extends Activity {

    protected AppInitializer           initializer;
    protected Localization             localization;
    protected AndroidController        gc;
    protected AndroidDisplayManager    displayManager;
    protected NetworkStatus            networkStatus;

    /**
     * Dialog ids for showDialog; apart from DIALOG_EXIT_REMIND they are built by subclasses or the
     * display manager.
     */
    public static final int             SHOW_RESULT_DIAOG      = 0;

    public static final int             BACKUP_REMIND_DIAOG    = 1;

    public static final int             DIALOG_PROGRESS        = 2;

    public static final int             DIALOG_RESULT          = 3;

    /**
     * The dialog id used to remind the user when the back key is pressed
     * during an operation.
     */
    public static final int             DIALOG_EXIT_REMIND     = 4;
    /**
     * Handler created on the main thread and passed to the exit-remind dialog.
     */
    private Handler                     mHanlder               = new Handler();
    private static final String TAG_LOG = BaseActivity.class
                                               .getSimpleName();

    /**
     * False from onResume until onStop and true after onStop; also false before the first
     * onResume.
     */
    private boolean                     isInBackground;
    private Runnable confirmExit = new Runnable() {
        @Override
        public void run() {
            // Kills this app's own process, ending every activity and service in it, not just this
            // screen.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializer = AppInitializer.i(this);
        localization = initializer.getLocalization();
        gc = initializer.getController();
        displayManager = (AndroidDisplayManager) initializer.getController().getDisplayManager();
        networkStatus = new NetworkStatus(this);
        ActionBarUtil.setHomeAsUp(this);
    }
    
    protected void setTitleText(String title) {
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "onCreateDialog: " + id);
        }
        Dialog dialog = null;
        
        // confirmExit is handed to the exit-remind dialog as its action.
        if(DIALOG_EXIT_REMIND == id) {
            dialog = new ShowSyncSelectionDialog(BaseActivity.this, R.style.DialogSync, confirmExit, 
                    null, DIALOG_EXIT_REMIND, mHanlder);
        }else {
            // Other ids go to a display manager fetched fresh from the initializer. If it is
            // absent or returns null, the platform default is used, which gives null for unknown
            // ids.
            AppInitializer appInitializer  = AppInitializer.i(BaseActivity.this);
            AndroidController gc = appInitializer.getController();
            AndroidDisplayManager displayManager = (AndroidDisplayManager) gc.getDisplayManager();
            if (displayManager != null) {
                dialog = displayManager.createDialog(id);
            }
    
            if (dialog == null) {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(ActionBarUtil.handleHomeAsUp(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * when back key is pressed,pop a dialog to remind user.
     */
    protected void onBackPressWhenOperating() {
        showDialog(BaseActivity.DIALOG_EXIT_REMIND);
    }

    protected void dismissBackRemindDialog() {
        try {
            // dismissDialog throws IllegalArgumentException when the dialog was never shown
            // through showDialog; catching it lets callers dismiss unconditionally.
            dismissDialog(BaseActivity.DIALOG_EXIT_REMIND);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    protected void onResume() {
        isInBackground = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        isInBackground = true;
        super.onStop();
    }
    
    /**
     * when clicked the back arrow,close current activity.
     * 
     * @param view
     *            the view
     */
    public void onBackArrow(View view) {
        finish();
    }
    
    public boolean isInBackgroud() {
        return isInBackground;
    }
}
