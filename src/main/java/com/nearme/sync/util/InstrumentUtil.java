package com.nearme.sync.util;

import android.content.ContentProviderClient;
import android.content.Context;

public class InstrumentUtil {

    /**
     * The account centre is there on the phone: its provider com.oppo.usercenter.accountinfo can be reached,
     * whether or not a user is signed in.
     */
    public static boolean isAccountExist(Context context) {
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient("com.oppo.usercenter.accountinfo");
        if (client == null) {
            return false;
        }
        client.release();
        return true;
    }
}
