/*
 * Reports a stored, unconfirmed payment to the payment web service. Constructing the object reads
 * the user's mobile number, the name and the saved payment details from TeldeFenPreference. Only
 * when a payment ID is stored does it send them as query parameters of one GET request. A response
 * whose status equals YES, ignoring case, clears the saved payment fields so later constructions
 * send nothing. Any other reply or an error leaves them stored, so the report is sent again the
 * next time the class is constructed.
 */
package com.teldefen.utils;

import android.content.Context;

import com.android.volley.Request;
import com.teldefen.ui.TeldeFenPreference;
import com.teldefen.webservices.VolleyResponseListener;
import com.teldefen.webservices.VolleySetup;
import com.teldefen.webservices.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckPaymentStatus {

    public Context context;
    private TeldeFenPreference prefrences;

    String username_value, mobile_value, product_name_value, create_time_value, paymentID_value, intent_value, responce_type_value, state_value, plateform_value, amount_value, payment_type_value;

    public CheckPaymentStatus(Context context) {
        this.context = context;
        prefrences = new TeldeFenPreference(context);

        username_value = prefrences.getUsername();
        mobile_value = prefrences.getUserMobile();

        // An empty stored payment ID means no payment is pending, and no request is made.
        if (prefrences.getPaymentID().length() > 0) {
            username_value = prefrences.getUsername();
            mobile_value = prefrences.getUserMobile();
            product_name_value = prefrences.getProductName();
            create_time_value = prefrences.getCreateTime();
            paymentID_value = prefrences.getPaymentID();
            intent_value = prefrences.getIntent();
            responce_type_value = prefrences.getResponseType();
            state_value = prefrences.getState();
            plateform_value = prefrences.getPlatform();
            amount_value = prefrences.getAmount();
            payment_type_value = prefrences.getPaymentType();

            // The username goes into the full_name parameter, which the request sends as name.
            API_Payment(mobile_value, product_name_value, create_time_value, paymentID_value, intent_value, responce_type_value, state_value, username_value, plateform_value, amount_value, payment_type_value);
        }
    }

    public void API_Payment(String mobile_value, String product_name_value, String create_time_value, String paymentID_value, String intent_value, String responce_type_value, String state_value, String full_name, String plateform_value, String amount_value, String payment_type_value) {


        String photoURL = ("https://www.service.example/webservice/payment.php?mobile=" + mobile_value + "&product_name=" + product_name_value + "&time=" + create_time_value + "&paypal_id=" + paymentID_value + "&intent=" + intent_value + "&type=" + responce_type_value + "&state=" + state_value + "&name=" + full_name + "&platform=" + plateform_value + "&amount=" + amount_value + "&payment_type=" + payment_type_value);

        // Only spaces are escaped: a product name of "Pro Plan" is sent as "Pro%20Plan", and every
        // other character is passed as stored.
        String encodedUri = photoURL.replaceAll(" ", "%20");

        VolleyStringRequest LoadSettingRequest = new VolleyStringRequest(Request.Method.GET, encodedUri);
        LoadSettingRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJson) {

                try {

                    String Message = mJson.optString("Message");
                    // optString yields an empty string when status is absent, so such a reply
                    // clears nothing.
                    String status = mJson.optString("status");

                    // Payment was recorded, so the stored pending payment is cleared
                    if (status.equalsIgnoreCase("YES")) {

                        // Username and mobile are kept, as they belong to the account rather than
                        // the payment; clearing the payment ID is what stops the next construction
                        // from resending.
                        prefrences.setProductName("");
                        prefrences.setCreateTime("");
                        prefrences.setPaymentID("");
                        prefrences.setIntent("");
                        prefrences.setResponseType("");
                        prefrences.setState("");
                        prefrences.setPlatform("");
                        prefrences.setAmount("");
                        prefrences.setPaymentType("");
                    }

                } catch (Exception e) {
                    String Message = mJson.optString("Message");
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                return new HashMap<String, String>();
            }

            @Override
            public void OnErrorListener(String message) {

            }
        });
        LoadSettingRequest.Execute(VolleySetup.getRequestQueue());
    }
}
