/*
 * Records on each launch whether the device lock screen is secure, and asks once, through a dialog
 * that only its buttons can close, whether to turn the device lock screen off. The answer goes to
 * preferences. If the user says "Yes" while a secure lock is present, system settings open for a
 * result and onActivityResult resumes the flow. Every other path calls runSplash directly.
 * runSplash posts a 3-second task that opens MainActivity when logged in and WelcomeScreen
 * otherwise. Back and destroy cancel that task through the shared handler and runnable fields.
 */
package com.teldefen.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teldefen.R;
import com.teldefen.utils.SessionManager;
import com.splunk.mint.Mint;

public class SplashScreen extends Activity {
    SessionManager session;
    private TeldeFenPreference prefrences;
    private Handler handler = new Handler();
    private Runnable runnable;
    KeyguardManager keyguardManager;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splesh);

        Mint.initAndStartSession(getApplication(), "MINT_API_KEY");
        // These flags hide both the navigation bar and the status bar, and the layout flags keep
        // the content laid out as if the bars were absent, so it does not jump when they hide.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        prefrences = new TeldeFenPreference(this);
         keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        Log.d("check1", keyguardManager.isKeyguardSecure()+"");
        Log.d("check2", keyguardManager.isKeyguardLocked()+"");

        // The saved status is written before the dialog appears, so the "Yes" handler reads the
        // value taken on this launch unless another call has changed it.
        prefrences.setKeyGuardStatus(keyguardManager.isKeyguardSecure());


        session = new SessionManager(this);
       // An empty value means the dialog was never answered. Both buttons store "Y" or "N", so
       // later launches go straight to runSplash.
       if(prefrences.getLock_Display_First().equalsIgnoreCase("")) {
           AlertDialog.Builder adb = new AlertDialog.Builder(this);
           adb.setTitle("App Information");
           adb.setMessage("555 App using its own lock screen please disable mobile lock screen");
           // Only the buttons lead on, so the dialog cannot be dismissed without an answer.
           adb.setCancelable(false);
           adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   prefrences.setLockID("temp");
                   prefrences.setLock_Display_First("Y");
                   com.teldefen.utils.Log.d("check keygaurd stattus",""+prefrences.getKeyGuardStatus());

                   // The flow skips to the splash only when neither the saved status nor a fresh
                   // check reports a secure lock. Otherwise the user is sent to change the lock,
                   // and the splash continues from onActivityResult.
                   if (!prefrences.getKeyGuardStatus() && !keyguardManager.isKeyguardSecure()) {
                       runSplash();
                   } else {

                       // The new-password screen is used only on API level 19 exactly. Every other
                       // level opens the general security settings. Request code 0 is not checked
                       // when the result comes back.
                       if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                           Intent i=new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);

                           startActivityForResult(i, 0);
                       } else {
                           Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                           startActivityForResult(intent, 0);
                       }
                   }


               }
           });
           adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   // "N" in both preferences marks the question as answered, so the dialog is not
                   // shown again.
                   prefrences.setLockID("N");
                   prefrences.setLock_Display_First("N");
                   Toast.makeText(SplashScreen.this, "Disable Lock screen Successfully", Toast.LENGTH_SHORT).show();

                   runSplash();
               }
           });


           adb.show();


       }
        else{
           runSplash();
       }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On KitKat, any result code other than RESULT_OK and RESULT_CANCELED schedules nothing,
        // so the splash stays open.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // The keyguard status is marked true only after an OK result. A cancel still continues
            // but leaves the stored status unchanged.
            if(resultCode == RESULT_OK){
                runSplash();
                prefrences.setKeyGuardStatus(true);
            }
           else  if(resultCode == RESULT_CANCELED){
                runSplash();
            }

        } else {
            runSplash();
        }


    }
    /**
     * Login status is read again inside the task when it runs, not when it is posted. The logged
     * line reflects only the value at scheduling time.
     */
    public void runSplash(){

        com.teldefen.utils.Log.e("print", prefrences.getLoginStatus() + "");
        runnable = new Runnable() {
            @Override
            public void run() {
                if (prefrences.getLoginStatus()) {

                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(i);
                    // finish() removes the splash from the back stack, so Back on the next screen
                    // does not return here.
                    finish();
                    com.teldefen.utils.Log.i("Status", "Main Screen");
                } else {
                    com.teldefen.utils.Log.i("Status", "Login Screen");
                    Intent i = new Intent(SplashScreen.this, WelcomeScreen.class);
                    startActivity(i);
                    finish();
                }
            }
        };
        // Show the splash screen for 3 seconds before moving on.
        handler.postDelayed(runnable, 3000);
    }
    @Override
    public void onBackPressed() {
        // Without this, leaving with Back would still launch the next screen when the 3-second
        // task fires.
        handler.removeCallbacks(runnable);
        super.onBackPressed();
    }

    /**
     * Cancels the pending navigation when the screen is destroyed (for example on rotation), so the
     * recreated screen's own task is the only one that opens the next screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
