/*
 * Builds a ConnectionDetector on each call and returns its connectivity answer.
 */
package com.teldefen.utils;

import android.content.Context;

public class Utils {

    public static boolean isConnectingToInternet(Context context) {
        return new ConnectionDetector(context).isConnectInternet();
    }
}
