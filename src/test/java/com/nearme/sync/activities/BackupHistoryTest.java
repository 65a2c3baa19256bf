/*
 * Checks the backup history opened from the contacts home: the user's cloud backups are listed
 * with their contact counts and device names, one is browsed in pages of contacts, and restoring
 * it writes its contacts to the phone. The cloud fails one page load, so the test also checks that
 * a later scroll asks for that page again.
 */
package com.nearme.sync.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nearme.pim.model.ContactProtos;
import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.R;
import com.nearme.sync.common.model.BackupHistoryContactListEntity.ContactItem;
import com.nearme.sync.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BackupHistoryTest extends ContactsTestCase {

    @Test
    public void historyListsTheBackupsAndOneBackupIsBrowsedPageByPageAndRestored() {
        List<ContactProtos.ContactEntry> older = new ArrayList<ContactProtos.ContactEntry>();
        // i runs from 10 to 34, so the older backup holds 25 contacts, from Friend10 with 555010
        // up to Friend34 with 555034.
        for (int i = 10; i < 35; i++) {
            older.add(entry("Friend" + i, "5550" + i));
        }
        host.cloud.addBackup(Host.TOKEN, "Find X", older);
        // This backup is added second and has an empty device name, so it is expected at the top
        // of the history with the unknown-device text.
        host.cloud.addBackup(Host.TOKEN, "", Arrays.asList(entry("Ann", "111")));
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        home.findViewById(R.id.tips_msg).performClick();
        BackupHistoryActivity history = Robolectric.buildActivity(BackupHistoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View first = history.findViewById(R.id.item1);
        View second = history.findViewById(R.id.item2);
        assertTrue(Host.idleUntil(() -> second.isShown(), 5000));
        assertEquals(string(R.string.history_page__item_net_size, 1), text(first, R.id.number));
        assertEquals(string(R.string.mobile_unknow), text(first, R.id.mobile));
        assertEquals(string(R.string.history_page__item_net_size, 25), text(second, R.id.number));
        assertEquals("Find X", text(second, R.id.mobile));
        assertTrue(text(second, R.id.date).startsWith(string(R.string.history_item_date)));
        // Only two backups exist, so the third slot stays hidden.
        assertEquals(View.GONE, history.findViewById(R.id.item3).getVisibility());

        second.findViewById(R.id.btn_view).performClick();
        Intent browse = shadowOf(history).getNextStartedActivity();
        CloudContactsActivity contacts = Robolectric.buildActivity(CloudContactsActivity.class, browse).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.contacts);
        // The first page holds 20 of the 25 contacts, and selecting row 19, the last one, asks for
        // the next page.
        assertTrue(Host.idleUntil(() -> list.getCount() == 20, 5000));
        host.cloud.setFailing(true); // the next page fails; scrolling again loads it
        list.setSelection(19);
        // The condition never holds, so this only lets the failing page request run for up to 500
        // ms, and the result is not checked.
        Host.idleUntil(() -> false, 500);
        host.cloud.setFailing(false);
        // Moving away from the last row and back to it scrolls there again, which must ask for the
        // page once more now that the cloud answers.
        list.setSelection(0);
        list.setSelection(19);
        assertTrue(Host.idleUntil(() -> list.getCount() == 25, 5000));
        // Row 24 is the last of the 25, so the two pages together keep the backup's order.
        assertEquals("Friend34", ((ContactItem) list.getItemAtPosition(24)).getName());

        contacts.findViewById(R.id.btn_view).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.act_sms_tips_reduction_success)), 10000));
        List<String> phone = phoneContacts();
        assertEquals(25, phone.size());
        assertTrue(phone.containsAll(Arrays.asList("Friend10: 555010", "Friend34: 555034")));
    }
}
