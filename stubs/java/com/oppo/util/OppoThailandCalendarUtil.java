// Stand-in for the phone maker's calendar helper: the phone's own date format.
package com.oppo.util;

import android.content.Context;

import java.text.DateFormat;

public class OppoThailandCalendarUtil {
    public static class OppoAndroidDateFormat {
        public static DateFormat getDateFormat(Context context) {
            return android.text.format.DateFormat.getDateFormat(context);
        }
    }
}
