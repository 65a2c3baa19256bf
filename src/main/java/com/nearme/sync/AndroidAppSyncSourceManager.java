/*
 * Registers the single contacts source at construction, with id 1, its localized name and a
 * ContactSyncSource built on the given context.
 */
package com.nearme.sync;

import android.content.Context;

import com.nearme.client.source.AppSyncSourceManager;
import com.nearme.sync.source.pim.contact.ContactSyncSource;

/**
 * The app's sync sources: the contacts.
 */
public class AndroidAppSyncSourceManager extends AppSyncSourceManager {

    /**
     * Also the prefix of this source's keys in the "source_config" preferences.
     */
    public static final int CONTACTS_ID = 1;

    public AndroidAppSyncSourceManager(Context context) {
        registerSource(new AndroidAppSyncSource(context, CONTACTS_ID, context.getString(R.string.type_contacts),
                new ContactSyncSource(context)));
    }
}
