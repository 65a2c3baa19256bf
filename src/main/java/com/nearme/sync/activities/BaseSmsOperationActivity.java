/*
 * Drives the progress and result dialogs for SMS backup and restore, and is meant to be extended
 * by concrete screens. Worker machines post SMSResultEntity messages to SMSBackupHandler or
 * SMSRecoveryHandler. Each handler records the status code, then either updates the progress
 * dialog for an in-progress code or dismisses it and shows a result dialog for a final code, and
 * force-stops the machine thread on some terminal codes. The `state` field selects which finish
 * type dismissProgressDialog writes to DBHelper and which handler onResume replays a deferred
 * status to. onCreate builds the dialogs before the handlers; onDestroy dismisses them and
 * releases the shared HTTP client.
 */
package com.nearme.sync.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.funambol.util.Log;
import com.nearme.client.ui.Screen;
import com.nearme.sync.App;
import com.nearme.sync.R;
import com.nearme.sync.sms.machine.SMSBackupMachine;
import com.nearme.sync.sms.machine.SMSRestoreMachine;
import com.nearme.sync.sms.model.SMSResultEntity;
import com.nearme.sync.sms.network.HttpCreateHelper;
import com.nearme.sync.ui.ShowSyncResultDialog;
import com.nearme.sync.ui.SyncProgressDialog;
import com.nearme.sync.util.AndroidUtils;
import com.nearme.sync.util.Constants;
import com.nearme.sync.util.InstrumentUtil;
import com.priravel.service.sdk.DBHelper;

/**
 * Subclasses must implement clearSelectFlag, which the handlers call after a success or a no-need
 * outcome; getUiScreen hands this activity itself to the Screen interface.
 */
public abstract class BaseSmsOperationActivity extends BaseActivity implements Screen {

    /**
     * Static, so it is shared by every instance; both handlers overwrite it with the incoming code
     * before acting on it, and it keeps the last code after the activity is gone.
     */
    public static int lastStatusCode = -1;
    /**
     * Only the recovery handler's STATUS_REDUCTING branch compares arg1 with this value; the
     * backup handler's STATUS_BACKUPING branch compares arg1 with -1 instead.
     */
    public static final int INVALIDE_NUM = -1024;

    /**
     * Worker threads set by subclasses; ForceStopHandler interrupts them while alive, and the
     * handlers clear the configuration's SMS status flag once the matching thread has finished.
     */
    protected Thread BackupThread;
    protected Thread RecoveryThread;

    protected Handler SMSBackupHandler;
    protected Handler SMSRecoveryHandler;
    /**
     * Holds one of the STATE_* constants below. STATE_BAK and STATE_RCV pick the replay handler in
     * onResume and the finish type in dismissProgressDialog; STATE_REST and STATE_MANAGE_DATA
     * trigger neither.
     */
    protected int state = -1;
    public static final int STATE_REST = -1;
    public static final int STATE_BAK = 0;
    public static final int STATE_RCV = 1;
    public static final int STATE_MANAGE_DATA = 2;
    public static final String START_TYPE = "type";
    protected ShowSyncResultDialog mShowSyncResultDialog;
    /**
     * When true, the cancel toast in both handlers is suppressed, while the progress dialog is
     * still dismissed.
     */
    protected boolean iscancel = false;
    /**
     * Gates every dialog and toast in the handlers; when false, the handlers still update
     * lastStatusCode, dismiss the progress dialog, call clearSelectFlag and stop the machine
     * threads.
     */
    protected boolean mDialogEnable = true;

    /**
     * 备份恢复前状态栏显示界面，为标准框架格式
     */
    protected SyncProgressDialog mSyncProgressDialog;
    /**
     * -1 means nothing is pending; otherwise it holds a final status code whose result dialog
     * could not be shown because the activity was in the background.
     */
    private int rememberBackgroundStatus = -1;

