package com.cyrotia.audioguide.data.download;

/**
 * A download request with an id and a status. toStructuredString writes the form
 * DownloadInfo(String) reads back.
 */
public interface IDownloadInfo extends IDownloadInfoProto {

	enum DownloadStatus {
		NOTSTARTED, PENDING, INPROGRESS, FINISHED, INVALID
	}

	long getId();

	DownloadStatus getStatus();

	void setStatus(DownloadStatus status);

	String toStructuredString();
}
