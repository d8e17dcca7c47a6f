/*
 * Checked exception that carries a failure text; getErrorMessage returns the same text as
 * getMessage.
 */
package com.fanzhou.image.loader;

public class LoadingException extends Exception {

    public LoadingException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
