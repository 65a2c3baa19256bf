/*
 * Drives OcloudService the way the host backup app does. Each run clears the state column in the
 * host provider's row, starts the service with a type extra for backup or recovery, and waits for
 * the state the service writes back. The tests cover a backup and restore round trip, where a
 * second run of each reports no need. They also cover a backup that skips a message the cloud
 * already holds at the same address and date, and 120 messages paged up and back down.
 */
package com.nearme.sync.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.nearme.sync.SmsTestCase;
import com.nearme.sync.host.Host;
import com.nearme.sync.host.HostBackupProvider;
import com.nearme.sync.host.SmsProvider;
import com.priravel.service.sdk.DBHelper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The background backup and restore the host backup app starts, and the rules they rest on. */
public class OcloudServiceTest extends SmsTestCase {

    @Test
    public void backupThenRestoreForTheHostApp() {
        addSms("111", 1000, 1, "hello");
        addSms("111", 2000, 2, "hi back");

        run(DBHelper.TYPE_BACKUP, DBHelper.STATE_SUCESSED);
        assertEquals(Arrays.asList("111 1000 1 hello", "111 2000 2 hi back"), cloudSms());
        // After a backup, the percent column is no longer 0 and the last backup time is filled in.
        assertNotEquals("0", hostRow()[1]);
        assertNotNull(hostRow()[2]);
        // Nothing changed since the first run, so a second backup is expected to end with
        // STATE_NO_NEED.
        run(DBHelper.TYPE_BACKUP, DBHelper.STATE_NO_NEED);

        // Deletes the phone's copies so the recovery has messages to write back.
        resolver.delete(SmsProvider.SMS_URI, "address = ?", new String[] {"111"});
        run(DBHelper.TYPE_RECOVERY, DBHelper.STATE_SUCESSED);
        assertEquals(Arrays.asList("111 1000 1 1 hello", "111 2000 2 1 hi back"), phoneSms());
        // A finished recovery leaves percent at 100, and a second recovery then has nothing to do.
        assertEquals("100", hostRow()[1]);
        assertNotNull(hostRow()[3]);
        run(DBHelper.TYPE_RECOVERY, DBHelper.STATE_NO_NEED);
    }

    @Test
    public void aBackupSendsOnlyWhatTheCloudLacksByMd5OfAddressAndDate() {
        addSms("111", 1000, 1, "hello");
        addSms("111", 2000, 1, "new");
        // The cloud already holds a record at address 111 and date 1000 with different text. The
        // backup keeps that record and adds only the 2000 message, which shows that matching goes
        // by address and date, not by body.
        putCloudSms("111", 1000, 1, 1, "same message, kept by the cloud");

        run(DBHelper.TYPE_BACKUP, DBHelper.STATE_SUCESSED);
        assertEquals(Arrays.asList("111 1000 1 same message, kept by the cloud", "111 2000 1 new"), cloudSms());
    }

    @Test
    public void manyMessagesGoUpAndComeBackPageByPageToTheLastPage() {
        for (int i = 0; i < 120; i++) {
            // Addresses cycle through 100..106, types alternate 1 and 2, and dates run 1000..1119.
            // Message 119 therefore has address 100 (119 % 7 = 0), date 1119 and type 2 (1 + 119 %
            // 2).
            addSms(String.valueOf(100 + i % 7), 1000 + i, 1 + i % 2, "message " + i);
        }
        run(DBHelper.TYPE_BACKUP, DBHelper.STATE_SUCESSED);
        assertEquals(120, cloudSms().size());

        resolver.delete(SmsProvider.SMS_URI, null, null);
        run(DBHelper.TYPE_RECOVERY, DBHelper.STATE_SUCESSED);
        assertEquals(120, phoneSms().size());
        // The last restored row is message 119 as traced above, which shows the final page was
        // written too.
        assertEquals("100 1119 2 1 message 119", phoneSms().get(119));
    }

    /** Starts the service as the host app does and waits for the state it leaves in the host's row. */
    private void run(int type, int expected) {
        ContentValues none = new ContentValues();
        // Clears state first, so the wait below cannot match a state left by the previous run, for
        // example between two successful runs.
        none.putNull("state");
        resolver.update(HostBackupProvider.CONTENT_URI, none, null, null);
        Robolectric.buildService(OcloudService.class, new Intent(HostBackupProvider.SMS_ACTION).putExtra("type", type))
                .create().startCommand(0, 1);
        // Compares as strings because hostRow reads every column with getString.
        assertTrue(Host.idleUntil(() -> String.valueOf(expected).equals(hostRow()[0]), 10000));
    }

    /** state, percent, last backup time, last restore time of the host's row for the app's SMS. */
    private String[] hostRow() {
        Cursor c = resolver.query(HostBackupProvider.CONTENT_URI, new String[] {"state", "percent",
                "last_backup_time", "last_restore_time"}, "action = ?", new String[] {HostBackupProvider.SMS_ACTION}, null);
        // Reads only the first row of the selection, which is the row whose action is the SMS
        // action.
        c.moveToFirst();
        String[] row = {c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        c.close();
        return row;
    }
}
