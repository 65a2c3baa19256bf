package com.nearme.sync.sms.model;

/**
 * A status of an SMS backup or restore, posted to the screen.
 */
public class SMSResultEntity {
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
