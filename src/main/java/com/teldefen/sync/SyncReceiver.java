/*
 * Broadcast receiver that, for any intent received, logs it and starts SyncService; the incoming
 * intent's action and extras are not passed on.
 */
package com.teldefen.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SyncReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("SyncReceiver","Intent received");
        Intent i = new Intent(context, SyncService.class);
        context.startService(i);
    }
}
