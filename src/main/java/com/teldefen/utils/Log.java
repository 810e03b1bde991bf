/*
 * Routes each log level to android.util.Log only while the static debuggable flag is true, so
 * changing that one flag turns logging through this class on or off everywhere.
 */
package com.teldefen.utils;

/**
 * Using this class,
 * it is easy to set enable and disable logs into all application.
 */

public class Log {
    /**
     * Package-private, so only code in this package can change it.
     */
    static boolean debuggable = true;

    public static void e(String Tag, String Msg) {
        if (debuggable) {
            android.util.Log.e(Tag, Msg);
        }
    }

    public static void i(String Tag, String Msg) {
        if (debuggable) {
            android.util.Log.i(Tag, Msg);
        }
    }

    public static void d(String Tag, String Msg) {
        if (debuggable) {
            android.util.Log.d(Tag, Msg);
        }
    }

    public static void v(String Tag, String Msg) {
        if (debuggable) {
            android.util.Log.v(Tag, Msg);
        }
    }

    public static void w(String Tag, String Msg) {
        if (debuggable) {
            android.util.Log.w(Tag, Msg);
        }
    }

}
