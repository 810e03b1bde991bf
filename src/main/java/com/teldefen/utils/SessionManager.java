package com.teldefen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teldefen.ui.TeldeFenPreference;
import com.teldefen.ui.MainActivity;
import com.teldefen.ui.SignInActivity;

import java.util.HashMap;

public class SessionManager {
    // Shared Preferences reference
    public static SharedPreferences pref;
    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    static Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Login state key
    private static final String IS_LOGIN = "IsLoggedIn";

    // User name (make variable public to access from outside)
    public static final String KEY_UNAME = "name";
    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";
    //Mobile Number (make variable public to access from outside)
    public static final String KEY_MOBILE = "mobile";
    //Relative Mobile Number (make variable public to access from outside)
    public static final String KEY_REL_MOBILE = "rel_mobile";
    //Relative Name (make variable public to access from outside)
    public static final String KEY_REL_NAME = "rel_name";
    //User ID(make variable public to access from outside)
    public static final String KEY_UID = "userid";
    //Device ID(make variable public to access from outside)
    public static final String KEY_DEVICE_ID = "deviceid";
    //Notification Count(make variable public to access from outside)
    public static final String KEY_NOTIFICATION = "0";

    int count = 0;

    TeldeFenPreference preference;

    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context) {
        this._context = context;
        pref = PreferenceManager.getDefaultSharedPreferences(_context);
        editor = pref.edit();
        preference = new TeldeFenPreference(context);
    }

    /**
     * Create login session
     */
    public void createLoginSession(String name, String email, String mobile, String uid, String rel_name, String rel_mobile) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing name in pref
        editor.putString(KEY_UNAME, name);
        // Storing email in pref
        editor.putString(KEY_EMAIL, email);
        // Storing Mobile in pref
        editor.putString(KEY_MOBILE, mobile);
        // Storing uid in pref
        editor.putString(KEY_UID, uid);
        // Storing rel_name in pref
        editor.putString(KEY_REL_NAME, rel_name);
        // Storing rel_mobile in pref
        editor.putString(KEY_REL_MOBILE, rel_mobile);
        // Storing count value in pref
        editor.putInt(KEY_NOTIFICATION, 0);

        // commit changes
        editor.commit();
    }

    public void checkLogin() {
        // Check if this user already logged in.
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, SignInActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add the new-task flag, keeping clear-top, so the Activity starts in a new task
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        } else {
            // user is already logged in redirect him
            Intent i = new Intent(_context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add the new-task flag, keeping clear-top, so the Activity starts in a new task
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        }
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_UNAME, pref.getString(KEY_UNAME, null));
        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        // user mobile
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        // relative mobile
        user.put(KEY_REL_MOBILE, pref.getString(KEY_REL_MOBILE, null));
        // relative name
        user.put(KEY_REL_NAME, pref.getString(KEY_REL_NAME, null));
        // user id
        user.put(KEY_UID, pref.getString(KEY_UID, null));
        // return user
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }


    public SharedPreferences getPreferences() {
        return null;
    }


}
