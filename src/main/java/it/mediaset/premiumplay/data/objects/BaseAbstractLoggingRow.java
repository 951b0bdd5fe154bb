/*
 * Common fields for pipe-separated log rows; each subclass fills them in its constructor and sets
 * its own column order in toString. Rows are Serializable, as is the container that holds a list
 * of them.
 */
package it.mediaset.premiumplay.data.objects;

import java.io.Serializable;

public abstract class BaseAbstractLoggingRow implements Serializable{

	private static final long serialVersionUID = 1L;

	public enum LOGGING_EVENT_TYPES {
		STARTUP,
        LOGIN,
        DETAIL_PAGE_LOADING,
        PERSONALIZZAZIONE,
        LICENSE_STREAMING,
        LICENSE_DOWNLOAD,
        PLAYER_LOADING,
        PAGE_LOADING,
        PURCHASE,
		API
	}
    
    protected String TIMESTAMP;
	protected LOGGING_EVENT_TYPES TYPE;
	protected String USER_NAME;
	protected String DEVICE_ID;
	protected String MODEL;
	protected String FW_VER;
	protected String APP_VERSION;
	protected String BACKEND_ID;
	protected String CONTENT_ID;
	protected String CP_ID;
	protected String CONTENT_TYPE;
	protected String ADDITIONAL_DATA;
	protected String EXCEPTION;
	protected String API;
	protected String TIME;
	
	/**
	 * Column delimiter used by every subclass's toString.
	 */
	protected String separator = "|";
	
	public boolean isException() {
		// True only for a non-null, non-empty EXCEPTION; subclasses map a null argument to "", so
		// a row built without one reports false.
		if(EXCEPTION != null && !EXCEPTION.equalsIgnoreCase(""))
			return true;
		else return false;
	}
}
