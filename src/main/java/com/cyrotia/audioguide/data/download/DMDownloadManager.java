/*
 * Backs ADownloadManager with the Android system DownloadManager, reached through
 * AppState.instance.downloadManager, whose cursor rows become AGDownload objects with a mapped
 * status. startDownload chooses between reusing a tracked download, reporting a finished one at
 * once, and enqueuing a new system request. cleanSystemDM removes system downloads and storage
 * entries by path pattern. The static initializer builds the singleton, and its constructor loads
 * saved downloads, so the preference store must be ready before the class is first used.
 */
package com.cyrotia.audioguide.data.download;

import app.monitor.AppState;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DMDownloadManager extends ADownloadManager {

	private static final String TAG = "DMDownloadManager";
	private static final DMDownloadManager instance;

	/**
	 * Set once areDownloadsAppDataFinished succeeds; the shown code only sets it to true, so later
	 * checks return true at once.
	 */
	public boolean completed;

	static {instance = new DMDownloadManager();}

	public static DMDownloadManager getInstance() { return instance; }

	private DMDownloadManager() {
		super();
		loadDownloadsFromPreferences();
	}

	@Override
	public void sync(Context context) {

	}

	@Override
	public IDownload makeDownload(IDownloadInfo info) {
		return new AGDownload(info);
	}


	@Override
	public List<IDownload> getDownloadsFromProvider() {
		final DownloadManager.Query downQuery = new DownloadManager.Query();
		return getDownloadsMapFromSystemDM(downQuery);
	}

	@Override
	public String getPrefKey() {
		return "dm_downloads_set";
	}


	/**
	 * Paused and running both map to INPROGRESS, pending to PENDING and successful to FINISHED.
	 * Failed and any unlisted code leave INVALID.
	 */
	private IDownloadInfo.DownloadStatus calculateStatus(String rawStatus, int status) {
		IDownloadInfo.DownloadStatus res = IDownloadInfo.DownloadStatus.INVALID;
		switch (status) {
			case DownloadManager.STATUS_PAUSED:
				res = IDownloadInfo.DownloadStatus.INPROGRESS;
				break;
			case DownloadManager.STATUS_PENDING:
				res = IDownloadInfo.DownloadStatus.PENDING;
				break;
			case DownloadManager.STATUS_RUNNING:
				res = IDownloadInfo.DownloadStatus.INPROGRESS;
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				res = IDownloadInfo.DownloadStatus.FINISHED;
				break;
			case DownloadManager.STATUS_FAILED:
				break;
		}
		return res;
	}


	/**
	 * Reads only the first row and closes the cursor on both paths; returns null when there is no
	 * cursor or no row.
	 */
	private AGDownload getDownloadFromSystemDM(DownloadManager.Query downQuery) {

		AppState st = AppState.instance;
		Cursor c = st.downloadManager.query(downQuery);
		if (c == null)
			return null;
		if (c.moveToFirst()) {
			IDownload download = getDownloadfromCursor(c);
			c.close();
			return (AGDownload) download;
		} else {
			c.close();
			return null;
		}
	}

	private AGDownload getDownloadfromCursor(Cursor cursor) {
		String rawUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
		String targetUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		long progress = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		int status = cursor.getInt((cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));

		IDownloadInfo.DownloadStatus macStatus = calculateStatus(rawUri, status);
		return new AGDownload(id, targetUri, rawUri, macStatus, total, progress, IDownload.DOWTYPE.TYPE_DM_DOWNLOAD);
	}

	/**
	 * Collects every row; callers pass an unfiltered Query, so this is every download visible to
	 * the app. A null cursor gives an empty list.
	 */
	private List<IDownload> getDownloadsMapFromSystemDM(DownloadManager.Query downQuery) {
		AppState st = AppState.instance;
		Cursor c = st.downloadManager.query(downQuery);
		List<IDownload> downloads = new ArrayList<>();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					IDownload download = getDownloadfromCursor(c);
					downloads.add(download);
				} while (c.moveToNext());
			}
		}
		if (c != null) {
			c.close();
		}
		return downloads;
	}


	/**
	 * True only when the target file exists and the provider's entry for the source URI reports a
	 * total equal to the file length. For example, a 2048-byte file passes against a total of 2048
	 * and fails against -1. A null target would make the File constructor throw, so callers check
	 * it first.
	 */
	private boolean isDownloadConsistent(IDownloadInfoProto proto) {
		File f = new File(proto.getTargetUri());
		boolean res = false;
		if (f.exists()) {
			IDownload download = getActiveBySorceUri(proto.getSourceUri(), getDownloadsFromProvider());
			res = (download != null) && (download.getTotal() == f.length());
		}
		return res;
	}

	/**
	 * Returns a download id, or 0 when nothing was started or found. A tracked download that is
	 * not FINISHED takes the listener and is re-added so polling resumes. A FINISHED one is
	 * reported as 100 and finished when the target is null or consistent. Otherwise an
	 * inconsistent target starts a system download, and a null or consistent target reports the
	 * provider's entry as finished.
	 */
	public synchronized long startDownload(IDownloadInfoProto proto, IDownloadListener listener) {
		IDownload receiver = findDownload(proto.getSourceUri());
		long receiverId = 0;
		boolean foundInMac = receiver != null;
		if (foundInMac) {
			if (listener != null)
				receiver.setListener(listener);
			receiverId = receiver.getId();

			if (!receiver.getStatus().equals(IDownloadInfo.DownloadStatus.FINISHED)) {
				if (listener != null)
					receiver.setListener(listener);
				updateOrAddDownload(receiver);
				return receiverId;
			} else if (proto.getTargetUri() == null || isDownloadConsistent(proto)) {
				if (listener != null) {
					listener.onDownloadProgressChanged(receiver, 100);
					listener.onDownloadFinished(receiver);
				}
				return receiverId;
			}
		}
		if (proto.getTargetUri() != null && !isDownloadConsistent(proto)) {
			// Without a network, receiver still holds a tracked FINISHED download if one was
			// found, which is re-added with its id returned. With nothing tracked it stays null
			// and 0 is returned.
			if (AppState.isNetworkAvailable())
				receiver = startSystemDownload(proto);
			if (receiver == null) return 0;
			if (listener != null)
				receiver.setListener(listener);
			updateOrAddDownload(receiver);
			return receiver.getId();
		} else {
			IDownload download = getActiveBySorceUri(proto.getSourceUri(), getDownloadsFromProvider());
			if (download == null) return 0;
			if (listener != null) {
				listener.onDownloadProgressChanged(download, 100);
				listener.onDownloadFinished(download);
			}
			return download.getId();
		}

	}

	/**
	 * Deletes children depth first and returns only whether the directory itself was removed,
	 * which fails while any child remains.
	 */
	private static boolean deleteDirectory(File path) {
		try {
			if (path.exists() && path.listFiles() != null) {
				File[] files = path.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		} catch (Exception e) { }
		return (path.delete());
	}

	/**
	 * Enqueues only when the target file is missing or the provider has no entry for the source
	 * URI, then reads the new row back by its id. Otherwise the existing provider entry is
	 * returned.
	 */
	private IDownload startSystemDownload(IDownloadInfoProto proto) {
		File f = new File(proto.getTargetUri());
		final DownloadManager.Query query = new DownloadManager.Query();
		IDownload download = getActiveBySorceUri(proto.getSourceUri(), getDownloadsFromProvider());
		if (!f.exists() || download == null) {
			Utils.createFolderForFile(proto.getTargetUri());
			Uri destinationUri = Uri.fromFile(f);

			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(proto.getSourceUri()));
			request.setDestinationUri(destinationUri);
			long dl = AppState.instance.downloadManager.enqueue(request);
			query.setFilterById(dl);
			return getDownloadFromSystemDM(query);
		}
		return download;
	}

	/**
	 * Checks only downloads whose string form contains one of three markers. For each, the first
	 * three '::' fields are parsed as integers, and the check fails if either of the first two is
	 * not positive, if the third is below 100, or if isFinished is false. A missing or non-numeric
	 * field makes the catch return false. Unmarked downloads are ignored, so an empty map counts
	 * as finished.
	 */
	public boolean areDownloadsAppDataFinished() {
		if (completed)
			return true;
		Collection<IDownload> values = getDownloads().values();
		try {
			for (IDownload d : values) {
				String s = d.toString();
				if (s.contains("CyroTia-Mobile")) {
					String[] splitted = s.split("::");
					if ((Integer.parseInt(splitted[0]) <= 0 || Integer.parseInt(splitted[1]) <= 0) ||
							(Integer.parseInt(splitted[0]) > 0 && Integer.parseInt(splitted[1]) > 0 && Integer.parseInt(splitted[2]) < 100))
						return false;
					if (!d.isFinished())
						return false;
				} else if (s.contains(".mbtiles")) {
					String[] splitted = s.split("::");
					if ((Integer.parseInt(splitted[0]) <= 0 || Integer.parseInt(splitted[1]) <= 0) ||
							(Integer.parseInt(splitted[0]) > 0 && Integer.parseInt(splitted[1]) > 0 && Integer.parseInt(splitted[2]) < 100))
						return false;
					if (!d.isFinished())
						return false;
				} else if (s.contains("_13-gh")) {
					String[] splitted = s.split("::");
					if ((Integer.parseInt(splitted[0]) <= 0 || Integer.parseInt(splitted[1]) <= 0) ||
							(Integer.parseInt(splitted[0]) > 0 && Integer.parseInt(splitted[1]) > 0 && Integer.parseInt(splitted[2]) < 100))
						return false;
					if (!d.isFinished())
						return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		completed  = true;
		return true;
	}

	/**
	 * Drops system downloads whose string form contains any pattern but not exclude, then deletes
	 * matching entries directly inside the storage and external data paths. The test covers the
	 * whole path string, so a pattern found in the storage path itself matches every entry there.
	 */
	public void cleanSystemDM(List<String> patterns, String exclude) {
		if (patterns == null || patterns.isEmpty())
			return;
		if (exclude == null || exclude.isEmpty()) {
			cleanSystemDM(patterns);
			return;
		}

		final DownloadManager.Query downQuery = new DownloadManager.Query();
		List<IDownload> downloads = getDownloadsMapFromSystemDM(downQuery);
		DownloadManager downloadManager = AppState.instance.downloadManager;
		if(downloads.size() > 0) {
			int i = 0;
			long[] downloadIds = new long[downloads.size()];

			for (IDownload info : downloads) {
				for (String pattern : patterns) {
					if (info.toString().contains(pattern) && !info.toString().contains(exclude)) {
						downloadIds[i] = info.getId();
						i++;
						break;
					}
				}
			}

			downloadManager.remove(downloadIds);
		}

		File dir = new File(AppState.getStoragePath());
		try {
			// A null listFiles result throws into the outer catch and skips that directory; the
			// inner try keeps one failing entry from stopping the rest. Directory removal is tried
			// up to three times.
			for (File d : dir.listFiles()) {
				for (String pattern : patterns) {
					try {
						if (d.toString().contains(pattern)  && !d.toString().contains(exclude)) {
							if (d.isDirectory()) {
								boolean res = deleteDirectory(d);
								if(!res)
									res = deleteDirectory(d);
								if(!res)
									deleteDirectory(d);
							}
							else
								d.delete();
						}
					} catch (Exception e) {}
				}
			}
		} catch (Exception e) {}

		File externalDir = new File(AppState.getExternalDataPath());
		try {
			for (File d : externalDir.listFiles()) {
				for (String pattern : patterns) {
					try {
						if (d.toString().contains(pattern)  && !d.toString().contains(exclude)) {
							if (d.isDirectory()) {
								boolean res = deleteDirectory(d);
								if(!res)
									res = deleteDirectory(d);
								if(!res)
									deleteDirectory(d);
							}
							else
								d.delete();
						}
					} catch (Exception e) {}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Same removal without exclusion, but with no per-entry try, so one throwing entry ends the
	 * scan of that directory.
	 */
	private void cleanSystemDM(List<String> patterns) {
		if (patterns == null || patterns.isEmpty())
			return;

		final DownloadManager.Query downQuery = new DownloadManager.Query();
		List<IDownload> downloads = getDownloadsMapFromSystemDM(downQuery);
		DownloadManager downloadManager = AppState.instance.downloadManager;
		if(downloads.size() > 0) {
			int i = 0;
			long[] downloadIds = new long[downloads.size()];

			for (IDownload info : downloads) {
				for (String pattern : patterns) {
					if (info.toString().contains(pattern)) {
						downloadIds[i] = info.getId();
						i++;
						break;
					}
				}
			}

			downloadManager.remove(downloadIds);
		}

		File dir = new File(AppState.getStoragePath());
		try {
			for (File d : dir.listFiles()) {
				for (String pattern : patterns) {
					if (d.toString().contains(pattern)) {
						if (d.isDirectory()) {
							boolean res = deleteDirectory(d);
							if(!res)
								res = deleteDirectory(d);
							if(!res)
								deleteDirectory(d);
						}
						else
							d.delete();
					}
				}
			}
		} catch (Exception e) {}

		File externalDir = new File(AppState.getExternalDataPath());
		try {
			for (File d : externalDir.listFiles()) {
				for (String pattern : patterns) {
					if (d.toString().contains(pattern)) {
						if (d.isDirectory()) {
							boolean res = deleteDirectory(d);
							if(!res)
								res = deleteDirectory(d);
							if(!res)
								deleteDirectory(d);
						}
						else
							d.delete();
					}
				}
			}
		} catch (Exception e) {}
	}
}
