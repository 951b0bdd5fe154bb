/*
 * Holds the state of one download as a Serializable bean: where its content comes from and is
 * stored, its manifest and subtitle locations, its chunk list, sizes and progress, its state and
 * error from TVCDownloadManager, and flags marking it for removal, deletion or re-enqueueing.
 * Every accessor reads or writes one field directly, with no validation, copying or cross-field
 * checks. Any rule linking fields, such as downloaded size against total size, is left to the
 * callers.
 */
package com.lantanor.downloadmanager.model;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloadItem implements Serializable
{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String identifier;
	private String baseUrl;
	private String basePath;
	private String basePathForPlayList;
	private String mainManifest;
	private String pathForManifest;
	/**
	 * Both state and error stay null until set; enum values serialize by name.
	 */
	private TVCDownloadManager.DOWNLOAD_STATES state;
	/**
	 * Writing an instance with a non-null list succeeds only if every Chunk element is itself
	 * Serializable.
	 */
	private ArrayList<Chunk> chunks;
	/**
	 * No range is enforced, so nothing here keeps progress within 0 to 100 or in step with the
	 * sizes.
	 */
	private int progress;
	private long totalSize;
	private long downloadedSize;
	/**
	 * This field is read and written through getPreviewDownloadedSize and setPreviewDownloadedSize
	 * despite the different spelling.
	 */
	private long previewDownloadeSize;
	private TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error;
	/**
	 * These flags are independent booleans; nothing here stops more than one from being set, and
	 * nothing here clears them.
	 */
	private boolean markForRemoveFromQueueAndDeleteContent;
	private boolean markForReEnqueueContent;	
	private boolean markOnlyForDeleteContent;
	/**
	 * Exposed through getPathFirstTs and setPathFirstTs.
	 */
	private String firstTsPath;
	private String pathSubtitles;
	private String urlSubtitles;
	private long duration;
	private long bitrate;
	/**
	 * Both flags start false, so a fresh item counts as neither enqueued without info nor
	 * populated until a caller sets them.
	 */
	private boolean enquequedWithoutInfo = false;
	private boolean isPopulated = false;
	private int delta;
	/**
	 * Defaults to false, as Java does for an unset boolean field.
	 */
	private boolean isFirstStart;
	
	
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public String getBaseUrl() {
		return baseUrl;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public String getBasePath() {
		return basePath;
	}
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}
	public String getMainManifest() {
		return mainManifest;
	}
	public void setMainManifest(String mainManifest) {
		this.mainManifest = mainManifest;
	}
	public String getPathForManifest() {
		return pathForManifest;
	}
	public void setPathForManifest(String pathForManifest) {
		this.pathForManifest = pathForManifest;
	}
	public TVCDownloadManager.DOWNLOAD_STATES getState() {
		return state;
	}
	public void setState(TVCDownloadManager.DOWNLOAD_STATES state) {
		this.state = state;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public long getDownloadedSize() {
		return downloadedSize;
	}
	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}
	public long getPreviewDownloadedSize() {
		return previewDownloadeSize;
	}
	public void setPreviewDownloadedSize(long previewDownloadedSize) {
		this.previewDownloadeSize = previewDownloadedSize;
	}
	/**
	 * Returns the stored list itself, so a caller adding or removing chunks changes this item's
	 * list directly.
	 */
	public ArrayList<Chunk> getChunks() {
		return chunks;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show up
	 * here.
	 */
	public void setChunks(ArrayList<Chunk> chunks) {
		this.chunks = chunks;
	}
	public TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS getError() {
		return error;
	}
	public void setError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {
		this.error = error;
	}
	public boolean isMarkForRemoveFromQueueAndDeleteContent() {
		return markForRemoveFromQueueAndDeleteContent;
	}
	public void setMarkForRemoveFromQueueAndDeleteContent(
			boolean markForRemoveFromQueueAndDeleteContent) {
		this.markForRemoveFromQueueAndDeleteContent = markForRemoveFromQueueAndDeleteContent;
	}
	public boolean isMarkOnlyForDeleteContent() {
		return markOnlyForDeleteContent;
	}
	public void setMarkOnlyForDeleteContent(boolean markOnlyForDeleteContent) {
		this.markOnlyForDeleteContent = markOnlyForDeleteContent;
	}
	public String getPathFirstTs() {
		return firstTsPath;
	}
	public void setPathFirstTs(String pathFirstTs) {
		this.firstTsPath = pathFirstTs;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public String getPathSubtitles() {
		return pathSubtitles;
	}
	public void setPathSubtitles(String pathSubtitles) {
		this.pathSubtitles = pathSubtitles;
	}
	public long getBitrate() {
		return bitrate;
	}
	public void setBitrate(long bitrate) {
		this.bitrate = bitrate;
	}
	public String getUrlSubtitles() {
		return urlSubtitles;
	}
	public void setUrlSubtitles(String urlSubtitles) {
		this.urlSubtitles = urlSubtitles;
	}
	public String getBasePathForPlayList() {
		return basePathForPlayList;
	}
	public void setBasePathForPlayList(String basePathForPlayList) {
		this.basePathForPlayList = basePathForPlayList;
	}
	public boolean isEnquequedWithoutInfo() {
		return enquequedWithoutInfo;
	}
	public void setEnquequedWithoutInfo(boolean enquequedWithoutInfo) {
		this.enquequedWithoutInfo = enquequedWithoutInfo;
	}
	/**
	 * The getter drops the is prefix of the field name, so this reads the isPopulated field.
	 */
	public boolean isPopulated() {
		return isPopulated;
	}
	public void setPopulated(boolean isPopulated) {
		this.isPopulated = isPopulated;
	}
	public int getDelta() {
		return delta;
	}
	public void setDelta(int delta) {
		this.delta = delta;
	}
	public boolean isFirstStart() {
		return isFirstStart;
	}
	public void setFirstStart(boolean isFirstStart) {
		this.isFirstStart = isFirstStart;
	}
	/**
	 * Reads the re-enqueue flag, which is set independently of the removal and delete-only flags.
	 */
	public boolean isMarkForReEnqueueContent() {
		return markForReEnqueueContent;
	}
	public void setMarkForReEnqueueContent(boolean markForReEnqueueContent) {
		this.markForReEnqueueContent = markForReEnqueueContent;
	}
}
