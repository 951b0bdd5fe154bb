/*
 * Holds the description of one video stream: identifier, initialization file name, chunk name
 * template, bandwidth, chunk duration and start number, the same set as AudioStream without a
 * language. Fields are set only by the six-argument constructor and read through getters.
 */
package com.lantanor.downloadmanager.utils.parser.m3u8;

public class VideoStream {
    private String id;
    private String initFileName;
    private String chunkNameTemplate;
    private long bandwidth;
    private double chunkDuration;
    private long startNumber;

    /**
     * Leaves strings null and all numbers zero.
     */
    public VideoStream () {
    }

    /**
     * Stores each argument as given, without checks.
     */
    public VideoStream(String id,
                       String initFileName,
                       String chunkNameTemplate,
                       long bandwidth,
                       double chunkDuration,
                       long startNumber) {
        this.id = id;
        this.initFileName = initFileName;
        this.chunkNameTemplate = chunkNameTemplate;
        this.bandwidth = bandwidth;
        this.chunkDuration = chunkDuration;
        this.startNumber = startNumber;
    }

    public String getId() {
        return id;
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
