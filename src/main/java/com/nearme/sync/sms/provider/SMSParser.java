/*
 * Declares an empty class with no members or behaviour.
 */
package com.nearme.sync.sms.provider;

public class SMSParser {
}
