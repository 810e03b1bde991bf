package com.teldefen.utils;

import android.widget.EditText;

public class Validations {

    /**
     * True when the text is blank after trimming.
     */
    public static boolean isEditTextEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEditTextEmpty(EditText editText) {
        return isEditTextEmpty(editText.getText().toString());
    }
}
