/*
 * Loads a table of bitrate limits from the XML asset deviceAdaptationDb.xml into an
 * AdaptationDatabase. loadAdaptationDatabase opens the asset and passes it to parseDatabase.
 * parseDatabase runs a SAX parse with a fresh DatabaseXmlHandler, which builds the database from
 * start and end tag events and returns it through getStreams. Limits take three shapes: a global
 * fallback and default hardware limit, a score-to-bitrate table, and per-device limits keyed by a
 * device id and an optional Android version. A missing asset, a parser failure, a malformed number
 * or a mismatched score list gives null rather than the database.
 */
package com.telvanex.voplayer;

import android.content.Context;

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

final class DeviceAdaptationReader {
    /**
     * Runs one SAX pass with a new handler, so no parse state carries over between calls. It
     * returns the handler's database, which is null when the handler flagged a content error.
     * Parser setup, SAX and I/O exceptions are logged and also give null.
     */
    private AdaptationDatabase parseDatabase(InputSource inputSource) {
        try {
            DatabaseXmlHandler handler = new DatabaseXmlHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill in the element's local name, which is the
            // only name the handler compares against.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(inputSource);
            return handler.getStreams();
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
     * Opens the bundled asset through the context's AssetManager and parses it. The result is null
     * when the asset cannot be opened or the parse fails, so callers must handle null.
     */
    protected final AdaptationDatabase loadAdaptationDatabase(Context context) {
        AdaptationDatabase database;
        try {
            InputStream inputStream = context.getAssets().open("deviceAdaptationDb.xml");
            try {
                database = parseDatabase(new InputSource(inputStream));
            } finally {
                // The stream is closed whatever the parse outcome. A failure while closing is
                // ignored because the parse has already finished and its result stands.
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            // Reached only when opening the asset fails, since parseDatabase catches its own I/O
            // errors and a failure on close is swallowed above.
            VOLogger.e("VODeviceAdapationReferenceReader", "Impossible to find database file is assets !!");
            database = null;
        }
        return database;
    }

    /**
     * Holds the parsed limits. The integer fields use -1 for "not set". Each map holds Integer
     * values: scoreLimits is keyed by Integer score, and the other three maps by the device key
     * string built in the add methods. The getters return the maps themselves, so callers see
     * later additions.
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
         * Both integer limits start at -1, so a document without fallback_bitrate or a top-level
         * hw_bitrate reports them as absent.
         */
        protected AdaptationDatabase() {
            defaultHwLimit = -1;
            fallbackLimit = -1;
            scoreLimits = new HashMap();
            deviceLimits = new HashMap();
            swLimits = new HashMap();
            hwLimits = new HashMap();
        }

        protected final Map getScoreLimits() {
            return scoreLimits;
        }

        /**
         * A later entry for the same score replaces the earlier one, unlike the device adders,
         * which refuse duplicates.
         */
        public final void addScoreLimit(int score, int bitrate) {
            scoreLimits.put(score, bitrate);
        }

        /**
         * The key is deviceId;androidVersion when both are given, or deviceId alone when the
         * version is null; for example, device "abc" with version "23" gives "abc;23". Returns
         * false and stores nothing when deviceId is null or the key is already present, so the
         * first limit read for a key wins.
         */
        public final boolean addSpecificDeviceHwLimit(String deviceId, String androidVersion, int limit) {
            boolean retvalSuccess = true;
    		/*Creation of key for the map */
            String midKey = null;
            // Both operands are plain null checks with no side effects, so the non-short-circuit &
            // gives the same result as && would.
            if ((null != androidVersion) & (null != deviceId)) {
                midKey = ";";
            }
            String key = null;
            if (null != midKey) {
                key = new String(deviceId + midKey + androidVersion);
            } else if (null != deviceId) {
                key = new String(deviceId);
            } else /*(null == deviceId) */ {
                VOLogger.e("VODeviceAdapationReferenceReader", "Error while parsing XML database: androidVersion alone without device Id");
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
         * Same key scheme and duplicate rule as addSpecificDeviceHwLimit, storing into the general
         * per-device map deviceLimits.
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
                VOLogger.e("VODeviceAdapationReferenceReader", "Error while parsing XML database: androidVersion alone without device Id");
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
         * Same key scheme and duplicate rule as the other two device adders, storing into
         * swLimits.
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
                VOLogger.e("VODeviceAdapationReferenceReader", "Error while parsing XML database: androidVersion alone without device Id");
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

        /**
         * Lookups in these maps must use the deviceId or deviceId;androidVersion key format built
         * by the add methods.
         */
        protected final Map getDeviceLimits() {
            return deviceLimits;
        }

        protected final Map getSwLimits() {
            return swLimits;
        }

        protected final Map getHwLimits() {
            return hwLimits;
        }

        /**
         * Stays -1 until an hw_bitrate element outside any limits block is parsed.
         */
        protected final int getDefaultHwLimit() {
            return defaultHwLimit;
        }

        /**
         * Stays -1 until a fallback_bitrate element is parsed.
         */
        protected final int getFallbackLimit() {
            return fallbackLimit;
        }

        public final void setDefaultHwLimit(int limit) {
            defaultHwLimit = limit;
        }

        public final void setFallbackLimit(int limit) {
            fallbackLimit = limit;
        }
    }

    /**
     * Builds an AdaptationDatabase from SAX events. The scalar fields hold values read from the
     * child elements of the current block and are reset to -1 when a block opens, so -1 means the
     * block did not set that value. The lists collect score/bitrate pairs, or device ids and
     * versions, until the block's end tag writes them into the database. Any number that fails to
     * parse sets parseError, and getStreams then returns null.
     */
    private final class DatabaseXmlHandler extends DefaultHandler {
        AdaptationDatabase db;
        /**
         * The initial zeros are overwritten with -1 when a limit or limits block opens, and the
         * end tags that consume these fields follow such a start tag.
         */
        int bitrateLimit = 0;
        int swBitrateLimit = 0;
        int hwBitrateLimit = 0;
        int scoreValue = 0;
        /**
         * True from the start of a limits_per_score or limit_per_ids block to its end. It lets
         * hw_bitrate tell a per-block value from the document-wide default.
         */
        boolean inLimitsBlock = false;
        /**
         * Collects all character data since the previous end tag, so whitespace between sibling
         * elements lands here too; every reader trims it off.
         */
        private StringBuffer textBuffer;
        private List bitrates = new ArrayList();
        private List scores = new ArrayList();
        private List deviceIds = new ArrayList();
        private List androidVersions = new ArrayList();
        private boolean parseError = false;

        private DatabaseXmlHandler() {
        }

        @Override
        public final void characters(char[] value, int start, int length) {
            // SAX may deliver one element's text in several chunks, so the text is appended rather
            // than assigned.
            textBuffer.append(new String(value, start, length));
        }

        @Override
        public final void endDocument() throws SAXException {
        }

        @Override
        public final void endElement(String uri, String localName,
                                     String qName) throws SAXException {
            // A limit adds a score/bitrate pair only when both its score and its bitrate were set,
            // since its start tag reset them to -1. Pairs are always appended together, which
            // keeps the two lists the same length.
            if (localName.equals("limit")) {
                if ((bitrateLimit >= 0) && (scoreValue >= 0)) {
                    scores.add(scoreValue);
                    bitrates.add(bitrateLimit);
                }
            } else if (localName.equals("limits_per_score")) {
                // When the score block ends, the paired lists are copied into the database by
                // index; for example, scores [10, 20] with bitrates [500, 1000] give 10 -> 500 and
                // 20 -> 1000. A length mismatch fails the whole parse.
                int bitrateCount = bitrates.size();
                int scoreCount = scores.size();
                inLimitsBlock = false;
                if (bitrateCount == scoreCount) {
                    int index = 0;
                    while (index < bitrateCount) {
                        int score = ((Integer) scores.get(index)).intValue();
                        int bitrate = ((Integer) bitrates.get(index)).intValue();
                        db.addScoreLimit(score, bitrate);
                        index += 1;
                    }
                } else {
                    VOLogger.e("VODeviceAdapationReferenceReader", "Error while parsing XML database: LIMITS_PER_SCORE_TAG");
                    parseError = true;
                }
            } else if (localName.equals("limit_per_ids")) {
                // Applies this block's limits to every listed device id crossed with every listed
                // Android version, or to each id alone when no version was listed. Only limits set
                // inside the block (not -1) are stored. A duplicate key is logged and skipped,
                // keeping the earlier value.
                inLimitsBlock = false;
                int idIndex = 0;
                String androidVersion;
                for (; ; ) {
                    androidVersion = null;
                    if (idIndex >= deviceIds.size())
                        break;
                    String deviceId = (String) deviceIds.get(idIndex);
                    // Example: ids [a, b], versions [21, 23] and bitrate 800 store 800 under a;21,
                    // a;23, b;21 and b;23.
                    if (androidVersions.size() > 0) {
                        int versionIndex = 0;
                        while (versionIndex < androidVersions.size()) {
                            androidVersion = (String) androidVersions.get(versionIndex);
                            if (bitrateLimit >= 0)
                                if (!db.addSpecificDeviceLimit(deviceId, androidVersion, bitrateLimit)) {
                                    VOLogger.e("VODeviceAdapationReferenceReader", "Error in XML database: deviceId:" + deviceId + " and androidVersion:" + androidVersion + "already added");
                                }
                            if (swBitrateLimit >= 0)
                                if (!db.addSpecificDeviceSwLimit(deviceId, androidVersion, swBitrateLimit)) {
                                    VOLogger.e("VODeviceAdapationReferenceReader", "Error in XML database: deviceId:" + deviceId + " and androidVersion:" + androidVersion + "already added");
                                }

                            if (hwBitrateLimit >= 0)
                                if (!db.addSpecificDeviceHwLimit(deviceId, androidVersion, hwBitrateLimit)) {
                                    VOLogger.e("VODeviceAdapationReferenceReader", "Error in XML database: deviceId:" + deviceId + " and androidVersion:" + androidVersion + "already added");
                                }
                            versionIndex += 1;
                        }
                    } else {
                        if (bitrateLimit >= 0)
                            if (!db.addSpecificDeviceLimit(deviceId, null, bitrateLimit)) {
                                VOLogger.e("VODeviceAdapationReferenceReader", "Error in XML database: deviceId:" + deviceId + " and androidVersion:" + androidVersion + "already added");
                            }
                        if (swBitrateLimit >= 0)
                            if (!db.addSpecificDeviceSwLimit(deviceId, null, swBitrateLimit)) {
                                VOLogger.e("VODeviceAdapationReferenceReader", "Error in XML database: deviceId:" + deviceId + "already added");
                            }

                        if (hwBitrateLimit >= 0)
                            if (!db.addSpecificDeviceHwLimit(deviceId, null, hwBitrateLimit)) {
                                VOLogger.e("VODeviceAdapationReferenceReader", "Error in XML database: deviceId:" + deviceId + "already added");
                            }
                    }
                    idIndex += 1;
                }
            } else if (localName.equals("score")) {
                // A malformed score leaves scoreValue at its previous value (-1 right after a
                // limit opens), so that limit adds no pair, and the parse is flagged as failed.
                String text = textBuffer.toString().trim();
                try {
                    scoreValue = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    VOLogger.e("VODeviceAdapationReferenceReader", "Error while parsing XML database: score");
                    parseError = true;
                }
            } else if (localName.equals("fallback_bitrate")) {
                // Stored straight on the database wherever the element appears, whether or not it
                // is inside a block.
                String text = textBuffer.toString().trim();
                try {
                    db.setFallbackLimit(Integer.parseInt(text));
                } catch (NumberFormatException e) {
                    VOLogger.e("VODeviceAdapationReferenceReader", "Error while parsing XML database: fallback bitrate");
                    parseError = true;
                }
            } else if (localName.equals("bitrate")) {
                String text = textBuffer.toString().trim();
                try {
                    bitrateLimit = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    VOLogger.e("VODeviceAdapationReferenceReader", "Error while parsing XML database: bitrate");
                    parseError = true;
                }
            } else if (localName.equals("sw_bitrate")) {
                String text = textBuffer.toString().trim();
                try {
                    swBitrateLimit = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    VOLogger.e("VODeviceAdapationReferenceReader", "Error while parsing XML database: bitrate");
                    parseError = true;
                }
            } else if (localName.equals("hw_bitrate")) {
                String text = textBuffer.toString().trim();
                try {
                    hwBitrateLimit = Integer.parseInt(text);

                    // Inside a limits block the value only applies to that block; outside one it
                    // also becomes the database's default hardware limit.
                    if (!inLimitsBlock) {
                        db.setDefaultHwLimit(Integer.parseInt(text));
                    }
                } catch (NumberFormatException e) {
                    VOLogger.e("VODeviceAdapationReferenceReader", "Error while parsing XML database: bitrate");
                    parseError = true;
                }
            } else {
                String text;
                // id and level text is queued for the enclosing limit_per_ids block; an empty
                // element queues an empty string.
                if (localName.equals("id")) {
                    text = textBuffer.toString().trim();
                    deviceIds.add(text);
                } else if (localName.equals("level")) {
                    text = textBuffer.toString().trim();
                    androidVersions.add(text);
                }
            }
            // Runs after every end tag, including unrecognised ones, so the next element's text
            // starts fresh.
            textBuffer = new StringBuffer();
        }

        /**
         * Returns null once any content error was flagged, so a database with an unparsed number
         * or a mismatched score list is not handed out.
         */
        public final AdaptationDatabase getStreams() {
            if (!parseError)
                return db;
            return null;
        }

        @Override
        public final void startDocument() throws SAXException {
            // Creates the database and clears the error flag at the start of each document, so
            // getStreams reflects only this parse.
            parseError = false;
            textBuffer = new StringBuffer();
            db = new AdaptationDatabase();
        }

        @Override
        public final void startElement(String uri, String localName,
                                       String qName, Attributes attributes)
                throws SAXException {
            // A single limit resets only the scalar values and keeps the lists, so pairs
            // accumulate across the limits of one block.
            if (localName.equals("limit")) {
                bitrateLimit = -1;
                swBitrateLimit = -1;
                hwBitrateLimit = -1;
                scoreValue = -1;
            } else if ((localName.equals("limits_per_score")) || (localName.equals("limit_per_ids"))) {
                // Opening either block clears every value and all four lists, so nothing carries
                // over from a previous block.
                bitrateLimit = -1;
                swBitrateLimit = -1;
                hwBitrateLimit = -1;
                scoreValue = -1;
                bitrates.clear();
                scores.clear();
                deviceIds.clear();
                androidVersions.clear();
                inLimitsBlock = true;
            } else if (localName.equals("android_versions")) {
                androidVersions.clear();
            } else if (localName.equals("apply_to_ids")) {
                deviceIds.clear();
            }
        }
    }
}
