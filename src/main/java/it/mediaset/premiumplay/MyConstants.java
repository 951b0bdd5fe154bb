package it.mediaset.premiumplay;

/**
 * Logging switch and tag. LOG_IS_ENABLED is a non-final static that starts true, so it can be
 * changed at runtime.
 */
public class MyConstants {

    //- PUBLIC CONSTANTS ---------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    public static final String LOG_TAG = "MyTag";

    //- PUBLIC VARIABLES ---------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //if true we could see all debug messages in console, if false we couldn't see logs
    public static boolean LOG_IS_ENABLED = true;
}
