package com.nearme.sync.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.nearme.client.configuration.Configuration;
import com.nearme.client.source.AppSyncSource;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.R;
import com.nearme.sync.activities.HomeScreenActivity;
import com.nearme.sync.host.AccountCentreProvider;
import com.nearme.sync.host.Host;
import com.nearme.syncml.spds.SyncMLAnchor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

public class AccountBroadcastsTest extends ContactsTestCase {

    private Configuration config;
    private AppSyncSource contacts;
    private SyncMLAnchor anchor;

    /** The signed-in user backed up once. */
    @Before
    public void backedUp() {
        config = AppInitializer.i(context).getConfiguration();
        contacts = AppInitializer.i(context).getController().getAppSyncSourceManager().getWorkingSources().get(0);
        anchor = (SyncMLAnchor) contacts.getSyncSource().getConfig().getSyncAnchor();
        // The anchor and the timestamp are both set to 1000 and saved, so each test can tell a
        // reset (0) from a kept backup (1000).
        anchor.setLast(1000);
        contacts.getConfig().setLastSyncTimestamp(1000);
        contacts.getConfig().save();
    }

    @Test
    public void loginOfAnotherUserTakesItsTokenAndMakesTheNextBackupFull() {
        AccountCentreProvider.signIn("bob", "token-bob");
        send(AuthBroadcastReceiver.BROADCAST_LOGIN);

        assertEquals("bob token-bob", authentication());
        assertEquals("bob", config.getUsername());
        assertEquals("token-bob", config.getCredentials());
        // A different user signs in, so the anchor and the timestamp both drop from 1000 to 0. The
        // next backup then starts from nothing instead of sending only changes since 1000.
        assertEquals(0, anchor.getLast());
        assertEquals(0, contacts.getConfig().getLastSyncTimestamp());
    }

    @Test
    public void tokenChangeKeepsTheUsersLastBackup() {
        AccountCentreProvider.signIn(Host.USER, "token-2");
        send(AuthBroadcastReceiver.BROADCAST_CHANGE_TOKEN);

        assertEquals(Host.USER + " token-2", authentication());
        assertEquals("token-2", config.getCredentials());
        // Same user with a new token: the anchor stays at 1000.
        assertEquals(1000, anchor.getLast());
    }

    @Test
    public void logoutWipesTheAccountAndEndsTheRunningBackup() {
        config.setSyncStatus(true);
        config.save();
        AccountCentreProvider.signOut();
        send(AuthBroadcastReceiver.BROADCAST_LOGOUT);

        assertEquals("", authentication());
        assertEquals("", config.getCredentials());
        assertEquals(0, anchor.getLast());
        assertEquals(0, contacts.getConfig().getLastSyncTimestamp());
        // A new Configuration reads the saved values, so this checks what was stored and not the
        // cached object's field.
        assertFalse(new Configuration(context).isSynchronization());
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM, so the test
        // can assert it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void afterTheUserChangesEitherWayTheNextBackupHoldsEveryContact() {
        addContact("Ann", "111");
        addContact("Bob", "222");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The first backup is under the default test user. Then bob signs in by login, and then
        // carol signs in after a logout.
        backUp(home, R.string.contacts_sync_success_message);
        signIn("bob");
        backUp(home, R.string.contacts_sync_success_message);
        AccountCentreProvider.signOut();
        send(AuthBroadcastReceiver.BROADCAST_LOGOUT);
        signIn("carol");
        backUp(home, R.string.contacts_sync_success_message);

        // Index 0 is each new user's first backup. Two entries there mean both contacts went up,
        // even though the previous user had already backed them up.
        assertEquals(2, host.cloud.backups("token-bob").get(0).contacts.size());
        assertEquals(2, host.cloud.backups("token-carol").get(0).contacts.size());
    }

    /**
     * Registers the user with the cloud under token-<user> and makes the account centre report
     * that user. Only then does it send the login broadcast, so the receiver already finds the new
     * account.
     */
    private void signIn(String user) {
        host.cloud.addUser("token-" + user, user);
        AccountCentreProvider.signIn(user, "token-" + user);
        send(AuthBroadcastReceiver.BROADCAST_LOGIN);
    }

    /**
     * Idles the main looper so the receiver has handled the broadcast before the caller checks
     * state.
     */
    private void send(String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
