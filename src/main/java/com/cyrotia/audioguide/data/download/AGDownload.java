/*
 * Wraps the status from DownloadInfo with byte counts and a listener, and works out a percentage
 * from them. setInfo copies in a newer report of the same download. isJustChanged compares against
 * the progress and status it last recorded, so callers can skip reports that have not changed.
 */
package com.cyrotia.audioguide.data.download;

/**
 * A download of the system download manager. toString starts with total::downloaded::percent,
 * the fields DMDownloadManager and DownloadCalculator read, then the structured info.
 */
public class AGDownload extends DownloadInfo implements IDownload {

	private long total;
	private long downloaded;
	private IDownloadListener listener;
	/**
	 * -1 is never a real percentage, so the first isJustChanged call always reports a change.
	 */
	private int reportedProgress = -1;
	private DownloadStatus reportedStatus;

	/**
	 * Leaves total and downloaded at 0 until setInfo brings counts from an AGDownload.
	 */
	public AGDownload(IDownloadInfo info) {
		super(info.getId(), info.getSourceUri(), info.getTargetUri(), info.getType(), info.getStatus());
	}

	public AGDownload(long id, String targetUri, String sourceUri, DownloadStatus status, long total, long downloaded, DOWTYPE type) {
		super(id, targetUri, sourceUri, type, status);
		this.total = total;
		this.downloaded = downloaded;
	}

	@Override
	public long getTotal() {
		return total;
	}

	@Override
	public int getProgress() {
		// A finished download shows 100 whatever the byte counts say, even when total stayed 0.
		if (getStatus() == DownloadStatus.FINISHED) {
			return 100;
		}
		return DownloadCalculator.progressFromBytes(total, downloaded);
	}

	@Override
	public boolean isFinished() {
		return getStatus() == DownloadStatus.FINISHED;
	}

	@Override
	public IDownloadListener getListener() {
		return listener;
	}

	@Override
	public void setListener(IDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void setInfo(IDownload download) {
		setStatus(download.getStatus());
		// Only an AGDownload carries byte counts; any other IDownload passes on its status only.
		if (download instanceof AGDownload) {
			total = ((AGDownload) download).total;
			downloaded = ((AGDownload) download).downloaded;
		}
	}

	@Override
	public boolean isJustChanged(boolean keep) {
		boolean changed = reportedProgress != getProgress() || reportedStatus != getStatus();
		// With keep true the check only peeks, so a later call still sees the same change.
		if (!keep) {
			reportedProgress = getProgress();
			reportedStatus = getStatus();
		}
		return changed;
	}

	@Override
	public String toString() {
		return total + "::" + downloaded + "::" + getProgress() + "::" + toStructuredString();
	}
}
