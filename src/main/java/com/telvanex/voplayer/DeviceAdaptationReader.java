package com.telvanex.voplayer;

import android.content.Context;
import android.content.res.AssetManager;

import com.telvanex.common.VOLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads the bitrate adaptation database from the app's assets. Any read or parse problem yields
 * null rather than a partial database.
 */
final class DeviceAdaptationReader {
    /**
     * Runs a SAX parse with DatabaseXmlHandler. Returns null on parser, XML or I/O errors, and
     * also when the handler flagged a bad number.
     */
    private AdaptationDatabase parseDatabase(InputSource paramInputSource) {
        try {
            DatabaseXmlHandler localDatabaseXmlHandler = new DatabaseXmlHandler();
            SAXParserFactory localSAXParserFactory = SAXParserFactory.newInstance();
            localSAXParserFactory.setNamespaceAware(true);
            XMLReader localXMLReader = localSAXParserFactory.newSAXParser().getXMLReader();
            localXMLReader.setContentHandler(localDatabaseXmlHandler);
            localXMLReader.parse(paramInputSource);
            AdaptationDatabase localAdaptationDatabase = localDatabaseXmlHandler.getStreams();
            return localAdaptationDatabase;
        } catch (ParserConfigurationException e) {
            VOLogger.e("SAX XML", "sax parse error: " + e);
        } catch (SAXException e) {
            VOLogger.e("SAX XML", "sax error: " + e);
        } catch (IOException e) {
            VOLogger.e("SAX XML", "sax parse io error: " + e);
        }
        return null;
    }

