/*
 * Adds the progress and result dialogs used while restoring contacts with a RestoreContactsTask. A
 * caller passes the task to initTask, calls showProgressDialog, and feeds setProgress as the work
 * advances. It ends with showResultDialog, which swaps the progress dialog for a result dialog
 * matched to the task's result code. Cancelling from the progress dialog marks the task cancelled,
 * and pressing back there opens the inherited exit-remind dialog.
 */
package com.nearme.sync.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.funambol.util.Log;
import com.nearme.sync.App;
import com.nearme.sync.R;
import com.nearme.sync.timemachine.RestoreContactsTask;
import com.nearme.sync.ui.ShowSyncResultDialog;
import com.nearme.sync.ui.SyncProgressDialog;

public class BaseRestoreActivity extends BaseActivity{
    
    /**
     * Set in onCreateDialog; showDialog builds each id only once per activity, so these fields
     * hold the same dialog on later shows.
     */
    private SyncProgressDialog progressDialog;
    private ShowSyncResultDialog resultDialog;
    private RestoreContactsTask task;
    
    /**
     * Needs initTask to have been called first. The button is disabled so the task is marked only
     * once while it winds down.
     */
    private View.OnClickListener cancel = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            task.setCancled();
            progressDialog.setButtonEnable(false);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case BaseActivity.DIALOG_PROGRESS:
            progressDialog = new SyncProgressDialog(BaseRestoreActivity.this,
                    R.style.DialogSync, cancel,
                    new App.DetectBackListener() {

                        @Override
                        public void backPreeed() {
                            // Back on the progress dialog asks whether to leave instead of closing
                            // it.
                            onBackPressWhenOperating();
                        }
                    });
            return progressDialog;

        case BaseActivity.DIALOG_RESULT:
            resultDialog = new ShowSyncResultDialog(BaseRestoreActivity.this, R.style.DialogSync);
            return resultDialog;
        default:
            return super.onCreateDialog(id);
        }
    }
    
    public void initTask(RestoreContactsTask task) {
        this.task = task;
    }
    
    public void showProgressDialog() {
        // showDialog calls onCreateDialog on first use, which assigns progressDialog, so the field
        // is set before the next line.
        showDialog(BaseActivity.DIALOG_PROGRESS);
        progressDialog.setDialogType(SyncProgressDialog.DIALOG_TYPE_CONTACTS_RESTORE);
    }
    
    public void setProgress(int current, int total) {
        // Updates are dropped while the dialog is hidden. When current equals total the message
        // switches to the merging text, and the counter reads, for example, "40/120".
        if(progressDialog.isShowing()) {
            if(current == total) {
                progressDialog.setDialogMessage(R.string.dialog_megering_msg);
            }
            progressDialog.setTxtProgress(current+""+"/"+total);
        }
    }
    
    public void showResultDialog(int result) {
        // The exit-remind and progress dialogs are closed before the result dialog is shown and
        // filled.
        dismissBackRemindDialog();
        dismissDialog(BaseActivity.DIALOG_PROGRESS);
        showDialog(BaseActivity.DIALOG_RESULT);
        // result codes come from RestoreContactsTask
        switch (result) {
        case RestoreContactsTask.RESULT_CLOUD_NO_DATA:
            // no data
            resultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_REMIND);
            resultDialog.setDialogMessage(R.string.resotre_no_data);
            break;
        case RestoreContactsTask.RESULT_SUCCESS:
            // success
            resultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_SUCCESS);
            resultDialog.setDialogMessage(R.string.act_sms_tips_reduction_success);
            break;
        case RestoreContactsTask.RESULT_EXCEPTION:
        // An exception and a plain failure get the same failed dialog.
        case RestoreContactsTask.RESULT_FAILED:
            // failed
            resultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
            resultDialog.setDialogMessage(R.string.act_sms_tips_reduction_failed);
            break;
        // A cancel uses the failed dialog type but shows the cancelled message.
        case RestoreContactsTask.RESULT_CANCELED:
            // canceled
            resultDialog.setType(ShowSyncResultDialog.DIALOG_TYPE_CONTACTS_RESTORE_FAILED);
            resultDialog.setDialogMessage(R.string.sync_canceled_title);
            Log.debug("duffy", "showResultDialog RestoreContactsTask.RESULT_CANCELED");
            break;

        }
    }

}
