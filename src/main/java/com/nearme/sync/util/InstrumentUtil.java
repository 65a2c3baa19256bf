package com.nearme.sync.util;

import android.content.Context;

import com.oppo.service.account.AccountAgent;

public class InstrumentUtil {

    /**
     * An account exists when the account centre has a signed-in user.
     */
    public static boolean isAccountExist(Context context) {
        return AccountAgent.isLogin(context);
    }
}
