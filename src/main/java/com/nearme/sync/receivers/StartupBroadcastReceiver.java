package com.nearme.sync.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.funambol.util.Log;

/**
 * Starts the auto sync service when the broadcast is received.
 */
public class StartupBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "StartupIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Log.isLoggable(Log.INFO)) {
            Log.info(TAG, "onReceive");
        }

        Intent startupIntent = new Intent();
        startupIntent.setAction("com.nearme.sync.services.AutoSyncService");
        startupIntent.setPackage(context.getPackageName()); // a service intent must name its app (API 21+)

        context.startService(startupIntent);
    }
}
