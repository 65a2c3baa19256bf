// Stand-in for the Funambol client library's item status: the key of an item that was sent.
package com.funambol.sync;

public class ItemStatus {
    private final String key;

    public ItemStatus(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
