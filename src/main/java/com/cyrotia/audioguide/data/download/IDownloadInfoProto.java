package com.cyrotia.audioguide.data.download;

/**
 * What to download: the type, the source URI and the target path.
 */
public interface IDownloadInfoProto {

	IDownload.DOWTYPE getType();

	String getSourceUri();

	String getTargetUri();

	boolean isValid();
}
