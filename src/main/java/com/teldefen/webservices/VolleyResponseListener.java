package com.teldefen.webservices;

import org.json.JSONObject;

import java.util.Map;

/**
 * Callbacks of one VolleyStringRequest. OnPreExecute runs on the caller's thread when the request
 * is executed and returns its POST params; the other two run on the main thread.
 */
public interface VolleyResponseListener {
    void OnSuccessListener(JSONObject mJson);

    Map<String, String> OnPreExecute();

    void OnErrorListener(String message);
}
