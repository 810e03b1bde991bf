/*
 * Binds to the given service as soon as it is constructed and publishes the received binder in the
 * static TeldeFenApp.binder. attemptingToBind blocks a second bindService while one is pending,
 * and bound records whether unbindService may be called.
 */
package com.teldefen.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.teldefen.TeldeFenApp;
import com.teldefen.app.LockerService;

public class LockServiceConnection implements ServiceConnection {

    private static final String TAG = LockServiceConnection.class.getSimpleName();

    private Context context;
    private Class<? extends Service> service;

    private boolean attemptingToBind = false;
    private boolean bound = false;
    private boolean fromLockAppClass = false;

    public LockServiceConnection(Context context,
                                 Class<? extends Service> service,
                                 boolean fromLockAppClass) {
        this.context = context;
        this.service = service;
        this.fromLockAppClass = fromLockAppClass;

        bindToService();
    }

    public void bindToService() {
        Log.e(TAG, "bindToService" + LockerService.callState);
        if (!attemptingToBind) {
            attemptingToBind = true;
            context.bindService(new Intent(context, service), this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.e(TAG, "onServiceConnected" + LockerService.callState);
        // The binder must come from LockerService, whatever class was passed in, or this cast
        // throws.
        TeldeFenApp.binder = (LockerService.ViewServiceBinder) service;
        if (fromLockAppClass) {
            // Reset first so a later reconnection does not call showView again.
            fromLockAppClass = false;
            TeldeFenApp.binder.getService().showView();
        }
        attemptingToBind = false;
        bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e(TAG, "onServiceDisconnected" + LockerService.callState);
        // attemptingToBind is already false here, so a later bindToService can bind again.
        bound = false;
    }

    public void unbindFromService() {
        Log.e(TAG, "unbindFromService" + LockerService.callState);
        // Reset even when no connection ever arrived, so bindToService can retry.
        attemptingToBind = false;
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
    }
}
