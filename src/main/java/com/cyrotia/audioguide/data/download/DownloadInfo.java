/*
 * Adds an id and a status to DownloadInfoProto and writes a '::'-joined line of type, id, target,
 * source and status name that the String constructor reads back.
 */
package com.cyrotia.audioguide.data.download;

public class DownloadInfo extends DownloadInfoProto implements IDownloadInfo {

	private static final String TAG = "DownloadInfo";
	protected static final int ID_NOT_ASSIGNED = -1;

	protected IDownloadInfo.DownloadStatus status;
	private long id;

	public DownloadInfo() {
		status = IDownloadInfo.DownloadStatus.NOTSTARTED;
		id = -1;
	}

	/**
	 * Needs at least five '::' fields, with a numeric id second and a status name fifth. The
	 * placeholder string from DownloadInfoProto.toString fails here because its id field is not a
	 * number.
	 */
	public DownloadInfo(String serialized) {
		super(serialized);
		id = -1;
		status = IDownloadInfo.DownloadStatus.NOTSTARTED;
		String[] tokens = serialized.split("::");
		id = Long.parseLong(tokens[1]);
		status = IDownloadInfo.DownloadStatus.valueOf(tokens[4]);
	}

	public static IDownloadInfoProto parseString(String serialized) {
		return new DownloadInfo(serialized);
	}

	public DownloadInfo(long id, String source, String target, IDownload.DOWTYPE type, IDownloadInfo.DownloadStatus status) {
		super(type, source, target);
		this.id = id == -1 ? makeId() : id;
		this.status = status;
	}

	public DownloadInfo(final IDownload download) {
		super(download.getType(), download.getTargetUri(), download.getSourceUri());
		long sId = download.getId();
		this.id = sId == -1 ? makeId() : sId;
		this.status = download.getStatus();
	}

	/**
	 * Combines the two hash codes in long arithmetic, so source hash 7 and target hash 3 give 703.
	 * Both URIs must be non-null.
	 */
	private long makeId() {
		getSourceUri().hashCode();
		getTargetUri().hashCode();
		return getSourceUri().hashCode() * 100l + getTargetUri().hashCode();
	}

	public long getId() {
		return id;
	}

	public IDownloadInfo.DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(IDownloadInfo.DownloadStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return toStructuredString() + '\n';
	}

	@Override
	public String toStructuredString() {

		return getType() + "::" + getId() + "::" + getTargetUri() + "::" + getSourceUri() + "::" + getStatus().name();
	}
}
