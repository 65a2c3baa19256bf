/*
 * Checks that when the saved token is one the cloud refuses, the home screen takes the account
 * centre's renewed token, saves it and shows its retry hint, and that a retry then loads the
 * remote contact count.
 */
package com.nearme.sync.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nearme.client.configuration.Configuration;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.R;
import com.nearme.sync.host.AccountCentreProvider;
import com.nearme.sync.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TokenTimeOutTest extends ContactsTestCase {

    @Test
    public void cloudCountRefusingAStaleTokenSignsInAgain() {
        // the app holds a token the cloud no longer takes; the account service has a renewed one
        Configuration config = AppInitializer.i(context).getConfiguration();
        config.setCredentials("token-expired");
        config.save();
        AccountCentreProvider.signIn(Host.USER, "token-renewed");
        host.cloud.addUser("token-renewed", Host.USER);
        host.cloud.addBackup("token-renewed", "Find X", Arrays.asList(entry("Ann", "111"), entry("Bob", "222")));

        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        View retry = activity.findViewById(R.id.loading_bar_remote).findViewById(R.id.hint_retry);
        // Both conditions must hold within 5000 ms: the hint is shown and the saved credentials
        // equal the account centre's token.
        assertTrue(Host.idleUntil(() -> retry.isShown() && config.getCredentials().equals("token-renewed"), 5000));
        assertEquals(Host.USER + " token-renewed", authentication());

        retry.performClick();
        // The backup added above holds two entries (Ann and Bob), so the remote bar reads 2 once
        // the retry goes out with the renewed token.
        assertTrue(Host.idleUntil(() -> number(activity, R.id.loading_bar_remote).equals("2"), 5000));
    }
}
