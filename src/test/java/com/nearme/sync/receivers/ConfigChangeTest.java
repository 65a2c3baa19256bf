/*
 * Checks that a locale change, while a sync and SMS processing are flagged as running, kills the
 * app's process and clears both flags in the saved configuration.
 */
package com.nearme.sync.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.nearme.client.configuration.Configuration;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.ContactsTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class ConfigChangeTest extends ContactsTestCase {

    @Test
    public void localeChangeClearsTheRunningFlagsAndEndsTheProcess() {
        Configuration config = AppInitializer.i(context).getConfiguration();
        // Both flags are saved as true first, so the asserts show that the receiver cleared them.
        config.setSyncStatus(true);
        config.setSMSStatus(true);
        config.save();

        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Lets the queued broadcast reach its receiver before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // as the next process reads them
        Configuration saved = new Configuration(context);
        assertFalse(saved.isSynchronization());
        assertFalse(saved.isSMSProcessing());
    }
}
