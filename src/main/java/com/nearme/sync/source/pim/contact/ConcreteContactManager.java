package com.nearme.sync.source.pim.contact;

import android.content.Context;

/**
 * The contact manager of the device account's contacts.
 */
public class ConcreteContactManager extends ContactManager {

    public ConcreteContactManager(Context context) {
        super(context);
    }

    public ConcreteContactManager(Context context, boolean callerIsSyncAdapter) {
        super(context, callerIsSyncAdapter);
    }
}
