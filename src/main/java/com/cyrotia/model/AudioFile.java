package com.cyrotia.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An audio file of a poi or comment: its url and the stored transfer files by target.
 */
public class AudioFile implements Serializable {

	private String id;
	private String title;
	private String url;
	private Map<FileTarget, TransferFile> files;

	public Map<FileTarget, TransferFile> getFiles() {
		if (files == null) {
			files = new HashMap<FileTarget, TransferFile>();
		}
		return files;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setFiles(Map<FileTarget, TransferFile> files) {
		this.files = files;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
