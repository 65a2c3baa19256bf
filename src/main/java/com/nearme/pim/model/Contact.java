package com.nearme.pim.model;

/**
 * A contact as the sync knows it: the id of its raw contact, -1 while it is not in the provider yet.
 */
public class Contact {

    private final long id;

    public Contact(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
