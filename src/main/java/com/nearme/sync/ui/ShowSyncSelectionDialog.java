/*
 * A two-button confirmation dialog whose labels come from a type code and whose buttons run caller
 * Runnables. Both actions are posted to the caller-supplied Handler after the dialog dismisses, so
 * they run later on that Handler's thread. onCreate finds the views, wires the buttons, then
 * applies the stored type, and back and search keys are swallowed so only a button closes the
 * dialog. The type can be changed later with setDialogType, which rewrites the labels in place.
 */
package com.nearme.sync.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nearme.sync.R;

public class ShowSyncSelectionDialog extends Dialog {
    public static final int TYPE_IMPORT_CONTACT_FAILED = 0;
    public static final int TYPE_IMPORT_CONTACT_CUCCESS = 1;
    public static final int TYPE_INSTALL_REMIND_IMPORT_SIM_CONTACTS = 2;
    public static final int TYPE_BACKUP_CONFIRM = 3;
    public static final int TYPE_BACUK_KEY_REMIND = 4;

    private Runnable okAction;
    private Runnable cancelAction;
    private Button ok;
    private Button cancel;
    private int type;
    private TextView mTitle;
    private TextView mMessageView;
    /**
     * Used by both button listeners to post their action; it must be non-null whenever an action
     * is given.
     */
    private Handler mHandler;
    
    public ShowSyncSelectionDialog(Context context, Runnable okAction, Runnable cancelAction, int type, Handler handler) {
        super(context);
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        this.type = type;
        mHandler = handler;
    }

    public ShowSyncSelectionDialog(Context context, int theme, Runnable okAction, Runnable cancelAction, int type, Handler handler) {
        super(context, theme);
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        this.type = type;
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);

        window.setContentView(R.layout.sync_select_dialog);

        mTitle = (TextView) window.findViewById(R.id.title);
        mMessageView = (TextView) window.findViewById(R.id.message);

        ok = (Button) window.findViewById(R.id.button_left);
        // With no ok action the left button gets no listener, so pressing it neither runs anything
        // nor dismisses.
        if (okAction != null) {
            ok.setOnClickListener(new MyButtonClickListener(okAction, mHandler));
        }
        cancel = (Button) window.findViewById(R.id.button_right);

        if (cancelAction != null) {
            cancel.setOnClickListener(new MyButtonClickListener(cancelAction, mHandler));
        } else {
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        // Called only after ok and cancel are found, because initDialogType writes their text
        // without a null check.
        initDialogType(type);

        // Consuming back and search keeps the dialog open until a button is pressed; other keys
        // are left to default handling.
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void setDialogTitle(int resId) {
        if (mTitle != null)
            mTitle.setText(resId);
    }
    
    public int getDialogType() {
        return type;
    }
    
    /**
     * Stores the new type and rewrites the texts at once; before onCreate the buttons are still
     * null and this throws a NullPointerException.
     */
    public void setDialogType(int type) {
        this.type = type;
        initDialogType(type);
    }

    public void setDialogMessage(int resId) {
        if (mMessageView != null)
            mMessageView.setText(resId);
    }

    public void setDialogMessage(String msg) {
        if (mMessageView != null)
            mMessageView.setText(msg);
    }

    /**
     * Overrides the label chosen by the type until the next setDialogType call resets it.
     */
    public void setDialogOkButtonName(int resId) {
        if (ok != null)
            ok.setText(resId);
    }

    /**
     * Sets title, message and both button labels per type; the import-success type sets no
     * message, so the previous one stays. An unknown type leaves every text as it was.
     */
    public void initDialogType(int type) {
        switch (type) {
            case TYPE_IMPORT_CONTACT_FAILED:
                setDialogTitle(R.string.dialog_import_failed_title);
                setDialogMessage(R.string.dialog_import_failed_msg);
                ok.setText(R.string.dialog_button_import_failed);
                cancel.setText(R.string.re_sync_button_cancel);
                break;
            case TYPE_IMPORT_CONTACT_CUCCESS:
                setDialogTitle(R.string.dialog_import_sucess_title);
                ok.setText(R.string.sync_title);
                cancel.setText(R.string.re_sync_button_cancel);
                break;
            case TYPE_INSTALL_REMIND_IMPORT_SIM_CONTACTS:
                setDialogTitle(R.string.lbl_import_contacts);
                setDialogMessage(R.string.first_time_tips);
                ok.setText(R.string.dialog_button_import_from_sim);
                cancel.setText(R.string.re_sync_button_cancel);
                break;
                
            case TYPE_BACKUP_CONFIRM:
                setDialogTitle(R.string.remind_title);
                setDialogMessage(R.string.backup_worm_remind);
                ok.setText(R.string.selection_button_yes);
                cancel.setText(R.string.selection_button_no);
                break;
                
            case TYPE_BACUK_KEY_REMIND:
                setDialogTitle(R.string.remind_title);
                setDialogMessage(R.string.backup_key_remind);
                ok.setText(R.string.selection_button_yes);
                cancel.setText(R.string.selection_button_no);
                break;
        }

    }

    /**
     * Dismisses, then posts the action, so it runs after this click callback returns and the
     * dialog has been asked to close.
     */
    private class MyButtonClickListener implements View.OnClickListener {

        private Runnable mAction;
        private Handler mHandler;

        public MyButtonClickListener(Runnable action, Handler handler) {
            mAction = action;
            mHandler = handler;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            mHandler.post(mAction);
        }

    }
}
