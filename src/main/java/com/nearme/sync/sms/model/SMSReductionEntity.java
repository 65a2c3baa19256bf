/*
 * Holds the parsed reply for one page of an SMS restore and has no logic of its own: a status
 * code, a count, start and last values, and the messages of the page. smsList stays null until
 * setSmsList is called, so readers must check it.
 */
package com.nearme.sync.sms.model;

import java.util.List;

/**
 * One page of an SMS restore.
 */
public class SMSReductionEntity {
    private int statusCode;
    private int smsNum;
    private int start;
    private int last;
    private List<SMSEntity> smsList;

    public int getStatusCode() {
        return statusCode;
    }
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    public int getSmsNum() {
        return smsNum;
    }
    public void setSmsNum(int smsNum) {
        this.smsNum = smsNum;
    }
    public int getStart() {
        return start;
    }
    public void setStart(int start) {
        this.start = start;
    }
    public int getLast() {
        return last;
    }
    public void setLast(int last) {
        this.last = last;
    }
    public List<SMSEntity> getSmsList() {
        return smsList;
    }
    public void setSmsList(List<SMSEntity> smsList) {
        this.smsList = smsList;
    }
}
