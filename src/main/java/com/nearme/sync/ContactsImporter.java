package com.nearme.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.funambol.util.Log;
import com.nearme.sync.activities.HomeScreenActivity;
import com.nearme.sync.model.ContactsDetailedItem;
import com.nearme.sync.ui.ShowSyncSelectionDialog;
import com.nearme.sync.util.BulkOperationsInsertNewContactTool;
import com.nearme.sync.util.EnumUtil.EmailType;
import com.nearme.sync.util.EnumUtil.PhoneType;

import java.util.ArrayList;

/**
 * Copies the SIM card's contacts into the phone's device account (offered on the first start), then offers the backup.
 */
public class ContactsImporter {

    private static final String TAG = "ContactsImporter";

    private static final Uri SIM_URI = Uri.parse("content://icc/adn");

    // a batch of the contacts provider holds at most 500 operations
    private static final int BATCH_SIZE = 400;

    private final Context context;
    /**
     * Bound to the looper of the thread that builds the importer, and handed to each result
     * dialog.
     */
    private final Handler handler = new Handler();

    /**
     * @param simIndex the SIM card to read: 0, the card whose phonebook the phone serves as content://icc/adn
     * @param context the HomeScreenActivity that offered the import
     */
    public ContactsImporter(int simIndex, Context context) {
        this.context = context;
    }

    /**
     * Imports in the background, then refreshes the home's counts and shows how it went; the dialog's button starts
     * a full backup, or after a failure the sync button's backup.
     */
    public void importSimContacts() {
        // importContacts runs off the main thread and onPostExecute back on it, so the dialog is
        // built on the UI thread.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    return importContacts();
                } catch (Exception e) {
                    Log.error(TAG, "SIM import failed", e);
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                showResult(count);
            }
        }.execute();
    }

    /** The number of contacts copied. */
    private int importContacts() throws Exception {
        Cursor cursor = context.getContentResolver().query(SIM_URI, null, null, null, null);
        // A null cursor means no provider answers for the SIM URI; throwing sends the task down
        // the -1 failure path.
        if (cursor == null) {
            throw new IllegalStateException("no SIM phonebook");
        }
        int count = 0;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                String emails = cursor.getString(cursor.getColumnIndexOrThrow("emails"));
                // Rows with neither a name nor a number are skipped and not counted, even when
                // they hold emails.
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
                    continue;
                }
                ContactsDetailedItem item = new ContactsDetailedItem();
                item.disPlayName = name;
                item.name.DISPLAY_NAME = name;
                if (!TextUtils.isEmpty(number)) {
                    item.addNewPhone(number, 0, PhoneType.TYPE_MOBILE);
                }
                if (!TextUtils.isEmpty(emails)) {
                    // The emails column holds comma-separated addresses, each trimmed with blanks
                    // dropped, so "a@x, ,b@y" gives two emails.
                    for (String email : emails.split(",")) {
                        if (!TextUtils.isEmpty(email.trim())) {
                            item.addNewEmail(email.trim(), EmailType.TYPE_MOBILE);
                        }
                    }
                }
                // Appends this contact's insert operations to ops; count counts contacts, not
                // operations.
                BulkOperationsInsertNewContactTool.getIntance().insertSingleContact(ops, item, context);
                count++;
                // The check runs after a whole contact is appended, so no batch splits one
                // contact's operations, and a batch can pass 400 by that contact's size.
                if (ops.size() >= BATCH_SIZE) {
                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    ops.clear();
                }
            }
        } finally {
            // The cursor closes even when a batch apply throws.
            cursor.close();
        }
        // Flushes what stays below the threshold: with 300 contacts of 3 operations each, batches
        // apply at contacts 134 and 268 (402 operations each), and the last 96 operations go here.
        if (!ops.isEmpty()) {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
        return count;
    }

    private void showResult(int count) {
        final HomeScreenActivity activity = (HomeScreenActivity) context;
        // The activity may have closed while the import ran; then nothing is shown.
        if (activity.isFinishing()) {
            return;
        }
        activity.setLocalAndRemoteNum();
        Runnable backup;
        ShowSyncSelectionDialog dialog;
        // Only a positive count offers the full backup; 0 (empty SIM or every row skipped) and -1
        // (failure) both take the else branch.
        if (count > 0) {
            backup = new Runnable() {

                @Override
                public void run() {
                    // Prepares the sync first, then starts the backup after the import.
                    activity.prepareSync();
                    activity.startSyncAfterImportSim();
                }
            };
            dialog = new ShowSyncSelectionDialog(activity, R.style.DialogSync, backup, null,
                    ShowSyncSelectionDialog.TYPE_IMPORT_CONTACT_CUCCESS, handler);
            dialog.show();
            // count fills the first string's placeholder, and the second string follows on a new
            // line.
            dialog.setDialogMessage(activity.getString(R.string.dialog_import_sucess_msg_1, count) + "\n"
                    + activity.getString(R.string.dialog_import_sucess_msg_2));
        } else {
            // nothing came from the SIM: the button backs up through the sync button's own checks
            backup = new Runnable() {

                @Override
                public void run() {
                    activity.findViewById(R.id.sync_btn).performClick();
                }
            };
            dialog = new ShowSyncSelectionDialog(activity, R.style.DialogSync, backup, null,
                    ShowSyncSelectionDialog.TYPE_IMPORT_CONTACT_FAILED, handler);
            dialog.show();
            // Only an empty import gets the no-items message; for -1 no message is set here.
            if (count == 0) {
                dialog.setDialogMessage(R.string.dialog_import_no_items);
            }
        }
    }
}
