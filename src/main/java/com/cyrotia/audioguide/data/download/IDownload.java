package com.cyrotia.audioguide.data.download;

/**
 * A running or finished download with its byte counts and the listener told of its progress.
 */
public interface IDownload extends IDownloadInfo {

	/** The download backends; only the system download manager is handled. */
	enum DOWTYPE {
		TYPE_DM_DOWNLOAD
	}

	long getTotal();

	/** Progress in percent, 0 to 100. */
	int getProgress();

	boolean isFinished();

	IDownloadListener getListener();

	void setListener(IDownloadListener listener);

	/** Takes over the status and byte counts of another report of the same download. */
	void setInfo(IDownload download);

	/** True when progress or status changed since the last call; keep false marks the change as seen. */
	boolean isJustChanged(boolean keep);
}
