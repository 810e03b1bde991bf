/*
 * Screen for sending feedback. The save action checks that subject and message are non-empty after
 * trimming, checks connectivity, and then sends both with the stored email as a GET request to the
 * feedback web service. Without a connection it shows a non-cancellable dialog and sends nothing.
 * The request listener shows the progress dialog inherited from BaseActivity before sending. A
 * "Yes" status closes the screen, while any other status or a request error leaves it open, and
 * each of these ends in a toast. Cancel closes the screen without sending.
 */
package com.teldefen.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.teldefen.R;
import com.teldefen.utils.BaseActivity;
import com.teldefen.utils.ConnectionDetector;
import com.teldefen.utils.SessionManager;
import com.teldefen.webservices.VolleyResponseListener;
import com.teldefen.webservices.VolleySetup;
import com.teldefen.webservices.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity  {
    EditText etSubject, etMessage;
    TextView tvBack, tvSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);
        // Hides the action bar; the toolbar_cancel and toolbar_save views below provide this
        // screen's actions.
        getSupportActionBar().hide();
        SessionManager sessionManager = new SessionManager(this);
        etSubject = (EditText) findViewById(R.id.et_subject);
        etMessage = (EditText) findViewById(R.id.et_writefeedback);
        tvBack = (TextView) findViewById(R.id.toolbar_cancel);
        tvSave = (TextView) findViewById(R.id.toolbar_save);

        tvSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Subject is checked before message, so only one toast appears per tap; text made
                // only of whitespace counts as empty.
                if (TextUtils.isEmpty(etSubject.getText().toString().trim())) {
                    Toast.makeText(FeedbackActivity.this, "Please enter subject",
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etMessage.getText().toString()
                        .trim())) {
                    Toast.makeText(FeedbackActivity.this,
                            "Please enter feedback", Toast.LENGTH_SHORT).show();
                } else {
                    ConnectionDetector detector = new ConnectionDetector(
                            getApplicationContext());
                    if (detector.isConnectInternet()) {
                        // The untrimmed text is sent; trimming above is used only for the
                        // emptiness checks.
                        API_SendFeedback(etSubject.getText().toString(),
                                etMessage.getText().toString());
                    } else {
                        // setCancelable(false) means only the OK button closes this dialog, and
                        // nothing is sent until the user taps save again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                FeedbackActivity.this);
                        builder.setTitle(
                                getString(R.string.dialog_network_title))
                                .setMessage(
                                        getString(R.string.dialog_network_desc))
                                .setPositiveButton(
                                        getString(android.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false).create()
                                .show();
                    }
                }
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void API_SendFeedback(String sub, String msg) {
        // The email is read from SessionManager's shared preferences and is an empty string when
        // none is stored; all three values are escaped with Uri.encode.
        String url = "https://app-backend.example/webservice/feedback.php"
                + "?email=" + Uri.encode(SessionManager.pref.getString("email", ""))
                + "&subject=" + Uri.encode(sub) + "&feedback=" + Uri.encode(msg);
        url = url.replaceAll(" ", "%20");
        VolleyStringRequest LoadSettingRequest = new VolleyStringRequest(
                Request.Method.GET, url);
        LoadSettingRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJson) {
                // pDialog is created only in OnPreExecute, so this handler relies on that callback
                // having run first.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                String message;
                // This reply is read under the capitalised "Status" key, unlike the lowercase
                // "status" that the contact screens read; a missing key gives an empty string and
                // is treated as failure.
                if (mJson.optString("Status").equalsIgnoreCase("Yes")) {
                    message = mJson.optString("Response");
                    // finish() runs before the toast, which uses the application context and can
                    // still show after the activity closes.
                    finish();
                } else {
                    message = mJson.optString("Message");
                }

                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                pDialog = new ProgressDialog(FeedbackActivity.this);
                pDialog.setMessage("Please wait...");
                pDialog.setCancelable(false);
                pDialog.show();
                // Returns an empty map because all the data already travels in the URL query
                // string.
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Toast.makeText(FeedbackActivity.this,
                        "" + msg, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // Enqueues on the shared VolleySetup queue; the result comes back through the listener
        // callbacks above.
        LoadSettingRequest.Execute(VolleySetup.getRequestQueue());
    }
}
