/*
 * Callback contract that hands over a parsed JSON response together with its request code.
 */
package com.teldefen.interfaces;

import org.json.JSONObject;

public interface APIListener {
    void onSuccess(JSONObject response, int requestCode);

}
