// Stands in for the phone's SMS provider (authorities sms and mms-sms), in memory.
package com.nearme.sync.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/** The SMS messages and their conversations (one thread per address) in SQLite. */
public class SmsProvider extends ContentProvider {
    public static final String AUTHORITIES = "sms;mms-sms";
    public static final Uri SMS_URI = Uri.parse("content://sms");
    public static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ALL = 0;
    private static final int INBOX = 1;
    private static final int SENT = 2;
    private static final int ONE = 3;
    private static final int CONVERSATIONS = 4;

    static {
        MATCHER.addURI("sms", null, ALL);
        MATCHER.addURI("sms", "inbox", INBOX);
        MATCHER.addURI("sms", "sent", SENT);
        MATCHER.addURI("sms", "#", ONE);
        MATCHER.addURI("mms-sms", "conversations", CONVERSATIONS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " person INTEGER, date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                + " type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                + " locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
        // a thread's _id is the id of its address here, as recipient_ids holds address ids on the phone
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
        db.execSQL("CREATE VIEW threads AS SELECT thread_id AS _id, MAX(date) AS date, COUNT(*) AS message_count,"
                + " CAST(thread_id AS TEXT) AS recipient_ids, (SELECT body FROM sms last WHERE"
                + " last.thread_id = sms.thread_id ORDER BY last.date DESC LIMIT 1) AS snippet,"
                + " MIN(read) AS read FROM sms GROUP BY thread_id");
        return true;
    }

    /** A builder on the sms table or threads view, restricted by the URI; returns the selection args to use. */
    private String[] restrict(SQLiteQueryBuilder qb, Uri uri, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        qb.setTables(match == CONVERSATIONS ? "threads" : "sms");
        String arg;
        if (match == INBOX || match == SENT) {
            qb.appendWhere("type = ?");
            arg = match == INBOX ? "1" : "2";
        } else if (match == ONE) {
            qb.appendWhere("_id = ?");
            arg = uri.getLastPathSegment();
        } else {
            return selectionArgs;
        }
        return selectionArgs == null ? new String[] {arg}
                : DatabaseUtils.appendSelectionArgs(new String[] {arg}, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] args = restrict(qb, uri, selectionArgs);
        Cursor cursor = qb.query(db, projection, selection, args, null, null,
                TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Inserts a message into sms, inbox or sent; gives it the thread of its address as the phone does. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != ALL && match != INBOX && match != SENT) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (match != ALL) {
            row.put("type", match == INBOX ? 1 : 2);
        }
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        Long threadId = row.getAsLong("thread_id");
        String address = row.getAsString("address");
        if ((threadId == null || threadId == 0) && !TextUtils.isEmpty(address)) {
            row.put("thread_id", threadIdOf(address));
        }
        long id = db.insertOrThrow("sms", null, row);
        notifyChange(uri);
        return ContentUris.withAppendedId(SMS_URI, id);
    }

    private long threadIdOf(String address) {
        // The address is matched as an exact string here, so one number written in two formats
        // gets two threads, while the phone compares phone numbers loosely when it picks a thread.
        Cursor c = db.rawQuery("SELECT _id FROM canonical_addresses WHERE address = ?", new String[] {address});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues row = new ContentValues();
        row.put("address", address);
        return db.insertOrThrow("canonical_addresses", null, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] args = restrict(qb, uri, selectionArgs);
        if (MATCHER.match(uri) == CONVERSATIONS) {
            throw new UnsupportedOperationException("read only: " + uri);
        }
        int count = qb.update(db, values, selection, args);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] args = restrict(qb, uri, selectionArgs);
        // Deleting through the conversations URI throws in this stub, whereas the phone's mms-sms
        // provider deletes the matching threads and their messages.
        if (MATCHER.match(uri) == CONVERSATIONS) {
            throw new UnsupportedOperationException("read only: " + uri);
        }
        int count = qb.delete(db, selection, args);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        if (!uri.equals(SMS_URI)) {
            resolver.notifyChange(SMS_URI, null);
        }
        resolver.notifyChange(CONVERSATIONS_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, while the phone's SMS provider reports a
        // directory or single-item MIME type for its SMS URIs.
        return null;
    }

    @Override
    public void shutdown() {
        db.close();
    }
}
