package com.nearme.sync.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract.CommonDataKinds.Website;

import com.nearme.pim.model.ContactProtos;
import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.R;
import com.nearme.sync.host.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RestoreContactsTest extends ContactsTestCase {

    @Test
    public void restoreBringsTheLatestBackupAndFoldsADuplicateIntoThePhonesContact() {
        addContact("Ann", "111");
        host.cloud.addBackup(Host.TOKEN, "Find X", Arrays.asList(entry("Old", "999")));
        host.cloud.addBackup(Host.TOKEN, "Find X", Arrays.asList(entry("Ann", "111", "112"), entry("Bob", "222")));
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        activity.findViewById(R.id.restore_btn).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.act_sms_tips_reduction_success)), 10000));
        assertEquals(Arrays.asList("Ann: 111, 112", "Bob: 222"), phoneContacts());
    }

    @Test
    public void onlyASameNamedContactWithASharedNumberIsFoldedAndItBringsItsWebsite() {
        addContact("Ann", "111");
        long bob = addContact("Bob", "222");
        host.cloud.addBackup(Host.TOKEN, "Find X", Arrays.asList(entry("Ann", "999"), entry("Bob", "222").toBuilder()
                .addWebpages(ContactProtos.WebPageEntry.newBuilder().setValue("bob.example")
                        .setType(ContactProtos.WebPageEntry.WebPageType.HOME)).build()));
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        activity.findViewById(R.id.restore_btn).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.act_sms_tips_reduction_success)), 10000));
        List<String> phone = phoneContacts();
        assertEquals(3, phone.size());
        assertTrue(phone.containsAll(Arrays.asList("Ann: 111", "Bob: 222", "Ann: 999")));
        assertEquals("bob.example", values(bob, Website.CONTENT_ITEM_TYPE));
    }

    @Test
    public void restoreWithNoBackupInTheCloudSaysSo() {
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        activity.findViewById(R.id.restore_btn).performClick();
        assertTrue(Host.idleUntil(() -> dialogMessage().equals(string(R.string.resotre_no_data)), 10000));
    }
}
