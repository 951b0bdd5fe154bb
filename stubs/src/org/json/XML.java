/*
 * Stand-in for json.org's org.json.XML, which Android's org.json does not have. (The json.org
 * artifact would bring its own JSONObject/JSONTokener, while the host loads the platform's.)
 * Only toJSONObject(String) is used (ParserResponse.parseXML, VAST adverts).
 */
package org.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class XML {

    /**
     * Converts XML text the json.org way: each element becomes a key of its parent; attributes
     * become keys of the element's object; repeated elements become a JSONArray; an element with
     * no attributes and no children becomes its trimmed text; text beside attributes or children
     * goes under "content". Values stay strings.
     */
    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject root = new JSONObject();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(string));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    parseElement(parser, root);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException(e.getMessage());
        }
        return root;
    }

    private static void parseElement(XmlPullParser parser, JSONObject parent)
            throws XmlPullParserException, IOException, JSONException {
        String name = parser.getName();
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.accumulate(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                parseElement(parser, element);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        String content = text.toString().trim();
        if (element.length() == 0) {
            parent.accumulate(name, content);
        } else {
            if (content.length() > 0) {
                element.accumulate("content", content);
            }
            parent.accumulate(name, element);
        }
    }
}
