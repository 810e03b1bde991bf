/*
 * A click checks that both fields are non-blank, then POSTs the trimmed username in the URL and
 * the password as the pwd body param. An ErrorCode of "0" in the Response object stores the user
 * in SessionManager and TeldeFenPreference, opens MainActivity and finishes. Anything else toasts
 * the server's message and leaves the screen open. The progress dialog made in OnPreExecute is
 * dismissed in both reply paths.
 */
package com.teldefen.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.teldefen.R;
import com.teldefen.utils.SessionManager;
import com.teldefen.utils.Validations;
import com.teldefen.webservices.VolleyResponseListener;
import com.teldefen.webservices.VolleySetup;
import com.teldefen.webservices.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs a registered user in with username and password and opens MainActivity.
 */
public class SignInActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etUserName, etPassword;
    private SessionManager session;
    private TeldeFenPreference prefrences;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        session = new SessionManager(this);
        prefrences = new TeldeFenPreference(this);
        etUserName = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_sign_in).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the first blank field gets an error; for example, with both fields empty only the
        // username is marked.
        if (Validations.isEditTextEmpty(etUserName)) {
            etUserName.setError("Field Required");
        } else if (Validations.isEditTextEmpty(etPassword)) {
            etPassword.setError("Field Required");
        } else {
            // Trimming means " ann " is sent as "ann", and spaces at the edges of a password are
            // dropped too.
            API_SIGN_IN(etUserName.getText().toString().trim(), etPassword.getText().toString().trim());
        }
    }

    public void API_SIGN_IN(String username, final String password) {
        // Uri.encode keeps a name containing spaces or & from splitting the query.
        String url = "https://signup-service.example/webservice/user_login.php?uname=" + Uri.encode(username);
        // The password goes in the POST body, so it stays out of the URL and server logs.
        VolleyStringRequest LoadSettingRequest = new VolleyStringRequest(Request.Method.POST, url);
        LoadSettingRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJson) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                JSONObject user = mJson.optJSONObject("Response");
                // ErrorCode is compared as text, and optString turns a numeric 0 into "0", so
                // either form logs in.
                if (user != null && user.optString("ErrorCode").equals("0")) {
                    session.createLoginSession(user.optString("fullname"), user.optString("email"), user.optString("mobile"),
                            user.optString("uname"), user.optString("friendsname"), user.optString("friendsnumber"));
                    // The flag, display name and mobile also go to the preference, and the name
                    // stored there is fullname, not uname.
                    prefrences.setLoginStatus(true);
                    prefrences.setUsername(user.optString("fullname"));
                    prefrences.setUserMobile(user.optString("mobile"));
                    // Finishing after the start keeps Back in MainActivity from returning to the
                    // form.
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                } else {
                    // Uses the Response object's Message when the object exists, and falls back to
                    // the top-level Message otherwise.
                    String msg = user != null ? user.optString("Message") : mJson.optString("Message");
                    Toast.makeText(SignInActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                // Execute calls this synchronously before queuing, so pDialog exists by the time
                // either reply callback dismisses it.
                pDialog = new ProgressDialog(SignInActivity.this);
                pDialog.setMessage("Please wait...");
                pDialog.setCancelable(false);
                pDialog.show();
                Map<String, String> params = new HashMap<>();
                params.put("pwd", password);
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Toast.makeText(SignInActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
            }
        });
        LoadSettingRequest.Execute(VolleySetup.getRequestQueue());
    }
}
