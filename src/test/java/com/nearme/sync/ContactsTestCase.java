package com.nearme.sync;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.nearme.pim.model.ContactProtos;
import com.nearme.sync.activities.HomeScreenActivity;
import com.nearme.sync.host.CloudServer;
import com.nearme.sync.host.Host;
import com.nearme.sync.providers.CloudProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

/** Helpers for the phone's contacts. */
public abstract class ContactsTestCase extends AppTestCase {

    @Before
    public void noFirstStart() {
        context.getSharedPreferences("just_installed", 0).edit().putBoolean("just_installed_flag", false).commit();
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

    /** The signed-in user's newest backup in the cloud. */
    protected CloudServer.Backup latest() {
        List<CloudServer.Backup> backups = host.cloud.backups(Host.TOKEN);
        return backups.get(backups.size() - 1);
    }

    /** Presses the contacts home's sync button and waits for the dialog that says message. */
    protected void backUp(HomeScreenActivity activity, int message) {
        activity.findViewById(R.id.sync_btn).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(message)), 10000));
    }

    /** The message of the dialog on top, "" when none shows. */
    protected static String dialogMessage() {
        return dialogText(R.id.message);
    }
}
