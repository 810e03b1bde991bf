/*
 * A receiver registered in onCreate adds the lock view each time the screen turns off. The view's
 * unlock button removes it and records in TeldeFenPreference that the user unlocked. lockView is
 * the shared state: it is non-null exactly while the view is attached, so repeated screen-off
 * events add nothing. A phone state listener copies each call state into the static callState, and
 * bound clients reach the instance through ViewServiceBinder.
 */
package com.teldefen.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.teldefen.R;
import com.teldefen.ui.TeldeFenPreference;

/**
 * Shows the app's own full-screen lock view over everything when the screen turns off, until the
 * user unlocks it.
 */
public class LockerService extends Service {
    /**
     * Holds the last call state the listener saw. It is static so other code can read it without a
     * service reference, and it is idle until the first change.
     */
    public static int callState = TelephonyManager.CALL_STATE_IDLE;

    private final IBinder binder = new ViewServiceBinder();
    private View lockView;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showView();
        }
    };

    private final PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            callState = state;
        }
    };

    public class ViewServiceBinder extends Binder {
        public LockerService getService() {
            return LockerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen-off broadcasts reach only receivers registered at runtime, so registration
        // happens here rather than in the manifest.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        // Both registrations are undone here, so no screen-off or call callback reaches a
        // destroyed service.
        unregisterReceiver(screenOffReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Adds the lock view to the window manager, unless it is already showing.
     */
    public void showView() {
        if (lockView != null) {
            return;
        }
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        lockView = LayoutInflater.from(this).inflate(R.layout.layout_lock_screen, null);
        lockView.findViewById(R.id.btn_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lockView is cleared after the removal, so the guard at the top of showView lets
                // the next screen-off build a new view.
                windowManager.removeView(lockView);
                lockView = null;
                new TeldeFenPreference(LockerService.this).setUnlockByUser(true);
            }
        });
        // The view is full-screen, opaque and flagged to show over the keyguard, so it covers the
        // device's own lock screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.OPAQUE);
        windowManager.addView(lockView, params);
    }
}
