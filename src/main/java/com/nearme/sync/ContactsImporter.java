package com.nearme.sync;

import android.app.Activity;

/**
 * Imports the SIM card's contacts into the phone on the first start.
 */
public class ContactsImporter {

    public ContactsImporter(int mode, Activity activity) {
    }

    /**
     * Left empty here: the SIM import is issue 7's.
     */
    public void importSimContacts() {
    }
}
