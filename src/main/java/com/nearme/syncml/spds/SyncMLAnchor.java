package com.nearme.syncml.spds;

import android.content.Context;
import android.content.SharedPreferences;

import com.funambol.sync.SyncAnchor;

/**
 * The anchor of a sync source: the time of its last successful backup, as the server reports it (0 = never).
 * It lives in the shared preferences "sync_anchors" under the name given to the constructor, so it survives the process.
 */
public class SyncMLAnchor implements SyncAnchor {

    private final SharedPreferences prefs;
    private final String name;

    public SyncMLAnchor(Context context, String name) {
        this.prefs = context.getSharedPreferences("sync_anchors", Context.MODE_PRIVATE);
        this.name = name;
    }

    public long getLast() {
        return prefs.getLong(name, 0);
    }

    public void setLast(long last) {
        prefs.edit().putLong(name, last).commit();
    }

    @Override
    public void reset() {
        setLast(0);
    }
}
