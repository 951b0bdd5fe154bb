package com.telvanex.voplayer;

import android.text.Html;

import java.io.UnsupportedEncodingException;

/**
 * A subtitle text sample with its attributes.
 */
public class VOSubtitle
{
	public static final byte Type_Unknown 		= 0;
	public static final byte Type_SUB_FILE 		= 1;
	public static final byte Type_CC_CEA608 	= 2;
	public static final byte Type_WEBVTT 		= 3;
	public static final byte Type_SMPTE 		= 4;
	public static final byte Type_DVB			= 5;
	public static final byte Type_TTML			= 6;

	public static final byte Format_Unknown		= 0;
	public static final byte Format_ASCII		= 1;
	public static final byte Format_UTF8		= 2;
	public static final byte Format_UTF16		= 3;
	
	private static final String TAG 			= "VOSubtitle";
	
	private int 	  					mSubType;
	private String    					mText;
	private byte[] 						mRAWText;
	private int 	  					mSubtitleFormat; //see above Format_* constants
	private VOSubtitleCharAttributes[]	mSubCharArrayAttributes;
	private VOSubtitleSettingsAttributes mSubSettingsAttributes;
	private boolean						mbMustBeDisplayed;
	private String						mTtmlStylingBuffer;
	
	public VOSubtitle(String text)	{
		mText = text;
		mSubType = Type_Unknown;
		mSubtitleFormat = 0;//Format_Unknown;
		mSubCharArrayAttributes = null;
		mSubSettingsAttributes = null;
		mbMustBeDisplayed = false;
		mTtmlStylingBuffer = null;
	}
	
	public VOSubtitle(String text, VOSubtitleCharAttributes[] attributes, int subtitleFormat) 
	{
		mText = text;
		mSubType = Type_Unknown;
		mSubtitleFormat = subtitleFormat;
		mSubCharArrayAttributes = attributes;
		mSubSettingsAttributes = null;
		mbMustBeDisplayed = false;
		mTtmlStylingBuffer = null;
	}
	
	/**
	 * Returns an array describing per-character attributes of the text,
	 * or null if there are none.
	 */
    public
    VOSubtitleCharAttributes[] getCharArrayAttributes() {
        return mSubCharArrayAttributes;
    }

    /**
     * Returns an int describing format of subtitles on the text. Value can be one of the Format_* constants
     */
    public
    int getFormat() {
        return mSubtitleFormat;
    }
    
    //raw subtitle data
    public
    byte[]	getRAWText() {
    	return mRAWText;
    }
    
    /**
     * Settings are exposed only for WEBVTT and DVB subtitles. Any other type gets null even if
     * attributes are set.
     */
    public VOSubtitleSettingsAttributes getSettingsAttributes() {
    	if (mSubType == Type_WEBVTT || mSubType == Type_DVB)
    		return mSubSettingsAttributes;
    	else
    		return null;
    }
    
	public
	String getText() {	return mText; }
	
	public
	String getTextHtml() {
		// "\r\n" must be replaced before the single characters, or it would yield two breaks.
		// "a\r\nb" becomes "<p>a<br>b</p>".
		String tmpTxt = "<p>"+mText.replaceAll("\r\n", "<br>"); //for windows
		tmpTxt = tmpTxt.replaceAll("\n", "<br>");
		tmpTxt = tmpTxt.replaceAll("\r", "<br>"); //lone carriage returns
		return tmpTxt+"</p>";
	}
    
	/**
	 * Parses the text as HTML, keeping spaces and line breaks.
	 * 
	 * @return the plain text of the parsed subtitle
	 */
	public
	String getTextPlanned() {
		// Spaces are escaped before "<br />" is inserted, because that tag holds a space of its
		// own. Without &nbsp; the parser would collapse runs of spaces, and without <br /> it
		// would drop line breaks. Spaces come back as non-breaking spaces (U+00A0).
		String htmlTxt = mText.replace(" ", "&nbsp;");
		htmlTxt = htmlTxt.replace("\n", "<br />");
		return Html.fromHtml(htmlTxt).toString();
	}
	
    public String getTtmlStylingBuffer() {
    	// Null is returned as is. Otherwise all line breaks are removed and each double quote gets
    	// a leading backslash, so style="x" becomes style=\"x\".
    	return ((mTtmlStylingBuffer==null)?mTtmlStylingBuffer:mTtmlStylingBuffer.replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "").replaceAll("\"", "\\\\\""));
    }
	
    /**
     * Returns an int describing type of subtitle. Value can be one of the Type_* constants
     */
    public int getType() {
        return mSubType;
    }
	
	public void setText(String str) {
		mText = str;
	}
	
    /**
     * Throws UnsupportedEncodingException for an unsupported charset name, and mText is then left
     * unchanged.
     */
    public void setText(byte[] bytes, String encoding) throws UnsupportedEncodingException {
    	mText = new String(bytes, encoding);
    }

 
}
