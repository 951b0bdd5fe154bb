/*
 * Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (the library is not served here):
 * a call made while the connection to the cast device is suspended.
 */
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
}
