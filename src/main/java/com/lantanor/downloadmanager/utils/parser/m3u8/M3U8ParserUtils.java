package com.lantanor.downloadmanager.utils.parser.m3u8;

import android.net.Uri;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;
import com.lantanor.downloadmanager.model.Chunk;
import com.lantanor.downloadmanager.model.DownloadItem;
import com.lantanor.downloadmanager.net.helpers.http.HttpHelper;
import com.lantanor.downloadmanager.utils.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses HLS master and media playlists and DASH MPD manifests into chunk lists on a DownloadItem.
 * The parse methods are synchronized on the single instance, so only one parse runs at a time.
 */
public class M3U8ParserUtils {

    // SRT TAG
    public static final String                      SRT = "_srt";
    private static M3U8ParserUtils                  _instance = null;
    // Constant for parse MPD
    private final String                            MPD = "MPD";
    private final String                            ADAPTATION_SET = "AdaptationSet";
    private final String                            REPRESENTATION = "Representation";
    private final String                            SEGMENT_TEMPLATE = "SegmentTemplate";
    private final String                            DURATION = "mediaPresentationDuration";
    private final String                            STREAM_TYPE = "mimeType";
    private final String                            AUDIO_STREAM = "audio/mp4";
    private final String                            VIDEO_STREAM = "video/mp4";
    private final String                            LANG = "lang";
    private final String                            BANDWIDTH = "bandwidth";
    private final String                            STREAM_ID = "id";
    private final String                            INIT = "initialization";
    private final String                            MEDIA = "media";
    private final String                            CHUNK_DURATION = "duration";
    private final String                            TIMESCALE = "timescale";
    private final String                            START_NUMBER = "startNumber";

    // Get the singleton instance, creating it if needed
    public static synchronized M3U8ParserUtils getInstance() {
        // Lazily created; the synchronized getter keeps two threads from each building one.
        if ( _instance == null ) {
            _instance = new M3U8ParserUtils();
        }
        return _instance;
    }

    // Private constructor
    private M3U8ParserUtils() {

    }

