/*
 * Android sign-up screen that collects a user's address, contact, login and relative details, and
 * registers them with a web service. onCreate wires the form, marking required fields with a red
 * star in their hints. Taps on the country and gender fields open pick-lists: countries are
 * fetched once and cached in two parallel arrays, while genders are a fixed pair. Both record the
 * chosen id (countryId, or the gender view's tag) for the final request. The register button runs
 * doValidate, which stops at the first failing field; when everything passes it calls API_SIGN_UP,
 * whose success callback creates the login session and opens MainActivity. pDialog is shared: each
 * request's OnPreExecute creates it and that request's callbacks dismiss it.
 */
package com.teldefen.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.teldefen.R;
import com.teldefen.utils.AppConfig;
import com.teldefen.utils.ConnectionDetector;
import com.teldefen.utils.Log;
import com.teldefen.utils.SessionManager;
import com.teldefen.utils.Utils;
import com.teldefen.utils.Validations;
import com.teldefen.webservices.VolleyResponseListener;
import com.teldefen.webservices.VolleySetup;
import com.teldefen.webservices.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the register button and the country and gender fields; onClick
 * tells them apart by view id.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private EditText etName, etHouseNumber, etStreet, etTown, etState, etPostcode, etEmailAddress, etMobileNumber, etPhoneNumber, etUserName, etPassword, etConfirmPassword, etAge, etRelativeName, etRelativeMobile;
    private TextView tvCountry, tvGender, terms_conditions;
    CheckBox mCheckTerms;
    RelativeLayout toolbar;
    private SessionManager session;
    /**
     * Replaced by each request's OnPreExecute, so it always refers to the dialog of the most
     * recently started request.
     */
    private ProgressDialog pDialog;
    private TeldeFenPreference prefrences;
    /**
     * The country parameter sent on sign-up is this id, not the visible country name. It stays "0"
     * until an entry is picked from the country dialog.
     */
    String countryId = "0";
    /**
     * Parallel arrays: conIds[i] is the id of the country named conNames[i]. A non-null conIds
     * tells loadCountry the list is already cached and no request is needed.
     */
    private CharSequence[] conIds;
    private CharSequence[] conNames;
     /**
      * Rendered with Html.fromHtml, so the U tag underlines the clickable text and the &#38;
      * entity shows as an ampersand.
      */
     String agree_text = "I agree to the <U>terms &#38; condition</U>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mContext = this;
        session = new SessionManager(mContext);
        prefrences = new TeldeFenPreference(this);
        toolbar = (RelativeLayout) findViewById(R.id.editprofile_toolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        terms_conditions = (TextView) findViewById(R.id.tv_privacy_disclamer);
        TextView toolbar_cancel = (TextView) findViewById(R.id.toolbar_cancel);
        TextView toolbar_save = (TextView) findViewById(R.id.toolbar_save);
        // INVISIBLE rather than GONE keeps the save and cancel views' space in the toolbar layout,
        // so the title stays where the layout puts it.
        toolbar_save.setVisibility(View.INVISIBLE);
        toolbar_cancel.setVisibility(View.INVISIBLE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        toolbar_title.setText("Signup");
        // HTML font tag that Html.fromHtml turns into a red-coloured star span. It is appended to
        // each required field's hint; setHint takes a CharSequence, so the colour survives.
        String starColor = "<font color='#EE0000'>*</font>";
        TextView tvRequired = (TextView) findViewById(R.id.required_field);
       String first = getString(R.string.require_field);
        terms_conditions.setText(Html.fromHtml(agree_text));

        // Here the star comes before the text, so this legend reads as star followed by the
        // required-field note.
        tvRequired.setText(Html.fromHtml(starColor + first));

//Name
        String prefixName = getString(R.string.full_name);
        etName = (EditText) findViewById(R.id.et_name);
        etName.setHint(Html.fromHtml(prefixName + starColor));

//House number
        String HouseNumber = getString(R.string.house_number);
        etHouseNumber = (EditText) findViewById(R.id.et_house_no);
        etHouseNumber.setHint(Html.fromHtml(HouseNumber + starColor));

//Street
        String street = getString(R.string.street);
        etStreet = (EditText) findViewById(R.id.et_street);
        etStreet.setHint(Html.fromHtml(street + starColor));

//Town
        String town = getString(R.string.town);
        etTown = (EditText) findViewById(R.id.et_town);
        etTown.setHint(Html.fromHtml(town + starColor));

//State
        String state = getString(R.string.state);
        etState = (EditText) findViewById(R.id.et_state);
        etState.setHint(Html.fromHtml(state + starColor));

//Country
        String country = getString(R.string.country);
        tvCountry = (TextView) findViewById(R.id.tv_country);
        tvCountry.setHint(Html.fromHtml(country + starColor));

//Postcode
        String postalcode = getString(R.string.postcode);
        etPostcode = (EditText) findViewById(R.id.et_postalcode);
        etPostcode.setHint(Html.fromHtml(postalcode + starColor));

//Email
        String prefixEmail = getString(R.string.email_address);
        etEmailAddress = (EditText) findViewById(R.id.et_email_address);
        etEmailAddress.setHint(Html.fromHtml(prefixEmail+ starColor));

//Mobile
        String prefixMobile = getString(R.string.mobile_number);
        etMobileNumber = (EditText) findViewById(R.id.et_mobile_number);
        etMobileNumber.setHint(Html.fromHtml(prefixMobile + starColor));

//Phone
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);

//Username
        String prefixUsername = getString(R.string.username);
        etUserName = (EditText) findViewById(R.id.et_username);
        etUserName.setHint(Html.fromHtml(prefixUsername + starColor));

//Password
        String prefixPassword = getString(R.string.password);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPassword.setHint(Html.fromHtml(prefixPassword + starColor));

//Confirm Password
        String prefixCPassword = getString(R.string.confirm_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        etConfirmPassword.setHint(Html.fromHtml(prefixCPassword + starColor));

//Age
        String prefixAge = getString(R.string.age);
        etAge = (EditText) findViewById(R.id.et_age);
        etAge.setHint(Html.fromHtml(prefixAge + starColor));

//Gender
        String prefixGender = getString(R.string.gender);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvGender.setHint(Html.fromHtml(prefixGender + starColor));

//Relative Name
        etRelativeName = (EditText) findViewById(R.id.et_relative_name);

//Relative Mobile
        etRelativeMobile = (EditText) findViewById(R.id.et_relative_number);

//Register Button
        Button btnSubmit = (Button) findViewById(R.id.btn_register);

//Add Listener

        btnSubmit.setOnClickListener(this);
        // Country and gender are TextViews rather than typed input: their values come only from
        // the dialogs opened in onClick.
        tvCountry.setOnClickListener(this);
        tvGender.setOnClickListener(this);
        terms_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url =getString(R.string.terms_conditions);
               // createChooser makes the system show an app picker on every tap, instead of
               // opening a default browser directly.
               Intent i=Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),"Select  application ");
                startActivity(i);
            }
        });
        // Read in doValidate as the last check before the request is sent.
        mCheckTerms=(CheckBox)findViewById(R.id.check_terms);
    }

    /**
     * On the first call it fetches the country list, caches it in conIds and conNames, then shows
     * the pick dialog. Later calls skip the request and show the cached list. If loading fails,
     * conIds is reset, so the next tap fetches again.
     */
    private void loadCountry() {
        if (conIds == null) {
            // Plain GET with no parameters; OnPreExecute below returns an empty map.
            VolleyStringRequest LoadSettingRequest = new VolleyStringRequest(Request.Method.GET, "https://signup-service.example/webservice/country.php");
            LoadSettingRequest.SetVolleyResponseListener(new VolleyResponseListener() {

                @Override
                public void OnSuccessListener(JSONObject mJson) {
                    // Relies on OnPreExecute of this request having created pDialog.
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    JSONArray jArray;
                    try {
                        jArray = mJson.getJSONArray("Response");
                        // Both arrays are sized from the response before the status is checked. A
                        // three-entry Response array gives two arrays of length 3, which the loop
                        // fills index by index.
                        conIds = new CharSequence[jArray.length()];
                        conNames = new CharSequence[jArray.length()];
                        if (mJson.optString("status").equals("Yes")) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.optJSONObject(i);
                                conIds[i] = jObj.getString("id");
                                conNames[i] = jObj.getString("country_name");
                            }
                        } else {
                            // Throwing here sends a non-"Yes" status to the same catch as
                            // malformed JSON, so both cases reset the cache and show the message
                            // as a toast.
                            throw new JSONException("Countries could not be loaded");
                        }
                        // Shown straight after loading, so the first tap both fetches the list and
                        // opens the picker.
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(SignUpActivity.this)
                                .setTitle(getString(R.string.select_country))
                                .setItems(conNames, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stores the visible name and its id at the same index.
                                        // setError(null) clears any error that doValidate left on
                                        // the field.
                                        tvCountry.setText(String.valueOf(conNames[which]));
                                        tvCountry.setError(null);
                                        countryId = String.valueOf(conIds[which]);
                                    }
                                }).setCancelable(true);
                        mBuilder.create().show();
                    } catch (Exception e) {
                        // Cleared so the next tap loads the list again
                        conIds = null;
                        Log.e("AudioActivity", "Exception:=\t" + e.getMessage());
                        Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public Map<String, String> OnPreExecute() {
                    // Not cancelable, so the user cannot tap again until a callback dismisses it.
                    pDialog = new ProgressDialog(SignUpActivity.this);
                    pDialog.setMessage("Please wait...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                    return new HashMap<>();
                }

                @Override
                public void OnErrorListener(String msg) {
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT).show();
                }
            });
            // A second connectivity check made through ConnectionDetector, separate from the Utils
            // check done in onClick before this method is called.
            if (new ConnectionDetector(mContext).isConnectInternet()) {
                LoadSettingRequest.Execute(VolleySetup.getRequestQueue());
            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.dialog_network_title))
                        .setMessage(getString(R.string.dialog_network_desc))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }
        } else {
            // Cached path: no request and no progress dialog, just the stored arrays.
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(SignUpActivity.this)
                    .setTitle(getString(R.string.select_country))
                    .setItems(conNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tvCountry.setText(String.valueOf(conNames[which]));
                            countryId = String.valueOf(conIds[which]);
                            tvCountry.setError(null);
                        }
                    }).setCancelable(true);
            mBuilder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                doValidate();
                break;
            case R.id.tv_country:
                // This connectivity check runs even when the country list is already cached, so
                // with no connection the cached picker does not open.
                if (Utils.isConnectingToInternet(this)) {
                    loadCountry();
                } else Toast.makeText(SignUpActivity.this, "No Internet Connection Avail.", Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_gender:
                // The index chosen is stored as the tag plus one, so Male gives 1 and Female gives
                // 2. That tag is what the request sends as gender, while the visible text is only
                // used to check that a choice was made.
                final CharSequence[] gen = {"Male", "Female"};
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(SignUpActivity.this)
                        .setTitle("Select Your Gender")
                        .setItems(gen, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvGender.setText(gen[which]);
                                tvGender.setError(null);
                                tvGender.setTag(which + 1);
                            }
                        }).setCancelable(true);
                mBuilder.create().show();
                break;

        }
    }

    /**
     * Reads every field trimmed, then walks an else-if chain: only the first failing check sets an
     * error on each tap. The request is sent only when every check passes and the device is
     * connected.
     */
    private void doValidate() {
        String fullName = etName.getText().toString().trim();
        String house = etHouseNumber.getText().toString().trim();
        String street = etStreet.getText().toString().trim();
        String town = etTown.getText().toString().trim();
        String state = etState.getText().toString().trim();
        String country = tvCountry.getText().toString().trim();
        String postalcode = etPostcode.getText().toString().trim();
        String email = etEmailAddress.getText().toString().trim();
        String mobileNumber = etMobileNumber.getText().toString().trim();
        String phoneNumber = etPhoneNumber.getText().toString().trim();
        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String cPassword = etConfirmPassword.getText().toString().trim();
        String age = etAge.getText().toString().trim();
        String gender = tvGender.getText().toString().trim();
        String relativeName = etRelativeName.getText().toString().trim();
        String relativeMobile = etRelativeMobile.getText().toString().trim();

        if (Validations.isEditTextEmpty(etName)) {
            etName.setError("Field Required");
        } else if (Validations.isEditTextEmpty(etHouseNumber)) {
            etHouseNumber.setError("Field Required");
        }
        else if (Validations.isEditTextEmpty(etStreet)) {
            etStreet.setError("Field Required");
        } else if (Validations.isEditTextEmpty(etTown)) {
            etTown.setError("Field Required");
        } else if (Validations.isEditTextEmpty(etState)) {
            etState.setError("Field Required");
        } else if (Validations.isEditTextEmpty(etStreet)) {
            etStreet.setError("Field Required");
        } else if (Validations.isEditTextEmpty(etPostcode)) {
            etPostcode.setError("Field Required");
        } else if (Validations.isEditTextEmpty(etEmailAddress)) {
            etEmailAddress.setError("Field Required");
        } else if (!AppConfig.validateEmail(email)) {
            etEmailAddress.setError(getString(R.string.val_request) + " " + getString(R.string.val_email).toLowerCase());
            etEmailAddress.requestFocus();
        } else if (!isValidNumber(mobileNumber)) {
            etMobileNumber.setError("Not Valid Number");
        } else if (Validations.isEditTextEmpty(etUserName)) {
            etUserName.setError("Field Required");
        } else if (Validations.isEditTextEmpty(etPassword)) {
            etPassword.setError("Field Required");
        } else if (Validations.isEditTextEmpty(etConfirmPassword)) {
            etConfirmPassword.setError("Field Required");
        }
        else if (Validations.isEditTextEmpty(etAge)) {
            etAge.setError("Field Required");
        }
        else if (!cPassword.equals(password)) {
            etConfirmPassword.setError("Password Does not match");
        } else if (Validations.isEditTextEmpty(gender)) {
            tvGender.setError(getString(R.string.select_gender));
        } else if (Validations.isEditTextEmpty(country)) {
            tvCountry.setError(getString(R.string.val_request) + " " + getString(R.string.country).toLowerCase());
            tvCountry.requestFocus();
        }

        else if(!mCheckTerms.isChecked()){
            Toast.makeText(getApplicationContext(),"In order to use our services, you must agree to 555 Terms & Conditions.",Toast.LENGTH_LONG).show();
        }
        else {
            if (new ConnectionDetector(mContext).isConnectInternet()) {
                // Name and mobile are saved to preferences before the request, so they are kept
                // even if registration is then rejected.
                prefrences.setUsername(fullName);
                prefrences.setUserMobile(mobileNumber);
                // The gender tag goes out as "1" or "2", and the country is sent as countryId
                // rather than the displayed name.
                API_SIGN_UP(fullName, house, street, town, state, countryId, postalcode, email, mobileNumber, phoneNumber, userName, password, age, tvGender.getTag().toString(), relativeName, relativeMobile);
            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.dialog_network_title))
                        .setMessage(getString(R.string.dialog_network_desc))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }
        }
    }

     /**
      * Sends every profile value as a query parameter on a POST URL and supplies only the password
      * through the params map from OnPreExecute. On a zero ErrorCode it stores the session and
      * moves to the main screen. Otherwise it only shows the server's message.
      */
     public void API_SIGN_UP(String full_name, String house, String street, String town, String state, String country, String postalcode, final String email,
                                    String mobile, String phone, String username, final String password, String age, String gender, String relativename, String relativenumber) {
        // Query values are percent-encoded so characters like '&' or '=' cannot alter the request parameters
        // The password goes in the POST body, so it stays out of the URL and server logs.
        String encodedUrl = new StringBuilder().append("https://signup-service.example/webservice/user_registration.php?").append("role=user")
                .append("&mobile=").append(Uri.encode(mobile))
                .append("&uname=").append(Uri.encode(username))
                .append("&fullname=").append(Uri.encode(full_name))
                .append("&age=").append(Uri.encode(age))
                .append("&email=").append(Uri.encode(email))
                .append("&gender=").append(Uri.encode(gender))
                .append("&house_no=").append(Uri.encode(house))
                .append("&street=").append(Uri.encode(street))
                .append("&city=").append(Uri.encode(town))
                .append("&postcode=").append(Uri.encode(postalcode))
                .append("&country=").append(Uri.encode(country))
                .append("&region=").append(Uri.encode(state))
                .append("&phone=").append(Uri.encode(phone))
                .append("&friendsname=").append(Uri.encode(relativename))
                .append("&friendsnumber=").append(Uri.encode(relativenumber))
                .toString().replaceAll(" ", "%20");

        VolleyStringRequest LoadSettingRequest = new VolleyStringRequest(Request.Method.POST, encodedUrl);
        LoadSettingRequest.SetVolleyResponseListener(new VolleyResponseListener() {

            @Override
            public void OnSuccessListener(JSONObject mJson) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                // Logs the whole response at error level under the tag "SignUp".
                Log.e("SignUp", "Json ==>>" + mJson.toString());
                JSONObject jObj;
                // errorCode starts empty, so a response without a readable Response object never
                // counts as success.
                String errorCode = "", msg;
                try {
                    jObj = mJson.getJSONObject("Response");
                    errorCode = jObj.optString("ErrorCode");
                    msg = jObj.optString("Message");
                } catch (Exception e) {
                    msg = mJson.optString("Message");
                }
                Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT).show();
                // For {"Response":{"ErrorCode":"0","Message":"ok"}}, the toast shows "ok", then
                // the session is created and MainActivity starts. Any other code, such as "1",
                // only shows the toast and leaves the form as it is.
                if (errorCode.equalsIgnoreCase("0")) {
                    session.createLoginSession(full_name, email, mobile, username, relativename, relativenumber);
                    prefrences.setLoginStatus(true);
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    // Finishing removes sign-up from the back stack, so Back from MainActivity
                    // does not return to the form.
                    finish();
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                pDialog = new ProgressDialog(mContext);
                pDialog.setMessage(getString(R.string.progress_reg));
                pDialog.setCancelable(false);
                pDialog.show();
                Map<String, String> params = new HashMap<>();
                // Under the key "pwd", the password goes in the POST body built from this map.
                params.put("pwd", password);
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Toast.makeText(SignUpActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
            }
        });
        LoadSettingRequest.Execute(VolleySetup.getRequestQueue());
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        boolean ret = false;
        // Dispatched outside the try, so a view's own error is not hidden
        View v = getCurrentFocus();
        ret = super.dispatchTouchEvent(ev);
        try {
            if (v instanceof EditText) {
                View w = getCurrentFocus();
                int scrCords[] = new int[2];
                if (w != null) {
                    w.getLocationOnScreen(scrCords);
                    // Converts the raw screen point into the focused view's parent coordinates so
                    // it can be compared with left, right, top and bottom. For a view at screen x
                    // 100 with left 20, a raw x of 150 gives 150 + 20 - 100 = 70, which lies
                    // inside when right is above 70.
                    float x = ev.getRawX() + w.getLeft() - scrCords[0];
                    float y = ev.getRawY() + w.getTop() - scrCords[1];
                    // Hide the keyboard when a touch ends outside the focused field
                    if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        } catch (Exception e) {
        }
        // The result comes from super.dispatchTouchEvent, so hiding the keyboard never changes
        // whether the touch counts as consumed.
        return ret;
    }

    /**
     * Checks length only: "12345" returns false and sets "Enter Valid Number", while "123456"
     * returns true. No digit check is made, so any six characters pass.
     */
    private boolean isValidNumber(String mobile) {
        if (mobile != null && mobile.length() >= 6) {
            return true;
        }
        if(mobile==null)
            etMobileNumber.setError("Field Required");
        if ((mobile.length() < 6))
            etMobileNumber.setError("Enter Valid Number");
        return false;
    }

    /**
     * Same rule for postcodes: any string of six or more characters passes, and a five-character
     * value returns false after setting the error on etPostcode. No upper length limit is checked.
     */
    private boolean isValidPostalCode(String postal) {
        if (postal != null && postal.length() >= 6) {
            return true;
        }
        if(postal==null)
            etPostcode.setError("Field Required");
        if ((postal.length() < 6))
            etPostcode.setError("Postcode should be b/w 6 to 10 character");
        return false;
    }

}
