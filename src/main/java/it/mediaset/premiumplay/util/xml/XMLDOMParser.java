/*
 * Static helpers for DOM XML. One shared DocumentBuilderFactory, configured once when the class
 * loads, supplies document builders and empty documents. The parse*Attribute methods read a named
 * attribute from an element's attribute map and convert it. Each converter returns a default
 * instead of throwing: null, 0 or false when the attribute is absent or its value cannot be
 * converted.
 */
package it.mediaset.premiumplay.util.xml;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;

/**
 * XML DOM parser helpers
 */
public abstract class XMLDOMParser {
	/**
	 * Namespace-aware and ignoring comments; every builder from createNewDocumentBuilder inherits
	 * these settings.
	 */
	protected static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	static {
		documentBuilderFactory.setIgnoringComments(true);
		documentBuilderFactory.setNamespaceAware(true);
		// do not resolve external entities, where the implementation supports it
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch(ParserConfigurationException e) {}
	}
	
	public static DocumentBuilder createNewDocumentBuilder() throws ParserConfigurationException {
		return documentBuilderFactory.newDocumentBuilder();			
	}
	
	public static Document createNewDocument() throws ParserConfigurationException {
		return createNewDocumentBuilder().newDocument();
	}
	
	/**
	 * Checks existence by qualified name, then reads the value by local name with no namespace;
	 * any exception from the lookup or cast gives null.
	 */
	public static String parseAttribute(NamedNodeMap attributes, String attributeName) {
		if(attributes.getNamedItem(attributeName) != null) {
			try {
				return ((Attr)attributes.getNamedItemNS(null,attributeName)).getValue();
			} catch(Exception e) {
				
			}
		}
		
		return null;
	}
	
	/**
	 * Example: "2.5" gives 2.5f, while "abc" or a missing attribute gives 0.
	 */
	public static float parseFloatAttribute(NamedNodeMap attributes, String attributeName) {
		if(attributes.getNamedItem(attributeName) != null) {
			try {
				return Float.parseFloat(((Attr)attributes.getNamedItemNS(null,attributeName)).getValue());
			} catch(Exception e) {}
		}
		
		return 0;
	}

	/**
	 * Lookup uses the empty namespace URI; a value such as "1e3" parses to 1000.0, and anything
	 * unparsable gives 0.
	 */
	public static double parseDoubleAttribute(NamedNodeMap attributes, String attributeName) {
		if(attributes.getNamedItemNS(XMLConstants.NULL_NS_URI, attributeName) != null) {
			try {
				return Double.parseDouble(((Attr)attributes.getNamedItemNS(null,attributeName)).getValue());
			} catch(Exception e) {}
		}
		
		return 0;
	}
	/**
	 * Uses Integer.parseInt, so "12" gives 12 while "12.0" or a value beyond int range gives 0.
	 */
	public static int parseIntAttribute(NamedNodeMap attributes, String attributeName) {
		if(attributes.getNamedItemNS(XMLConstants.NULL_NS_URI, attributeName) != null) {
			try {
				return Integer.parseInt(((Attr)attributes.getNamedItemNS(null,attributeName)).getValue());
			} catch(Exception e) {}
		}
		
		return 0;
	}
	public static long parseLongAttribute(NamedNodeMap attributes, String attributeName) {
		if(attributes.getNamedItemNS(XMLConstants.NULL_NS_URI, attributeName) != null) {
			try {
				return Long.parseLong(((Attr)attributes.getNamedItemNS(null,attributeName)).getValue());
			} catch(Exception e) {}
		}
		
		return 0;
	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1" give false
	 * here.
	 */
	public static boolean parseBooleanAttribute(NamedNodeMap attributes, String attributeName) {
		if(attributes.getNamedItemNS(XMLConstants.NULL_NS_URI, attributeName) != null) {
			try {
				return Boolean.parseBoolean(((Attr)attributes.getNamedItemNS(null,attributeName)).getValue());
			} catch(Exception e) {}
		}
		
		return false;
	}
	
	
}
