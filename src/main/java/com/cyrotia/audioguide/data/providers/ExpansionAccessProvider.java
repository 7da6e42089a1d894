/*
 * Reuses the external-file lookups with a base path taken from a mounted OBB file. The listener
 * sets that path to the mount point plus a separator on a MOUNTED state and logs an error on any
 * other state.
 */
package com.cyrotia.audioguide.data.providers;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;

import crashlog.FileLogger;

/**
 * Access provider for resources inside a mounted expansion ("obb") file.
 */
public class ExpansionAccessProvider extends ExternalAccessProvider {

	private StorageManager storage;

	private OnObbStateChangeListener obbStateChangeListener = new OnObbStateChangeListener() {
		@Override
		public void onObbStateChange(String path, int state) {
			if (state == OnObbStateChangeListener.MOUNTED) {
				// The trailing separator lets sub-paths and URIs be appended directly.
				setBasePath(storage.getMountedObbPath(path) + File.separator);
			} else {
				FileLogger.logError("Fatal", "Failed to mount obb file. state: " + state);
			}
		} // onObbStateChange()
	};


}
