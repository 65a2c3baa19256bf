// Plain stand-in for the phone maker's cloud account service: reads the signed-in user
// (column 0 the name, column 1 the token) from the account centre's provider.
package com.nearme.ocloud.account;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.nearme.aidl.UserEntity;

public class OcloudAccountAgent {
    static final Uri ACCOUNT_URI = Uri.parse("content://com.oppo.usercenter.accountinfo");

    /** The signed-in user's name and token, or null when nobody is signed in. */
    public static String[] readAccount(Context context) {
        Cursor c = context.getContentResolver().query(ACCOUNT_URI, null, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
        } finally {
            c.close();
        }
    }

    public static String getNameByProvider(Context context) {
        String[] account = readAccount(context);
        return account == null ? null : account[0];
    }

    public static String getTokenByProvider(Context context) {
        String[] account = readAccount(context);
        return account == null ? null : account[1];
    }

    /** Signs in again: the Handler gets the current user and token, or null when signed out. */
    public static void reqReSignin(Context context, Handler handler) {
        String[] account = readAccount(context);
        UserEntity user = account == null ? null : new UserEntity(account[0], account[1]);
        handler.sendMessage(Message.obtain(handler, 0, user));
    }
}
