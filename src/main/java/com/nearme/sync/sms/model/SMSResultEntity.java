package com.nearme.sync.sms.model;

/**
 * A status of an SMS backup or restore, posted to the screen.
 */
public class SMSResultEntity extends BasicResult {
}
