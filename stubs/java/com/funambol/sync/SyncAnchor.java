// Stand-in for the Funambol client library's sync anchor.
package com.funambol.sync;

public interface SyncAnchor {
    void reset();
}
