// Stand-in for the Funambol client library's change tracker; the project names no member of it.
package com.funambol.sync.client;

public interface ChangesTracker {
}
