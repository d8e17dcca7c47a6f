/*
 * Static shortcut that calls findViewById on the given parent view.
 */
package com.elnoren.core.util;

import android.view.View;

public class ViewUtil {

    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
