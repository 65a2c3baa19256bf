/*
 * A progress dialog for backup and restore of SMS and contacts, showing a title, message, optional
 * progress text and a cancel button. setDialogType picks the title and message by type, and
 * progress updates arrive through setTxtProgress. The back key is redirected to the
 * DetectBackListener instead of closing the dialog, the progress text is hidden on every show
 * until the first update, and dismissing re-enables the cancel button. No instance state is saved,
 * so a recreated dialog restores nothing.
 */
package com.nearme.sync.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nearme.sync.App;
import com.nearme.sync.R;

public class SyncProgressDialog extends Dialog  {
    public static final int DIALOG_TYPE_BACKUP = 0;
    public static final int DIALOG_TYPE_RECOVERY = 1;
    public static final int DIALOG_TYPE_CONTACTS = 2;
    public static final int DIALOG_TYPE_CONTACTS_RESTORE = 3;

    private View.OnClickListener mOnClickListener;

    private TextView txtProgress;
    private TextView mMessageView;
    private TextView mTitle;
    private Button mCancel;

    private int type;
    private Resources mResources;
    
    private App.DetectBackListener mDetectBackListener;

    public SyncProgressDialog(Context context, View.OnClickListener listener,App.DetectBackListener lis) {
        super(context);
        mOnClickListener = listener;
        // 0 equals DIALOG_TYPE_BACKUP, but no text is applied until setDialogType is called.
        type = 0;
        mResources = context.getResources();
        mDetectBackListener = lis;
    }

    public SyncProgressDialog(Context context, int theme, View.OnClickListener listener,App.DetectBackListener lis) {
        super(context, theme);
        mOnClickListener = listener;
        type = 0;
        mResources = context.getResources();
        mDetectBackListener = lis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);

        window.setContentView(R.layout.sync_progress_dialog);

        mTitle = (TextView) window.findViewById(R.id.title);
        mMessageView = (TextView) window.findViewById(R.id.message);
        txtProgress = (TextView) findViewById(R.id.txt_progress);
        mCancel = (Button) findViewById(R.id.cancel);
        // Whatever listener was passed, null included, replaces any click handler on the cancel
        // button.
        mCancel.setOnClickListener(mOnClickListener);

    }

    private void setDialogTitle(int resId) {
        if (mTitle != null)
            mTitle.setText(resId);
    }

    /**
     * mMessageView is used without a null check, so this must run after onCreate; an unknown type
     * is stored but changes no text.
     */
    public void setDialogType(int type) {
        this.type = type;
        switch (type) {
            case DIALOG_TYPE_RECOVERY:
                setDialogTitle(R.string.act_sms_bt_reduction);
                mMessageView.setText(R.string.act_sms_tips_reducting);
                break;
            case DIALOG_TYPE_BACKUP:
                setDialogTitle(R.string.act_sms_bt_backup);
                mMessageView.setText(R.string.act_sms_tips_backuping);
                break;
            case DIALOG_TYPE_CONTACTS:
                setDialogTitle(R.string.sync_title);
                mMessageView.setText(R.string.act_contacts_tips_backuping);
                break;
            case DIALOG_TYPE_CONTACTS_RESTORE:
                setDialogTitle(R.string.home_restore);
                mMessageView.setText(R.string.act_contacts_tips_reducting);
                break;
        }
    }
    
    public int getDialogType() {
        return type;
    }
    
    public void setDialogMessage(int resId) {
        if (mMessageView != null)
            mMessageView.setText(resId);
    }
    
    /**
     * Appends raw text to the resolved string, e.g. "Backing up" plus " 3/10" shows "Backing up
     * 3/10".
     */
    public void setDialogMessage(int resId , String append) {
        if (mMessageView != null) {
            String msg = mResources.getString(resId);
            msg = msg + append;
            mMessageView.setText(msg);
        }
    }

    public void setTxtProgress(String progress) {
        // Making the view visible first means the first progress update reveals the text hidden by
        // show().
        showTxtProgress();
        txtProgress.setText(progress);
    }
    
    @Override
    public void onBackPressed() {
        // super is not called, so back never cancels this dialog; with no listener the key does
        // nothing.
        if (mDetectBackListener != null) {
            mDetectBackListener.backPreeed();
        }
    }

    public void setButtonEnable(boolean enabled) {
        if (mCancel != null)
            mCancel.setEnabled(enabled);
    }

    public void showTxtProgress() {
        // Only GONE is turned to VISIBLE; an INVISIBLE view is left as it is.
        if (View.GONE == txtProgress.getVisibility()) {
            txtProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public Bundle onSaveInstanceState() {
        return null;
    }

    @Override
    public void show() {
        // super.show() creates the dialog on first use, so txtProgress is found before it is
        // hidden here.
        super.show();
        txtProgress.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Undoes setButtonEnable(false), so the next show starts with the cancel button enabled.
        setButtonEnable(true);
    }
}
