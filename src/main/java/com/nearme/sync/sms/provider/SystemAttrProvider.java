package com.nearme.sync.sms.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device attributes sent with the requests, and the network type that decides the proxy.
 */
public class SystemAttrProvider {

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * True when the active network is the mobile one: the phone's proxy is then used.
     */
    public static boolean isMobileActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNet = cm.getActiveNetworkInfo();
        return mobileNet != null && mobileNet.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
