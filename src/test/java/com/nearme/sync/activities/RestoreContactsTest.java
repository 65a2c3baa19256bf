/*
 * Checks restoring contacts from the fake cloud onto the phone through the home screen's restore
 * button. Only the latest backup is applied. An entry is folded into a phone contact when both its
 * name and a number match, adding its other numbers and website, and otherwise becomes a new
 * contact. One test backs up structured names and a star, alters the phone, and restores twice.
 * Between rounds it empties the phone, expecting the same names and star each time. With no backup
 * in the cloud the restore reports so.
 */
package com.nearme.sync.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.nearme.pim.model.ContactProtos;
import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.R;
import com.nearme.sync.host.Host;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RestoreContactsTest extends ContactsTestCase {

    @Test
    public void restoreBringsTheLatestBackupAndFoldsADuplicateIntoThePhonesContact() {
        addContact("Ann", "111");
        // Two backups under one token; the second added is the latest, so only its Ann and Bob
        // should reach the phone and Old 999 must not.
        host.cloud.addBackup(Host.TOKEN, "Find X", Arrays.asList(entry("Old", "999")));
        host.cloud.addBackup(Host.TOKEN, "Find X", Arrays.asList(entry("Ann", "111", "112"), entry("Bob", "222")));
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        activity.findViewById(R.id.restore_btn).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.act_sms_tips_reduction_success)), 10000));
        // Ann appears once with both numbers: the backup's Ann shares the name and 111 with the
        // phone's Ann, so 112 is added to her instead of a second Ann being made.
        assertEquals(Arrays.asList("Ann: 111, 112", "Bob: 222"), phoneContacts());
    }

    @Test
    public void onlyASameNamedContactWithASharedNumberIsFoldedAndItBringsItsWebsite() {
        addContact("Ann", "111");
        long bob = addContact("Bob", "222");
        // The backup's Ann has only 999, while Bob shares 222 and brings a home website.
        host.cloud.addBackup(Host.TOKEN, "Find X", Arrays.asList(entry("Ann", "999"), entry("Bob", "222").toBuilder()
                .addWebpages(ContactProtos.WebPageEntry.newBuilder().setValue("bob.example")
                        .setType(ContactProtos.WebPageEntry.WebPageType.HOME)).build()));
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        activity.findViewById(R.id.restore_btn).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.act_sms_tips_reduction_success)), 10000));
        List<String> phone = phoneContacts();
        // Three contacts result: the backup's Ann shares no number and so is added as a second
        // Ann, while Bob is folded into the phone's Bob.
        assertEquals(3, phone.size());
        assertTrue(phone.containsAll(Arrays.asList("Ann: 111", "Bob: 222", "Ann: 999")));
        // The website lands on the id the phone's Bob was created with, proving the fold writes
        // into that existing contact.
        assertEquals("bob.example", values(bob, Website.CONTENT_ITEM_TYPE));
    }

    @Test
    public void namesComeBackAsThePhoneJoinedThemWithTheirStarAndMergeIntoTheirContact() {
        // Names are given by parts, including a prefix, a hyphenated given name, a middle name
        // with a suffix, and a CJK family and given name; the fifth entry is a plain contact,
        // later starred.
        List<Long> ids = Arrays.asList(person("Dr.", "Ann", null, "Lee", null),
                person(null, "Mary-Jane", null, "Fox", null), person(null, "Gus", "Van", "Dyke", "Jr"),
                person(null, "三", null, "张", null), addContact("Eve", "111", "112"));
        star(ids.get(4), 1);
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The backup is taken while every contact has both numbers and the fifth is starred.
        backUp(activity, R.string.contacts_sync_success_message);
        // Removing each contact's 112 rows and clearing the star after the backup leaves the phone
        // short of what was saved, so the restore must bring both back.
        for (long id : ids) {
            resolver.delete(Data.CONTENT_URI, "raw_contact_id = ? AND data1 = '112'",
                    new String[] {String.valueOf(id)});
        }
        star(ids.get(4), 0);

        // The first round restores onto the altered contacts; the second restores onto a phone
        // emptied at the end of the first, and both must give the same five contacts.
        for (int restore = 0; restore < 2; restore++) {
            activity.findViewById(R.id.restore_btn).performClick();
            assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.act_sms_tips_reduction_success)),
                    10000));
            List<String> phone = phoneContacts();
            Collections.sort(phone);
            // The expected display names join the parts with spaces in prefix, given, middle,
            // family, suffix order, while the CJK name reads family then given with no space (张三).
            assertEquals(Arrays.asList("Dr. Ann Lee: 111, 112", "Eve: 111, 112", "Gus Van Dyke Jr: 111, 112",
                    "Mary-Jane Fox: 111, 112", "张三: 111, 112"), phone);
            Cursor starred = resolver.query(Contacts.CONTENT_URI, new String[] {Contacts.DISPLAY_NAME}, "starred = 1",
                    null, null);
            // Exactly one starred contact, Eve, shows the star came back and spread to no other
            // contact.
            assertTrue(starred.getCount() == 1 && starred.moveToFirst() && starred.getString(0).equals("Eve"));
            starred.close();
            // Deleting as a sync adapter with no selection removes every raw contact outright, not
            // just flags it, so the next round starts from an empty phone.
            resolver.delete(RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(
                    ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), null, null);
        }
    }

    /** A phone contact with the numbers 111 and 112, named by its parts. */
    private long person(String prefix, String given, String middle, String family, String suffix) {
        ContentValues name = new ContentValues();
        name.put(StructuredName.PREFIX, prefix);
        name.put(StructuredName.GIVEN_NAME, given);
        name.put(StructuredName.MIDDLE_NAME, middle);
        name.put(StructuredName.FAMILY_NAME, family);
        name.put(StructuredName.SUFFIX, suffix);
        return addContact(name, "111", "112");
    }

    private void star(long contact, int starred) {
        ContentValues star = new ContentValues();
        star.put(Contacts.STARRED, starred);
        // Writes STARRED on the aggregate contact with that id; 1 stars it and 0 clears it.
        resolver.update(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact), star, null, null);
    }

    @Test
    public void restoreWithNoBackupInTheCloudSaysSo() {
        // No backup was added, so the restore must end with the no-data message.
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        activity.findViewById(R.id.restore_btn).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.resotre_no_data)), 10000));
    }
}
