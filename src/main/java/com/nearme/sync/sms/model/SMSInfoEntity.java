/*
 * Plain holder for three values set one by one: an int result, a long lastBackUp value and an SMS
 * count; unset fields keep Java's default of 0.
 */
package com.nearme.sync.sms.model;

public class SMSInfoEntity {

    private int result;
    private long lastBackUp;
    private int smsNum;
    
    public void setResult(int result) {
        this.result = result;
    }
    public int getResult() {
        return result;
    }
    public void setLastBackUp(long lastBackUp) {
        this.lastBackUp = lastBackUp;
    }
    public long getLastBackUp() {
        return lastBackUp;
    }
    public void setSmsNum(int smsNum) {
        this.smsNum = smsNum;
    }
    public int getSmsNum() {
        return smsNum;
    } 
}
