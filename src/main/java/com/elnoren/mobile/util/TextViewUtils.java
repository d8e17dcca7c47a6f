package com.elnoren.mobile.util;

import android.widget.TextView;

public class TextViewUtils {

    /**
     * The text to show in the view; null becomes "".
     */
    public static CharSequence formatText(TextView textView, String text) {
        return text == null ? "" : text;
    }

    public static void setText(TextView textView, String text) {
        textView.setText(formatText(textView, text));
    }
}
