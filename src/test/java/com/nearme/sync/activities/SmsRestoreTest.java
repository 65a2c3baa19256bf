/*
 * Works the cloud side of the thread list screen: openThreads(1) restores cloud messages to the
 * phone and openThreads(2) deletes them from the cloud. A restore writes only the messages the
 * phone lacks, each with the fields putCloudSms gave it, and can be limited to ticked
 * conversations or cancelled. Browsing pages the cloud's conversations ten at a time, and the
 * footer row opens nothing. Deletion removes the ticked conversation first, then everything left.
 */
package com.nearme.sync.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.nearme.sync.R;
import com.nearme.sync.SmsTestCase;
import com.nearme.sync.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The cloud's conversations: restoring them, browsing them and deleting them. */
public class SmsRestoreTest extends SmsTestCase {

    @Test
    public void restoreAllBringsBackWhatThePhoneLacksReceivedAndSent() {
        // The phone already holds the 111 message at 1000 that the cloud also has; it must appear
        // once afterwards, so the restore skips what the phone already holds.
        addSms("111", 1000, 1, "hello");
        putCloudSms("111", 1000, 1, 1, "hello");
        putCloudSms("111", 2000, 2, 1, "hi back");
        putCloudSms("222", 3000, 1, 0, "unread");
        ThreadSmsListActivity screen = openThreads(1);

        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> dialogText(R.id.title).equals(string(R.string.sms_rcv_success_title)), 5000));
        // phoneSms rows mirror putCloudSms's fields, so the extra field given as 0 for the unread
        // message comes back as 0.
        assertEquals(Arrays.asList("111 1000 1 1 hello", "111 2000 2 1 hi back", "222 3000 1 0 unread"), phoneSms());
    }

    @Test
    public void restoreTheSelectedConversationsOnly() {
        putCloudSms("111", 1000, 1, 1, "hello");
        // An address with a space and double quotes checks that ticking and restoring by address
        // cope with quoting.
        putCloudSms("Shop \"222\"", 2000, 1, 1, "other");
        putCloudSms("Shop \"222\"", 3000, 2, 1, "answer");
        ThreadSmsListActivity screen = openThreads(1);

        // As on the backup screen, the first select-all click clears the full selection, leaving
        // only the ticked conversation.
        selectAll(screen).performClick();
        tick(screen, "Shop \"222\"");
        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> dialogText(R.id.title).equals(string(R.string.sms_rcv_success_title)), 5000));
        assertEquals(Arrays.asList("Shop \"222\" 2000 1 1 other", "Shop \"222\" 3000 2 1 answer"), phoneSms());
    }

    @Test
    public void cancelStopsARunningRestore() {
        putCloudSms("111", 1000, 1, 1, "hello");
        ThreadSmsListActivity screen = openThreads(1);

        // Cancelled before it completes, the restore writes nothing to the phone.
        submitThenCancel(screen, R.string.act_sms_tips_reduction_canceling);
        assertEquals(0, phoneSms().size());
    }

    @Test
    public void browseTheCloudsConversationsPageByPageAndOpenOne() {
        // Twelve cloud conversations, then a later reply in 100 makes it the newest, with two
        // messages.
        for (int i = 0; i < 12; i++) {
            putCloudSms(String.valueOf(100 + i), 1000 + i, 1, 1, "message " + i);
        }
        putCloudSms("100", 5000, 2, 1, "reply");
        ThreadSmsListActivity screen = openThreads(1);
        ListView list = screen.findViewById(R.id.thread_list);
        // ten conversations a page, newest first; laying the list out loads the next page
        assertTrue(Host.idleUntil(() -> rows(list) == 12, 5000));
        assertEquals(string(R.string.list_header_remind, 12, 12), screen.getActionBar().getTitle().toString());
        // After layout the list has 13 children: twelve conversations and a footer at position 12,
        // whose click must start no activity.
        list.performItemClick(layOut(list).getChildAt(12), 12, 0); // the footer row opens nothing
        assertNull(shadowOf(screen).getNextStartedActivity());

        list.performItemClick(layOut(list).getChildAt(0), 0, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        SmsThreadDetialsActivity thread = Robolectric.buildActivity(SmsThreadDetialsActivity.class, details).setup().get();
        ListView messages = thread.findViewById(R.id.thread_list);
        assertTrue(Host.idleUntil(() -> messages.getAdapter().getCount() == 2, 5000));
        layOut(messages);
        // The thread shows the received message 0 at 1000, then the reply at 5000.
        assertEquals("message 0 reply", text(messages.getChildAt(0), R.id.body) + " "
                + text(messages.getChildAt(1), R.id.body));
    }

    @Test
    public void deleteTheSelectedConversationsThenAll() {
        putCloudSms("111", 1000, 1, 1, "hello");
        putCloudSms("Shop \"222\"", 2000, 1, 1, "other");
        putCloudSms("Shop \"222\"", 3000, 2, 1, "answer");
        putCloudSms("333", 4000, 1, 1, "third");
        ThreadSmsListActivity screen = openThreads(2);

        // Here a tick alone, with no select-all click first, selects just that conversation for
        // deletion.
        tick(screen, "Shop \"222\"");
        screen.findViewById(R.id.btn_submit).performClick();
        // The toast formats delete_success with 2, the messages in the one ticked conversation.
        assertTrue(Host.idleUntil(() -> string(R.string.delete_success, 2).equals(ShadowToast.getTextOfLatestToast()),
                5000));
        assertEquals(Arrays.asList("111 1000 1 hello", "333 4000 1 third"), cloudSms());

        // The select-all click now selects the two remaining conversations, whose two messages are
        // deleted, leaving the cloud empty.
        selectAll(screen).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> string(R.string.delete_success, 2).equals(ShadowToast.getTextOfLatestToast())
                && cloudSms().isEmpty(), 5000));
    }
}
