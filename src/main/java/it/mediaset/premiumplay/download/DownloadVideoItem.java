/*
 * Holds the serializable state of one download: content and provider ids, total and downloaded
 * duration, state, bitrate, estimated size, manifest and local server URLs, and subtitles.
 * Progress is not stored but derived from the two durations. DownloadUtils.updateSerializedData
 * copies the local server URL, that progress, a size estimate and the state into the stored
 * container.
 */
package it.mediaset.premiumplay.download;

import java.io.Serializable;

public class DownloadVideoItem implements Serializable {

    /**
     * Identificativo univoco del contenuto in download
     */
    private int contentId;
    /**
     * Identificativo univoco del content provider del contenuto in download
     */
    private int cpId;
    /**
     * durata del contenuto
     */
    private int duration;

    private DownloadState state;
    private int bitrate;
    /**
     * Dimensione in MB stimata
     */
    private int estimatedSizeInMB;
    /**
     * Durata scaricata
     */
    private int downloadedDuration;
    /**
     * Url del video in download
     */
    private String manifestUrl;
    /**
     * Url ottenuto via servizio locale
     */
    private String localServerUrl;
    private String[] subtitles;

    /**
     * Leaves state null. The id-only constructor sets it to NEW, and the other sets it to the
     * state passed in.
     */
    public DownloadVideoItem() {
    }


    public DownloadVideoItem(int id) {
        this();
        this.contentId = id;
        this.state = DownloadState.NEW;
    }

    public DownloadVideoItem(int id, DownloadState state) {
        this();
        this.contentId = id;
        this.state = state;
    }

    public String getManifestUrl() {
        return manifestUrl;
    }

    public void setManifestUrl(String manifestUrl) {
        this.manifestUrl = manifestUrl;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDownloadedDuration() {
        return downloadedDuration;
    }

    public void setDownloadedDuration(int downloadedDuration) {
        this.downloadedDuration = downloadedDuration;
    }

    /**
     * Rounded percentage from the two durations: 1800 downloaded of 3600 gives 50. With a duration
     * of 0, nothing downloaded gives NaN, which rounds to 0, and any downloaded amount gives
     * Infinity, which rounds to Integer.MAX_VALUE.
     */
    public int getProgress() {
        float percent = (float) getDownloadedDuration() / getDuration() * 100;
        return Math.round(percent);
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getEstimatedSizeInMB() {
        return estimatedSizeInMB;
    }

    public void setEstimatedSizeInMB(int estimatedSizeInMB) {
        this.estimatedSizeInMB = estimatedSizeInMB;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String[] getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(String[] subtitles) {
        this.subtitles = subtitles;
    }

    public String getLocalServerUrl() {
        return localServerUrl;
    }

    public void setLocalServerUrl(String localServerUrl) {
        this.localServerUrl = localServerUrl;
    }
}
