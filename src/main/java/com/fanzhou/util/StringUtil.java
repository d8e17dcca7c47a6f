/*
 * Null-safe string checks. isEmpty counts " " as not empty while isBlank counts it as blank.
 * isEqual compares by content and treats two nulls as equal.
 */
package com.fanzhou.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null or only whitespace.
     */
    public static boolean isBlank(String s) {
        // trim removes only characters up to U+0020, so a string of full-width spaces is not
        // blank.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
