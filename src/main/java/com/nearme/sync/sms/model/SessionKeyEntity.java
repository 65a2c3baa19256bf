/*
 * Holds a session key string with an int result and status code; a new instance starts with result
 * 1, an empty key and status 0, and every field has a setter.
 */
package com.nearme.sync.sms.model;

public class SessionKeyEntity {
    public SessionKeyEntity(){
        this.setResult(1);
        this.setSessionKey("");
        this.statusCode = 0;
    }
    private String sessionKey;
    private int result;
    private int statusCode;
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
    public String getSessionKey() {
        return sessionKey;
    }
    public void setResult(int result) {
        this.result = result;
    }
    public int getResult() {
        return result;
    }
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    public int getStatusCode() {
        return statusCode;
    }
}
