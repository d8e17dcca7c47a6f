// Stand-in for the Easemob IM SDK's exception: a group call the IM server refused.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
