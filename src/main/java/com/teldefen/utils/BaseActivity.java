/*
 * Sets up the shared plumbing for the app's screens. onCreate creates the session, the progress
 * dialog, the Volley queue, the connection checker and the image loader with its display options.
 * When the subclass used the boolean constructor with true, it also replaces the action bar with a
 * custom view whose back icon calls onBackPressed. onResume finds an upload indicator in the
 * subclass layout and publishes a static OnFileUploading callback that shows or hides it. Touches
 * ending outside a focused EditText close the keyboard, and startUploading schedules SyncService
 * through AlarmManager.
 */
package com.teldefen.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.teldefen.OnFileUploading;
import com.teldefen.R;
import com.teldefen.sync.SyncService;
import com.teldefen.webservices.VolleySetup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Calendar;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so each onCreate of any subclass replaces the instance every other screen sees.
     */
    public static SessionManager session;
    public ProgressDialog pDialog;
    public ConnectionDetector checkConnection;
    private boolean isActionBarEnable;
    public View mCustomView;
    public ImageView ivBack, iv_history;
    public TextView tvTitle;

    public ImageLoader imageLoader;
    public LinearLayout llUploading;
    public DisplayImageOptions options;
    public RequestQueue queue;

    /**
     * Static and reassigned in every onResume, so upload events reach whichever BaseActivity
     * resumed most recently.
     */
    public static OnFileUploading onFileUploading;
    public TextView tvNumberOfFile;

    public BaseActivity() {
    }

    /**
     * Passing true is the only way to get the custom action bar; the no-argument constructor
     * leaves the flag false.
     */
    public BaseActivity(boolean isActionBar) {
        this.isActionBarEnable = isActionBar;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session class instance
        session = new SessionManager(this);
        // ProgressDialog instance
        pDialog = new ProgressDialog(this);

        queue = VolleySetup.getRequestQueue();

        checkConnection = new ConnectionDetector(getApplicationContext());
        if (isActionBarEnable) {
            ActionBar actionBar = null;
            if (getSupportActionBar() != null) {
                actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayUseLogoEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);
                }
            }
            // Inflated with a null root because the ActionBar attaches it itself through
            // setCustomView below.
            mCustomView = LayoutInflater.from(this).inflate(
                    R.layout.custom_actionbar, null);


            ivBack = (ImageView) mCustomView
                    .findViewById(R.id.custom_actionbar_iv_back);

            iv_history = (ImageView) mCustomView
                    .findViewById(R.id.custom_actionbar_iv_history);

            tvTitle = (TextView) mCustomView
                    .findViewById(R.id.custom_actionbar_title);

            if (actionBar != null) {
                // With mask DISPLAY_SHOW_CUSTOM and value 0 only that flag is turned off; the next
                // line turns it back on, and the flags cleared above stay cleared.
                actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            }
            // After setCustomView the view's parent is the support Toolbar; zeroing its content
            // insets lets the custom bar span the full width instead of starting after the default
            // inset.
            Toolbar parent = (Toolbar) mCustomView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Create global configuration and initialize ImageLoader with this
        // configuration
        imageLoader = ImageLoader.getInstance();

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());

        // ImageLoader is a process-wide singleton, so every screen shares this configuration and
        // its caches.
        imageLoader.init(config);
        // One drawable serves while loading, for empty URIs and on failure; RGB_565 uses 2 bytes
        // per pixel instead of 4, and EXIF orientation is applied when decoding.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_icon_kite_yello).showImageForEmptyUri(R.drawable.ic_icon_kite_yello)
                .showImageOnFail(R.drawable.ic_icon_kite_yello).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
    }

    @Override
    protected void onResume() {

        // Looked up in onResume so the views come from whatever layout the subclass has set by
        // then; each is null if that layout lacks the id.
        llUploading = (LinearLayout) findViewById(R.id.upload_indicator);
        tvNumberOfFile = (TextView) findViewById(R.id.tvNoOfFiles);

        onFileUploading = new OnFileUploading() {
            @SuppressLint("SetTextI18n")
            @Override
            public void OnFileUploadStart(String file_no) {
                if (llUploading != null) {
                    // file_no must be a decimal count: "0" leaves the indicator as it was, "1"
                    // shows "1 file uploading" and "3" shows "3 files uploading".
                    int noOfFile = Integer.parseInt(file_no);
                    if (noOfFile != 0) {
                        if (noOfFile == 1) {
                            tvNumberOfFile.setText(file_no + " file uploading");
                            llUploading.setVisibility(View.VISIBLE);
                        } else {
                            tvNumberOfFile.setText(file_no + " files uploading");
                            llUploading.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void OnFileUploaded() {
                if (llUploading != null) {
                    llUploading.setVisibility(View.GONE);
                }
            }

            @Override
            public void OnFileUploadError() {

            }

        };

        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        boolean ret = false;
        // Dispatched outside the try, so a view's own error is not hidden
        View view = this.getCurrentFocus();
        ret = super.dispatchTouchEvent(event);
        try {
            // Hide the soft keyboard when a touch ends outside the focused EditText
            if (view instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                if (w != null) {
                    w.getLocationOnScreen(scrcoords);
                    // Converts the raw screen touch into the focused view's parent coordinates:
                    // with the view at left 20 and drawn at screen x 50, a touch at raw x 40 gives
                    // x 10, left of 20, so it counts as outside.
                    float x = event.getRawX() + w.getLeft() - scrcoords[0];
                    float y = event.getRawY() + w.getTop() - scrcoords[1];

                    // Only a finger lift is tested, and only where it lands matters, not where the
                    // gesture began.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && (x < w.getLeft() || x >= w.getRight()
                            || y < w.getTop() || y > w.getBottom())) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Function to show progress dialog
     */
    public void showProgress() {
        // When no dialog is showing, a new one is created and shown, replacing the reference;
        // while one is visible the call does nothing, so dialogs do not stack.
        if (pDialog == null || !pDialog.isShowing()) {
            pDialog = ProgressDialog.show(this, "", "Please wait...");
        }
    }

    /**
     * Function to dismiss progress dialog
     */
    public void stopProgress() {
        if ((pDialog != null) && (pDialog.isShowing()))
            pDialog.dismiss();
        // Cleared so the next showProgress always builds a fresh dialog.
        pDialog = null;
    }

    /**
     * Schedules one wake-up start of SyncService six seconds from now. The PendingIntent uses
     * request code 0 and no flags, so repeated calls resolve to the same PendingIntent and
     * AlarmManager.set replaces the pending alarm, pushing the start back rather than queuing
     * several.
     */
    public static void startUploading(Context _c) {
        Intent myIntent = new Intent(_c, SyncService.class);
        PendingIntent pendingIntent = PendingIntent.getService(_c, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) _c.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 6);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
