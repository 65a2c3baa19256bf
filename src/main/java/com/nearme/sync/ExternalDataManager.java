package com.nearme.sync;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import java.io.IOException;

/**
 * The app's local record of its backups, reset when the user changes.
 */
public class ExternalDataManager {

    private final Context context;

    private ExternalDataManager(Context context) {
        this.context = context;
    }

    /**
     * The manager holds nothing but the context, so each call may hand out a new one.
     */
    public static ExternalDataManager getInstance(Context context) {
        return new ExternalDataManager(context);
    }

    /**
     * Forgets which contacts were backed up: every contact of the device account is marked changed and unsent in
     * the contacts provider, so that the next backup finds them all.
     */
    public void restSync() throws IOException {
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        values.putNull("sourceid");
        context.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), values,
                "account_type=?", new String[]{"com.oppo.contacts.device"});
    }
}
