/*
 * Keeps the app's own tables in one SQLite database and serves them through a content provider,
 * where the first path segment picks the table. Each query, insert, update and delete first passes
 * the URI through table(), which rejects any name outside the fixed list. The call then runs on
 * the helper's database and notifies observers of the same URI. The helper is built in onCreate,
 * so the other calls rely on the platform creating the provider first.
 */
package com.nearme.sync.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own data: the account row, the contact group mapping, and the SMS md5 maps
 * (authority com.nearme.sync.sms). The first path segment names the table.
 */
public class CloudProvider extends ContentProvider {

    public static final String AUTHORITY = "com.nearme.sync.providers.cloud";

    public static final Uri CONTENT_URI_AUTHENTICATION = Uri.parse("content://" + AUTHORITY + "/authentication");
    public static final Uri CONTENT_URI_MAPPING_GROUPS = Uri.parse("content://" + AUTHORITY + "/contact_groups");

    /**
     * These are the only path segments table() accepts, and each names a table made in
     * DatabaseHelper.onCreate, so adding a table needs both places.
     */
    private static final List<String> TABLES = Arrays.asList("authentication", "contact_groups", "sms_map", "sms_backup");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // A URI with no path segments yields null, which the list does not hold, so it is rejected
        // like an unknown name. A path such as contact_groups/5 resolves to contact_groups, and
        // none of the calls use the later segment.
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(uri));
        Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for changes on the queried URI, which the notifyChange calls in
        // insert, update and delete send.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // SQLiteDatabase.insert returns -1 when the row is not written, so a failed insert gives
        // null instead of a row URI, while observers are notified either way.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // At version 1 with an empty onUpgrade, raising the version would run no migration, so
            // any schema change needs upgrade code here.
            super(context, "cloud.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE authentication (_id INTEGER PRIMARY KEY, name TEXT, type TEXT, token TEXT)");
            db.execSQL("CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY, contact_id INTEGER, group_id INTEGER,"
                    + " group_title TEXT, mark TEXT)");
            db.execSQL("CREATE TABLE sms_map (_id INTEGER PRIMARY KEY, map_sms_id INTEGER, map_sms_md5 TEXT)");
            db.execSQL("CREATE TABLE sms_backup (_id INTEGER PRIMARY KEY, backup_sms_id INTEGER, backup_sms_md5 TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
