// Stands in for the backup host app's provider content://com.nearme.priravel.provider.ocloudprovider/backup_restore.
package com.nearme.sync.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/** One row per app the host drives, with the state of that app's background backup or restore. */
public class HostBackupProvider extends ContentProvider {
    public static final String AUTHORITY = "com.nearme.priravel.provider.ocloudprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/backup_restore");
    /** The row of the app's SMS service, which the host knows from the start. */
    public static final String SMS_ACTION = "com.nearme.sync.sms.OCLOUDSERVICE";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String TABLE = "backup_restore";

    static {
        MATCHER.addURI(AUTHORITY, TABLE, 0);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE backup_restore (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, action TEXT,"
                + " create_time INTEGER, last_backup_time INTEGER, last_restore_time INTEGER, state INTEGER,"
                + " percent INTEGER)");
        ContentValues row = new ContentValues();
        row.put("action", SMS_ACTION);
        row.put("create_time", System.currentTimeMillis());
        db.insert(TABLE, null, row);
        return true;
    }

    private SQLiteQueryBuilder builder(Uri uri) {
        if (MATCHER.match(uri) != 0) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        return qb;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return builder(uri).query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        builder(uri);
        long id = db.insertOrThrow(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = builder(uri).update(db, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = builder(uri).delete(db, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        db.close();
    }
}
