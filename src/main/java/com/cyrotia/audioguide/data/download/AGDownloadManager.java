/*
 * A singleton front end that wraps a request in a DownloadInfoProto and routes it by type. Only
 * TYPE_DM_DOWNLOAD is handled, by DMDownloadManager.startDownload; any other type returns 0.
 */
package com.cyrotia.audioguide.data.download;

import android.content.Context;

import java.util.List;

public class AGDownloadManager {

	private static AGDownloadManager instance;

	public static AGDownloadManager getInstance() {
		return instance;
	}

	static {instance = new AGDownloadManager();}


	private AGDownloadManager() {

	}

	public void init(Context context) {
	}

	public void showAllDownloads() {

		List<IDownload> downloads = DMDownloadManager.getInstance().getDownloadsFromProvider();

	}

	public void clearAllDownload() {
		// Empties only the tracked map; system download entries and files on disk stay as they
		// are.
		DMDownloadManager.getInstance().getDownloads().clear();
	}

	public void download(IDownload.DOWTYPE type, String targetUri, String srcUri, IDownloadListener listener) {
		IDownloadInfoProto downloadInfoProto = new DownloadInfoProto(type, targetUri, srcUri);
		download(downloadInfoProto, listener);
	}

	public synchronized long download(IDownloadInfoProto proto, IDownloadListener listener) {
		long res = 0;

		switch (proto.getType()) {

			case TYPE_DM_DOWNLOAD:
				res = DMDownloadManager.getInstance().startDownload(proto, listener);
				break;

		}
		return res;

	}

}
