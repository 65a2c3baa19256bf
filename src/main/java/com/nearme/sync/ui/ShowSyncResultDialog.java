/*
 * A non-cancelable result dialog for contact sync and SMS backup or restore. setType picks the
 * title and, for success types only, a message from fixed string ids. The single button dismisses,
 * resets BaseSmsOperationActivity.lastStatusCode to -1 and stops the SMS backup thread, whatever
 * the type. Back and search keys are swallowed, so that button is the only way out. Every setter
 * checks its view for null, so calls before onCreate are silently dropped rather than queued.
 */
package com.nearme.sync.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nearme.sync.R;
import com.nearme.sync.activities.BaseSmsOperationActivity;
import com.nearme.sync.sms.machine.SMSBackupMachine;

public class ShowSyncResultDialog extends Dialog {
	public static final int DIALOG_TYPE_CONTACTS_SUCCESS = 0;
	public static final int DIALOG_TYPE_CONTACTS_FAILE = 1;
	public static final int DIALOG_TYPE_SMS_BAK_SUCCESS = 2;
	public static final int DIALOG_TYPE_SMS_BAK_FAILE = 3;
	public static final int DIALOG_TYPE_SMS_RCV_SUCCESS = 4;
	public static final int DIALOG_TYPE_SMS_RCV_FAILE = 5;
	public static final int DIALOG_TYPE_REMIND = 6;
	public static final int DIALOG_TYPE_CONTACTS_RESTORE_SUCCESS = 7;
	public static final int DIALOG_TYPE_CONTACTS_RESTORE_FAILED = 8;

	/**
	 * Kept to resolve formatted strings in setDialogMessage(int, int).
	 */
	private Context mContext;
	private TextView mTitle;
	private TextView mMessageView;
	private Button mButton;

	public ShowSyncResultDialog(Context context) {
		super(context);
		mContext = context;
	}

	public ShowSyncResultDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();

		window.requestFeature(Window.FEATURE_NO_TITLE);

		window.setContentView(R.layout.sync_result_dialog);

		mTitle = (TextView) window.findViewById(R.id.title);
		mMessageView = (TextView) window.findViewById(R.id.message);
		mButton = (Button) window.findViewById(R.id.button_left);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// Resets the shared status code before stopping the thread; both happen for every
				// result type, contact results included.
				BaseSmsOperationActivity.lastStatusCode = -1;
				SMSBackupMachine.forceStopThread();
			}
		});


		// Returning true consumes the key, so back and search neither cancel nor dismiss the
		// dialog; any other key keeps default handling.
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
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

	public void setDialogTitle(int resId) {
		if (mTitle != null)
			mTitle.setText(resId);
	}

	public void setButtonText(int resId) {
		if (mButton != null)
			mButton.setText(resId);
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
	 * Formats the string with one int argument, e.g. a "%d items" resource with param 12 shows "12
	 * items".
	 */
	public void setDialogMessage(int resId, int param) {
		if (mMessageView != null) {
			String msg = mContext.getResources().getString(resId, param);
			mMessageView.setText(msg);
		}
	}

	/**
	 * Failure and remind types set only the title, so the message keeps whatever was set before;
	 * an unknown type changes nothing. Views must exist, so call this after onCreate or the calls
	 * are dropped.
	 */
	public void setType(int type) {
		switch (type) {
		case DIALOG_TYPE_CONTACTS_SUCCESS:
			setDialogTitle(R.string.contacts_sync_success_title);
			setDialogMessage(R.string.contacts_sync_success_message);
			break;
		case DIALOG_TYPE_CONTACTS_FAILE:
			setDialogTitle(R.string.contacts_sync_faile_title);
			break;
		case DIALOG_TYPE_SMS_BAK_SUCCESS:
			setDialogTitle(R.string.sms_bak_success_title);
			setDialogMessage(R.string.sms_bar_success_message);
			break;
		case DIALOG_TYPE_SMS_BAK_FAILE:
			setDialogTitle(R.string.sms_bak_faile_title);
			break;
		case DIALOG_TYPE_SMS_RCV_SUCCESS:
			setDialogTitle(R.string.sms_rcv_success_title);
			setDialogMessage(R.string.sms_rcv_success_message);
			break;
		case DIALOG_TYPE_SMS_RCV_FAILE:
			setDialogTitle(R.string.sms_rcv_faile_title);
			break;
		case DIALOG_TYPE_REMIND:
			setDialogTitle(R.string.remind_title);
			break;
		case DIALOG_TYPE_CONTACTS_RESTORE_SUCCESS:
			setDialogTitle(R.string.home_restore);
			break;
		case DIALOG_TYPE_CONTACTS_RESTORE_FAILED:
			setDialogTitle(R.string.act_sms_tips_reduction_failed);
			break;
		}
	}
}
