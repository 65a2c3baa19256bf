// Stand-in for the Funambol client library's item status: an item's key and its sync status.
package com.funambol.sync;

public class ItemStatus {
    private final String key;
    private final int status;

    public ItemStatus(String key, int status) {
        this.key = key;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public int getStatus() {
        return status;
    }
}
