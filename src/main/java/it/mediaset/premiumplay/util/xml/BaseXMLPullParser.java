/*
 * Drives a pull parse of XML for subclasses. Each load overload turns its source into a stream,
 * wraps it in an XMLPullParser with this instance's encoding and stream format, and hands it to
 * parseXML through loadFromParser. Anything thrown by parseXML goes to loaderError instead of
 * propagating. The parser is reachable through the parser field and getParser() while parsing;
 * afterwards load closes it and sets it back to null.
 */
package it.mediaset.premiumplay.util.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base XML pull parser
 */
public abstract class BaseXMLPullParser {
	public static final String XML_ENCODING_UTF8 = "UTF-8";
	public static final String XML_ENCODING_LATIN1 = "ISO-8859-1";
	
	private static String DEFAULT_ENCODING = XML_ENCODING_UTF8;
	private static int DEFAULT_STREAM_FORMAT = XMLPullParser.XML_TYPE_TEXT;
	
	/**
	 * Copied from the static defaults when the object is built, so setDefaultEncoding or
	 * setDefaultStreamFormat only affect instances created afterwards.
	 */
	private String xmlEncoding = DEFAULT_ENCODING;
	private int streamFormat = DEFAULT_STREAM_FORMAT;
	
	protected XMLPullParser parser = null;
	
	public static void setDefaultEncoding(String xmlEncoding) {
		BaseXMLPullParser.DEFAULT_ENCODING = xmlEncoding;
	}
	
	public static void setDefaultStreamFormat(int streamFormat) {
		BaseXMLPullParser.DEFAULT_STREAM_FORMAT = streamFormat;
	}
	
	public void setStreamFormat(int streamFormat) {
		this.streamFormat = streamFormat;
	}

	public void setXmlEncoding(String xmlEncoding) {
		this.xmlEncoding = xmlEncoding;
	}
	
	public final void load(byte[] data) {
		ByteArrayInputStream bis= new ByteArrayInputStream(data);
		load(bis);
		try {
			bis.close();
		} catch(IOException e) {}
	}
	
	public final void load(File file) throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(file);
		load(fis);
		try {
			fis.close();
		} catch(IOException e) {}
	}

	public final void load(InputStream in) {
		parser = null;
	
		try {
			// If the parser cannot be created, parser stays null and loadFromParser skips parseXML
			// without calling loaderError.
			parser = new XMLPullParser(in, xmlEncoding, streamFormat);
					
		} catch(Exception e) {
			parser = null;
		}		
		
		loadFromParser(parser, null);
		
		if(parser != null) {
			parser.close();
			parser = null;
		}
	}
	
	/**
	 * Also usable on a parser already positioned inside a document, with currentTagName telling
	 * parseXML where it starts; unlike load, it does not close the parser.
	 */
	public final void loadFromParser(XMLPullParser parser, String currentTagName) {
		this.parser = parser;
		
		if(this.parser != null) {
			try {
				parseXML(currentTagName);
			} catch(Throwable t) {
				loaderError("error parsing XML", t);
			}
		}
	}

	/**
	 * These logging hooks do nothing by default; override them to see errors, since load otherwise
	 * swallows them.
	 */
	protected void loaderError(String operation, Throwable throwable) {
	}

	protected void loaderWarning(String message) {
	}

	protected void loaderInfo(String message) {
	}

	protected void loaderDebug(String message) {
	}
	
	protected abstract void parseXML(String currentTagName);
	
	public XMLPullParser getParser() {
		return parser;
	}

}
