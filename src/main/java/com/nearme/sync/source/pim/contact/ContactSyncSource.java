package com.nearme.sync.source.pim.contact;

import android.content.Context;

import com.funambol.sync.SourceConfig;
import com.funambol.sync.SyncAnchor;
import com.funambol.sync.SyncSource;
import com.nearme.syncml.spds.SyncMLAnchor;

/**
 * The sync source of the device account's contacts: its anchor (the time of the last backup) in its config.
 */
public class ContactSyncSource implements SyncSource {

    private static final String GROUP_LUID_PREFIX = "group-";

    private final SourceConfig config;

    public ContactSyncSource(Context context) {
        config = new SourceConfig(new SyncMLAnchor(context, "contacts"));
    }

    @Override
    public SourceConfig getConfig() {
        return config;
    }

    @Override
    public SyncAnchor getSyncAnchor() {
        return config.getSyncAnchor();
    }

    /**
     * The key a group is sent under, apart from the contacts' keys.
     */
    String getGroupLuid(String groupId) {
        return GROUP_LUID_PREFIX + groupId;
    }
}
