/*
 * Gathers the location and subscription data the app stores in TeldeFenPreference. checkStatus
 * first requests the subscriber's available storage for the stored mobile number. If the GPS
 * provider is on, it then reads coordinates from GPSTracker, reverse-geocodes them to a country
 * name and requests that country's emergency number; with GPS off it shows a dialog leading to the
 * location settings. The country name is kept in the static address, which the emergency-number
 * request reads, so getRequiredData must run before APIGetCallingData. Each request runs only when
 * online and otherwise shows a non-cancelable notice.
 */
package com.teldefen.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.teldefen.R;
import com.teldefen.ui.TeldeFenPreference;
import com.teldefen.webservices.VolleyResponseListener;
import com.teldefen.webservices.VolleySetup;
import com.teldefen.webservices.VolleyStringRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util_New {

    public Context context;
    public GPSTracker mGpsTracker;
    public String location = "";
    /**
     * Static, so every instance shares the last country found; it stays empty until
     * getRequiredData runs.
     */
    public static String address = "";
    TeldeFenPreference preference;
    public Geocoder geocoder;
    public static String country;
    public String e_number;
    public String mobile_value;
    String available_data;
    public Double data;
    String nextSubscription_date;


    public Util_New(Context context) {
        this.context = context;
        preference = new TeldeFenPreference(context);
        mGpsTracker = new GPSTracker(context);
        geocoder = new Geocoder(context, Locale.getDefault());
        mobile_value = preference.getUserMobile();
    }

    public void checkStatus() {

        // Runs before the GPS check, so the storage figure is fetched whether or not location is
        // available.
        loadAvailableData();
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getRequiredData();
        } else {
            showSettingsAlert();
        }
    }

    public void getRequiredData() {

        if (mGpsTracker != null) {
            double longitude = mGpsTracker.getLongitude();
            double latitude = mGpsTracker.getLatitude();
            // Latitude comes first: 12.5 and 77.25 give "12.5,77.25".
            location = latitude + "," + longitude;
            // address receives only the country name, or an empty string when none is found.
            address = getAddress(latitude, longitude);
            preference.setAddress(address);

            Log.d("getRequiredData", "APIGetCallingData");
            APIGetCallingData();
        }
    }

    /**
     * Asks the geocoder for at most one result. An IOException is printed and yields an empty
     * string, as does an empty result or one without a country name. The static country is
     * overwritten whenever a result comes back.
     */
    public String getAddress(double latitude, double longitude) {
        String data = "";
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null && addresses.size() != 0) {
            Address add = addresses.get(0);
            data = "";
            country = add.getCountryName();
            if (country != null && !TextUtils.isEmpty(country)) {
                data = country;
            }
        }
        return data;
    }

    ///////GPS Alert
    public void showSettingsAlert() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                context);

        // Setting Dialog Title
        alertDialog.setTitle(context.getString(R.string.gps_title));
        // Setting Dialog Message
        alertDialog.setMessage(context.getString(R.string.gps_desc));
        // On pressing Settings button
        alertDialog.setPositiveButton(context.getString(R.string.gps_pos_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });
        // on pressing cancel button
        alertDialog.setNegativeButton(context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Fetches the emergency number for the current country and stores it.
     */
    public void APIGetCallingData() {
        // Only spaces are escaped, so "United States" is sent as "United%20States".
        VolleyStringRequest LoadSettingRequest = new VolleyStringRequest(Request.Method.GET, "https://www.service.example/webservice/emergency_number.php?country=" + address.replace(" ", "%20"));
        LoadSettingRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJson) {
                try {
                    JSONArray jsonMainArr = mJson.getJSONArray("Response");
                    // Each entry overwrites country, e_number and the stored emergency number, so
                    // with several entries the last one remains; a missing key throws into the
                    // catch below, keeping what earlier entries stored.
                    for (int i = 0; i < jsonMainArr.length(); i++) {
                        JSONObject childJSONObject = jsonMainArr.getJSONObject(i);
                        country = childJSONObject.getString("country");
                        e_number = childJSONObject.getString("number");
                        preference.setEmergencyNumber(e_number);
                    }
                } catch (Exception e) {
                    Log.e("Util_New", "Exception:=\t" + e.getMessage());
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                return new HashMap<>();
            }

            @Override
            public void OnErrorListener(String message) {
                Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
            }
        });
        // Offline, the request is never queued and only the notice appears; setCancelable(false)
        // means it closes only through OK.
        if (new ConnectionDetector(context).isConnectInternet()) {
            LoadSettingRequest.Execute(VolleySetup.getRequestQueue());
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.dialog_network_title))
                    .setMessage(context.getString(R.string.dialog_network_desc))
                    .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false).create().show();
        }
    }

    public void loadAvailableData() {
        VolleyStringRequest LoadSettingRequest = new VolleyStringRequest(Request.Method.GET, "https://www.service.example/webservice/subscriber_status.php?mobile=" + mobile_value);
        LoadSettingRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJson) {
                try {
                    // Both keys must be present: getString throws if either is missing, and then
                    // nothing is saved even when available_storage was there.
                    available_data = mJson.getString("available_storage");
                    nextSubscription_date = mJson.getString("next_subscription_date");

                    // Parsed and turned back into a string, so "10" is stored as "10.0"; a
                    // non-numeric value throws into the catch, leaving the previously stored
                    // value.
                    data = Double.parseDouble(available_data);

                    preference.setAvailableData("" + data);

                } catch (Exception e) {
                    Log.e("MainActivity", "Exception:=\t" + e.getMessage());
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                return new HashMap<>();
            }

            @Override
            public void OnErrorListener(String message) {
                // Concatenating with an empty string shows "null" when no message was given.
                Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
            }
        });
        if (new ConnectionDetector(context).isConnectInternet()) {
            LoadSettingRequest.Execute(VolleySetup.getRequestQueue());
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.dialog_network_title))
                    .setMessage(context.getString(R.string.dialog_network_desc))
                    .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false).create().show();
        }
    }


}
