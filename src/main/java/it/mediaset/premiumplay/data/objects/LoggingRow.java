/*
 * A general log row: the constructor replaces each null text argument with "" so toString never
 * prints "null" for them, and toString joins fourteen columns with "|".
 */
package it.mediaset.premiumplay.data.objects;

public class LoggingRow extends BaseAbstractLoggingRow{

	private static final long serialVersionUID = 1L;

	public LoggingRow(String TIMESTAMP, LOGGING_EVENT_TYPES TYPE,
			String USER_NAME, String DEVICE_ID, String MODEL, String FW_VER,
			String APP_VERSION, String BACKEND_ID, String CONTENT_ID,
			String CP_ID, String CONTENT_TYPE, String API, String TIME,
			String ADDITIONAL_DATA,String EXSEPTION) {
		this.TIMESTAMP = TIMESTAMP==null?"":TIMESTAMP;
		// TYPE is stored as given; a null type prints as "null" in the second column.
		this.TYPE = TYPE;
		this.USER_NAME = USER_NAME==null?"":USER_NAME;
		this.DEVICE_ID = DEVICE_ID==null?"":DEVICE_ID;
		this.MODEL = MODEL==null?"":MODEL;
		this.FW_VER = FW_VER==null?"":FW_VER;
		this.APP_VERSION = APP_VERSION==null?"":APP_VERSION;
		this.BACKEND_ID = BACKEND_ID==null?"":BACKEND_ID;
		this.CONTENT_ID = CONTENT_ID==null?"":CONTENT_ID;
		this.CP_ID = CP_ID==null?"":CP_ID;
		this.CONTENT_TYPE = CONTENT_TYPE==null?"":CONTENT_TYPE;
		this.API = API==null?"":API;
		this.ADDITIONAL_DATA = ADDITIONAL_DATA==null?"":ADDITIONAL_DATA;
		this.EXCEPTION = EXSEPTION==null?"":EXSEPTION;
	}

	@Override
	public String toString() {
		// Order: timestamp, type, user, device, model, firmware, app version, backend, content,
		// CP_ID, content type, API, additional data, exception; a value containing | would read as
		// two columns.
		return TIMESTAMP + separator +
		TYPE + separator + 
		USER_NAME + separator +
		DEVICE_ID + separator +
		MODEL + separator +
		FW_VER + separator +
		APP_VERSION + separator +
		BACKEND_ID + separator +
		CONTENT_ID + separator +
		CP_ID + separator +
		CONTENT_TYPE + separator +
		API + separator +
		ADDITIONAL_DATA + separator +
		EXCEPTION;
	}
}
