/*
 * Holds a download's type, target URI and source URI, the request a manager turns into a download.
 */
package com.cyrotia.audioguide.data.download;

public class DownloadInfoProto implements IDownloadInfoProto {

	protected String targetUri;
	protected String sourceUri;
	protected IDownload.DOWTYPE type;

	public DownloadInfoProto() {
		this.type = null;
		this.targetUri = null;
		this.sourceUri = null;
	}

	public DownloadInfoProto(IDownload.DOWTYPE dowtype, String targetUri, String sourceUri) {
		this.type = dowtype;
		this.targetUri = targetUri;
		this.sourceUri = sourceUri;
	}

	/**
	 * Five fields are read as type, id, target, source and status, with id and status skipped. Any
	 * other count takes target and source from fields 1 and 2. An unknown type name makes valueOf
	 * throw IllegalArgumentException.
	 */
	public DownloadInfoProto(String serialized) {
		this.type = null;
		this.targetUri = null;
		this.sourceUri = null;
		String[] tokens = serialized.split("::");
		type = IDownload.DOWTYPE.valueOf(tokens[0]);
		if (tokens.length == 5) {
			this.targetUri = tokens[2];
			this.sourceUri = tokens[3];
		} else {
			this.targetUri = tokens[1];
			this.sourceUri = tokens[2];
		}

	}

	public String getSourceUri() {
		return sourceUri;
	}

	public String getTargetUri() {
		return targetUri;
	}

	public IDownload.DOWTYPE getType() {
		return type;
	}

	@Override
	public boolean isValid() {
		return type != null;
	}

	@Override
	public String toString() {
		return getType() + "::--id--::" + getTargetUri() + "::" + getSourceUri() + "::--status--";
	}
}
