/*
 * Keeps a map of downloads keyed by source URI, merges into it the list a subclass reads from its
 * provider, and tells each download's listener about progress and completion. Adding a download
 * that has a listener while the updater is idle starts a loop on the main looper. Every 5000 ms
 * that loop refreshes the map, notifies listeners, and stops once areDownloadsFinished is true or
 * no tracked download has a listener. Subclasses supply the provider query, the preference key and
 * the factory that turns stored strings back into downloads.
 */
package com.cyrotia.audioguide.data.download;

import app.prefs.PreferenceStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ADownloadManager {

	private final ConcurrentHashMap<String, IDownload> downloads = new ConcurrentHashMap<>();


	private final static long UPDATE_TIMEOUT = 1000;
	/**
	 * Set by startDownloadsUpdater and cleared by killDownloadsUpdater. progressUpdater checks it
	 * first, so clearing it stops the loop at the next run without removing the callback already
	 * posted.
	 */
	private boolean runAndRestartProgressUpdater = false;
	/**
	 * Off the main thread, retries until one pass completes without throwing, sleeping
	 * UPDATE_TIMEOUT (1000 ms) between attempts and blocking the calling thread. On the main
	 * thread it makes one attempt and leaves later attempts to progressUpdater.
	 */
	public void updateDownloads() {
		boolean done = false;
		while (!done) {
			try {
				updateDownloadsInternally();
				done = true;
			} catch (Exception e) {
				if (Looper.myLooper() == Looper.getMainLooper())
					break;
				try {
					Thread.sleep(UPDATE_TIMEOUT);
				} catch (InterruptedException e1) {}
			}

		}
	}

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (runAndRestartProgressUpdater) {
				updateDownloads();
				notifyListeners(true);
				if (areDownloadsFinished())
					killDownloadsUpdater();
				else
					progressHandler.postDelayed(progressUpdater, 5000);
			}
		}
	};

	private final Handler progressHandler = new Handler(Looper.getMainLooper());


	/**
	 * Downloads tracked here but absent from the provider's list are marked FINISHED; the match
	 * uses the list's contains, so it depends on IDownload equality. Each provider entry is then
	 * merged, and for each source URI an in-progress entry is preferred. A URI with several
	 * provider rows is merged once per row.
	 */
	private void updateDownloadsInternally() {
		List<IDownload> tmpDowns = getDownloadsFromProvider();

		for (IDownload download : getDownloads().values()) {
			if (!tmpDowns.contains(download))
				download.setStatus(IDownloadInfo.DownloadStatus.FINISHED);
		}

		for (IDownload info : tmpDowns) {
			IDownload tmp = getActiveBySorceUri(info.getSourceUri(), tmpDowns);
			if (tmp == null) continue;
			updateOrAddDownload(tmp);
		}
	}

	public void notifyListeners(boolean killUpdaterIfFinished) {
		boolean done = false;
		while (!done) {
			try {
				notifyListenersInternal(killUpdaterIfFinished);
				done = true;
			} catch (Exception e) {
				if (Looper.myLooper() == Looper.getMainLooper())
					break;
				try {
					Thread.sleep(UPDATE_TIMEOUT);
				} catch (InterruptedException e1) {}
			}
		}
	}

	/**
	 * Only downloads whose isJustChanged(false) is true are reported: a progress call, plus a
	 * finished call when progress is 100 or the status is FINISHED. Any download with a listener
	 * counts, changed or not, so the updater is stopped only when no tracked download has a
	 * listener.
	 */
	private void notifyListenersInternal(boolean killUpdaterIfFinished) {
		boolean hasListeners = false;
		for (IDownload download : getDownloads().values()) {
			IDownloadListener listener = download.getListener();
			if (listener == null) continue;
			if (download.isJustChanged(false)) {
				listener.onDownloadProgressChanged(download, download.getProgress());
				if ((download.getProgress() == 100) || download.getStatus().equals(IDownloadInfo.DownloadStatus.FINISHED))
					listener.onDownloadFinished(download);
			}
			hasListeners = true;
		}
		if (killUpdaterIfFinished && !hasListeners)
			killDownloadsUpdater();
	}

	private boolean isDownloadUpdaterRunning() {
		return runAndRestartProgressUpdater;
	}

	private void killDownloadsUpdater() {
		runAndRestartProgressUpdater = false;
	}

	private void startDownloadsUpdater() {
		runAndRestartProgressUpdater = true;
		progressHandler.post(progressUpdater);
	}

	public abstract void sync(Context context);

	public abstract IDownload makeDownload(IDownloadInfo info);

	public void init(Context context) {
		sync(context);
	}

	public abstract List<IDownload> getDownloadsFromProvider();

	public boolean areDownloadsFinished() {
		return DMDownloadManager.getInstance().areDownloadsAppDataFinished();
	}

	/**
	 * Returns the first match whose status is INPROGRESS, else the last match, else null; with
	 * FINISHED then PENDING entries for one URI, the PENDING one is returned.
	 */
	public IDownload getActiveBySorceUri(String sourceUri, List<IDownload> downloads) {
		IDownload res = null;
		for (IDownload download : downloads) {
			if (download.getSourceUri().equals(sourceUri)) {
				if (download.getStatus().equals(IDownloadInfo.DownloadStatus.INPROGRESS))
					return download;
				res = download;
			}
		}
		return res;
	}

	public IDownload findDownload(String sourceUri) {
		return getDownloads().get(sourceUri);
	}

	public abstract String getPrefKey();

	public ConcurrentHashMap<String, IDownload> getDownloads() {
		return downloads;
	}

	public void loadDownloadsFromPreferences() {
		Set<String> set = ((SharedPreferences) PreferenceStore.instance.preferences).getStringSet(getPrefKey(), new HashSet<String>());
		getDownloads().clear();
		for (String s : set)
			updateOrAddDownload(makeDownload(new DownloadInfo(s)));

	}

	private void saveDownloadsIntoPreferences() {
	}

	/**
	 * isMonitorNeeded is read before the map changes. For a URI already present, the stored object
	 * is kept and updated through setInfo, and its listener is replaced only by a non-null one, so
	 * a refresh without a listener leaves the old listener attached.
	 */
	public void updateOrAddDownload(IDownload download) {
		final ConcurrentHashMap<String, IDownload> curDowns = getDownloads();
		boolean isMonitorNeeded = !isDownloadUpdaterRunning() && (download.getListener() != null);
		if (!curDowns.containsKey(download.getSourceUri())) {
			curDowns.put(download.getSourceUri(), download);
		} else {
			IDownload existingDownload = curDowns.get(download.getSourceUri());
			Objects.requireNonNull(existingDownload).setInfo(download);
			if (download.getListener() != null)
				existingDownload.setListener(download.getListener());
		}

		saveDownloadsIntoPreferences();
		if (isMonitorNeeded)
			startDownloadsUpdater();
	}

}