    /**
     * Cancel button of the progress dialog: the dialog type chooses which machine to stop, and the
     * button is then disabled so further taps send no second cancel request.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                if (mSyncProgressDialog.getDialogType() == SyncProgressDialog.DIALOG_TYPE_BACKUP) {
                    SMSBackupMachine.forceStopThreadByCancel();
                } else {
                    SMSRestoreMachine.forceStopThreadByCancel();
                }
                mSyncProgressDialog.setButtonEnable(false);
            }
        }
    };

    /**
     * Any message triggers this; its content is ignored, and each worker thread that is still
     * alive is interrupted.
     */
    protected Handler ForceStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (BackupThread != null && BackupThread.isAlive()) {
                BackupThread.interrupt();
            }
            if (RecoveryThread != null && RecoveryThread.isAlive()) {
                RecoveryThread.interrupt();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialogs must exist before the handlers are created, since every handler branch reads
        // mSyncProgressDialog or mShowSyncResultDialog.
        initDialog();
        initOpHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays a result deferred while in the background. Example: a backup succeeds while
        // hidden, so showSyncResultDialog stores the success code and returns false; here a fresh
        // entity with that code goes to SMSBackupHandler, which reruns the success branch in the
        // foreground and now shows the dialog. If state is neither backup nor recovery, the code
        // is dropped.
        if (rememberBackgroundStatus != -1) {
            SMSResultEntity smsResultEntity = new SMSResultEntity();
            smsResultEntity.setStatusCode(rememberBackgroundStatus);
            Message message = new Message();
            message.obj = smsResultEntity;
            // arg1 of -1 keeps the backup handler's STATUS_BACKUPING branch from drawing progress.
            message.arg1 = -1;
            if (state == STATE_BAK) {
                SMSBackupHandler.sendMessage(message);
            } else if (state == STATE_RCV) {
                SMSRecoveryHandler.sendMessage(message);
            }
            // Reset so the stored code is replayed only once, even after later resumes.
            rememberBackgroundStatus = -1;
        }

    }

    @Override
    protected void onDestroy() {
        // Called before the fields are nulled because it dereferences mSyncProgressDialog, and it
        // also records a finish entry when state is backup or recovery.
        dismissProgressDialog();
        mSyncProgressDialog = null;
        if (AndroidUtils.isDialogValidete(mShowSyncResultDialog)) {
            mShowSyncResultDialog.dismiss();
        }
        mShowSyncResultDialog = null;
        // Released here so the client does not outlive the activity that started the operations.
        HttpCreateHelper.releaseHttpClient();
        super.onDestroy();
    }

