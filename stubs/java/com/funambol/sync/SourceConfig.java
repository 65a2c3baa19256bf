// Stand-in for the Funambol client library's source configuration: holds the source's anchor.
package com.funambol.sync;

public class SourceConfig {
    private final SyncAnchor syncAnchor;

    public SourceConfig(SyncAnchor syncAnchor) {
        this.syncAnchor = syncAnchor;
    }

    public SyncAnchor getSyncAnchor() {
        return syncAnchor;
    }
}
