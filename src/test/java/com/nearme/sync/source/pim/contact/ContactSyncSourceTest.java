package com.nearme.sync.source.pim.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.provider.ContactsContract.RawContacts;

import com.nearme.client.source.AppSyncSource;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.host.Host;
import com.nearme.syncml.spds.SyncMLAnchor;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ContactSyncSourceTest extends ContactsTestCase {

    @Test
    public void a202ReportsADeletedContactAndTheAnchorFollowsTheCloudsLastBackup() {
        addContact("Ann", "111");
        long bob = addContact("Bob", "222");
        assertEquals(14, sync(203));
        // The anchor takes the time of the cloud's newest record, which the sync answer carries
        // back.
        assertEquals(latest().time, anchor().getLast());

        resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, bob), null, null);
        DirtyChangesTracker tracker = new DirtyChangesTracker(context, null);
        // The tracker reports the deleted raw contact id as a string key.
        assertEquals(Arrays.asList("" + bob), tracker.getDeletedKeys());
        assertEquals(14, sync(202));
        assertEquals(latest().time, anchor().getLast());
        // Mode 202 starts from the previous record's set by key and removes Bob's key, so the new
        // record holds only Ann.
        assertEquals(1, latest().contacts.size());
        assertEquals("Ann", latest().contacts.get(0).getName().getFirstName());
        // A successful sync clears the pending deletions.
        assertEquals(Collections.emptyList(), tracker.getDeletedKeys());
    }

    @Test
    public void aRefusedTokenANetworkFailureAndAServerErrorEachEndWithTheirStatus() {
        addContact("Ann", "111");
        AppInitializer.i(context).getConfiguration().setCredentials("expired");
        assertEquals(15, sync(203));
        AppInitializer.i(context).getConfiguration().setCredentials(Host.TOKEN);
        System.setProperty("http.proxyPort", "1");
        assertEquals(17, sync(203));
        System.setProperty("http.proxyPort", String.valueOf(host.cloud.getPort()));
        host.cloud.setFailing(true);
        assertEquals(13, sync(203));
        // The anchor is still 0 after all three failures, and Ann is still a pending change.
        assertEquals(0, anchor().getLast());
        assertTrue(new DirtyChangesTracker(context, null).hasChanges());
    }

    /**
     * Sets the mode on the first registered source's config and runs its sync directly, returning
     * the status code.
     */
    private int sync(int mode) {
        AppSyncSource source = contacts();
        source.getConfig().setSyncMode(mode);
        return ((ContactSyncSource) source.getSyncSource()).sync(source.getConfig());
    }

    private AppSyncSource contacts() {
        return AppInitializer.i(context).getController().getAppSyncSourceManager().getRegisteredSources().get(0);
    }

    private SyncMLAnchor anchor() {
        return (SyncMLAnchor) contacts().getSyncSource().getSyncAnchor();
    }
}
