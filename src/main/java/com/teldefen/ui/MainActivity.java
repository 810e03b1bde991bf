/*
 * Five buttons share one click handler: four open other screens, and logout clears the session and
 * the stored login flag, opens WelcomeScreen and finishes. On every creation of this screen,
 * onCreate also runs Util_New.checkStatus, creates a CheckPaymentStatus and calls the inherited
 * startUploading, in that order.
 */
package com.teldefen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teldefen.R;
import com.teldefen.utils.BaseActivity;
import com.teldefen.utils.CheckPaymentStatus;
import com.teldefen.utils.Util_New;

/**
 * Home screen: checks the subscription, emergency number and any pending payment, starts the
 * background upload, and leads to every other screen.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public MainActivity() {
        super(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every listed button must exist in activity_main, or findViewById returns null and this
        // line fails.
        for (int id : new int[]{R.id.btn_contacts, R.id.btn_pictures, R.id.btn_clips, R.id.btn_feedback, R.id.btn_logout}) {
            findViewById(id).setOnClickListener(this);
        }
        new Util_New(this).checkStatus();
        new CheckPaymentStatus(this);
        startUploading(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_contacts:
                startActivity(new Intent(this, ShowContact.class));
                break;
            case R.id.btn_pictures:
                startActivity(new Intent(this, ViewImageActivity.class));
                break;
            case R.id.btn_clips:
                startActivity(new Intent(this, VideoPreviewActivity.class));
                break;
            case R.id.btn_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.btn_logout:
                session.logoutUser();
                // Both stores are cleared, since sign-in sets the session and this flag
                // separately.
                new TeldeFenPreference(this).setLoginStatus(false);
                startActivity(new Intent(this, WelcomeScreen.class));
                // Finishing keeps Back on the welcome screen from returning to the logged-out
                // home.
                finish();
                break;
        }
    }
}
