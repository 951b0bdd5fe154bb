package com.telvanex.common;

import android.util.Log;

/**
 * VOLogger is the class to write direct logs to Android LogCat subsystem.
 */
public final class VOLogger
{

	/**
	 * Static and shared by every caller. When true, d, i, v, logCallStack and logMethod all log at
	 * WARN, so their output still shows where lower levels are filtered. e and w keep their own
	 * level.
	 */
	private static boolean forceMinPriority = false;
	
    /**
     * Send a DEBUG log message
     * 
     * @param tag The tag of the application
     * @param msg The message to log
     */
    public static final void d(String tag, String msg) {
        if(true == forceMinPriority) {
            Log.w(tag, msg);
        }
		else {
			Log.d(tag, msg);
        }
	}
	
	/**
     * Send an ERROR log message
     * 
     * @param tag The tag of the application
     * @param msg The message to log
     */
    public static final void e(String tag, String msg) {
        Log.e(tag, msg);
	}
	
	/**
     * Send an INFO log message
     * 
     * @param tag The tag of the application
     * @param msg The message to log
     */
    public static final void i(String tag, String msg) {
		if(true == forceMinPriority) {
            Log.w(tag, msg);
        }
		else {
			Log.i(tag, msg);
        }
	}

    /**
     * Log the current call stack
     * 
     * @param tag The tag of the application
     * @param msg The message to log
     */
    public static final void logCallStack(String tag, String msg) {
        // The array also holds the frames of getStackTrace and of this method, so the first lines
        // name the logging code rather than its caller.
        StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
        for( StackTraceElement ste : steArray) {
            if(true == forceMinPriority) {
                // One log line per frame, each prefixed with msg so the lines of one dump can be
                // told apart.
                Log.w(tag, "STACK @ " + msg + " | " + ste.getClassName() + "." + ste.getMethodName());
            }
            else {
                Log.d(tag, "STACK @ " + msg + " | " + ste.getClassName() + "." + ste.getMethodName());
            }
        }
    }
	
	/**
     * Log a method call with its arguments
     * 
     * @param tag The tag of the application
     * @param method The name of the method
     * @param args The arguments of the call
     */
    public static final void logMethod(String tag,String method, Object... args) {
    // Builds "name(a, b, c)", with ", " after every argument but the last. With no arguments it
    // gives "name()", and a null argument prints as "null".
    String s=new String(method+"(");
    for(int i=0;i<args.length;i++) 
            {
                if(i==args.length-1) 
                    s += args[i];
                else 
                    s += args[i] +", "; 
            }
        s+=")";
		if(true == forceMinPriority) {
            Log.w(tag, s);
        }
		else {
            Log.d(tag, s);
        }
   }

    /**
     * Sets true to force every log level to WARN
     */
    public static void setForceMinPriority(boolean forceMinPriority) {
        // Takes effect for all threads and all later calls, because the flag is static.
        VOLogger.forceMinPriority = forceMinPriority;
    }

    /**
     * Send a VERBOSE log message
     * 
     * @param tag The tag of the application
     * @param msg The message to log
     */
    public static final void v(String tag, String msg) {
        if(true == forceMinPriority) {
            Log.w(tag, msg);
        }
		else {
			Log.v(tag, msg);
        }
	}
	
	/**
     * Send a WARN log message
     * 
     * @param tag The tag of the application
     * @param msg The message to log
     */
    public static final void w(String tag, String msg) {
        Log.w(tag, msg);
	}
	
}
