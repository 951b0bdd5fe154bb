/*
 * Wraps an XmlPullParser in a cursor that walks start tags and reads the text and attributes of
 * the current element. The get-next methods read tokens until a start tag or the end of the
 * document. The shared fields currentTagType and canProcedToNextTag carry the position between
 * calls: when the flag is false, the next call examines the token already read instead of reading
 * another. getText and a non-matching getNextTag(String) clear the flag so the token they stopped
 * on is not skipped. Parsing exceptions in the navigation and text methods are swallowed and
 * become null or false results, and close() closes the input stream and drops the parser.
 */
package it.mediaset.premiumplay.util.xml;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLPullParser {
	public static final int XML_TYPE_TEXT = 100;
	public static final int XML_TYPE_BINARY = 200;
	
	private XmlPullParser parser;
	private InputStream in;
	private int currentTagType;
	/**
	 * True means the next navigation call must read a new token first; it starts true so the first
	 * call moves off the document start.
	 */
	private boolean canProcedToNextTag;
	private boolean returnEmptyTextAsEmptyString;
	
	public XMLPullParser(InputStream in, String xmlEncoding, int streamType) throws IOException, XmlPullParserException {
		this.in = in;
		switch(streamType) {
			case XML_TYPE_TEXT:
				parser = XmlPullParserFactory.newInstance().newPullParser();
				break;

			case XML_TYPE_BINARY:
				break;

			default:
				throw new IllegalArgumentException("Wrong parser type");
		}
		
		try {
			// A failure from setInput is rethrown as IOException, so callers see one exception
			// type for an unreadable stream.
			parser.setInput(in, xmlEncoding);
				
		} catch(XmlPullParserException e) {
			throw new IOException("Error reading XML stream");
		}
		
	    canProcedToNextTag = true;
    }
	
	public void setReturnEmptyTextAsEmptyString(boolean returnEmptyTextAsEmptyString) {
		this.returnEmptyTextAsEmptyString = returnEmptyTextAsEmptyString;
	}
	
	public void close() {
		try {
			in.close();
		} catch (IOException e) {}
		
		this.parser = null;
	}
	
	/**
	 * Returns the name of the next start tag at any depth, or null at the end of the document or
	 * on a parse error.
	 */
	public String getNextTag() {
		String tagName = null;
		
		try {
			if(canProcedToNextTag) {
				currentTagType = parser.nextToken();
			}
			while(! (currentTagType == XmlPullParser.END_DOCUMENT || currentTagType == XmlPullParser.START_TAG )) {
				currentTagType = parser.nextToken();
			}
			
			if(currentTagType == XmlPullParser.START_TAG) {
				tagName = parser.getName();
				canProcedToNextTag = true;
			}
			
		} catch (Exception e) {
		}
		return tagName;
	}
	
	/**
	 * Example: positioned on <a> of <a><b/></a>, calling with "a" returns "b". The next call
	 * returns null on reaching </a>, leaving the flag set so the following call moves past </a>.
	 */
	public String getNextInnerTagOf(String outerTag) {
		String tagName = null;
		
		try {
			if(canProcedToNextTag) {
				currentTagType = parser.nextToken();
			}
			
			while(currentTagType != XmlPullParser.END_DOCUMENT && currentTagType!=XmlPullParser.START_TAG) {
				if(currentTagType == XmlPullParser.END_TAG && parser.getName().equals(outerTag)) {						
					canProcedToNextTag = true;
					return null;
				}
				
				currentTagType = parser.nextToken();
			}
			
			if(currentTagType == XmlPullParser.START_TAG) {
				tagName = parser.getName();
				canProcedToNextTag = true;
			}
			
		} catch (Exception e) {}
		
		return tagName;
	}

	
	/**
	 * Returns true only when the next start tag is named tagName; otherwise it returns false and
	 * clears the flag so the same start tag is offered again. Example: positioned before <b>,
	 * getNextTag("a") gives false, and then getNextTag() gives "b" without reading further.
	 */
	public boolean getNextTag(String tagName) {
		String result = null;
		boolean isStartTag = false;
		
		try {
			if(canProcedToNextTag) {
				currentTagType = parser.nextToken();
			
				while(currentTagType != XmlPullParser.END_DOCUMENT && currentTagType != XmlPullParser.START_TAG) {
					currentTagType = parser.nextToken();
				}
			}
			
			if(currentTagType == XmlPullParser.START_TAG) {
				result = parser.getName();
				
				if(tagName != null && tagName.equals(result)) {
					canProcedToNextTag = true;
					isStartTag = true;
				} else {
					canProcedToNextTag = false;
					isStartTag = false;
				}
				
				
			} 
		} catch (Exception e) {}
		
		return isStartTag;
	}
	
	/**
	 * Concatenates the TEXT, CDATA and entity-reference tokens after the current start tag,
	 * skipping pieces that are only whitespace. It stops at the first other token, which is left
	 * as current. Example: <a>x<![CDATA[y]]></a> gives "xy". An empty element, or a call when not
	 * on a start tag, gives null, or "" after setReturnEmptyTextAsEmptyString(true).
	 */
	public String getText() {
		String result = this.returnEmptyTextAsEmptyString ? "" : null;
		
		try {
			if(!parser.isEmptyElementTag()) {
				switch(currentTagType) {
					case XmlPullParser.START_TAG:
						canProcedToNextTag = false;
						currentTagType = parser.nextToken();
						while(currentTagType == XmlPullParser.TEXT || currentTagType == XmlPullParser.CDSECT || currentTagType == XmlPullParser.ENTITY_REF ) {
							String app = parser.getText();
							if(app!=null && app.trim().length()>0) {
								if(result == null) {
									result = app;
								} else {
									result+=app;
								}
							}
							currentTagType = parser.nextToken();
						} 
						break;
				}
							
			} 
		} catch (Exception e) {
		}
			
		return result;
	}


	public int getLineNumber() {
		   return parser.getLineNumber();
	}
	
	public String getAttributeValue(String key) {
		return parser.getAttributeValue(null, key);
	}

	/**
	 * Missing or empty values give 0, so "+12" gives 12 and "#FF" gives 255. Malformed values
	 * throw NumberFormatException, as do hex values above 7FFFFFFF.
	 */
	public int getAttributeIntValue(String key) {
		String value = parser.getAttributeValue(null, key);
		int returnValue = 0;

		if(!TextUtils.isEmpty(value)) {

			if (value.startsWith("+")) {
				// a leading "+" is removed before parsing
				value = value.substring(1);
			}
			
		    if(value.startsWith("#")) {
		    	// if the string starts with # it's a hexadecimal number
		    	returnValue = Integer.parseInt(value.substring(1), 16);
		    	
		    } else {
		    	returnValue = Integer.parseInt(value);
		    }
		}

		return returnValue;
	} 
	
	/**
	 * Same "#" hex rule as the int version, without the "+" step; e.g. "#10" gives 16, and
	 * malformed values throw NumberFormatException.
	 */
	public long getAttributeLongValue(String key) {
		String value = parser.getAttributeValue(null, key);
		long returnValue = 0;
		
		if(!TextUtils.isEmpty(value)) {
		    if(value.startsWith("#")) {
		    	// if the string starts with # it's a hexadecimal number
		    	returnValue = Long.parseLong(value.substring(1), 16);
		    	
		    } else {
		    	returnValue = Long.parseLong(value);
		    }
		}

		return returnValue;
	} 
	
	/**
	 * Case-insensitive: "true", "yes", "on", "y" and "1" give true; any other value or a missing
	 * attribute gives false.
	 */
	public boolean getAttributeBooleanValue(String key) {
		String temp = parser.getAttributeValue(null, key);
		boolean result = false;

		if(temp != null) {
			temp = temp.toLowerCase();
			if(temp.equals("true") || temp.equals("yes") || temp.equals("on") || temp.equals("y") || temp.equals("1")) {
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * Returns null rather than an empty array when the element has no attributes; names follow the
	 * parser's attribute order.
	 */
	public String[] getAllAttributeNames() {
		String[] result = null;
		int attributeCount = parser.getAttributeCount();
		
		if(attributeCount>0) {
			result = new String[attributeCount];
			
			for(int i=0; i<result.length; i++) {
				result[i] = parser.getAttributeName(i);
			}
		}
		
		return result;
	}
}
