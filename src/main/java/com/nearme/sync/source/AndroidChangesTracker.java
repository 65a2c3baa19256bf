package com.nearme.sync.source;

import com.funambol.sync.client.ChangesTracker;

public interface AndroidChangesTracker extends ChangesTracker {

    /**
     * 
     * @return true if there are changes, false otherwise
     */
    public boolean hasChanges();
}
