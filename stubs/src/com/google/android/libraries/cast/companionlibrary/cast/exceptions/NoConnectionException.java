/*
 * Stand-in for the Cast Companion Library's NoConnectionException (the library is not served here):
 * a call that needs a connected cast device while none is connected.
 */
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {

    public NoConnectionException(String message) {
        super(message);
    }
}
