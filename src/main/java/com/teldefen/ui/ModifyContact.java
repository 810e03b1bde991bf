/*
 * Screen for editing one contact. The id, name and number arrive as intent extras and prefill the
 * two text fields. A click on update validates them and sends them as a GET request to the
 * update-contact web service. The request listener shows a blocking progress dialog before sending
 * and dismisses it on success or error. A "YES" status opens the contact list and closes this
 * screen; other statuses, an exception while handling the reply, and request errors each show a
 * toast and keep the form open.
 */
package com.teldefen.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.teldefen.R;
import com.teldefen.utils.Log;
import com.teldefen.utils.Validations;
import com.teldefen.webservices.VolleyResponseListener;
import com.teldefen.webservices.VolleySetup;
import com.teldefen.webservices.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyContact extends Activity {
    Button updateBut;
    EditText updateName,updateContact;
    /**
     * Copied from the launching intent; contactID is sent back unchanged as the id of the row to
     * update.
     */
    String contactID,contactName,contactContact;
    private ProgressDialog pDialog;
    TeldeFenPreference preference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modify_contact);

        // init() must run before the extras are applied because it looks up the EditText fields
        // that setText fills below.
        init();
        Intent i = getIntent();
        // A missing extra gives null, and setText(null) then shows an empty field.
        contactID = i.getStringExtra("user_id");
        contactName = i.getStringExtra("name");
        contactContact = i.getStringExtra("contact");
        updateName.setText(contactName);
        updateContact.setText(contactContact);


    }

    private void init() {
        preference=new TeldeFenPreference(this);
        updateName = (EditText)findViewById(R.id.input_name_edit);
        updateContact = (EditText)findViewById(R.id.input_contact_edit);
        updateBut = (Button)findViewById(R.id.but_update_contact);
        updateBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String conName_upd = updateName.getText().toString();
                String conContact_upd = updateContact.getText().toString();
                // The name is checked as a raw String and is sent untrimmed.
                if (Validations.isEditTextEmpty(conName_upd))
                {
                    updateName.setError("Enter Name");
                }
                else if (!isValidNumber(conContact_upd))
                {
                    // Replaces the "Enter Valid Number" error that isValidNumber has just set for
                    // a short number, so the user sees this wording instead.
                    updateContact.setError("Enter valid number");
                }
                else
                {
                    API_MODIFY_CONTACT(contactID,conName_upd,conContact_upd);
                }

            }
        });
    }
    /**
     * Uses the same rule as the add screen: any text of six or more characters is accepted, so
     * "98765" fails and "987654" passes.
     */
    private boolean isValidNumber(String mobile) {
        boolean isValid = false;

        if (mobile != null && mobile.length() >= 6) {
            isValid = true;
        } else {
            if (mobile == null) {
                updateContact.setError("Field Required");
            }
            if (mobile.length() < 6) {
                updateContact.setError("Enter Valid Number");
            }
        }
        return isValid;
    }
    private void API_MODIFY_CONTACT(String contactID, String conName_upd, String conContact_upd) {
        // Sends the contact id, name and number, each escaped with Uri.encode; the user's stored
        // mobile is not part of this request.
        String url = "https://www.app-backend.example/webservice/update_contact.php"+"?id="+Uri.encode(contactID)+"&name="+Uri.encode(conName_upd)+"&contact="+Uri.encode(conContact_upd);


        url = url.replaceAll(" ", "%20");
        VolleyStringRequest LoadSettingRequest = new VolleyStringRequest(Request.Method.GET, url);
        LoadSettingRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJson) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                Log.e("Add Contact","Json ==>>"+mJson.toString());

                try
                {
                    String responce = mJson.optString("Response");
                    String status = mJson.optString("status");

                    // On success ShowContact is started and this screen finishes, so it leaves
                    // the back stack; any other status shows the server's message.
                    if(status.equalsIgnoreCase("YES"))
                    {
                        Toast.makeText(ModifyContact.this, ""+responce, Toast.LENGTH_SHORT).show();
                        Intent contactsIntent =  new Intent(getApplicationContext(),ShowContact.class);
                        startActivity(contactsIntent);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(ModifyContact.this, ""+mJson.optString("Message"), Toast.LENGTH_SHORT).show();
                    }


                }
                catch (Exception e)
                {
                    // If showing the toast or starting ShowContact throws, the server's "Message"
                    // is shown instead.
                    String message = mJson.optString("Message");
                    Toast.makeText(ModifyContact.this, ""+message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                // A new dialog is created for each request; the handlers below dismiss it only if
                // it is still showing.
                pDialog = new ProgressDialog(ModifyContact.this);
                pDialog.setMessage("Updating Contact ");
                pDialog.setCancelable(false);
                pDialog.show();

                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Toast.makeText(ModifyContact.this, ""+msg, Toast.LENGTH_SHORT).show();

            }
        });
        // Enqueues on the shared VolleySetup queue; the outcome is handled asynchronously by the
        // listener above.
        LoadSettingRequest.Execute(VolleySetup.getRequestQueue());
    }
    /**
     * Starts ShowContact, which reloads the list, and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), ShowContact.class);
        startActivity(i);
        finish();
    }
}
