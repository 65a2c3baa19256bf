package com.nearme.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.TextView;

import com.nearme.pim.model.ContactProtos;
import com.nearme.sync.host.Host;
import com.nearme.sync.providers.CloudProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host with a signed-in user, and helpers for the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ContactsTestCase {

    protected Host host;
    protected Context context;
    protected ContentResolver resolver;

    @Before
    public void installHost() throws Exception {
        // statics outlive a test: the app's singletons must hold this test's application
        Field instance = AppInitializer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        // the app starts on them again, as a new process would
        ((App) context).onCreate();
        resolver = context.getContentResolver();
        context.getSharedPreferences("just_installed", 0).edit().putBoolean("just_installed_flag", false).commit();
        host = Host.install();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** Adds a contact of the device account as the phone's contacts app does. */
    protected long addContact(String name, String... phones) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_NAME, "oppo");
        raw.put(RawContacts.ACCOUNT_TYPE, "com.oppo.contacts.device");
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw));
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, id);
        row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.GIVEN_NAME, name);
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

    /** A contact as the cloud keeps it. */
    protected static ContactProtos.ContactEntry entry(String name, String... phones) {
        ContactProtos.ContactEntry.Builder entry = ContactProtos.ContactEntry.newBuilder()
                .setName(ContactProtos.Name.newBuilder().setFirstName(name));
        for (String phone : phones) {
            entry.addPhones(ContactProtos.PhoneEntry.newBuilder().setValue(phone)
                    .setType(ContactProtos.PhoneEntry.PhoneType.MOBILE));
        }
        return entry.build();
    }

    /** "name: phone, phone" of each contact of the device account, by raw contact id. */
    protected List<String> phoneContacts() {
        List<String> contacts = new ArrayList<String>();
        Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                "deleted = 0 AND account_type = ?", new String[] {"com.oppo.contacts.device"}, RawContacts._ID);
        while (raw.moveToNext()) {
            long id = raw.getLong(0);
            contacts.add(values(id, StructuredName.CONTENT_ITEM_TYPE) + ": " + values(id, Phone.CONTENT_ITEM_TYPE));
        }
        raw.close();
        return contacts;
    }

    /** The data1 values of one kind of a raw contact, joined by ", ". */
    protected String values(long rawId, String mimetype) {
        Cursor data = resolver.query(Data.CONTENT_URI, new String[] {Data.DATA1}, "raw_contact_id = ? AND mimetype = ?",
                new String[] {String.valueOf(rawId), mimetype}, Data._ID);
        StringBuilder out = new StringBuilder();
        while (data.moveToNext()) {
            out.append(out.length() > 0 ? ", " : "").append(data.getString(0));
        }
        data.close();
        return out.toString();
    }

    /** "name token" of the app's authentication row, "" when it has none. */
    protected String authentication() {
        Cursor c = resolver.query(CloudProvider.CONTENT_URI_AUTHENTICATION, new String[] {"name", "token"}, null, null,
                null);
        String row = c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : "";
        c.close();
        return row;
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

    /** The message of the dialog on top, "" when none shows. */
    protected static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView(), R.id.message) : "";
    }

    protected String string(int id, Object... args) {
        return context.getString(id, args);
    }
}
