/*
 * Drives the contacts home screen under Robolectric against the host's fake cloud and the phone's
 * contacts provider, and checks the counts and welcome text it shows. In the first test the cloud
 * count comes from the stored backup and the local count from the provider. The welcome text
 * starts with the last-sync prefix while the contacts match the finished backup, and becomes the
 * change reminder once a new contact is added and the screen resumes. The second test makes the
 * cloud fail, expects the retry hint, then lets the retry load the count.
 */
package com.nearme.sync.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import com.nearme.sync.AppInitializer;
import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.R;
import com.nearme.sync.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ContactsHomeTest extends ContactsTestCase {

    @Test
    public void homeShowsBothCountsAndWhetherContactsChangedSinceTheLastBackup() {
        // Two phone contacts against a three-entry backup make the local and remote counts differ
        // (2 against 3), so each bar is checked on its own.
        addContact("Ann", "111");
        addContact("Bob", "222");
        host.cloud.addBackup(Host.TOKEN, "Find X", Arrays.asList(entry("Ann", "111"), entry("Bob", "222"),
                entry("Cid", "333")));
        // Clearing the dirty flags and then stamping the first registered source's last sync time
        // together make the phone look freshly backed up, which is what the last-sync prefix check
        // below relies on.
        markBackedUp();
        AppInitializer.i(context).getController().getAppSyncSourceManager().getRegisteredSources().get(0)
                .getConfig().setLastSyncTimestamp(System.currentTimeMillis());

        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity activity = home.get();
        // Counts load in the background, so each check polls for up to 5000 ms and fails only if
        // the value never appears.
        assertTrue(Host.idleUntil(() -> number(activity, R.id.loading_bar_remote).equals("3"), 5000));
        assertTrue(Host.idleUntil(() -> number(activity, R.id.loading_bar_local).equals("2"), 5000));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.welcom_message_contacts)
                .startsWith(string(R.string.last_sync_prefix)));

        // Dan is added after the flags were cleared, so he is the one dirty contact; pausing and
        // resuming makes the screen reload, the local count rises from 2 to 3 and the welcome text
        // switches to the change reminder.
        addContact("Dan", "444");
        home.pause().resume();
        assertTrue(Host.idleUntil(() -> number(activity, R.id.loading_bar_local).equals("3"), 5000));
        assertEquals(string(R.string.contact_change_remind),
                text(activity.getWindow().getDecorView(), R.id.welcom_message_contacts));
    }

    @Test
    public void cloudCountOffersRetryWhenTheCloudFails() {
        // With the cloud failing the remote count cannot load, so the remote bar's retry hint must
        // become visible.
        host.cloud.setFailing(true);
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        View retry = activity.findViewById(R.id.loading_bar_remote).findViewById(R.id.hint_retry);
        assertTrue(Host.idleUntil(() -> retry.isShown(), 5000));
        assertEquals(string(R.string.home_unsynchronized),
                text(activity.getWindow().getDecorView(), R.id.welcom_message_contacts));

        // Clearing the failure and adding a one-entry backup before the click means the bar can
        // only read 1 if the retry really asks the cloud again.
        host.cloud.setFailing(false);
        host.cloud.addBackup(Host.TOKEN, "Find X", Arrays.asList(entry("Ann", "111")));
        retry.performClick();
        assertTrue(Host.idleUntil(() -> number(activity, R.id.loading_bar_remote).equals("1"), 5000));
    }

    /** The phone's contacts as a finished backup leaves them: not dirty. */
    private void markBackedUp() {
        ContentValues clean = new ContentValues();
        clean.put(RawContacts.DIRTY, 0);
        // The caller_is_syncadapter parameter makes the provider take this as a sync adapter's
        // write, so the update is not itself marked dirty; the null selection applies DIRTY = 0 to
        // every raw contact.
        resolver.update(RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .build(), clean, null, null);
    }
}
