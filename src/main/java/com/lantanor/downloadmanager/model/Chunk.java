package com.lantanor.downloadmanager.model;

import java.io.Serializable;

/**
 * One media segment of a DownloadItem: remote url, local path and the length announced by the
 * server (0 while unknown). Stored inside DownloadItem, so it is serialized with the queue.
 */
public class Chunk implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String url;
	private String path;
	private long contentLength;

	public Chunk() {
	}

	public Chunk(String url, String path) {
		this.url = url;
		this.path = path;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getContentLength() {
		return contentLength;
	}
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
}
