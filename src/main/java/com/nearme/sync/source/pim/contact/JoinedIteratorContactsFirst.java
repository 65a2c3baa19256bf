package com.nearme.sync.source.pim.contact;

import java.util.Iterator;
import java.util.NoSuchElementException;

class JoinedIteratorContactsFirst implements Iterator<String> {

    private Iterator<String> groupIt;
    private Iterator<String> contactIt;
    private boolean nextIsGroup;
    private ContactSyncSource contactSyncSource;

    /**
     * Constructs a <code>JoinedIteratorContactsFirst</code>.
     *
     * @param groupIt   the first <code>Iterator</code> to use, not null
     * @param contactIt   the second <code>Iterator</code> to use, not null
     * @param contactSyncSource   the contactSyncSource to calculate group luid, not null
     */
    JoinedIteratorContactsFirst(Iterator<String> groupIt, Iterator<String> contactIt, ContactSyncSource contactSyncSource) {
        super();
        this.groupIt = groupIt;
        this.contactIt = contactIt;
        this.contactSyncSource = contactSyncSource;
        this.nextIsGroup = false;
    }

    /**
     * Returns true if any Iterator has another element.
     * @return true if the group, contact iterator has another element
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        return contactIt.hasNext() || groupIt.hasNext();
    }

    /**
     * Returns the next Object.  Contacts first, then the groups as luids.
     *
     * @return the next Object from the contact, group Iterator
     * @throws java.util.NoSuchElementException if the contact, group Iterator are exhausted
     * @see java.util.Iterator#next()
     */
    @Override
    public String next() {
        if (!nextIsGroup) {
            try {
                return contactIt.next();
            } catch (NoSuchElementException e) {
                nextIsGroup = true;
            }
        }
        String id = groupIt.next();
        return contactSyncSource.getGroupLuid(id);
    }

    /**
     * Does nothing; removal is not supported.
     */
    @Override
    public void remove() {
    }

}
