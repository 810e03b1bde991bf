/*
 * Two buttons share one click handler that opens SignInActivity or SignUpActivity, and this screen
 * stays open beneath either.
 */
package com.teldefen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teldefen.R;

/**
 * First screen for a user who is not logged in: Sign in or Sign up.
 */
public class WelcomeScreen extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_sign_in).setOnClickListener(this);
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these two buttons have this listener, so any click other than sign-in means
        // sign-up.
        if (v.getId() == R.id.btn_sign_in) {
            startActivity(new Intent(this, SignInActivity.class));
        } else {
            startActivity(new Intent(this, SignUpActivity.class));
        }
    }
}
