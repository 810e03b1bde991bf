/*
 * Execute asks the listener for params, queues a Volley StringRequest, parses the reply body as a
 * JSON object and passes it to OnSuccessListener. A body that is not a JSON object, or any Volley
 * error, goes to OnErrorListener instead. SetVolleyResponseListener must come before Execute.
 */
package com.teldefen.webservices;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A request whose reply body is a JSON object.
 */
public class VolleyStringRequest {
    private final int method;
    private final String url;
    private VolleyResponseListener listener;

    public VolleyStringRequest(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public void SetVolleyResponseListener(VolleyResponseListener listener) {
        this.listener = listener;
    }

    public void Execute(RequestQueue queue) {
        // Params are taken once, before queuing, and getParams returns this map, which Volley
        // sends as the body of a POST.
        final Map<String, String> params = listener.OnPreExecute();
        queue.add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    // For example, a body of OK fails to parse, and its exception message becomes
                    // the error.
                    listener.OnErrorListener(e.getMessage());
                    return;
                }
                listener.OnSuccessListener(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Some errors carry no message, so toString at least names the error type.
                listener.OnErrorListener(error.getMessage() != null ? error.getMessage() : error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
