/*
 * Holds one video variant entry of a playlist: program id, bandwidth, resolution, audio reference,
 * codecs and URL. It is a plain mutable bean; the five-argument constructor leaves url null for a
 * later setUrl, while the six-argument one sets it directly.
 */
package com.lantanor.downloadmanager.utils.parser.m3u8;

public class PlayListVideoEntryInfo {
    private String programId;
    private long bandwidth;
    private String resolution;
    private String audio;
    private String codecs;
    private String url;

    /**
     * All strings stay null and bandwidth zero until the setters are called.
     */
    public PlayListVideoEntryInfo () {}

    /**
     * The bandwidt argument is stored in the bandwidth field; no value is checked.
     */
    public PlayListVideoEntryInfo(String programId, long bandwidt, String resolution, String audio, String codecs) {
        this.programId = programId;
        this.bandwidth = bandwidt;
        this.resolution = resolution;
        this.audio = audio;
        this.codecs = codecs;
    }

    public PlayListVideoEntryInfo(String programId, long bandwidt, String resolution, String audio, String codecs, String url) {
        this.programId = programId;
        this.bandwidth = bandwidt;
        this.resolution = resolution;
        this.audio = audio;
        this.codecs = codecs;
        this.url = url;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    /**
     * The bandwidth setter is named setBandwidt, not after the getter, so callers must use this
     * exact name.
     */
    public void setBandwidt(long bandwidt) {
        this.bandwidth = bandwidt;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getCodecs() {
        return codecs;
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }

    /**
     * Null when the entry was built with the no-argument or five-argument constructor and setUrl
     * was not called.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
