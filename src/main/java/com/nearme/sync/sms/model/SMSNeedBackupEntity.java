/*
 * Groups a total count, a free size, a status code and a list of MD5 strings; the numbers start at
 * 0 and the list starts as a new empty ArrayList.
 */
package com.nearme.sync.sms.model;

import java.util.ArrayList;
import java.util.List;

public class SMSNeedBackupEntity {
    public SMSNeedBackupEntity(){
        this.smsTotal = 0;
        this.freeSize = 0;
        this.smsMD5List = new ArrayList<String>();
        this.statusCode = 0;
    }
    
    private int smsTotal;
    private int freeSize;
    private int statusCode;
    private List<String> smsMD5List;
    
    public int getSmsTotal() {
        return smsTotal;
    }
    
    public void setSmsTotal(int smsTotal) {
        this.smsTotal = smsTotal;
    }
    
    /**
     * Returns the stored list itself, so adding to it changes this entity's contents.
     */
    public List<String> getSmsMD5List() {
        return smsMD5List;
    }
    
    /**
     * Replaces the list reference as given; after a null is passed, getSmsMD5List returns null.
     */
    public void setSmsMD5List(List<String> smsMD5List) {
        this.smsMD5List = smsMD5List;
    }
    public void setFreeSize(int freeSize) {
        this.freeSize = freeSize;
    }
    public int getFreeSize() {
        return freeSize;
    }
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    public int getStatusCode() {
        return statusCode;
    }
}
