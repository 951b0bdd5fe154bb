/*
 * Holds the description of one audio stream: identifier, language, initialization file name, chunk
 * name template, bandwidth, chunk duration and start number. Values are set only through the
 * seven-argument constructor and read through getters, because the class has no setters.
 */
package com.lantanor.downloadmanager.utils.parser.m3u8;

public class AudioStream {
    private String id;
    private String lang;
    private String initFileName;
    private String chunkNameTemplate;
    private long bandwidth;
    private double chunkDuration;
    private long startNumber;

    /**
     * Leaves every string null and bandwidth, chunk duration and start number at zero.
     */
    public AudioStream () {
    }

    /**
     * Stores each argument as given, without checks, so null strings or negative numbers are kept.
     */
    public AudioStream(String id, String lang,
                       String initFileName,
                       String chunkNameTemplate,
                       long bandwidth,
                       double chunkDuration,
                       long startNumber) {
        this.id = id;
        this.lang = lang;
        this.initFileName = initFileName;
        this.chunkNameTemplate = chunkNameTemplate;
        this.bandwidth = bandwidth;
        this.chunkDuration = chunkDuration;
        this.startNumber = startNumber;
    }

    public String getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    public String getInitFileName() {
        return initFileName;
    }

    public String getChunkNameTemplate() {
        return chunkNameTemplate;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    public double getChunkDuration() {
        return chunkDuration;
    }

    public long getStartNumber() {
        return startNumber;
    }
}
