/*
 * Holds the content URI of the platform SMS provider.
 */
package com.nearme.sync.sms.util.sms;

import android.net.Uri;

public class SMSConstants {
    public static final Uri CONTENT_URI = Uri.parse("content://sms");
}
