package com.nearme.sync.source.pim.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.nearme.client.source.AppSyncSource;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.host.CloudServer;
import com.nearme.sync.host.Host;
import com.nearme.syncml.spds.SyncMLAnchor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ContactSyncSourceTest extends ContactsTestCase {

    @Test
    public void a202SendsWhatWasAddedChangedOrDeletedAndTheAnchorFollowsTheCloudsLastBackup() {
        long ann = addContact("Ann", "111");
        long bob = addContact("Bob", "222");
        addContact("Cid", "333");
        assertEquals(14, sync(203));
        assertEquals(latest().time, anchor().getLast());
        DirtyChangesTracker tracker = new DirtyChangesTracker(context, null);
        assertEquals(Collections.emptyList(), tracker.getNewAndUpdatedKeys());

        ContentValues phone = new ContentValues();
        phone.put(Phone.NUMBER, "112");
        resolver.update(Data.CONTENT_URI, phone, "raw_contact_id = ?", new String[] {String.valueOf(ann)});
        resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, bob), null, null);
        long dan = addContact("Dan", "444");
        assertEquals(Arrays.asList("" + ann, "" + dan), tracker.getNewAndUpdatedKeys());
        assertEquals(Arrays.asList("" + bob), tracker.getDeletedKeys());

        assertEquals(14, sync(202));
        assertEquals(latest().time, anchor().getLast());
        assertEquals(Arrays.asList("Ann 112", "Cid 333", "Dan 444"), names(latest()));
        assertEquals(Collections.emptyList(), tracker.getNewAndUpdatedKeys());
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
        assertEquals(0, anchor().getLast());
        assertTrue(new DirtyChangesTracker(context, null).hasChanges());
    }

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

    private CloudServer.Backup latest() {
        List<CloudServer.Backup> backups = host.cloud.backups(Host.TOKEN);
        return backups.get(backups.size() - 1);
    }

    private static List<String> names(CloudServer.Backup backup) {
        List<String> names = new ArrayList<String>();
        for (com.nearme.pim.model.ContactProtos.ContactEntry contact : backup.contacts) {
            names.add(contact.getName().getFirstName() + " " + contact.getPhones(0).getValue());
        }
        Collections.sort(names);
        return names;
    }
}
