// Stands in for the phone around the app: its system providers, signed-in user, network proxy and the cloud.
package com.nearme.sync.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.nearme.client.configuration.Configuration;
import com.nearme.sync.AppInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registers the providers Robolectric lacks, signs a user in, starts the cloud and points the proxy at it. */
public class Host {
    public static final String USER = "alice";
    public static final String TOKEN = "token-alice";

    public final CloudServer cloud;
    private final List<ContentProvider> providers;

    private Host(CloudServer cloud, List<ContentProvider> providers) {
        this.cloud = cloud;
        this.providers = providers;
    }

    /** Call inside a Robolectric test: providers, signed-in user, cloud and proxy. */
    public static Host install() {
        List<ContentProvider> providers = new ArrayList<ContentProvider>();
        providers.add(register(AccountCentreProvider.class, AccountCentreProvider.AUTHORITY));
        providers.add(register(SmsProvider.class, SmsProvider.AUTHORITIES));
        providers.add(register(ContactsProvider.class, ContactsContract.AUTHORITY));
        providers.add(register(IccProvider.class, IccProvider.AUTHORITY));
        providers.add(register(HostBackupProvider.class, HostBackupProvider.AUTHORITY));
        AccountCentreProvider.signIn(USER, TOKEN);
        // the app has heard of the sign-in: its configuration holds the user and token, as the login broadcast leaves them
        Configuration configuration = AppInitializer.i(RuntimeEnvironment.getApplication()).getConfiguration();
        configuration.setUsername(USER);
        configuration.setCredentials(TOKEN);
        configuration.save();
        CloudServer cloud;
        try {
            cloud = CloudServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cloud.addUser(TOKEN, USER);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.getPort()));
        return new Host(cloud, providers);
    }

    private static ContentProvider register(Class<? extends ContentProvider> provider, String authorities) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authorities;
        return Robolectric.buildContentProvider(provider).create(info).get();
    }

    /** Stops the cloud and the providers, clears the proxy, signs out and empties the SIM. */
    public void stop() {
        cloud.stop();
        for (ContentProvider provider : providers) {
            provider.shutdown();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        AccountCentreProvider.signOut();
        IccProvider.setContacts();
    }

    /** Idles the main looper, with short sleeps for background threads, until done is true or ms have passed. */
    public static boolean idleUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
