/*
 * Holds one login failure: a server or HTTP error code and an optional message, both set at
 * construction.
 */
package com.elnoren.mobile.login;

public class LoginError {
    private int errorCode;
    private String errorMessage;

    public LoginError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