    private void initDialog() {
        // Taps on the cancel button go to mOnClickListener, and back presses during an operation
        // go to onBackPressWhenOperating.
        mSyncProgressDialog = new SyncProgressDialog(this, R.style.DialogSync, mOnClickListener,
                new App.DetectBackListener() {

                    @Override
                    public void backPreeed() {
                        onBackPressWhenOperating();
                    }
                });
        mShowSyncResultDialog = new ShowSyncResultDialog(this, R.style.DialogSync);
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    /**
     * Returns whether the caller should go on configuring the result dialog. In the foreground it
     * shows the dialog immediately and returns true; in the background it stores statusCode for
     * onResume and returns false, so the handler skips its dialog setup.
     */
    protected boolean showSyncResultDialog(int statusCode) {
        boolean result;
        if (!isInBackgroud()) {
            mShowSyncResultDialog.show();
            result = true;
        } else {
            rememberBackgroundStatus = statusCode;
            result = false;
        }
        return result;
    }

    /**
     * Dismisses the progress dialog and the back-remind dialog, then writes
     * DBHelper.STATE_SUCESSED with the current time for the backup or recovery type chosen by
     * state; it takes no status code, so the entry written is the same for every outcome.
     */
    protected void dismissProgressDialog() {
        if (AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
            mSyncProgressDialog.dismiss();
        }
        dismissBackRemindDialog();

        if (state == STATE_BAK) {
            DBHelper.writeFinishState(getContentResolver(), "com.nearme.sync.sms.OCLOUDSERVICE", DBHelper.TYPE_BACKUP, DBHelper.STATE_SUCESSED,
                    System.currentTimeMillis());
        } else if (state == STATE_RCV) {
            DBHelper.writeFinishState(getContentResolver(), "com.nearme.sync.sms.OCLOUDSERVICE", DBHelper.TYPE_RECOVERY, DBHelper.STATE_SUCESSED,
                    System.currentTimeMillis());
        }
    }

    /**
     * Called by the handlers after success and no-need results, so subclasses can reset any
     * selection they keep.
     */
    public abstract void clearSelectFlag();

    public void initOpHandler() {
        // Receives backup status messages; msg.obj must be an SMSResultEntity, or the cast below
        // throws.
        SMSBackupHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null BackupThread skips this check; a finished thread clears the SMS status
                // flag before the code is handled.
                if (BackupThread != null) {
                    if (!BackupThread.isAlive()) {
                        gc.getConfiguration().setSMSStatus(false);
                    }
                }
                SMSResultEntity entity = (SMSResultEntity) msg.obj;
                lastStatusCode = entity.getStatusCode();

                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug("SMSActivity", "SMSActivity::SMSBackupHandler-----entity.getStatusCode() = " + entity.getStatusCode());
                }

                // Progress codes keep the progress dialog open with a new message, final codes
                // dismiss it and show a result, and unknown codes only update lastStatusCode.
                switch (lastStatusCode) {
                    case Constants.STATUS_PREPARING:
                        if (mDialogEnable && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                            mSyncProgressDialog.show();
                            mSyncProgressDialog
                                    .setDialogMessage(R.string.act_sms_tips_preparing);
                        }
                        break;
                    case Constants.STATUS_VALIDATING:
                        if (mDialogEnable && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                            mSyncProgressDialog.show();
                            mSyncProgressDialog
                                    .setDialogMessage(R.string.act_sms_tips_validating);
                        }
                        break;

                    case Constants.STATUS_QUERYING:
                        if (mDialogEnable && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                            mSyncProgressDialog.show();
                            mSyncProgressDialog
                                    .setDialogMessage(R.string.act_sms_tips_querying);
                        }
                        break;
                    case Constants.STATUS_BACKUPING:
                        if (mDialogEnable && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                            // Progress is drawn only when the machine exists, its total is nonzero
                            // and arg1 is not -1; for example, current 12 and total 40 show
                            // "12/40".
                            SMSBackupMachine bm = SMSBackupMachine.getMyMachine();
                            if (null != bm && bm.getTotal() != 0 && msg.arg1 != -1) {
                                mSyncProgressDialog.show();
                                mSyncProgressDialog.setDialogMessage(R.string.act_sms_tips_backuping);
                                mSyncProgressDialog.showTxtProgress();
                                mSyncProgressDialog.setTxtProgress(bm.getCurrent() + "/" + bm.getTotal());
                            }
                        }
                        break;
                    // Nothing to back up: a remind-type dialog is shown, and the selection is
                    // cleared as on success.
                    case Constants.STATUS_BACKUP_NONEED:
                        dismissProgressDialog();
                        if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_REMIND);
                            mShowSyncResultDialog.setDialogMessage(R.string.act_sms_tips_backup_noneed);
                        }
                        clearSelectFlag();
                        break;
                    // Overflow, validation failure and plain failure all use the backup-failed
                    // dialog type but carry different messages.
                    case Constants.STATUS_BACKUP_OVERFLOW:
                        dismissProgressDialog();
                        if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_BAK_FAILE);
                            mShowSyncResultDialog.setDialogMessage(R.string.act_sms_tips_backup_overflow);
                        }
                        break;
                    case Constants.STATUS_VALIDATE_FAILED:
                        dismissProgressDialog();
                        if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_BAK_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_validate_failed);
                        }
                        break;
                    case Constants.STATUS_BACKUP_SUCCESS:
                        dismissProgressDialog();
                        if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_BAK_SUCCESS);
                        }
                        clearSelectFlag();
                        break;
                    case Constants.STATUS_BACKUP_FAILED:
                    case Constants.STATUS_EXCEPTION:
                        dismissProgressDialog();
                        if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_BAK_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_backup_failed);
                        }
                        break;

                    // A cancelled backup shows a 2000 ms toast unless iscancel is set; no result
                    // dialog is used.
                    case Constants.STATUS_BACKUP_CANCEL:
                        dismissProgressDialog();
                        if (mDialogEnable && !iscancel) {
                            displayManager.showMessage(
                                    BaseSmsOperationActivity.this, localization
                                    .getLanguage("sync_canceled_title"), 2000);
                        }
                        break;
                    case Constants.STATUS_BACKUP_CANCELING:
                        if (mDialogEnable && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                            mSyncProgressDialog.show();
                            mSyncProgressDialog
                                    .setDialogMessage(R.string.act_sms_tips_backup_canceling);
                        }
                        break;
                    // With an account on the device, the timeout goes to App.processTokenTimeOut;
                    // without one, the validate-failed result is shown.
                    case Constants.STATUS_TOKEN_TIMEOUT:
                        dismissProgressDialog();
                        if (InstrumentUtil.isAccountExist(BaseSmsOperationActivity.this)) {
                            App.processTokenTimeOut(BaseSmsOperationActivity.this);
                        } else {
                            if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                                mShowSyncResultDialog.show();
                                mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_BAK_FAILE);
                                mShowSyncResultDialog
                                        .setDialogMessage(R.string.act_sms_tips_validate_failed);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Only success, cancel, no-need and exception stop the machine thread here;
                // failed, overflow, validate-failed and token-timeout codes leave it to stop on
                // its own.
                if (entity.getStatusCode() == Constants.STATUS_BACKUP_SUCCESS
                        || entity.getStatusCode() == Constants.STATUS_BACKUP_CANCEL
                        || entity.getStatusCode() == Constants.STATUS_BACKUP_NONEED
                        || entity.getStatusCode() == Constants.STATUS_EXCEPTION) {
                    // Exceptions from the stop are printed and swallowed, so the SMS status flag
                    // below is still cleared.
                    try {
                        SMSBackupMachine.forceStopThread();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gc.getConfiguration().setSMSStatus(false);
                }
            }
        };

        // Mirrors the backup handler for restore codes; RecoveryThread must be assigned before any
        // message reaches it, because it is dereferenced without a null check.
        SMSRecoveryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!RecoveryThread.isAlive()) {
                    gc.getConfiguration().setSMSStatus(false);
                }
                SMSResultEntity entity = (SMSResultEntity) msg.obj;
                lastStatusCode = entity.getStatusCode();

                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug("SMSActivity", "SMSActivity::SMSRecoveryHandler-----entity.getStatusCode() = " + entity.getStatusCode());
                }

                switch (lastStatusCode) {
                    case Constants.STATUS_PREPARING:
                        if (mDialogEnable && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                            mSyncProgressDialog.show();
                            mSyncProgressDialog
                                    .setDialogMessage(R.string.act_sms_tips_preparing);
                        }
                        break;
                    case Constants.STATUS_VALIDATING:
                        if (mDialogEnable && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                            mSyncProgressDialog.show();
                            mSyncProgressDialog
                                    .setDialogMessage(R.string.act_sms_tips_validating);
                        }
                        break;
                    // Restore progress is skipped when arg1 equals INVALIDE_NUM, when the machine
                    // is missing, or when its total is zero, so the "current/total" text never
                    // shows a zero total.
                    case Constants.STATUS_REDUCTING:
                        if (mDialogEnable && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                            SMSRestoreMachine rm = SMSRestoreMachine.getMyMachine();
                            if (null != rm && rm.getTotal() != 0 && msg.arg1 != INVALIDE_NUM) {
                                mSyncProgressDialog.show();
                                mSyncProgressDialog.setDialogMessage(R.string.act_sms_tips_reducting);
                                mSyncProgressDialog.showTxtProgress();
                                mSyncProgressDialog.setTxtProgress(rm.getCurrent() + "/" + rm.getTotal());
                                if (Log.isLoggable(Log.DEBUG)) {
                                    Log.debug("SMSActivity", "SMSActivity::SMSRecoveryHandler-----sMSRestoreMachine.getCurrent() = " + rm.getCurrent());
                                }
                            }
                        }
                        break;
                    case Constants.STATUS_QUERYING:
                        if (mDialogEnable && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                            mSyncProgressDialog.show();
                            mSyncProgressDialog
                                    .setDialogMessage(R.string.act_sms_tips_querying);
                        }
                        break;
                    // Nothing to restore: a remind-type dialog is shown and the selection is
                    // cleared, as with a successful restore.
                    case Constants.STATUS_REDUCTION_NONEED:
                        dismissProgressDialog();
                        if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_REMIND);
                            mShowSyncResultDialog.setDialogMessage(R.string.act_sms_tips_reduction_noneed);
                        }
                        clearSelectFlag();
                        break;
                    // Overflow during restore uses the restore-failed dialog type together with
                    // the backup overflow message.
                    case Constants.STATUS_BACKUP_OVERFLOW:
                        dismissProgressDialog();
                        if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_RCV_FAILE);
                            mShowSyncResultDialog.setDialogMessage(R.string.act_sms_tips_backup_overflow);
                        }
                        break;
                    case Constants.STATUS_VALIDATE_FAILED:
                        dismissProgressDialog();
                        if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_RCV_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_validate_failed);
                        }
                        break;
                    // Restore failure and a generic exception share one branch, showing the
                    // restore-failed message.
                    case Constants.STATUS_REDUCTION_FAILED:
                    case Constants.STATUS_EXCEPTION:
                        dismissProgressDialog();
                        if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_RCV_FAILE);
                            mShowSyncResultDialog
                                    .setDialogMessage(R.string.act_sms_tips_reduction_failed);
                        }
                        break;
                    case Constants.STATUS_REDUCTION_SUCCESS:
                        dismissProgressDialog();
                        if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                            mShowSyncResultDialog.show();
                            mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_RCV_SUCCESS);
                        }
                        clearSelectFlag();
                        break;
                    // A cancelled restore shows the 2000 ms toast unless iscancel is set.
                    case Constants.STATUS_REDUCTION_CANCEL:
                        dismissProgressDialog();
                        if (mDialogEnable && !iscancel) {
                            displayManager.showMessage(
                                    BaseSmsOperationActivity.this,
                                    localization
                                            .getLanguage("sync_canceled_title"), 2000);
                        }
                        break;
                    case Constants.STATUS_REDUCTION_CANCELING:
                        if (mDialogEnable && AndroidUtils.isDialogValidete(mSyncProgressDialog)) {
                            mSyncProgressDialog.show();
                            mSyncProgressDialog
                                    .setDialogMessage(R.string.act_sms_tips_reduction_canceling);
                        }
                        break;
                    // Handled as in the backup handler, except that the fallback result uses the
                    // restore-failed dialog type.
                    case Constants.STATUS_TOKEN_TIMEOUT:
                        dismissProgressDialog();
                        if (InstrumentUtil.isAccountExist(BaseSmsOperationActivity.this)) {
                            App.processTokenTimeOut(BaseSmsOperationActivity.this);
                        } else {
                            if (mDialogEnable && showSyncResultDialog(lastStatusCode)) {
                                mShowSyncResultDialog.show();
                                mShowSyncResultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_SMS_RCV_FAILE);
                                mShowSyncResultDialog
                                        .setDialogMessage(R.string.act_sms_tips_validate_failed);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Terminal restore codes stop the restore machine thread and clear the SMS status
                // flag; a stop failure is printed and swallowed so the flag is still cleared.
                if (entity.getStatusCode() == Constants.STATUS_REDUCTION_SUCCESS
                        || entity.getStatusCode() == Constants.STATUS_REDUCTION_CANCEL
                        || entity.getStatusCode() == Constants.STATUS_REDUCTION_NONEED
                        || entity.getStatusCode() == Constants.STATUS_EXCEPTION) {
                    try {
                        SMSRestoreMachine.forceStopThread();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gc.getConfiguration().setSMSStatus(false);
                }
            }
        };
    }
}
