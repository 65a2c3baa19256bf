/*
 * Carries one SMS between the phone's SMS provider and the server as a plain bean with no logic:
 * the provider row id, the key the server knows it by, and the message columns copied from the
 * provider row.
 */
package com.nearme.sync.sms.model;

/**
 * One SMS: a row of the SMS provider and its md5 key on the server.
 */
public class SMSEntity {
    /**
     * The _id of the message's row in the SMS provider, which stays 0 until it is set.
     */
    private int smsID;
    private String smsCode;
    private String address;
    /**
     * Milliseconds since the epoch, the unit of the SMS provider's date column.
     */
    private long date;
    private String protocol;
    /**
     * The SMS provider's read flag, 0 for unread and 1 for read.
     */
    private int read;
    private int status;
    /**
     * The SMS provider's type column, which separates inbox, sent and the other boxes.
     */
    private int type;
    private String reply_path_present;
    private String body;
    private String server_center;

    public int getSmsID() {
        return smsID;
    }
    public void setSmsID(int smsID) {
        this.smsID = smsID;
    }
    public String getSmsCode() {
        return smsCode;
    }
    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public long getDate() {
        return date;
    }
    public void setDate(long date) {
        this.date = date;
    }
    public String getProtocol() {
        return protocol;
    }
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
    public int getRead() {
        return read;
    }
    public void setRead(int read) {
        this.read = read;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getReply_path_present() {
        return reply_path_present;
    }
    public void setReply_path_present(String reply_path_present) {
        this.reply_path_present = reply_path_present;
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public String getServer_center() {
        return server_center;
    }
}
