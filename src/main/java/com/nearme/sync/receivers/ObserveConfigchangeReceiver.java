/*
 * On any broadcast it receives, turns off the stored sync and SMS statuses, saves them and then
 * kills its own process.
 */
package com.nearme.sync.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.funambol.util.Log;
import com.nearme.client.configuration.Configuration;
import com.nearme.client.controller.Controller;
import com.nearme.sync.AppInitializer;

public class ObserveConfigchangeReceiver extends BroadcastReceiver {
    private static final String TAG="ObserveConfigchangeReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if(Log.isLoggable(Log.DEBUG)){
            Log.debug(TAG,"--------ObserveConfigchangeReceiver--------onReceive---------------");
        }
        AppInitializer appInitializer = AppInitializer.i(context);
        Controller controller = appInitializer.getController();
        Configuration config = controller.getConfiguration();
        // reset the sync and SMS states, then exit the process
        if (config != null) {
            config.setSyncStatus(false);
            config.setSMSStatus(false);
            config.save();
        }
        android.util.Log.d(TAG, "configuration done");
        // The statuses are saved before this so the next start sees both off.
        android.os.Process.killProcess(android.os.Process.myPid());
        android.util.Log.d(TAG, "process killed");
    }

}
