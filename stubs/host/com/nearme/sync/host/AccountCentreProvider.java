// Stands in for the phone maker's account centre provider content://com.oppo.usercenter.accountinfo (the signed-in user).
package com.nearme.sync.host;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class AccountCentreProvider extends ReadOnlyProvider {
    public static final String AUTHORITY = "com.oppo.usercenter.accountinfo";

    private static String sName;
    private static String sToken;

    public static synchronized void signIn(String name, String token) {
        sName = name;
        sToken = token;
    }

    public static synchronized void signOut() {
        sName = null;
        sToken = null;
    }

    /** One row (user name, token) while signed in, none when signed out. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"username", "token"});
        synchronized (AccountCentreProvider.class) {
            if (sName != null) {
                cursor.addRow(new Object[] {sName, sToken});
            }
        }
        return cursor;
    }
}
