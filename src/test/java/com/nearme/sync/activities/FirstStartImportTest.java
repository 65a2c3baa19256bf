/*
 * Exercises the home screen's first launch, detected through the just_installed preferences, that
 * offers to copy SIM contacts from the IccProvider fake into the phone. Accepting copies them,
 * reports how many in a result dialog and raises the local count. That dialog's left button then
 * starts a backup to the fake cloud. A second launch must open no dialog. With an empty SIM, the
 * result button goes through the sync button's checks, which stop because the phone has no
 * contacts.
 */
package com.nearme.sync.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;

import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.R;
import com.nearme.sync.host.Host;
import com.nearme.sync.host.IccProvider;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FirstStartImportTest extends ContactsTestCase {

    @Test
    public void firstStartCopiesTheSimContactsOnceThenOffersTheBackup() {
        // Bob carries an email as a third field, so the later query can check that more than name
        // and number is copied.
        IccProvider.setContacts(new String[] {"Ann", "111"}, new String[] {"Bob", "222", "bob@example.com"});
        // Clearing the just_installed preferences makes this launch count as the first, which is
        // what brings up the first-time tips dialog.
        context.getSharedPreferences("just_installed", 0).edit().clear().commit();

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals(string(R.string.first_time_tips), dialogMessage());
        // The tips dialog's left button accepts the import.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        // The result text joins two strings with a newline, the first formatted with the copied
        // count: 2, for Ann and Bob.
        String done = string(R.string.dialog_import_sucess_msg_1, 2) + "\n" + string(R.string.dialog_import_sucess_msg_2);
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(done), 5000));
        assertTrue(Host.idleUntil(() -> number(home, R.id.loading_bar_local).equals("2"), 5000));
        assertEquals(Arrays.asList("Ann: 111", "Bob: 222"), phoneContacts());
        // Exactly one Email data row holding Bob's address shows the email field was imported too.
        Cursor email = resolver.query(Data.CONTENT_URI, null, "mimetype = ? AND data1 = ?",
                new String[] {Email.CONTENT_ITEM_TYPE, "bob@example.com"}, null);
        assertEquals(1, email.getCount());
        email.close();

        // the result's button starts the backup
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        // The backup runs in the background, so the test waits up to 10000 ms for the cloud to
        // hold one backup and the dialog to report success, both at once.
        assertTrue(Host.idleUntil(() -> host.cloud.backups(Host.TOKEN).size() == 1
                && dialogMessage().equals(string(R.string.contacts_sync_success_message)), 10000));
        assertEquals(2, host.cloud.backups(Host.TOKEN).get(0).contacts.size());

        // the next start asks no more
        int shown = ShadowDialog.getShownDialogs().size();
        // The shown-dialog count taken before this second launch must be unchanged after it,
        // proving no tips dialog reappears.
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void whenTheSimHasNoContactsTheResultsButtonBacksUpOnlyThroughTheSyncButtonsChecks() {
        // One backup already sits in the cloud and the phone has no contacts, so any new backup
        // would be visible as a second entry.
        host.cloud.addBackup(Host.TOKEN, "Find X", Arrays.asList(entry("Ann", "111"), entry("Bob", "222")));
        context.getSharedPreferences("just_installed", 0).edit().clear().commit();

        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.dialog_import_no_items)), 5000));
        // Pressed on the no-items result, the button runs the sync checks, which end at the
        // no-local-data message instead of backing up.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.contact_no_local_data)), 5000));
        // The cloud still holds only the backup added at the start.
        assertEquals(1, host.cloud.backups(Host.TOKEN).size());
    }
}
