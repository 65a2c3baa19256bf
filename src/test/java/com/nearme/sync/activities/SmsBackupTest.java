/*
 * Drives backups of the phone's SMS to the fake cloud from the thread list screen opened by
 * openThreads(0). The screen opens with every conversation selected, so a bare submit sends all of
 * them. One click on select-all clears the selection and tick adds single conversations. Most
 * tests wait on dialog text, since the backup runs in the background. The tests also cover a
 * repeat backup with nothing new, an empty selection, a cloud over its message limit, and a
 * cancelled run.
 */
package com.nearme.sync.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nearme.sync.R;
import com.nearme.sync.SmsTestCase;
import com.nearme.sync.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Backing the phone's conversations up from the conversations screen. */
public class SmsBackupTest extends SmsTestCase {

    @Test
    public void backUpAllThenASecondBackupFindsNothingToSend() {
        // Three messages in two conversations; cloudSms lists each stored message as address,
        // date, the third addSms argument and body.
        addSms("111", 1000, 1, "hello");
        addSms("111", 2000, 2, "hi back");
        addSms("222", 3000, 1, "other");
        ThreadSmsListActivity screen = openThreads(0);

        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> dialogText(R.id.title).equals(string(R.string.sms_bak_success_title)), 5000));
        // All three messages are in the cloud after the first submit, with no select-all click
        // beforehand.
        assertEquals(Arrays.asList("111 1000 1 hello", "111 2000 2 hi back", "222 3000 1 other"), cloudSms());

        shownDialog().findViewById(R.id.button_left).performClick();
        // Submitted again, the selection reaches the cloud check rather than the nothing-selected
        // toast, and every message is already stored, so the dialog says no backup is needed.
        selectAll(screen).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(
                () -> dialogText(R.id.message).equals(string(R.string.act_sms_tips_backup_noneed)), 5000));
        // The cloud still holds three messages, so nothing was sent twice.
        assertEquals(3, cloudSms().size());
    }

    @Test
    public void backUpTheSelectedConversationsOnly() {
        addSms("111", 1000, 1, "hello");
        addSms("222", 2000, 1, "other");
        addSms("222", 3000, 2, "answer");
        ThreadSmsListActivity screen = openThreads(0);

        // The select-all click clears the initial full selection, so the tick that follows leaves
        // only 222 selected.
        selectAll(screen).performClick();
        tick(screen, "222");
        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> dialogText(R.id.title).equals(string(R.string.sms_bak_success_title)), 5000));
        assertEquals(Arrays.asList("222 2000 1 other", "222 3000 2 answer"), cloudSms());
    }

    @Test
    public void submitWithNothingSelectedSaysSoAndSendsNothing() {
        addSms("111", 1000, 1, "hello");
        ThreadSmsListActivity screen = openThreads(0);

        selectAll(screen).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        // The condition is never true, so this only gives the screen up to 300 ms to act before
        // the checks that it only toasted.
        Host.idleUntil(() -> false, 300);
        assertEquals(string(R.string.submit_button_no_item), ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());
        assertEquals(0, cloudSms().size());
    }

    @Test
    public void aFullCloudClosesTheProgressAndSaysSo() {
        addSms("111", 1000, 1, "hello");
        addSms("111", 2000, 1, "again");
        // A limit of one message against two to send makes the backup overflow.
        host.cloud.setSmsLimit(1);
        ThreadSmsListActivity screen = openThreads(0);

        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(
                () -> dialogText(R.id.message).equals(string(R.string.act_sms_tips_backup_overflow)), 5000));
        assertEquals(string(R.string.sms_bak_faile_title), dialogText(R.id.title));
        // Nothing is stored on overflow, not even the one message that would fit under the limit.
        assertEquals(0, cloudSms().size());
    }

    @Test
    public void cancelStopsARunningBackup() {
        addSms("111", 1000, 1, "hello");
        ThreadSmsListActivity screen = openThreads(0);

        // The helper gets the backup's canceling text; once cancelled, the cloud must hold
        // nothing.
        submitThenCancel(screen, R.string.act_sms_tips_backup_canceling);
        assertEquals(0, cloudSms().size());
    }
}
