package com.cyrotia.audioguide.data.download;

/**
 * Told of a download's progress and of its end.
 */
public interface IDownloadListener {

	void onDownloadProgressChanged(IDownload download, int progress);

	void onDownloadFinished(IDownload download);
}
