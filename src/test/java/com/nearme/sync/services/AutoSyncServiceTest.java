/*
 * Checks the start-up path: the boot broadcast starts AutoSyncService, which backs up changed
 * contacts only while the contacts source is automatic. The test makes one whole-set backup (mode
 * 203) and changes Ann's phone number. It then boots twice, first with the source manual and then
 * automatic, and counts the cloud's backups after each boot. boot() runs the started service under
 * Robolectric and waits for it to stop itself.
 */
package com.nearme.sync.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.nearme.client.source.AppSyncSource;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.host.CloudServer;
import com.nearme.sync.host.Host;
import com.nearme.sync.source.pim.contact.ContactSyncSource;
import com.nearme.sync.source.pim.contact.DirtyChangesTracker;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AutoSyncServiceTest extends ContactsTestCase {

    @Test
    public void atStartUpTheChangedContactsAreBackedUpWhileTheContactsSourceIsAutomatic() {
        long ann = addContact("Ann", "111");
        addContact("Bob", "222");
        AppSyncSource source = AppInitializer.i(context).getController().getAppSyncSourceManager()
                .getRegisteredSources().get(0);
        source.getConfig().setSyncMode(203);
        assertEquals(14, ((ContactSyncSource) source.getSyncSource()).sync(source.getConfig()));
        ContentValues phone = new ContentValues();
        phone.put(Phone.NUMBER, "112");
        // Rewrites Ann's phone row from 111 to 112 after the first backup, leaving one changed
        // contact for the boot to find.
        resolver.update(Data.CONTENT_URI, phone, "raw_contact_id = ? AND mimetype = ?",
                new String[] {String.valueOf(ann), Phone.CONTENT_ITEM_TYPE});

        source.getConfig().setAutomatic(false);
        boot();
        // With the source manual, the boot leaves only the first backup in the cloud.
        assertEquals(1, host.cloud.backups(Host.TOKEN).size());

        source.getConfig().setAutomatic(true);
        boot();
        List<CloudServer.Backup> backups = host.cloud.backups(Host.TOKEN);
        assertEquals(2, backups.size());
        // The second backup is the one made by the automatic boot. Ann was added first, so she
        // comes first there and carries the changed number.
        assertEquals("112", backups.get(1).contacts.get(0).getPhones(0).getValue());
        // After the automatic backup, the tracker has no pending changes left.
        assertFalse(new DirtyChangesTracker(context, null).hasChanges());
    }

    /** The phone starts: the boot broadcast's receiver starts the service; waits until it has stopped itself. */
    private void boot() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records startService instead of running it. So the test resolves the
        // recorded intent to check that it targets AutoSyncService, then builds, creates and
        // starts the service itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutoSyncService.class.getName(),
                context.getPackageManager().resolveService(started, 0).serviceInfo.name);
        AutoSyncService service = Robolectric.buildService(AutoSyncService.class, started).create()
                .startCommand(0, 1).get();
        // Waits up to 10 s for the service to call stopSelf, which marks the end of its work.
        assertTrue(Host.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 10000));
    }
}
