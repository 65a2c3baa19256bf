/*
 * Bundles a session id, a total count and a list of thread SMS entities, all fixed at construction
 * with no setters; the list reference is kept as passed, not copied.
 */
package com.nearme.sync.sms.model;

import com.nearme.sync.model.ThreadSmsEntity;

import java.util.List;

public class SMSThreadQueryResult {
    private String sessionId;
    private int total;
    private List<ThreadSmsEntity> smsList;
    public SMSThreadQueryResult(String sessionId, int total, List<ThreadSmsEntity> list){
        this.sessionId = sessionId;
        this.total = total;
        this.smsList = list;
    }
    public String getSessionId() {
        return sessionId;
    }
    public int getTotal() {
        return total;
    }
    public List<ThreadSmsEntity> getSmsList() {
        return smsList;
    }
}
