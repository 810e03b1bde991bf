/*
 * Email check: null fails, and otherwise the whole string must match Android's EMAIL_ADDRESS
 * pattern.
 */
package com.teldefen.utils;

import android.util.Patterns;

public class AppConfig {

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