    /**
     * Get stream bitrates and audio languages
     * @param urlManifest is remote manifest file url
     * @param basePath base path
     * @param identifier identifier
     * @return AudioVideoManifestInfo object, with the error set if the download failed
     */
    public synchronized AudioVideoManifestInfo getAudioVideoManifestInfos(String urlManifest, String basePath, String identifier) {
        // download
        TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS  error = HttpHelper.getInstance().downloadFromUrl(urlManifest, addPathComponent(basePath,identifier), getLastPathComponent(urlManifest));
        ArrayList<Number>                           bitrateList = null;
        ArrayList<String>                           audioTrackList = null;
        AudioVideoManifestInfo                      manifestInfo = new AudioVideoManifestInfo();
        InputStream                                 manifestHlsStream = null;
        BufferedReader                              manifestHlsReader = null;
        // check if download error occurs
        if ( error == null || error == TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_ERROR ) {
            // Create and instance of input stream
            try {
                // Temporary var
                String line = null;
                // Reads the local copy from the same folder and name the download above wrote to.
                manifestHlsStream = new FileInputStream(addPathComponent(addPathComponent(basePath,identifier), getLastPathComponent(urlManifest)));
                // parse
                if ( manifestHlsStream != null ) {
                    manifestHlsReader  = new BufferedReader(new InputStreamReader(manifestHlsStream));
                    // Parse m3u8 manifest
                    do {
                        line = manifestHlsReader.readLine();
                        if ( line != null ) {
                            // Check for audio lines
                            if ( line.startsWith("#EXT-X-MEDIA:TYPE=AUDIO") ) {
                                if ( audioTrackList == null ) {
                                    audioTrackList = new ArrayList<>();
                                }
                                // Extract language
                                String value = extractQuotedTagValueByName(line,"LANGUAGE=\"");
                                audioTrackList.add(value);
                            } else
                            // Check stream info
                            if ( line != null && line.startsWith("#EXT-X-STREAM-INF:") ) {
                                if ( bitrateList == null ) {
                                    bitrateList = new ArrayList<>();
                                }
                                String valueStr = extractNotQuotedTagValueByName(line,"BANDWIDTH=");
                                // A null value (no BANDWIDTH attribute) makes parseLong throw.
                                // The catch then ends the read, and only entries gathered so far
                                // are kept.
                                Number value = Long.parseLong(valueStr);
                                bitrateList.add(value);
                            }
                        } // end of line
                    } while ( line != null );
                } // end of hls manifest stream
            } catch (Exception e) {
                // Failures are logged and stored as an error. The lists read so far are still set
                // below.
                e.printStackTrace();
                manifestInfo.setError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.MALFORMED_PLAYLIST);
            } finally {
                if ( manifestHlsReader != null ) {
                    try {
                        manifestHlsReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if ( manifestHlsStream != null ) {
                    try {
                        manifestHlsStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // fill results
            manifestInfo.setBitrates(bitrateList);
            // A null list means no matching lines were read, not an empty manifest.
            manifestInfo.setLanguages(audioTrackList);
        } else {
            manifestInfo.setError(error);
        }
        return manifestInfo;
    }

    /**
     * Parse MPD file and add some info to download item
     * @param downloadItem is download item object
     * @param urlManifest is remote manifest file url
     * @param translationsToUse is list of languages for tracks to download
     * @return void
     */
    public synchronized void parseMPD(DownloadItem downloadItem, String urlManifest,
                                      ArrayList<String> translationsToUse) {
        // get info from download item
        String basePath = addPathComponent(PreferenceManager.instance().getOptionBasePath(), downloadItem.getIdentifier());
        String baseUrl = getBasePathComponent(urlManifest);
        long preferredBitrate = PreferenceManager.instance().getOptionBitrate();
        // Fill download item
        downloadItem.setBaseUrl(baseUrl);
        downloadItem.setBasePath(basePath);
        // default variables
        InputStream                         mpdFileStream = null;
        // check if we must download file
        String manifestFilePath = addPathComponent(basePath, getLastPathComponent(urlManifest));
        File manifestFile = new File(manifestFilePath);
        // An existing local manifest is reused without downloading again.
        if ( !manifestFile.exists() ) {
            // download
            TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS      error = HttpHelper.getInstance().downloadFromUrl(urlManifest, basePath, getLastPathComponent(urlManifest));
            // Exit on error
            if ( error != null && error != TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_ERROR ){
                downloadItem.setError(error);
                return;
            }
        }
        // update download item with correct manifest path
        downloadItem.setPathForManifest(manifestFilePath);
        // parse file
        try {
            ArrayList<AudioStream>              audioStreamList = new ArrayList<>();
            ArrayList<VideoStream>              videoStreamList = new ArrayList<>();
            // Init pull parser
            XmlPullParserFactory                xmlFactoryObject = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so "MPD" matches whether or not
            // the element carries a prefix.
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser                       mpdXmlParser = xmlFactoryObject.newPullParser();
            // Files
            mpdFileStream = new FileInputStream(manifestFile);
            // Parse current mpd file
            if ( mpdFileStream != null ) {
                mpdXmlParser.setInput(mpdFileStream, null);
                String localName = null;
                // These values carry over between events: each SegmentTemplate uses whatever type,
                // lang, bandwidth and id were last read from AdaptationSet and Representation
                // start tags.
                int event = mpdXmlParser.getEventType();
                long duration = 0;
                String type = null;
                String lang = null;
                long bandwidth = 0;
                String id = null;
                // parse mpd
                while ( event != XmlPullParser.END_DOCUMENT ) {
                    if ( event == XmlPullParser.START_TAG ) {
                        switch ( mpdXmlParser.getName() ) {
                            case MPD:
                                String durationStr = mpdXmlParser.getAttributeValue(null, DURATION);
                                // Days, hours, minutes and fractional seconds are summed and rounded
                                // up: "PT90S" gives 90, "PT5M" gives 300 and "PT1M30.5S" gives 91.
                                duration = parseDurationSeconds(durationStr);
                                downloadItem.setDuration(duration);
                                break;
                            case ADAPTATION_SET:
                                // Reset values
                                type = mpdXmlParser.getAttributeValue(null, STREAM_TYPE);
                                // lang is read only for audio sets.
                                if ( AUDIO_STREAM.equals(type) ) {
                                    lang = mpdXmlParser.getAttributeValue(null, LANG);
                                }
                                break;
                            case REPRESENTATION:
                                // Get default values
                                bandwidth = Long.parseLong(mpdXmlParser.getAttributeValue(null, BANDWIDTH));
                                id = mpdXmlParser.getAttributeValue(null, STREAM_ID);
                                break;
                            case SEGMENT_TEMPLATE:
                                String init = mpdXmlParser.getAttributeValue(null, INIT);
                                String media = mpdXmlParser.getAttributeValue(null, MEDIA);
                                // Segment files must stay inside the item folder
                                if ( !isInsideFolder(basePath, addPathComponent(basePath, init))
                                        || !isInsideFolder(basePath, addPathComponent(basePath, media)) ) {
                                    downloadItem.setError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.MALFORMED_PLAYLIST);
                                    return;
                                }
                                long scale = Long.parseLong(mpdXmlParser.getAttributeValue(null, TIMESCALE));
                                // Seconds with their fraction, so 180000 / 90000 = 2 and
                                // 45000 / 90000 = 0.5.
                                double durToSec = (double) Long.parseLong(mpdXmlParser.getAttributeValue(null, CHUNK_DURATION)) / scale;
                                // A zero duration or timescale leaves no chunk length to count with
                                if ( !(durToSec > 0) || Double.isInfinite(durToSec) ) {
                                    downloadItem.setError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.MALFORMED_PLAYLIST);
                                    return;
                                }
                                long startNumber = Long.parseLong(mpdXmlParser.getAttributeValue(null, START_NUMBER));
                                // Create stream according to stream types
                                if (AUDIO_STREAM.equals(type)) {
                                    audioStreamList.add(new AudioStream(id, lang, init, media, bandwidth, durToSec, startNumber));
                                } else if (VIDEO_STREAM.equals(type)) {
                                    // Valid stream anyway
                                    videoStreamList.add(new VideoStream(id, init, media, bandwidth, durToSec, startNumber));
                                }
                                break;
                        } // end of local name for start event
                    }
                    // For event of end tag
                    if ( event == XmlPullParser.END_TAG ) {
                        switch ( mpdXmlParser.getName() ) {
                            case ADAPTATION_SET:
                                type = null;
                                lang = null;
                                break;
                            case REPRESENTATION:
                                bandwidth = 0;
                                id = null;
                                break;
                        } // end of local name for end event
                    }
                    // get next event
                    event = mpdXmlParser.next();
                } // end of loop
                // don't parse again
                mpdXmlParser.setInput(null);
                // Sort videoStreamList by bitrate
                Collections.sort(videoStreamList, new Comparator<VideoStream>() {
                    public int compare(VideoStream st1, VideoStream st2) {
                        // signum keeps a large long difference from wrapping when cast to int. The
                        // ascending order it gives is what the selection loop below relies on.
                        return (int) Math.signum(st1.getBandwidth()-st2.getBandwidth());
                    }
                });
                // select best bitrate according to user preferences
                VideoStream selectStream = null;
                // Walks streams from lowest to highest bandwidth. An exact match wins at once;
                // otherwise the last stream below the preference is kept, and the first one above
                // is used only when nothing was below. Example: 500000, 1000000, 2000000 with
                // preference 1500000 picks 1000000; with preference 300000 it picks 500000.
                for ( int i = 0; i < videoStreamList.size(); i++ ) {
                    VideoStream tmpStream = videoStreamList.get(i);
                    // prefer stream with preferred bitrate
                    if ( tmpStream.getBandwidth() == preferredBitrate ) {
                        selectStream = tmpStream;
                        break;
                    } else
                    // take the minor
                    if ( tmpStream.getBandwidth() < preferredBitrate ) {
                        selectStream = tmpStream;
                    } else {
                        // no more chances
                        if ( selectStream == null ) {
                            selectStream = tmpStream;
                        }
                        break;
                    }
                } // end for video stream list
                // check selected stream
                if ( selectStream == null ) {
                    // set error
                    TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.MALFORMED_PLAYLIST;
                    downloadItem.setError(error);
                    return;
                }
                // update selected bitrate
                downloadItem.setBitrate(selectStream.getBandwidth());
                // create chunks to download
                long speedInBps = 0;
                ArrayList<Chunk> chunks = new ArrayList<>();
                // audio
                for ( AudioStream stream : audioStreamList ) {
                    // Total size is the sum of duration times bandwidth over every audio stream
                    // plus the chosen video stream. For example, 120 s at 2000000 adds 240000000.
                    speedInBps += (downloadItem.getDuration() * stream.getBandwidth());
                    // add init file for audio
                    Chunk chunk = new Chunk(addPathComponent(baseUrl, stream.getInitFileName()),
                                            addPathComponent(basePath, stream.getInitFileName()));
                    chunks.add(chunk);
                    // calc number of chunk duration, a last partial chunk included
                    long speedOfChunkAudio = (long) Math.ceil(downloadItem.getDuration() / stream.getChunkDuration());
                    // calc chunks in time
                    for ( long num = stream.getStartNumber(); num < stream.getStartNumber() + speedOfChunkAudio; num++ ) {
                        // replace chunk number
                        String audioFile = stream.getChunkNameTemplate().replace("$Number$", String.valueOf(num));
                        chunk = new Chunk(addPathComponent(baseUrl, audioFile), addPathComponent(basePath, audioFile));
                        chunks.add(chunk);
                    }
                } // audio end loop
                speedInBps += (downloadItem.getDuration() * selectStream.getBandwidth());
                // add init file for video
                Chunk chunk = new Chunk(addPathComponent(baseUrl, selectStream.getInitFileName()),
                        addPathComponent(basePath, selectStream.getInitFileName()));
                chunks.add(chunk);
                // calc number of chunk duration, a last partial chunk included
                long speedOfChunkAudio = (long) Math.ceil(downloadItem.getDuration() / selectStream.getChunkDuration());
                // calc chunks in time
                for ( long num = selectStream.getStartNumber(); num < selectStream.getStartNumber() + speedOfChunkAudio; num++ ) {
                    // replace chunk number
                    String audioFile = selectStream.getChunkNameTemplate().replace("$Number$", String.valueOf(num));
                    chunk = new Chunk(addPathComponent(baseUrl, audioFile), addPathComponent(basePath, audioFile));
                    chunks.add(chunk);
                }
                // add chunks to download
                downloadItem.setChunks(chunks);
                // update total item size
                downloadItem.setTotalSize(speedInBps);
            } // end wile mpd is valid
        } catch (Exception e) {
            // Exceptions are logged and stored as an error; the item keeps whatever was set before
            // the failure.
            e.printStackTrace();
            downloadItem.setError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.MALFORMED_PLAYLIST);
        } finally {
            if ( mpdFileStream != null ) {
                try {
                    mpdFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parse m3u8 master playlist and extract group of audio and playlist
     * @param downloadItem is download item object
     * @param m3u8Url is url of m3u8
     * @param translationsToUse is language translations to use
     */
    public synchronized void parseHLS(DownloadItem downloadItem, String m3u8Url, ArrayList<String> translationsToUse) {
        // get info from download item
        String basePath = addPathComponent(PreferenceManager.instance().getOptionBasePath(), downloadItem.getIdentifier());
        // get info necessary
        long preferredBitrate = PreferenceManager.instance().getOptionBitrate();
        // update download item
        downloadItem.setBaseUrl(getBasePathComponent(m3u8Url));
        downloadItem.setBasePath(basePath);
        // check if we must download file
        String manifestFilePath = addPathComponent(basePath, getLastPathComponent(m3u8Url));
        File manifestFile = new File(manifestFilePath);
        if ( !manifestFile.exists() ) {
            // download
            TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS      error = HttpHelper.getInstance().downloadFromUrl(m3u8Url, basePath, getLastPathComponent(m3u8Url));
            // Exit on error
            if ( error != null && error != TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_ERROR ){
                downloadItem.setError(error);
                return;
            }
        }
        // Other entries
        InputStream                                 fileStream = null;
        BufferedReader                              bufferedReader = null;
        InputStreamReader                           inputReader = null;
        ArrayList<PlayListAudioEntryInfo>           playListAudioTagList = null;
        ArrayList<PlayListVideoEntryInfo>           playListVideoTagList = null;
        // parse m3u8
        try {
            // Create and instance of input stream
            fileStream = new FileInputStream(manifestFile);
            // check stream
            if ( fileStream != null ) {
                // Temporary var
                String line = null;
                inputReader = new InputStreamReader(fileStream);
                bufferedReader = new BufferedReader(inputReader);
                // Parse m3u8 master playlist file
                do {
                    line = bufferedReader.readLine();
                    if ( line != null ) {
                        // Parse line text
                        if ( line != null && line.startsWith("#EXT-X-MEDIA:TYPE=AUDIO") ) {
                            if ( playListAudioTagList == null ) {
                                playListAudioTagList = new ArrayList<>();
                            }
                            PlayListAudioEntryInfo tag = generateAudioEntryFromString(line);
                            playListAudioTagList.add(tag);
                        } else
                        // Check stream info
                        if ( line != null && line.startsWith("#EXT-X-STREAM-INF:") ) {
                            if ( playListVideoTagList == null ) {
                                playListVideoTagList = new ArrayList<>();
                            }
                            PlayListVideoEntryInfo tag = generateVideoEntryFromString(line);
                            // The playlist url follows the stream info line
                            line = bufferedReader.readLine();
                            // The URI line right after a stream-info line is consumed here, so the
                            // outer loop never reads it as a tag. The URL is null when the
                            // stream-info line is the last line.
                            tag.setUrl(line);
                            // Add entry
                            if ( tag != null )
                                playListVideoTagList.add(tag);
                        }
                    }
                } while ( line != null );
                // No stream info lines found
                if ( playListVideoTagList == null ) {
                    // An empty list lets the selection loop run and end with MALFORMED_PLAYLIST
                    // instead of a NullPointerException.
                    playListVideoTagList = new ArrayList<>();
                }
                // Get our target media playlist.
                PlayListVideoEntryInfo playList = null;
                PlayListVideoEntryInfo backupPlayList = null;
                // Does not depend on list order. An exact match wins; otherwise the highest
                // bandwidth below the preference is chosen, else the lowest above it. Example:
                // 800000, 3000000, 1200000, 5000000 with preference 2000000 gives 1200000; with
                // preference 500000 nothing is below, so the backup 800000 is used.
                for ( PlayListVideoEntryInfo tmpPlaylist : playListVideoTagList ) {
                    // If bandwidth returned is equal to the one preferred by the user, take it.
                    if ( tmpPlaylist.getBandwidth() == preferredBitrate ) {
                        playList = tmpPlaylist;
                        break;
                    }
                    // Otherwise if none was already set and bandwidth is less then the preferred set this as the main choice.
                    else if (playList == null && tmpPlaylist.getBandwidth() < preferredBitrate) {
                        playList = tmpPlaylist;
                    }
                    // Otherwise if bandwidth is below the preferred one but higher than the current main choice, take it as the main choice.
                    else if (playList != null && tmpPlaylist.getBandwidth() > playList.getBandwidth() && tmpPlaylist.getBandwidth() < preferredBitrate) {
                        playList = tmpPlaylist;
                    }
                    // Otherwise (so bandwidth higher than the one specified by the user) set it as a backup choice if no backup was already set.
                    else if (backupPlayList == null && tmpPlaylist.getBandwidth() > preferredBitrate) {
                        backupPlayList = tmpPlaylist;
                    }
                    // last case, if backup exists and is higher than this, save this one as the backup.
                    else if (backupPlayList != null && tmpPlaylist.getBandwidth() < backupPlayList.getBandwidth() && tmpPlaylist.getBandwidth() > preferredBitrate) {
                        backupPlayList = tmpPlaylist;
                    }
                }
                // Fall back to the backup choice
                if (playList == null) {
                    // Reached only when no bandwidth is at or below the preference. The backup is
                    // null only when the list is empty.
                    playList = backupPlayList;
                }
                // If a media playlist was found update the base chunk url, and the base streams url.
                if ( playList != null ) {
                    // update download item
                    downloadItem.setBitrate(playList.getBandwidth());
                    // temp var
                    String playlistUrl = playList.getUrl();
                    String playlistPath = Uri.parse(playlistUrl).isAbsolute() ? playlistUrl
                            : addPathComponent(getBasePathComponent(m3u8Url), playlistUrl);
                    String base = addPathComponent(basePath, getBasePathComponent(playlistUrl));
                    // Media playlist must stay inside the item folder
                    if ( !isInsideFolder(basePath, base)
                            || !isInsideFolder(basePath, addPathComponent(base, getLastPathComponent(playlistUrl))) ) {
                        downloadItem.setError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.MALFORMED_PLAYLIST);
                        return;
                    }
                    downloadItem.setBasePathForPlayList(base);
                    // Set before the download; it is replaced with the path under base once the
                    // media playlist has been fetched.
                    downloadItem.setPathForManifest(addPathComponent(basePath, playlistUrl));
                    // download media playlist
                    TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS      error = HttpHelper.getInstance().downloadFromUrl(playlistPath, base, getLastPathComponent(playlistUrl));
                    // Exit on error
                    if ( error != null && error != TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_ERROR ){
                        downloadItem.setError(error);
                        return;
                    }
                    // Create playlist
                    ArrayList<Chunk>    chunks = createPlaylist(getBasePathComponent(playlistPath),
                                                                base, getLastPathComponent(playlistUrl));
                    // Add chunk to download
                    downloadItem.setChunks(chunks);
                    // Update playlist file
                    downloadItem.setPathForManifest(addPathComponent(base, getLastPathComponent(playlistUrl)));
                } else {
                    // None were found so the playlist was malformed or it probably wasn't an m3u8 playlist.
                    TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.MALFORMED_PLAYLIST;
                    downloadItem.setError(error);
                }
            } // end of hls manifest stream
        } catch (Exception e) {
            // Exceptions are logged, and a parse failure is stored as an error on the item.
            e.printStackTrace();
            downloadItem.setError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.MALFORMED_PLAYLIST);
        } finally {
            if ( bufferedReader != null ) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if ( inputReader != null ) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if ( fileStream != null ) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Process SRT item
     * @param downloadItem download item
     * @param urlMedia remote url
     */
    public synchronized void parseSRT(DownloadItem downloadItem, String urlMedia) {
        // generate correct info
        String id = downloadItem.getIdentifier().substring(0,downloadItem.getIdentifier().indexOf("_"));
        downloadItem.setBaseUrl(getBasePathComponent(urlMedia));
        downloadItem.setBasePath(addPathComponent(PreferenceManager.instance().getOptionBasePath(), id));
    }

    // generate playlist Audio from string
    private PlayListAudioEntryInfo generateAudioEntryFromString(String playListTagLine) {
        String tag_GROUP_ID       = "GROUP-ID=\"";
        String value_GROUP_ID     = extractQuotedTagValueByName(playListTagLine, tag_GROUP_ID);
        String tag_NAME           = "NAME=\"";
        String value_NAME         = extractQuotedTagValueByName(playListTagLine, tag_NAME);
        String tag_Default        = "DEFAULT=\"";
        String value_DEFAULT      = extractQuotedTagValueByName(playListTagLine, tag_Default);
        String tag_AUTOSELECT     = "AUTOSELECT=\"";
        String value_AUTOSELECT   = extractQuotedTagValueByName(playListTagLine, tag_AUTOSELECT);
        String tag_LANGUAGE       = "LANGUAGE=\"";
        String value_LANGUAGE     = extractQuotedTagValueByName(playListTagLine, tag_LANGUAGE);
        String tag_URI            = "URI=\"";
        String value_URI          = extractQuotedTagValueByName(playListTagLine, tag_URI);
        // Generate entry
        return new PlayListAudioEntryInfo(value_GROUP_ID, value_NAME, value_DEFAULT,
                value_AUTOSELECT, value_LANGUAGE, value_URI );
    }

    // generate playlist Video from string
    private PlayListVideoEntryInfo generateVideoEntryFromString(String playListTagLine) {
        String tag_PROGRAM_ID = "PROGRAM-ID=";
        String value_PROGRAM_ID = extractNotQuotedTagValueByName(playListTagLine, tag_PROGRAM_ID);
        String tag_BANDWIDTH = "BANDWIDTH=";
        String value_BANDWIDTH_STR = extractNotQuotedTagValueByName(playListTagLine, tag_BANDWIDTH);
        // When BANDWIDTH is missing the extractor returns null, and the bandwidth becomes 0.
        long value_BANDWIDTH = ( value_BANDWIDTH_STR != null ) ? Long.parseLong(value_BANDWIDTH_STR) : 0;
        String tag_CODECS = "CODECS=\"";
        String value_CODECS = extractQuotedTagValueByName(playListTagLine, tag_CODECS);
        String tag_RESOLUTION = "RESOLUTION=";
        String value_RESOLUTION = extractNotQuotedTagValueByName(playListTagLine, tag_RESOLUTION);
        String tag_AUDIO = "AUDIO=\"";
        String value_AUDIO = extractQuotedTagValueByName(playListTagLine, tag_AUDIO);
        // Generate entry
        return new PlayListVideoEntryInfo(value_PROGRAM_ID, value_BANDWIDTH,
                value_RESOLUTION, value_AUDIO, value_CODECS);
    }

    // Extract quoted value from tag
    private String extractQuotedTagValueByName(String line, String tag) {
        // Just extract stuffs
        int tagPosition = indexOfAttribute(line, tag);
        if ( tagPosition < 0 ) {
            return null;
        }
        int offsetPosition = tagPosition + tag.length();
        // The value runs to the next double quote. null is returned when the attribute is missing
        // or no closing quote follows.
        String subStr = line.substring(offsetPosition,line.length());
        // Search value in string
        for ( int i = 0; i < subStr.length(); i++ ) {
            if ( subStr.charAt(i) == '"') {
                return subStr.substring(0,i);
            }
        }
        return null;
    }

    // extract unquoted String value from tag
    private String extractNotQuotedTagValueByName(String line, String tag) {
        // Just extract stuffs
        int tagPosition = indexOfAttribute(line, tag);
        if ( tagPosition < 0 ) {
            return null;
        }
        int offsetPosition = tagPosition + tag.length();
        // The value runs to the next comma, or to the end of the line when the attribute is last.
        // null is returned when the attribute is missing.
        String subStr = line.substring(offsetPosition,line.length());
        // Search value in string
        for ( int i = 0; i < subStr.length(); i++ ) {
            if ( subStr.charAt(i) == ',') {
                return subStr.substring(0,i);
            }
        }
        return subStr;
    }

    // New playlist file
    private ArrayList<Chunk> createPlaylist(String baseUrl, String baseDestination, String playlistName) {
        ArrayList<Chunk> chunks = new ArrayList<>();
        InputStream manifestHlsStream = null;
        BufferedReader manifestHlsReader = null;
        try {
            // Create and instance of input stream
             manifestHlsStream = new FileInputStream(addPathComponent(baseDestination, playlistName));
            // Parse if valid
            if ( manifestHlsStream != null ) {
                // Temporary var
                String line = null;
                // reader
                manifestHlsReader = new BufferedReader(new InputStreamReader(manifestHlsStream));
                // Download root folder
                String rootPath = PreferenceManager.instance().getOptionBasePath();
                // Item folder holding this playlist
                String itemPath = getFolderUnderRoot(rootPath, baseDestination);
                // Parse m3u8 media playlist file
                do {
                    line = manifestHlsReader.readLine();
                    // In a media playlist, every line not starting with '#' is a segment URI,
                    // absolute or relative to the playlist's folder.
                    if ( line != null && !line.startsWith("#") ) {
                        boolean absoluteTS = Uri.parse(line).isAbsolute();
                        String urlTS = absoluteTS ? line : addPathComponent(baseUrl, line);
                        String filePath = addPathComponent(baseDestination, absoluteTS ? Uri.parse(line).getEncodedPath() : line);
                        // Skip entries resolving outside the item folder
                        if ( !isInsideFolder(itemPath, filePath) ) {
                            continue;
                        }
                        Chunk chunk = new Chunk();
                        chunk.setUrl(urlTS);
                        chunk.setPath(filePath);
                        chunks.add(chunk);
                    }
                } while(line != null);
                // close stream
                manifestHlsReader.close();
                manifestHlsStream.close();
            } // end of hls manifest stream
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ( manifestHlsReader != null ) {
                try {
                    manifestHlsReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if ( manifestHlsStream != null ) {
                try {
                    manifestHlsStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return chunks;
    }

    // Check that a path resolves inside the given folder
    private boolean isInsideFolder(String folder, String path) {
        try {
            // Canonical paths resolve ".." and symbolic links, so "base/../x" is judged by where
            // it really lands.
            String folderPath = new File(folder).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling like "/data/item2" from matching folder
            // "/data/item". The folder itself also counts as inside.
            String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
            return targetPath.equals(folderPath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so callers reject it.
            return false;
        }
    }

    // Folder directly under root that holds the given path, or the path itself if not under root
    private String getFolderUnderRoot(String root, String path) throws IOException {
        String rootPath = new File(root).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        if ( !targetPath.startsWith(rootPath + File.separator) ) {
            return targetPath;
        }
        String rest = targetPath.substring(rootPath.length() + 1);
        int end = rest.indexOf(File.separatorChar);
        return new File(rootPath, ( end < 0 ) ? rest : rest.substring(0, end)).getPath();
    }

    // Position of an attribute name that starts after ':' or ',', or -1 when it is missing
    private int indexOfAttribute(String line, String tag) {
        int index = line.indexOf(tag);
        while ( index > 0 && line.charAt(index - 1) != ':' && line.charAt(index - 1) != ',' ) {
            index = line.indexOf(tag, index + 1);
        }
        return index;
    }

    // Seconds in an ISO 8601 duration such as "PT1H2M3.5S", rounded up
    private long parseDurationSeconds(String value) {
        double seconds = 0;
        boolean inTime = false;
        int start = 0;
        for ( int i = 0; i < value.length(); i++ ) {
            char c = value.charAt(i);
            if ( c == 'T' ) {
                inTime = true;
                start = i + 1;
            } else if ( Character.isLetter(c) ) {
                if ( i > start ) {
                    double amount = Double.parseDouble(value.substring(start, i));
                    switch ( c ) {
                        case 'D': seconds += amount * 86400; break;
                        case 'H': seconds += amount * 3600; break;
                        case 'M': if ( inTime ) { seconds += amount * 60; } break;
                        case 'S': seconds += amount; break;
                    }
                }
                start = i + 1;
            }
        }
        return (long) Math.ceil(seconds);
    }

    /**
     * Get specific element from URL/PATH
     * @param file is path or url
     * @param position is position to get, counted from the end (1 is the last element)
     * @return element
     */
    public String   getPathOrUrlElementAtPosition(String file, int position)
    {
        String  values[] = file.split("/");
        // Position counts from the end: "a/b/c" with 2 gives "b". split drops trailing empty
        // parts, so "a/b/" with 1 gives "b". Position 0 or greater than the part count throws.
        return values[values.length - position];
    }

    /**
     * Get main component of url, without name of file
     * @param urlOrFile is Url or path to use
     * @return everything up to and including the last '/', or an empty string if there is none
     */
    public String   getBasePathComponent(String urlOrFile)
    {
        int     lastSlash = urlOrFile.lastIndexOf('/');
        return (lastSlash != -1) ?
                urlOrFile.substring(0, lastSlash + 1) : "";
    }

    /**
     * Get the last component of the path of Url
     * @param urlOrFile is Url or path to use
     * @return last path segment
     */
    public  String getLastPathComponent(String urlOrFile)
    {
        Uri     uri = Uri.parse(urlOrFile);
        return uri.getLastPathSegment();
    }

    /**
     * Concatenate path to Uri string
     * @param baseUrl is base url or path
     * @param toAppend is element to append
     * @return string to use as uri
     */
    public  String addPathComponent(String baseUrl, String toAppend)
    {
        // withAppendedPath appends the text as an already encoded path, so "/" and ".." segments
        // are kept literally. Only isInsideFolder resolves them.
        Uri     uriToUse = Uri.parse(baseUrl);
        // return string
        return Uri.withAppendedPath(uriToUse, toAppend).toString();
    }

}
