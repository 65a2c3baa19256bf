package com.nearme.sync.source.pim.contact;

import android.content.Context;

import com.nearme.sync.source.AndroidChangesTracker;
import com.nearme.sync.util.ContactUtil;

/**
 * Tracks the changes of the device account's contacts since the last backup through the provider's dirty flag,
 * which the platform sets on every raw contact that is added, changed or deleted by anyone but a sync adapter.
 */
public class DirtyChangesTracker implements AndroidChangesTracker {

    private final Context context;

    public DirtyChangesTracker(Context context, ContactManager contactManager) {
        this.context = context;
    }

    @Override
    public boolean hasChanges() {
        return ContactUtil.hasContactChange(context);
    }
}
