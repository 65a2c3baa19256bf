/*
 * Holds a size and a status code as plain mutable ints; both start at 0 unless the size
 * constructor is used, and the status code is set to 0 by each constructor.
 */
package com.nearme.sync.sms.model;

public class BasicResult {
    
    public BasicResult(){
        this.size = 0;
        this.statusCode = 0;
    }
    
    public BasicResult(int size){
        this.size = size;
        this.statusCode = 0;
    }
    
    private int size;
    private int statusCode;
    
    public void setSize(int size) {
        this.size = size;
    }
    public int getSize() {
        return size;
    }
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    public int getStatusCode() {
        return statusCode;
    }
}
