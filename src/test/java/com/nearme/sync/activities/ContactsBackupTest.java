/*
 * Drives contacts backups from the home screen against the host's cloud. A first backup sends
 * every contact with each kind of field, a repeat with no changes sends nothing, and after one
 * edit only that contact is uploaded. Other tests cover an empty phone, the warning when the cloud
 * holds far more contacts, group renames and deletions reported with the members' next backup, and
 * cancelling a running backup. Holding the cloud's uploads keeps the progress dialog open, so its
 * done/total text and buttons can be checked.
 */
package com.nearme.sync.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import com.nearme.pim.model.ContactProtos.ContactEntry;
import com.nearme.pim.model.ContactProtos.GroupEntry;
import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.R;
import com.nearme.sync.host.CloudServer;
import com.nearme.sync.host.Host;
import com.nearme.sync.source.pim.contact.DirtyChangesTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactsBackupTest extends ContactsTestCase {

    /**
     * These are six bytes that begin like a PNG file, and the backup is expected to hold them as
     * the Base64 text iVBORwEC with the suffix image/png.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2};

    @Test
    public void backUpSendsEveryContactWithItsFieldsThenNothingThenOnlyTheChangedOne() {
        // Ann gets one row of each data kind the backup is checked for, including membership of a
        // group of the device account, while Bob has only a name and a phone.
        long ann = addContact("Ann", "111");
        long friends = addGroup("Friends");
        row(ann, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ann@example.com", Email.TYPE, Email.TYPE_HOME);
        row(ann, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY, "Oslo", StructuredPostal.TYPE, 1);
        row(ann, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme", Organization.TYPE, 1);
        row(ann, Note.CONTENT_ITEM_TYPE, Note.NOTE, "likes tea");
        row(ann, Website.CONTENT_ITEM_TYPE, Website.URL, "ann.example", Website.TYPE, Website.TYPE_HOMEPAGE);
        row(ann, Im.CONTENT_ITEM_TYPE, Im.DATA, "ann@jabber.example", Im.PROTOCOL, Im.PROTOCOL_JABBER);
        row(ann, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, PNG);
        row(ann, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, friends);
        long bob = addContact("Bob", "222");
        HomeScreenActivity activity = open().get();

        backUp(activity, R.string.contacts_sync_success_message);
        ContactEntry saved = contact(latest(), "Ann");
        // One value of each kind is compared in a single list, so a failure shows every field at
        // once; the instant message also carries its protocol and the photo its type.
        assertEquals(Arrays.asList("111", "ann@example.com", "Oslo", "Acme", "likes tea", "ann.example",
                "ann@jabber.example JABBER", "Friends", "image/png iVBORwEC"), Arrays.asList(
                saved.getPhones(0).getValue(), saved.getEmails(0).getValue(), saved.getAddresses(0).getValue().getCity(),
                saved.getOrg().getCompany(), saved.getNotes(0), saved.getWebpages(0).getValue(),
                saved.getOnlinemessages(0).getValue() + " " + saved.getOnlinemessages(0).getType(),
                saved.getTribe(0).getCurrent(), saved.getPhoto().getSuffix() + " " + saved.getPhoto().getValue()));
        assertTrue(Host.idleUntil(() -> number(activity, R.id.loading_bar_remote).equals("2"), 5000));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.welcom_message_contacts)
                .startsWith(string(R.string.last_sync_prefix)));

        // Nothing changed since the first backup, so the second press reports that there is
        // nothing to send and the cloud still holds one backup.
        backUp(activity, R.string.contacts_noneed_to_sync);
        assertEquals(1, host.cloud.backups(Host.TOKEN).size());

        ContentValues phone = new ContentValues();
        phone.put(Phone.NUMBER, "223");
        // Editing Bob's number through the provider, as the contacts app would, marks his raw
        // contact dirty, so he alone counts as changed.
        resolver.update(Data.CONTENT_URI, phone, "raw_contact_id = ? AND mimetype = ?",
                new String[] {String.valueOf(bob), Phone.CONTENT_ITEM_TYPE});
        host.cloud.holdUploads(true);
        activity.findViewById(R.id.sync_btn).performClick();
        // With uploads held, the progress dialog stays open, and its 1/1 shows that only the one
        // changed contact is sent.
        assertTrue(Host.idleUntil(() -> "1/1".equals(progress()), 5000));
        host.cloud.holdUploads(false);
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.contacts_sync_success_message)), 10000));
        assertEquals("223", contact(latest(), "Bob").getPhones(0).getValue());
        // The newest backup still holds Ann exactly as first saved, although she was not sent
        // again.
        assertEquals(saved, contact(latest(), "Ann"));
    }

    @Test
    public void theButtonSaysWhenThePhoneHasNoContactsAndWarnsWhenTheCloudHasFarMore() {
        ActivityController<HomeScreenActivity> home = open();
        // With no contacts on the phone, the button reports that there is no local data instead of
        // backing up.
        backUp(home.get(), R.string.contact_no_local_data);

        addContact("Ann", "111");
        // 32 cloud contacts against 1 on the phone is the case that should raise the warning.
        List<ContactEntry> many = new ArrayList<ContactEntry>(Collections.nCopies(32, entry("Old", "999")));
        host.cloud.addBackup(Host.TOKEN, "Find X", many);
        home.pause().resume();
        assertTrue(Host.idleUntil(() -> number(home.get(), R.id.loading_bar_remote).equals("32"), 5000));
        backUp(home.get(), R.string.backup_worm_remind);
        // The warning's left button goes on with the backup, and the new backup holds only Ann,
        // not the 32 old entries.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.contacts_sync_success_message)), 10000));
        assertEquals(1, latest().contacts.size());
        assertEquals("111", contact(latest(), "Ann").getPhones(0).getValue());
    }

    @Test
    public void aRenamedOrDeletedGroupIsReportedWithTheNextBackup() {
        long ann = addContact("Ann", "111");
        long bob = addContact("Bob", "222");
        long friends = addGroup("Friends");
        long work = addGroup("Work");
        row(ann, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, friends);
        row(bob, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, work);
        HomeScreenActivity activity = open().get();
        backUp(activity, R.string.contacts_sync_success_message);

        ContentValues title = new ContentValues();
        title.put(Groups.TITLE, "Pals");
        resolver.update(ContentUris.withAppendedId(Groups.CONTENT_URI, friends), title, null, null);
        resolver.delete(ContentUris.withAppendedId(Groups.CONTENT_URI, work), null, null);
        // The tracker's constructor keeps only the context, so the contact manager can be null
        // here; the test waits until it reports both Ann and Bob as added or changed.
        DirtyChangesTracker tracker = new DirtyChangesTracker(context, null);
        assertTrue(Host.idleUntil(() -> tracker.getNewAndUpdatedKeys().size() == 2, 5000));
        backUp(activity, R.string.contacts_sync_success_message);
        // Ann's group entry carries the old and new titles with status UPDATE, while Bob's carries
        // only the old title with status DELETE.
        assertEquals(GroupEntry.newBuilder().setLast("Friends").setCurrent("Pals").setStatus(GroupEntry.Status.UPDATE)
                .build(), contact(latest(), "Ann").getTribe(0));
        assertEquals(GroupEntry.newBuilder().setLast("Work").setStatus(GroupEntry.Status.DELETE).build(),
                contact(latest(), "Bob").getTribe(0));
    }

    @Test
    public void theBackKeyAsksBeforeLeavingAndTheProgressDialogsButtonCancels() {
        addContact("Ann", "111");
        HomeScreenActivity activity = open().get();
        host.cloud.holdUploads(true);
        activity.findViewById(R.id.sync_btn).performClick();
        assertTrue(Host.idleUntil(() -> "1/1".equals(progress()), 5000));
        Dialog progress = ShadowDialog.getLatestDialog();

        // Back on the progress dialog does not cancel but shows a reminder; the test closes it
        // with the right button and then cancels from the progress dialog itself.
        progress.onBackPressed();
        assertEquals(string(R.string.backup_key_remind), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        progress.findViewById(R.id.cancel).performClick();
        assertTrue(Host.idleUntil(() -> string(R.string.sync_canceled_title).equals(ShadowToast.getTextOfLatestToast()),
                5000));
        // After the cancel, the dialog is gone and the tracker still reports changes, since Ann's
        // upload never completed.
        assertTrue(!progress.isShowing() && new DirtyChangesTracker(context, null).hasChanges());
    }

    /** The contacts home, once it shows both counts. */
    private ActivityController<HomeScreenActivity> open() {
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // number returns "" while a bar loads, so this waits until the phone count and the cloud
        // count are both shown.
        assertTrue(Host.idleUntil(() -> !number(home.get(), R.id.loading_bar_local).isEmpty()
                && !number(home.get(), R.id.loading_bar_remote).isEmpty(), 5000));
        return home;
    }

    /** The "done/total" text of the progress dialog. */
    private static String progress() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_progress);
    }

    private long addGroup(String title) {
        ContentValues group = new ContentValues();
        group.put(Groups.TITLE, title);
        group.put(Groups.ACCOUNT_NAME, "oppo");
        group.put(Groups.ACCOUNT_TYPE, "com.oppo.contacts.device");
        // Returns the new group's row id, which membership rows take as their group row id.
        return ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, group));
    }

    /** Adds a data row of one kind: column, value, column, value... */
    private void row(long rawId, String mimetype, Object... columnsAndValues) {
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, rawId);
        row.put(Data.MIMETYPE, mimetype);
        // Walks the arguments two at a time; an odd count would throw when it reads the missing
        // value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            // Byte arrays such as the photo go in as blobs, and every other value, including group
            // ids and type codes, is stored as its text.
            if (value instanceof byte[]) {
                row.put((String) columnsAndValues[i], (byte[]) value);
            } else {
                row.put((String) columnsAndValues[i], String.valueOf(value));
            }
        }
        resolver.insert(Data.CONTENT_URI, row);
    }

    private static ContactEntry contact(CloudServer.Backup backup, String name) {
        // Returns the first contact with that first name, so the names the tests look up must be
        // unique within a backup.
        for (ContactEntry contact : backup.contacts) {
            if (contact.getName().getFirstName().equals(name)) {
                return contact;
            }
        }
        throw new AssertionError(name + " is not in the backup");
    }
}
