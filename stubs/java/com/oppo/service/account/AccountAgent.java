// Plain stand-in for the phone maker's account service: signed in while the account centre has a user.
package com.oppo.service.account;

import android.content.Context;

import com.nearme.ocloud.account.OcloudAccountAgent;

public class AccountAgent {
    public static boolean isLogin(Context context) {
        return OcloudAccountAgent.readAccount(context) != null;
    }
}