    /**
     * Opens the asset deviceAdaptationDb.xml; a missing file is logged and gives null. Context
     * must be non-null.
     */
    protected final AdaptationDatabase loadAdaptationDatabase(Context context) {
        AdaptationDatabase localAdaptationDatabase;
        try {
            AssetManager localAssetManager = context.getAssets();
            String str = "deviceAdaptationDb.xml";
            InputStream localInputStream = localAssetManager.open(str);
            try {
                InputSource localInputSource = new InputSource(localInputStream);
                localAdaptationDatabase = parseDatabase(localInputSource);
            } finally {
                try {
                    localInputStream.close();
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            String str = "VODeviceAdapationReferenceReader";
            VOLogger.e(str, "Impossible to find database file is assets !!");
            localAdaptationDatabase = null;
        }
        return localAdaptationDatabase;
    }

    /**
     * Holds the limits parsed from the XML. Per-device keys are "deviceId;androidVersion", or just
     * "deviceId" when no version applies, e.g. "devA;21" and "devA". Map values are Integer.
     */
    protected final class AdaptationDatabase {
        /**
         * fallback limit
         */
        private int fallbackLimit;
        /**
         * The bitrate limits indexed by devices
         */
        private Map deviceLimits;
        /**
         * The bitrate limits indexed by score
         */
        private Map scoreLimits;
        /**
         * the Software bitrate limits indexed by devices
         */
        private Map swLimits;
        /**
         * the hardware bitrate limits indexed by devices
         */
        private Map hwLimits;

        /**
         * Default hardware limit
         */
        private int defaultHwLimit;

        /**
         * -1 marks the default hardware limit and the fallback limit as not given in the file.
         */
        protected AdaptationDatabase() {
            defaultHwLimit = -1;
            fallbackLimit = -1;
            scoreLimits = new HashMap();
            deviceLimits = new HashMap();
            swLimits = new HashMap();
            hwLimits = new HashMap();
        }

        /**
         * Returns the live map, not a copy, so changes by the caller alter the database. The other
         * map getters work the same way.
         */
        protected final Map getScoreLimits() {
            return scoreLimits;
        }

        /**
         * Maps score to bitrate; a repeated score replaces the earlier bitrate.
         */
        public final void addScoreLimit(int paramInt1, int paramInt2) {
            Integer localInteger1 = paramInt1;
            Integer localInteger2 = paramInt2;
            scoreLimits.put(localInteger1, localInteger2);
        }

        /**
         * Adds a hardware limit under the combined key and rejects a null deviceId. An existing
         * key is kept and false is returned, so the first entry in the file wins.
         */
        public final boolean addSpecificDeviceHwLimit(String deviceId, String androidVersion, int limit) {
            boolean retvalSuccess = true;
    		/*Creation of key for the map */
            String midKey = null;
            // The separator is used only when both parts are present; a null version gives the
            // bare device key.
            if ((null != androidVersion) & (null != deviceId)) {
                midKey = ";";
            }
            String key = null;
            if (null != midKey) {
                key = new String(deviceId + midKey + androidVersion);
            } else if (null != deviceId) {
                key = new String(deviceId);
            } else /*(null == deviceId) */ {
                String str = "VODeviceAdapationReferenceReader";
                VOLogger.e(str, "Error while parsing XML database: androidVersion alone without device Id");
                retvalSuccess = false;
            }
    		/*Put value and key in the map*/
            if (retvalSuccess) {
                if (hwLimits.containsKey(key)) {
                    retvalSuccess = false;
                } else {
                    hwLimits.put(key, limit);
                }
            }
            return retvalSuccess;
        }

        /**
         * Same keying and duplicate rule as the hardware variant, for the general bitrate limit.
         */
        public final boolean addSpecificDeviceLimit(String deviceId, String androidVersion, int limit) {
            boolean retvalSuccess = true;
    		/*Creation of key for the map */
            String midKey = null;
            if ((null != androidVersion) & (null != deviceId)) {
                midKey = ";";
            }
            String key = null;
            if (null != midKey) {
                key = new String(deviceId + midKey + androidVersion);
            } else if (null != deviceId) {
                key = new String(deviceId);
            } else /*(null == deviceId) */ {
                String str = "VODeviceAdapationReferenceReader";
                VOLogger.e(str, "Error while parsing XML database: androidVersion alone without device Id");
                retvalSuccess = false;
            }
    		/*Put value and key in the map*/
            if (retvalSuccess) {
                if (deviceLimits.containsKey(key)) {
                    retvalSuccess = false;
                } else {
                    deviceLimits.put(key, limit);
                }
            }
            return retvalSuccess;
        }

        /**
         * Same keying and duplicate rule, for the software bitrate limit.
         */
        public final boolean addSpecificDeviceSwLimit(String deviceId, String androidVersion, int limit) {
            boolean retvalSuccess = true;
		    /*Creation of key for the map */
            String midKey = null;
            if ((null != androidVersion) & (null != deviceId)) {
                midKey = ";";
            }
            String key = null;
            if (null != midKey) {
                key = new String(deviceId + midKey + androidVersion);
            } else if (null != deviceId) {
                key = new String(deviceId);
            } else /*(null == deviceId) */ {
                String str = "VODeviceAdapationReferenceReader";
                VOLogger.e(str, "Error while parsing XML database: androidVersion alone without device Id");
                retvalSuccess = false;
            }
		    /*Put value and key in the map*/
            if (retvalSuccess) {
                if (swLimits.containsKey(key)) {
                    retvalSuccess = false;
                } else {
                    swLimits.put(key, limit);
                }
            }
            return retvalSuccess;
        }

        protected final Map getDeviceLimits() {
            return deviceLimits;
        }

        protected final Map getSwLimits() {
            return swLimits;
        }

        protected final Map getHwLimits() {
            return hwLimits;
        }

        protected final int getDefaultHwLimit() {
            return defaultHwLimit;
        }

        protected final int getFallbackLimit() {
            return fallbackLimit;
        }

        public final void setDefaultHwLimit(int paramInt) {
            int i = paramInt;
            defaultHwLimit = i;
        }

        public final void setFallbackLimit(int paramInt) {
            int i = paramInt;
            fallbackLimit = i;
        }
    }

    /**
     * SAX handler that collects values from child elements and commits them when the enclosing
     * block ends. Elements are matched on their local name.
     */
    private final class DatabaseXmlHandler extends DefaultHandler {
        AdaptationDatabase db;
        /**
         * These are set to -1 at each block or limit start, and -1 means the value was not given.
         */
        int bitrateLimit = 0;
        int swBitrateLimit = 0;
        int hwBitrateLimit = 0;
        int scoreValue = 0;
        boolean inLimitsBlock = false;
        private StringBuffer textBuffer;
        private List bitrates = new ArrayList();
        private List scores = new ArrayList();
        private List deviceIds = new ArrayList();
        private List androidVersions = new ArrayList();
        private boolean parseError = false;

        private DatabaseXmlHandler() {
        }

        /**
         * Text may arrive in several chunks; they are joined until the next end tag clears the
         * buffer.
         */
        @Override
        public final void characters(char[] value, int start, int length) {
            String str = new String(value, start, length);
            textBuffer.append(str);
        }

        @Override
        public final void endDocument() throws SAXException {
        }

        @Override
        public final void endElement(String paramString1, String paramString2,
                                     String paramString3) throws SAXException {
            // A score/bitrate pair is kept only when both were present inside this limit element.
            if (paramString2.equals("limit")) {
                if ((bitrateLimit >= 0) && (scoreValue >= 0)) {
                    Integer localInteger1 = Integer.valueOf(scoreValue);
                    scores.add(localInteger1);
                    Integer localInteger2 = Integer.valueOf(bitrateLimit);
                    bitrates.add(localInteger2);
                }
            } else if (paramString2.equals("limits_per_score")) {
                // Pairs at the same index become score-to-bitrate entries, in document order.
                int i = bitrates.size();
                int j = scores.size();
                inLimitsBlock = false;
                if (i == j) {
                    int k = 0;
                    while (k < i) {
                        int m = ((Integer) scores.get(k)).intValue();
                        int n = ((Integer) bitrates.get(k)).intValue();
                        db.addScoreLimit(m, n);
                        k += 1;
                    }
                } else {
                    String str1 = "VODeviceAdapationReferenceReader";
                    VOLogger.e(str1, "Error while parsing XML database: LIMITS_PER_SCORE_TAG");
                    parseError = true;
                }
            } else if (paramString2.equals("limit_per_ids")) {
                inLimitsBlock = false;
                int i1 = 0;
                String str6;
                for (; ; ) {
                    str6 = null;
                    if (i1 >= deviceIds.size())
                        break;
                    String str2 = (String) deviceIds.get(i1);
                    int i2 = androidVersions.size();
                    if (i2 > 0) {
                        int i3 = 0;
                        while (i3 < androidVersions.size()) {
                            str6 = (String) androidVersions.get(i3);
                            // Duplicate keys are only logged; unlike bad numbers, they do not
                            // discard the database.
                            if (bitrateLimit >= 0)
                                if (!db.addSpecificDeviceLimit(str2, str6, bitrateLimit)) {
                                    String str7 = "VODeviceAdapationReferenceReader";
                                    String str8 = "Error in XML database: deviceId:" + str2 + " and androidVersion:" + str6 + "already added";
                                    VOLogger.e(str7, str8);
                                }
                            if (swBitrateLimit >= 0)
                                if (!db.addSpecificDeviceSwLimit(str2, str6, swBitrateLimit)) {
                                    String str7 = "VODeviceAdapationReferenceReader";
                                    String str8 = "Error in XML database: deviceId:" + str2 + " and androidVersion:" + str6 + "already added";
                                    VOLogger.e(str7, str8);
                                }

                            if (hwBitrateLimit >= 0)
                                if (!db.addSpecificDeviceHwLimit(str2, str6, hwBitrateLimit)) {
                                    String str7 = "VODeviceAdapationReferenceReader";
                                    String str8 = "Error in XML database: deviceId:" + str2 + " and androidVersion:" + str6 + "already added";
                                    VOLogger.e(str7, str8);
                                }
                            i3 += 1;
                        }
                    } else {
                        if (bitrateLimit >= 0)
                            if (!db.addSpecificDeviceLimit(str2, null, bitrateLimit)) {
                                String str3 = "VODeviceAdapationReferenceReader";
                                String str4 = "Error in XML database: deviceId:" + str2 + " and androidVersion:" + str6 + "already added";
                                VOLogger.e(str3, str4);
                            }
                        if (swBitrateLimit >= 0)
                            if (!db.addSpecificDeviceSwLimit(str2, null, swBitrateLimit)) {
                                String str3 = "VODeviceAdapationReferenceReader";
                                String str4 = "Error in XML database: deviceId:" + str2 + "already added";
                                VOLogger.e(str3, str4);
                            }

                        if (hwBitrateLimit >= 0)
                            if (!db.addSpecificDeviceHwLimit(str2, null, hwBitrateLimit)) {
                                String str3 = "VODeviceAdapationReferenceReader";
                                String str4 = "Error in XML database: deviceId:" + str2 + "already added";
                                VOLogger.e(str3, str4);
                            }
                    }
                    i1 += 1;
                }
            } else if (paramString2.equals("score")) {
                // A non-integer score flags a parse error, and getStreams then discards the whole
                // database.
                String str1 = textBuffer.toString().trim();
                try {
                    int i = Integer.parseInt(str1);
                    scoreValue = i;
                } catch (NumberFormatException e) {
                    String str8 = "VODeviceAdapationReferenceReader";
                    VOLogger.e(str8, "Error while parsing XML database: score");
                    parseError = true;
                }
            } else if (paramString2.equals("fallback_bitrate")) {
                String str1 = textBuffer.toString().trim();
                try {
                    int i = Integer.parseInt(str1);
                    db.setFallbackLimit(i);
                } catch (NumberFormatException e) {
                    String str8 = "VODeviceAdapationReferenceReader";
                    VOLogger.e(str8, "Error while parsing XML database: fallback bitrate");
                    parseError = true;
                }
            } else if (paramString2.equals("bitrate")) {
                String str1 = textBuffer.toString().trim();
                try {
                    int i = Integer.parseInt(str1);
                    bitrateLimit = i;
                } catch (NumberFormatException e) {
                    String str8 = "VODeviceAdapationReferenceReader";
                    VOLogger.e(str8, "Error while parsing XML database: bitrate");
                    parseError = true;
                }
            } else if (paramString2.equals("sw_bitrate")) {
                String str1 = textBuffer.toString().trim();
                try {
                    int i = Integer.parseInt(str1);
                    swBitrateLimit = i;
                } catch (NumberFormatException e) {
                    String str8 = "VODeviceAdapationReferenceReader";
                    VOLogger.e(str8, "Error while parsing XML database: bitrate");
                    parseError = true;
                }
            } else if (paramString2.equals("hw_bitrate")) {
                String str1 = textBuffer.toString().trim();
                try {
                    int i = Integer.parseInt(str1);
                    hwBitrateLimit = i;

                    // Outside a limits block, hw_bitrate also sets the default hardware limit.
                    if (!inLimitsBlock) {
                        i = Integer.parseInt(str1);
                        db.setDefaultHwLimit(i);
                    }
                } catch (NumberFormatException e) {
                    String str8 = "VODeviceAdapationReferenceReader";
                    VOLogger.e(str8, "Error while parsing XML database: bitrate");
                    parseError = true;
                }
            } else {
                String localObject;
                // Ids and levels accumulate until the block ends. A new apply_to_ids or
                // android_versions element clears them.
                if (paramString2.equals("id")) {
                    localObject = textBuffer.toString().trim();
                    deviceIds.add(localObject);
                } else if (paramString2.equals("level")) {
                    localObject = textBuffer.toString().trim();
                    androidVersions.add(localObject);
                }
            }
            // A fresh buffer after every end tag keeps text from one element out of the next.
            StringBuffer localStringBuffer = new StringBuffer();
            textBuffer = localStringBuffer;
        }

        /**
         * Null when any number failed to parse.
         */
        public final AdaptationDatabase getStreams() {
            if (!parseError)
                return db;
            return null;
        }

        /**
         * Each document gets a new database and buffer, and the error flag is cleared.
         */
        @Override
        public final void startDocument() throws SAXException {
            parseError = false;
            StringBuffer localStringBuffer = new StringBuffer();
            textBuffer = localStringBuffer;
            AdaptationDatabase localAdaptationDatabase = new AdaptationDatabase();
            db = localAdaptationDatabase;
        }

        @Override
        public final void startElement(String paramString1, String paramString2,
                                       String paramString3, Attributes paramAttributes)
                throws SAXException {
            // Reset to -1 so a missing child element can be told apart from a value of zero.
            if (paramString2.equals("limit")) {
                bitrateLimit = -1;
                swBitrateLimit = -1;
                hwBitrateLimit = -1;
                scoreValue = -1;
            } else if ((paramString2.equals("limits_per_score")) || (paramString2.equals("limit_per_ids"))) {
                bitrateLimit = -1;
                swBitrateLimit = -1;
                hwBitrateLimit = -1;
                scoreValue = -1;
                bitrates.clear();
                scores.clear();
                deviceIds.clear();
                androidVersions.clear();
                inLimitsBlock = true;
            } else if (paramString2.equals("android_versions")) {
                androidVersions.clear();
            } else if (paramString2.equals("apply_to_ids")) {
                deviceIds.clear();
            }
        }
    }
}
