/*
 * Keeps the app's stored credentials in step with account broadcasts, and does nothing when no
 * account exists. On logout it clears the token, resets sync data, marks the next sync as full,
 * removes the Android account and turns the sync tips flag back on. If sync or SMS processing was
 * active at logout, it switches both off and kills its own process. On login or token change it
 * reads the token and user name from the provider and saves them only when both are non-empty.
 */
package com.nearme.sync.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.funambol.util.Log;
import com.funambol.util.StringUtil;
import com.nearme.client.configuration.Configuration;
import com.nearme.ocloud.account.OcloudAccountAgent;
import com.nearme.sync.AndroidAccountManager;
import com.nearme.sync.App;
import com.nearme.sync.AppInitializer;
import com.nearme.sync.ExternalDataManager;
import com.nearme.sync.util.InstrumentUtil;

import java.io.IOException;

public class AuthBroadcastReceiver extends BroadcastReceiver {
    
    /* 登录广播 */
    public static final String BROADCAST_LOGIN = "com.oppo.usercenter.intent.login";
    /* 登出广播 */ 
    public static final String BROADCAST_LOGOUT = "com.oppo.usercenter.intent.logout";
    /* 改变Token广播 */
    public static final String BROADCAST_CHANGE_TOKEN = "com.oppo.service.account.intent.changetoken";

    @Override
    public void onReceive(Context mContext, Intent intent) {
        
        // Returning here means no action below changes the configuration without an account.
        if(!InstrumentUtil.isAccountExist(mContext)){
        	return;
        }
        
        String action = intent.getAction();
        
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug("AuthBroadcastReceiver", "AuthBroadcastReceiver::onReceive---action = " + action);
        }
        
        AppInitializer appInitializer = AppInitializer.i(mContext);
        Configuration config =  appInitializer.getConfiguration();
        
        // Any other action falls through with nothing done.
        if(action.equals(BROADCAST_LOGOUT))
        {
        	config.setCredentials("");
			// Saved at once so the cleared token is kept even if the reset below throws.
			config.save();

			// logged out: reset sync data and force a full sync next time
			try {
				ExternalDataManager externalDataManager = ExternalDataManager.getInstance(mContext);
				// If this throws, the full-sync flag is not set, but account removal and the tips
				// flag below still run.
				externalDataManager.restSync();
				App.setIsFullSync(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	AndroidAccountManager.removeAccount(mContext);
            // show the sync tips again
            SharedPreferences willShowSyncTipsPrefs = mContext.getSharedPreferences("will_show_sync_tips_pref", 0);
            SharedPreferences.Editor editor = willShowSyncTipsPrefs.edit();
            editor.putBoolean("will_show_sync_tips", true);
            // commit writes synchronously, so the flag is stored before the process may be killed
            // below.
            editor.commit();
			if (config.isSynchronization() || config.isSMSProcessing()) {
				// 设置同步和短信状态
				config.setSyncStatus(false);
				config.setSMSStatus(false);
				config.save();
				// The statuses are saved first so a restarted process starts with sync and SMS
				// off.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
        }
        else if(action.equals(BROADCAST_LOGIN) || action.equals(BROADCAST_CHANGE_TOKEN))
        {

			String token = OcloudAccountAgent.getTokenByProvider(mContext);
			String userName = OcloudAccountAgent.getNameByProvider(mContext);
			
            if(Log.isLoggable(Log.DEBUG)) {
                Log.debug("AuthBroadcastReceiver", "AuthBroadcastReceiver::onReceive---userName = " + userName);
                // Only whether the token is empty is logged, never its value.
                Log.debug("AuthBroadcastReceiver", "AuthBroadcastReceiver::onReceive---token = "
                        + (StringUtil.isNullOrEmpty(token) ? "<empty>" : "<hidden>"));
            }
            
            // If either value is missing, the stored credentials and account stay as they were.
            if(!StringUtil.isNullOrEmpty(token) && !StringUtil.isNullOrEmpty(userName)) {
	            config.setCredentials(token);
	            config.setUsername(userName);
	            config.save();
	            
	            AndroidAccountManager.saveOrUpdate(userName, token, mContext);
            }
        }
    }
}
