/*
 * Keeps a session key and a restore-in-progress flag in the app's default SharedPreferences
 * through static state. init stores the first context and its preferences, and later init calls
 * are ignored until clear resets both fields. Every getter and setter calls init itself when sPref
 * is null, so the context passed in is used only then.
 */
package com.nearme.sync.sms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtil {

	public static final String P_SESSION_KEY = "pref.session.key";
	public final static String P_IS_RESTORING = "pref.restore.restoring";
	

	public static SharedPreferences sPref = null;
	private static Context sContext = null;

	public static void init(Context ctx) {
		if (sContext == null) {
			sContext = ctx;
			sPref = PreferenceManager.getDefaultSharedPreferences(sContext);
		}
	}

	public static void clear() {
		sContext = null;
		sPref = null;
	}

	public static SharedPreferences.Editor getEditor() {// 可能返回 null
		return sPref == null ? null : sPref.edit();
	}
	public static String getSessionKey(Context ctx)
    {
        if (null == sPref)
        {
            init(ctx);
        }
        // An empty string is returned when no key has been stored.
        return sPref.getString(P_SESSION_KEY, "");
    }

    public static void setSessionKey(Context ctx, String atoken)
    {
        if (null == sPref)
        {
            init(ctx);
        }
        SharedPreferences.Editor edit = sPref.edit();
        edit.putString(P_SESSION_KEY, atoken);
        // commit writes synchronously before returning.
        edit.commit();
    }
    public static boolean getIsRestoring(Context ctx)
    {
        if (null == sPref)
        {
            init(ctx);
        }
        // Defaults to false when the flag was never set.
        return sPref.getBoolean(P_IS_RESTORING, false);
    }

    public static void setIsRestoring(Context ctx, boolean isRestoring)
    {
        if (null == sPref)
        {
            init(ctx);
        }
        SharedPreferences.Editor edit = sPref.edit();
        edit.putBoolean(P_IS_RESTORING, isRestoring);
        edit.commit();
    }
}
