// Stand-in for the Funambol client library's logging facade: writes to android.util.Log.
package com.funambol.util;

public class Log {
    public static final int ERROR = 0;
    public static final int INFO = 1;
    public static final int DEBUG = 2;
    public static final int TRACE = 3;

    private static int level = TRACE;

    public static boolean isLoggable(int l) {
        return l <= level;
    }

    public static void error(String msg) {
        android.util.Log.e("Sync", String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }
}
