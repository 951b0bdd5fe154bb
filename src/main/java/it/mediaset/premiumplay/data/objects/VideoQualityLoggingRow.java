/*
 * A video-quality log row: startup, buffer, bitrate, bookmark and threshold figures plus start and
 * end client and server IPs and dates, DNS and a speed-test value, on top of the shared fields.
 * The constructor maps every null argument to "", and toString joins twenty-five columns with "|"
 * in a fixed order.
 */
package it.mediaset.premiumplay.data.objects;

import it.mediaset.premiumplay.Constants;

public class VideoQualityLoggingRow extends BaseAbstractLoggingRow{

	private static final long serialVersionUID = 1L;
	
	/**
	 * These five values go in columns 12 to 16, after content type and before the exception.
	 */
	protected String STARTUP_TIME;
	protected String BUFFER_TIME;
	protected String AVERAGE_BITRATE;
	protected String BOOKMARK;
	protected String DELTA_THRESHOLD;
	
    /**
     * Written after the exception in the order start client IP, start server IP, start date, end
     * client IP, end server IP, end date, then DNS and the speed test.
     */
    protected String client_ip_start;
    protected String server_ip_start;
    protected String date_start;
    protected String client_ip_end;
    protected String server_ip_end;
    protected String date_end;
    protected String DNS;
    protected String MbpsSpeedTest;
    
	public VideoQualityLoggingRow(String TIMESTAMP, String USER_NAME,
			String DEVICE_ID, String MODEL, String FW_VER,
			String APP_VERSION, String BACKEND_ID, String CONTENT_ID,
			String CP_ID, String CONTENT_TYPE,
			String STARTUP_TIME, String BUFFER_TIME, String AVERAGE_BITRATE,
			String BOOKMARK, String DELTA_THRESHOLD,String EXSEPTION,
            String client_ip_start, String server_ip_start, String date_start, String client_ip_end,
            String server_ip_end, String date_end, String DNS, String MbpsSpeedTest)
	{
		// TYPE, API and TIME are not set here and keep null; no column prints them.
		this.TIMESTAMP = TIMESTAMP==null?"":TIMESTAMP;
		this.USER_NAME = USER_NAME==null?"":USER_NAME;
		this.DEVICE_ID = DEVICE_ID==null?"":DEVICE_ID;
		this.MODEL = MODEL==null?"":MODEL;
		this.FW_VER = FW_VER==null?"":FW_VER;
		this.APP_VERSION = APP_VERSION==null?"":APP_VERSION;
		this.BACKEND_ID = BACKEND_ID==null?"":BACKEND_ID;
		this.CONTENT_ID = CONTENT_ID==null?"":CONTENT_ID;
		this.CP_ID = CP_ID==null?"":CP_ID;
		this.CONTENT_TYPE = CONTENT_TYPE==null?"":CONTENT_TYPE;
		this.EXCEPTION = EXSEPTION==null?"":EXSEPTION;
		this.STARTUP_TIME = STARTUP_TIME==null?"":STARTUP_TIME;
		this.BUFFER_TIME = BUFFER_TIME==null?"":BUFFER_TIME;
		this.AVERAGE_BITRATE = AVERAGE_BITRATE==null?"":AVERAGE_BITRATE;
		this.BOOKMARK = BOOKMARK==null?"":BOOKMARK;
		this.DELTA_THRESHOLD = DELTA_THRESHOLD==null?"":DELTA_THRESHOLD;
		this.client_ip_start = client_ip_start==null?"":client_ip_start;
		this.server_ip_start = server_ip_start==null?"":server_ip_start;
		this.date_start = date_start==null?"":date_start;
		this.client_ip_end = client_ip_end==null?"":client_ip_end;
		this.server_ip_end = server_ip_end==null?"":server_ip_end;
		this.date_end = date_end==null?"":date_end;
		this.DNS = DNS==null?"":DNS;
		this.MbpsSpeedTest = MbpsSpeedTest==null?"":MbpsSpeedTest;
	}
	
	@Override
	public String toString()
	{
		// The second column is always the VIDEO_QUALITY constant's string, not TYPE; with every
		// argument null the row is "|" plus that string plus twenty-three | characters.
		return TIMESTAMP + separator +
		Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.VIDEO_QUALITY.toString() + separator + 
		USER_NAME + separator +
		DEVICE_ID + separator +
		MODEL + separator +
		FW_VER + separator +
		APP_VERSION + separator +
		BACKEND_ID + separator +
		CONTENT_ID + separator +
		CP_ID + separator +
		CONTENT_TYPE + separator +
		STARTUP_TIME + separator +
		BUFFER_TIME + separator +
		AVERAGE_BITRATE + separator +
		BOOKMARK + separator +
		DELTA_THRESHOLD + separator +
		EXCEPTION + separator +
        client_ip_start + separator +
        server_ip_start + separator +
        date_start + separator +
        client_ip_end + separator +
        server_ip_end + separator +
        date_end + separator +
		DNS + separator +
		MbpsSpeedTest;
	}

}
