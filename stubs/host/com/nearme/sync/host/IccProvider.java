// Stands in for the SIM phonebook provider content://icc/adn (the contacts stored on the SIM card).
package com.nearme.sync.host;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IccProvider extends ReadOnlyProvider {
    public static final String AUTHORITY = "icc";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ADN = 0;
    private static List<String[]> sContacts = new ArrayList<String[]>();

    static {
        MATCHER.addURI(AUTHORITY, "adn", ADN);
    }

    /** The SIM's contacts, each {name, number} or {name, number, emails}; none when called without any. */
    public static synchronized void setContacts(String[]... contacts) {
        sContacts = new ArrayList<String[]>(Arrays.asList(contacts));
    }

    /** All SIM contacts with the columns name, number, emails, _id (like the phone, it ignores projection and selection). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) != ADN) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "number", "emails", "_id"});
        synchronized (IccProvider.class) {
            for (int i = 0; i < sContacts.size(); i++) {
                String[] c = sContacts.get(i);
                cursor.addRow(new Object[] {c[0], c[1], c.length > 2 ? c[2] : null, i + 1});
            }
        }
        return cursor;
    }
}
