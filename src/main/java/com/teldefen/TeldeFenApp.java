/*
 * On process start, creates a LockServiceConnection for LockerService with its flag false, and a
 * static field can hold that service's binder.
 */
package com.teldefen;

import android.app.Application;

import com.teldefen.app.LockerService;
import com.teldefen.utils.LockServiceConnection;

public class TeldeFenApp extends Application {
    public static LockerService.ViewServiceBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        new LockServiceConnection(this, LockerService.class, false);
    }
}
