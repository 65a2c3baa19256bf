package com.nearme.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.TextView;

import com.nearme.client.controller.UISyncSourceController;
import com.nearme.sync.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app on the host with a signed-in user, and helpers to read its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Host host;
    protected Context context;
    protected ContentResolver resolver;

    @Before
    public void installHost() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // as in a new process: the app's statics hold nothing of an earlier test
        App.setIsFullSync(true);
        UISyncSourceController.setRefreshCallback(null);
        host = Host.install();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** Adds a contact of the device account as the phone's contacts app does. */
    protected long addContact(String name, String... phones) {
        ContentValues given = new ContentValues();
        given.put(StructuredName.GIVEN_NAME, name);
        return addContact(given, phones);
    }

    /** A contact of the device account with the given name columns and mobile numbers; its raw contact id. */
    protected long addContact(ContentValues name, String... phones) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_NAME, "oppo");
        raw.put(RawContacts.ACCOUNT_TYPE, "com.oppo.contacts.device");
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw));
        ContentValues row = new ContentValues(name);
        row.put(Data.RAW_CONTACT_ID, id);
        row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        resolver.insert(Data.CONTENT_URI, row);
        for (String phone : phones) {
            row = new ContentValues();
            row.put(Data.RAW_CONTACT_ID, id);
            row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, phone);
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, row);
        }
        return id;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The number a loading bar shows, "" while it loads. */
    protected static String number(Activity activity, int loadingBar) {
        View bar = activity.findViewById(loadingBar);
        View number = bar.findViewById(R.id.remote_number);
        return number.getVisibility() == View.VISIBLE ? text(bar, R.id.remote_number) : "";
    }

    /** The latest dialog while it shows, else null. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The given text view of the dialog on top, "" when none shows. */
    protected static String dialogText(int id) {
        Dialog dialog = shownDialog();
        return dialog == null ? "" : text(dialog.getWindow().getDecorView(), id);
    }

    protected String string(int id, Object... args) {
        return context.getString(id, args);
    }
}
