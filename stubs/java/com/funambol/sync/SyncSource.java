// Stand-in for the Funambol client library's sync source: its configuration and its anchor.
package com.funambol.sync;

public interface SyncSource {
    SourceConfig getConfig();

    SyncAnchor getSyncAnchor();
}
