// Stands in for the phone's contacts provider (authority com.android.contacts), in memory.
package com.nearme.sync.host;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Raw contacts, their data rows, contacts (one per raw contact) and groups in SQLite, keeping the dirty, deleted
 * and version flags as the platform does for callers that are or are not the sync adapter.
 */
public class ContactsProvider extends ContentProvider {
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String MEMBERSHIP = "vnd.android.cursor.item/group_membership";
    // the table or view each URI reads; an odd code is one row (by the id in the URI) of the code before it
    private static final String[] VIEWS = {"raw_contacts", "raw_contacts", "view_data", "view_data",
            "view_contacts", "view_contacts", "groups", "groups", "view_phones"};
    private static final int RAW_CONTACTS = 0;
    private static final int DATA = 2;
    private static final int CONTACTS = 4;
    private static final int GROUPS = 6;
    private static final int PHONES = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"raw_contacts", "raw_contacts/#", "data", "data/#", "contacts", "contacts/#", "groups",
                "groups/#", "data/phones"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(ContactsContract.AUTHORITY, paths[i], i);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
                + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                + " starred INTEGER NOT NULL DEFAULT 0, aggregation_mode INTEGER NOT NULL DEFAULT 0, display_name TEXT)");
        // every raw contact is its own contact
        db.execSQL("CREATE TRIGGER raw_contact_inserted AFTER INSERT ON raw_contacts BEGIN"
                + " UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                + " is_super_primary INTEGER NOT NULL DEFAULT 0");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(", data15 BLOB)").toString());
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT,"
                + " account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
                + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)");
        // the app filters contacts by account, as its phone maker's provider allows
        db.execSQL("CREATE VIEW view_contacts AS SELECT _id, display_name, starred, account_name, account_type"
                + " FROM raw_contacts WHERE deleted = 0");
        String dataColumns = "SELECT data.*, contact_id, account_name, account_type, display_name, starred"
                + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id";
        db.execSQL("CREATE VIEW view_data AS " + dataColumns);
        db.execSQL("CREATE VIEW view_phones AS " + dataColumns
                + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2' AND deleted = 0");
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** RAW_CONTACTS, DATA, CONTACTS or GROUPS: what the URI's rows are. */
    private static int kind(int code) {
        return code == PHONES ? DATA : code - code % 2;
    }

    private static boolean isSyncAdapter(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    private Cursor select(int code, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(VIEWS[code]);
        if (code % 2 == 1) {
            qb.appendWhere("_id = ?");
            String[] id = {uri.getLastPathSegment()};
            selectionArgs = selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private long[] ids(int code, Uri uri, String selection, String[] selectionArgs) {
        Cursor c = select(code, uri, new String[] {"_id"}, selection, selectionArgs, null);
        try {
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        } finally {
            c.close();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = select(match(uri), uri, projection, selection, selectionArgs, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // the phone's provider runs in another process, whose cursors find a column by its name in any case
        return new CursorWrapper(cursor) {
            @Override
            public int getColumnIndex(String name) {
                String[] names = getColumnNames();
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equalsIgnoreCase(name)) {
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public int getColumnIndexOrThrow(String name) {
                int index = getColumnIndex(name);
                if (index < 0) {
                    throw new IllegalArgumentException("column '" + name + "' does not exist");
                }
                return index;
            }
        };
    }

    /** Inserts a raw contact, a data row or a group; a caller other than the sync adapter makes it dirty. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        boolean sync = isSyncAdapter(uri);
        ContentValues row = new ContentValues(values);
        long id;
        if (code == RAW_CONTACTS || code == GROUPS) {
            if (!sync) {
                row.put("dirty", 1);
            }
            id = db.insertOrThrow(VIEWS[code], "account_name", row);
        } else if (code == DATA) {
            Long rawId = row.getAsLong("raw_contact_id");
            if (rawId == null || row.getAsString("mimetype") == null) {
                throw new IllegalArgumentException("raw_contact_id and mimetype are required");
            }
            if (NAME.equals(row.getAsString("mimetype"))) {
                completeName(row);
            }
            id = db.insertOrThrow("data", null, row);
            changed(rawId, sync);
        } else {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    /**
     * As the phone does: the display name from the name's parts (prefix, given, middle, family, suffix with spaces;
     * a Chinese, Japanese or Korean name family, middle, given with none), or given and family name from the
     * display name.
     */
    private static void completeName(ContentValues row) {
        String display = row.getAsString("data1");
        boolean cjk = row.toString().matches("(?s).*[\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}\\p{IsHangul}].*");
        StringBuilder parts = new StringBuilder();
        for (String column : cjk ? new String[] {"data4", "data3", "data5", "data2", "data6"}
                : new String[] {"data4", "data2", "data5", "data3", "data6"}) {
            String part = row.getAsString(column);
            if (!TextUtils.isEmpty(part)) {
                parts.append(parts.length() > 0 && !cjk ? " " : "").append(part);
            }
        }
        if (TextUtils.isEmpty(display) && parts.length() > 0) {
            row.put("data1", parts.toString());
        } else if (!TextUtils.isEmpty(display) && parts.length() == 0) {
            int space = display.lastIndexOf(' ');
            row.put("data2", space < 0 ? display : display.substring(0, space));
            if (space >= 0) {
                row.put("data3", display.substring(space + 1));
            }
        }
    }

    /** A raw contact or its data changed: a new version, its display name again, dirty unless the sync adapter did it. */
    private void changed(long rawId, boolean sync) {
        db.execSQL("UPDATE raw_contacts SET version = version + 1, dirty = MAX(dirty, ?), display_name ="
                + " (SELECT data1 FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = ?"
                + " ORDER BY _id LIMIT 1) WHERE _id = ?", new Object[] {sync ? 0 : 1, NAME, rawId});
    }

    private long rawContactOf(long dataId) {
        return DatabaseUtils.longForQuery(db, "SELECT raw_contact_id FROM data WHERE _id = ?",
                new String[] {String.valueOf(dataId)});
    }

    /** Updates the selected rows; a contact passes only its starred flag on to its raw contact. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int kind = kind(code);
        boolean sync = isSyncAdapter(uri);
        long[] ids = ids(code, uri, selection, selectionArgs);
        ContentValues row = new ContentValues(values);
        if (kind == CONTACTS) {
            for (String key : values.keySet()) {
                if (!key.equals("starred")) {
                    row.remove(key);
                }
            }
        }
        if (kind != DATA && !sync && !row.containsKey("dirty")) {
            row.put("dirty", 1);
        }
        String table = kind == DATA ? "data" : kind == GROUPS ? "groups" : "raw_contacts";
        for (long id : ids) {
            long rawId = kind == DATA ? rawContactOf(id) : id;
            if (row.size() > 0) {
                db.update(table, row, "_id = ?", new String[] {String.valueOf(id)});
            }
            if (kind == GROUPS) {
                db.execSQL("UPDATE groups SET version = version + 1 WHERE _id = ?", new Object[] {id});
            } else {
                changed(rawId, sync || kind != DATA);
            }
        }
        if (ids.length > 0) {
            notifyChange(uri);
        }
        return ids.length;
    }

    /**
     * Deletes the selected rows. The sync adapter's delete of a raw contact (or contact) or group removes it;
     * anyone else's only sets deleted=1 and dirty=1. A group takes its memberships with it.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int kind = kind(code);
        boolean sync = isSyncAdapter(uri);
        long[] ids = ids(code, uri, selection, selectionArgs);
        for (long id : ids) {
            Object[] arg = {id};
            if (kind == DATA) {
                long rawId = rawContactOf(id);
                db.execSQL("DELETE FROM data WHERE _id = ?", arg);
                changed(rawId, sync);
            } else if (kind == GROUPS) {
                db.execSQL("DELETE FROM data WHERE mimetype = ? AND data1 = ?", new Object[] {MEMBERSHIP, "" + id});
                db.execSQL(sync ? "DELETE FROM groups WHERE _id = ?"
                        : "UPDATE groups SET deleted = 1, dirty = 1, version = version + 1 WHERE _id = ?", arg);
            } else if (sync) {
                db.execSQL("DELETE FROM data WHERE raw_contact_id = ?", arg);
                db.execSQL("DELETE FROM raw_contacts WHERE _id = ?", arg);
            } else {
                db.execSQL("UPDATE raw_contacts SET deleted = 1, dirty = 1, version = version + 1 WHERE _id = ?", arg);
            }
        }
        if (ids.length > 0) {
            notifyChange(uri);
        }
        return ids.length;
    }

    /** All operations of a batch or none, as on the phone. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private void notifyChange(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri.buildUpon().clearQuery().build(), null);
        resolver.notifyChange(ContactsContract.AUTHORITY_URI, null);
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
