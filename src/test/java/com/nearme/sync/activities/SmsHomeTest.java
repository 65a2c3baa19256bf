/*
 * Checks the SMS home screen and what it leads to. It shows separate message counts for the phone
 * and the cloud and offers retry when the cloud fails. An expired credential is renewed through
 * the account centre, and a signed-out account closes the screen. The browsing test follows the
 * backup button to the phone's conversations, paged and newest first, and opens one thread. It
 * fixes the default time zone to GMT+08:00 and puts the previous zone back in finally, so later
 * tests keep theirs.
 */
package com.nearme.sync.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nearme.sync.AppInitializer;
import com.nearme.sync.R;
import com.nearme.sync.SmsTestCase;
import com.nearme.sync.host.AccountCentreProvider;
import com.nearme.sync.host.Host;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The SMS home's counts, and browsing the phone's own conversations. */
public class SmsHomeTest extends SmsTestCase {

    @Test
    public void homeShowsThePhonesAndTheCloudsCounts() {
        addSms("111", 1000, 1, "hello");
        addSms("111", 2000, 2, "hi back");
        addSms("222", 3000, 1, "other");
        // The local bar counts messages, not conversations, giving 3; the single cloud message
        // gives a remote count of 1.
        putCloudSms("111", 1000, 1, 1, "hello");

        SMSActivity home = Robolectric.buildActivity(SMSActivity.class).setup().get();
        // Both counts must hold at once within 5000 ms.
        assertTrue(Host.idleUntil(() -> number(home, R.id.loading_bar_local).equals("3")
                && number(home, R.id.loading_bar_remote).equals("1"), 5000));
    }

    @Test
    public void cloudCountOffersRetryWhenTheCloudFails() {
        host.cloud.setFailing(true);
        SMSActivity home = Robolectric.buildActivity(SMSActivity.class).setup().get();
        View retry = home.findViewById(R.id.loading_bar_remote).findViewById(R.id.hint_retry);
        // The failing cloud leaves the remote count unloaded, which shows the retry hint.
        assertTrue(Host.idleUntil(() -> retry.isShown(), 5000));

        host.cloud.setFailing(false);
        // Adding one cloud message before the retry means the bar can only read 1 if the retry
        // asks the cloud again.
        putCloudSms("111", 1000, 1, 1, "hello");
        retry.performClick();
        assertTrue(Host.idleUntil(() -> number(home, R.id.loading_bar_remote).equals("1"), 5000));
    }

    @Test
    public void anExpiredTokenSignsInAgainWithTheAccountCentre() {
        // The stored credential starts as "expired"; the test passes only when the configuration
        // holds Host.TOKEN again, obtained through the account centre.
        AppInitializer.i(context).getConfiguration().setCredentials("expired");
        Robolectric.buildActivity(SMSActivity.class).setup();
        assertTrue(Host.idleUntil(
                () -> Host.TOKEN.equals(AppInitializer.i(context).getConfiguration().getCredentials()), 5000));
    }

    @Test
    public void signedOutTheScreenCloses() {
        // With the account centre signed out, setup alone must leave the screen finishing.
        AccountCentreProvider.signOut();
        assertTrue(Robolectric.buildActivity(SMSActivity.class).setup().get().isFinishing());
    }

    @Test
    public void browseTheLocalConversationsPageByPageAndOpenOne() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            // Ann is a phone contact for 100, so that conversation is shown under her name rather
            // than the number.
            addContact("Ann", "100");
            // Twenty conversations, 100 to 119, dated 1000 to 1019: more than the first page of
            // 15.
            for (int i = 0; i < 20; i++) {
                addSms(String.valueOf(100 + i), 1000 + i, 1, "message " + i);
            }
            // A sent message at a much later date makes conversation 100 the newest, so it heads
            // the list with two messages.
            long sent = 1400000000000L;
            addSms("100", sent, 2, "reply to Ann");

            SMSActivity home = Robolectric.buildActivity(SMSActivity.class).setup().get();
            home.findViewById(R.id.act_sms_bt_backup).performClick();
            // The backup button starts the thread list by intent; building the screen from that
            // same intent opens it as the app would.
            Intent open = shadowOf(home).getNextStartedActivity();
            ThreadSmsListActivity threads = Robolectric.buildActivity(ThreadSmsListActivity.class, open).setup().get();
            ListView list = threads.findViewById(R.id.thread_list);
            // the first page holds 15 conversations, newest first; laying the list out loads the next pages
            assertTrue(Host.idleUntil(() -> rows(list) == 20, 5000));
            // Once all pages are in, the title formats list_header_remind with 20 and 20.
            assertEquals(string(R.string.list_header_remind, 20, 20), threads.getActionBar().getTitle().toString());
            View first = layOut(list).getChildAt(0);
            // The first row joins the contact's name, the message count in parentheses and the
            // latest body.
            assertEquals("Ann (2) reply to Ann",
                    text(first, R.id.address) + " " + text(first, R.id.count) + " " + text(first, R.id.body));

            list.performItemClick(first, 0, 0);
            Intent details = shadowOf(threads).getNextStartedActivity();
            SmsThreadDetialsActivity thread = Robolectric.buildActivity(SmsThreadDetialsActivity.class, details)
                    .setup().get();
            ListView messages = thread.findViewById(R.id.thread_list);
            assertTrue(Host.idleUntil(() -> messages.getAdapter().getCount() == 2, 5000));
            layOut(messages);
            // The thread lists its messages oldest first: the received message 0 at 1000, then the
            // reply.
            LinearLayout received = (LinearLayout) messages.getChildAt(0);
            LinearLayout sentRow = (LinearLayout) messages.getChildAt(1);
            assertEquals("message 0", text(received, R.id.body));
            // The mask keeps only the relative horizontal gravity, which puts received rows at the
            // start and sent rows at the end.
            assertEquals(Gravity.START, received.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
            assertEquals("reply to Ann", text(sentRow, R.id.body));
            assertEquals(Gravity.END, sentRow.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
            Date date = new Date(sent);
            // The expected time joins the date and time formats with a space, computed under the
            // zone fixed above.
            assertEquals(DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date),
                    text(sentRow, R.id.time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
