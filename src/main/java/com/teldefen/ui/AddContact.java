/*
 * Screen for adding a contact. A click validates the name and number fields, then sends them with
 * the user's stored mobile as a GET request to the add-contacts web service. The request listener
 * shows a blocking progress dialog before sending and dismisses it on success or error. A "YES"
 * status opens the contact list and closes this screen; any other status, or a request error,
 * shows a toast and leaves the form open. Back also goes to the contact list instead of simply
 * popping this screen.
 */
package com.teldefen.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class AddContact extends Activity implements View.OnClickListener{

    EditText etName,etContact;
    Button bAddContact;
    TeldeFenPreference preference;
    /**
     * Static, so the values of the last submitted contact outlive this activity instance and are
     * shared by every instance; they are assigned only on a click that passes validation.
     */
    public static String Cname,Ccontact,mobile_value;
    /**
     * Created only in OnPreExecute; the success and error handlers dismiss it, so they rely on
     * OnPreExecute having run first.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_contact);

        preference=new TeldeFenPreference(this);
        etName=(EditText)findViewById(R.id.input_name);
        etContact=(EditText)findViewById(R.id.input_contact);
        bAddContact=(Button)findViewById(R.id.but_add_contact);

        bAddContact.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        String name=etName.getText().toString();
        String contact=etContact.getText().toString();
        // The name is checked first, and the number is validated only when the name is non-empty,
        // so at most one field gets an error per click.
        if(Validations.isEditTextEmpty(etName)){
            // The message joins two string resources, with the second lowercased, for example
            // "<val_request> <user_name in lower case>".
            etName.setError(getString(R.string.val_request)+" "+getString(R.string.user_name).toLowerCase());
            etName.requestFocus();
        }
        else if (isValidNumber(contact))
        {
            // Trimming happens only here, after isValidNumber measured the untrimmed text; for
            // example " 12345" passes with length 6 and "12345" is what gets sent.
            Cname = etName.getText().toString().trim();
            Ccontact = etContact.getText().toString().trim();
            // This is an empty string if no mobile has been stored in the preferences.
            mobile_value = preference.getUserMobile();
            API_ADD_CONTACT(mobile_value,Cname,Ccontact);

        }

    }
    /**
     * Accepts any text of at least six characters without checking that the characters are digits:
     * "12345" (length 5) gets the "Enter Valid Number" error and returns false, while "abcdef"
     * returns true.
     */
    private boolean isValidNumber(String mobile) {
        boolean isValid = false;

        if (mobile != null && mobile.length() >= 6) {
            isValid = true;
        } else {
            if (mobile == null) {
                etContact.setError("Field Required");
            }
            if (mobile.length() < 6) {
                etContact.setError("Enter Valid Number");
            }
        }
        return isValid;
    }

    private void API_ADD_CONTACT(String mobile_value, String cname, String ccontact) {
        // All three values travel in the query string through Uri.encode; OnPreExecute returns an
        // empty map, so nothing else is sent.
        String url = "https://www.app-backend.example/webservice/add_contacts.php"+"?mobile="+Uri.encode(mobile_value)+"&name="+Uri.encode(cname)+"&contact="+Uri.encode(ccontact);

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
                    // optString returns an empty string for a missing key, so a reply without
                    // "status" falls into the failure branch, and a missing "Message" shows an
                    // empty toast.
                    String message = mJson.optString("Message");
                    String responce = mJson.optString("Response");
                    String status = mJson.optString("status");

                    // Only "YES", in any case, counts as success. Any other status keeps the form
                    // open and shows the server's message.
                    if(status.equalsIgnoreCase("YES"))
                    {
                        Toast.makeText(AddContact.this, ""+responce, Toast.LENGTH_SHORT).show();
                        Intent contactsIntent =  new Intent(getApplicationContext(),ShowContact.class);
                        startActivity(contactsIntent);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(AddContact.this, ""+message, Toast.LENGTH_SHORT).show();
                    }


                }
                catch (Exception e)
                {
                    String message = mJson.optString("Message");
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                pDialog = new ProgressDialog(AddContact.this);
                pDialog.setMessage("Add Contact");
                pDialog.setCancelable(false);
                pDialog.show();

                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Toast.makeText(AddContact.this, ""+msg, Toast.LENGTH_SHORT).show();

            }
        });
        // Adds the request to the shared queue from VolleySetup; the reply arrives later through
        // the listener above.
        LoadSettingRequest.Execute(VolleySetup.getRequestQueue());
    }
    @Override
    public void onBackPressed() {
        // Every Back press opens ShowContact and finishes, so Back lands on the contact list even
        // if this screen was opened from somewhere else.
        Intent i = new Intent(this,ShowContact.class);
        startActivity(i);
        finish();
    }
}
