package com.nearme.sync.source.pim.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.nearme.sync.source.AndroidChangesTracker;
import com.nearme.sync.util.ContactUtil;

import java.util.ArrayList;

/**
 * Tracks the changes of the device account's contacts since the last backup through the provider's dirty flag,
 * which the platform sets on every raw contact that is added, changed or deleted by anyone but a sync adapter.
 */
public class DirtyChangesTracker implements AndroidChangesTracker {

    private static final String ACCOUNT_TYPE = "com.oppo.contacts.device";

    private final Context context;

    public DirtyChangesTracker(Context context, ContactManager contactManager) {
        this.context = context;
    }

    @Override
    public boolean hasChanges() {
        return ContactUtil.hasContactChange(context);
    }

    /**
     * The keys of the contacts added or changed since the last backup.
     */
    public ArrayList<String> getNewAndUpdatedKeys() {
        return keys("dirty=? AND deleted=? AND account_type=?", "1", "0", ACCOUNT_TYPE);
    }

    /**
     * The keys of the contacts deleted since the last backup (a backup purges them).
     */
    public ArrayList<String> getDeletedKeys() {
        return keys("deleted=? AND account_type=?", "1", ACCOUNT_TYPE);
    }

    private ArrayList<String> keys(String selection, String... args) {
        ArrayList<String> keys = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{"_id"}, selection, args, "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
            cursor.close();
        }
        return keys;
    }
}
