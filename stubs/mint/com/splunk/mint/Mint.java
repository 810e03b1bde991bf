package com.splunk.mint;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Splunk Mint crash-reporting SDK, which no package registry serves. It reports
 * nothing anywhere: starting a session only writes a log line.
 */
public class Mint {

    public static void initAndStartSession(Application application, String apiKey) {
        Log.i("Mint", "crash reporting stand-in: session started for " + application.getPackageName());
    }
}
