/*
 * Stand-in for the Cast Companion Library's CastException (the library is not served here):
 * a cast command the receiver cannot carry out (no media loaded).
 */
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class CastException extends Exception {

    public CastException(String message) {
        super(message);
    }
}
