package com.nearme.sync;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nearme.sync.activities.BaseSmsOperationActivity;
import com.nearme.sync.activities.ThreadSmsListActivity;
import com.nearme.sync.host.Host;
import com.nearme.sync.host.SmsProvider;
import com.nearme.sync.sms.network.HttpCreateHelper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the phone's SMS and the cloud's. */
public abstract class SmsTestCase extends AppTestCase {

    @Before
    public void resetSmsStatics() {
        // statics outlive a test: the next request opens a client for this test's cloud
        HttpCreateHelper.releaseHttpClient();
        BaseSmsOperationActivity.lastStatusCode = -1;
    }

    /** A message in the phone's store: type 1 received, 2 sent. */
    protected void addSms(String address, long date, int type, String body) {
        ContentValues row = new ContentValues();
        row.put("address", address);
        row.put("date", date);
        row.put("type", type);
        row.put("read", 1);
        row.put("body", body);
        if (type == 1) {
            row.put("protocol", 0);
            row.put("reply_path_present", 0);
        }
        resolver.insert(SmsProvider.SMS_URI, row);
    }

    /** "address date type read body" of each message on the phone, oldest first. */
    protected List<String> phoneSms() {
        Cursor c = resolver.query(SmsProvider.SMS_URI, new String[] {"address", "date", "type", "read", "body"},
                null, null, "date");
        List<String> sms = new ArrayList<String>();
        while (c.moveToNext()) {
            sms.add(c.getString(0) + " " + c.getLong(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getString(4));
        }
        c.close();
        return sms;
    }

    /** "address date type body" of each message the cloud holds, sorted. */
    protected List<String> cloudSms() {
        List<String> sms = new ArrayList<String>();
        for (String record : host.cloud.smsRecords(Host.TOKEN)) {
            String[] f = record.split("#", -1);
            sms.add(f[1] + " " + f[2] + " " + f[6] + " "
                    + new String(Base64.decode(f[8], Base64.DEFAULT), StandardCharsets.UTF_8));
        }
        Collections.sort(sms);
        return sms;
    }

    /** A message as the cloud keeps it; its identity is the md5 of address#date. */
    protected void putCloudSms(String address, long date, int type, int read, String body) {
        String b64 = Base64.encodeToString(body.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String sentEmpty = type == 1 ? "0" : "";   // as the phone keeps them: no protocol or reply path when sent
        host.cloud.putSms(Host.TOKEN, md5(address + "#" + date) + "#" + address + "#" + date + "#" + sentEmpty + "#" + read + "#-1#"
                + type + "#" + sentEmpty + "#" + b64);
    }

    protected static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lays the list out, as drawing the screen would, so that its rows exist. */
    protected static ListView layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The conversations screen, loaded: type 0 the phone's (to back up), 1 the cloud's (to restore), 2 (to delete). */
    protected static ThreadSmsListActivity openThreads(int type) {
        ThreadSmsListActivity screen = Robolectric.buildActivity(ThreadSmsListActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        View progress = screen.findViewById(R.id.progress);
        assertTrue(Host.idleUntil(() -> progress.getVisibility() == View.GONE, 5000));
        return screen;
    }

    /** The select-all box of the screen's action bar. */
    protected static CheckBox selectAll(Activity screen) {
        return (CheckBox) shadowOf(screen).getOptionsMenu().findItem(R.id.menu_item_action_provider_action_bar)
                .getActionView().findViewById(R.id.check_box);
    }

    /** Ticks the conversation of this name in the list. */
    protected static void tick(Activity screen, String name) {
        ListView list = layOut((ListView) screen.findViewById(R.id.thread_list));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.address) != null && text(row, R.id.address).equals(name)) {
                row.findViewById(R.id.check_box_bg).performClick();
                return;
            }
        }
        throw new AssertionError("no conversation " + name);
    }

    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Submits the screen's choice, cancels from the progress dialog while the cloud is held, and waits for the end
     * without the cloud answering. */
    protected void submitThenCancel(ThreadSmsListActivity screen, int cancelingMessage) {
        synchronized (host.cloud) { // the cloud answers nothing while the test holds it
            screen.findViewById(R.id.btn_submit).performClick();
            assertTrue(Host.idleUntil(
                    () -> dialogText(R.id.message).equals(string(R.string.act_sms_tips_validating)), 5000));
            shownDialog().findViewById(R.id.cancel).performClick();
            assertTrue(Host.idleUntil(() -> dialogText(R.id.message).equals(string(cancelingMessage)), 5000));
            assertTrue(Host.idleUntil(() -> { // time passes: the cancel check aborts the request
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                return string(R.string.sync_canceled_title).equals(ShadowToast.getTextOfLatestToast());
            }, 5000));
        }
        assertNull(shownDialog());
    }
}
