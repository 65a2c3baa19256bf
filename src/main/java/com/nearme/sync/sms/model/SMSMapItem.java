/*
 * Pairs an integer SMS id with an MD5 string, starting at 0 and an empty string, and can build
 * itself from a database cursor row.
 */
package com.nearme.sync.sms.model;

import android.database.Cursor;

public class SMSMapItem {
    public SMSMapItem(){
        setSmsID(0);
        setSmsMD5("");
    }
    
	private int smsID;
	private String smsMD5;
    public void setSmsID(int smsID) {
        this.smsID = smsID;
    }
    public int getSmsID() {
        return smsID;
    }
    public void setSmsMD5(String smsMD5) {
        this.smsMD5 = smsMD5;
    }
    public String getSmsMD5() {
        return smsMD5;
    }
    
    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row that has
     * both the map_sms_id and map_sms_md5 columns.
     */
    public static SMSMapItem toBean(Cursor cur) {
        SMSMapItem bean = new SMSMapItem();
        bean.setSmsID(cur.getInt(cur.getColumnIndex("map_sms_id")));
        bean.setSmsMD5(cur.getString(cur.getColumnIndex("map_sms_md5")));
        return bean;
    }
}
