/*
 * Serves guide resources from an OBB expansion zip archive on external storage. The constructor
 * finds the archive file and loads it into one ObbZipArchive held in zipFile. The read methods
 * then turn a ResourceType and a file name into the entry name assets/<subPath><filename>, and
 * open either a stream or a file descriptor for that entry. No Uri is offered for zipped content.
 */
package com.cyrotia.audioguide.data.providers;

import app.storage.FileAssetHandle;
import app.storage.ObbZipArchive;
import app.storage.StoragePaths;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceType;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Vector;

public class ZipAccessProvider implements IResourceAccessProvider {

    /**
     * Set only by the constructor. It stays null when no OBB file is found, because the loop that
     * builds the archive then never runs.
     */
    ObbZipArchive zipFile;

	@Override
	public Uri getUri(ResourceType resourceType, String filename) {
        // Uri not supported for zip files
		return null;
	}

	@Override
	public InputStream getInputStream(ResourceType resourceType, String filename) throws IOException {
		// The parts are joined with no separator between the sub path and the file name, so any
		// slash must already be in getSubPath() or in filename.
		return zipFile.openStream("assets/" + resourceType.getSubPath() + filename);
	}
	
	@Override
	public InputStream getInputStream(ResourceType resourceType, String filename, ImageView targetIV) throws IOException {
		// The target view plays no part; the entry is opened exactly as in the two-argument
		// overload.
		return getInputStream(resourceType, filename);
	}

	@Override
	public InputStream getInputStream(ResourceType resourceType, String filename, boolean useAssets)
			throws IOException {
		// useAssets is ignored, and the same entry name as in the two-argument overload is opened.
		return zipFile.openStream("assets/" + resourceType.getSubPath() + filename);
	}

    /**
     * At most one file is collected, and only when external storage is mounted and the version
     * code is positive. The file is main.<versionCode>.<package>.obb in the package's data folder.
     * For example, version 42 of com.cyrotia.audioguide gives
     * main.42.com.cyrotia.audioguide.obb.
     */
    public ZipAccessProvider(Context context) throws IOException {

        int appVersion = AGApplication.getVersionCode();
        String androidDataDir = StoragePaths.androidDataPath;
        String currentPackageName = context.getPackageName();
        // find files which will be needed to read data
        Vector<String> obbFilesVector = new Vector<>();
        String state = Environment.getExternalStorageState();
        // When storage is not mounted, the vector stays empty and zipFile ends up null.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // look in the app's folder on external storage
            File obbFilesRootFolder = Environment.getExternalStorageDirectory();
            // The folder path is built by plain string joining, so androidDataPath must carry the
            // separators on both sides of it.
            File obbFile = new File(obbFilesRootFolder.toString() + androidDataDir + currentPackageName);
            if (obbFile.exists() && appVersion > 0) {
                String path = obbFile + File.separator + "main." + appVersion + "." + currentPackageName + ".obb";
                File file = new File(path);

                if (file.isFile()) {
                    obbFilesVector.add(path);
                }
            }
        }

        // read data
        ObbZipArchive archive = null;
        String obbFiles[] = new String[obbFilesVector.size()];
        obbFilesVector.toArray(obbFiles);
        for (String mObbFile : obbFiles) {
            // The first file creates the archive and its entry and directory maps. Any further
            // file is added to that same archive, so all entries share one map.
            if (archive == null) {
                archive = new ObbZipArchive();
                archive.entries = new HashMap<>();
                archive.directories = new HashMap<>();
                ByteBuffer longBuffer = ByteBuffer.allocate(4);
                archive.addArchive(mObbFile);
            } else {
                archive.addArchive(mObbFile);
            }
        }
        zipFile = archive;
    }

    @Override
    public FileDescriptor getFileDescriptor(ResourceType resourceType, String filename) {
        ObbZipArchive ozf = zipFile;

        String filePathWithinArchive = "assets/" + resourceType.getSubPath() + filename;

        // Entry lookup uses the same assets/<subPath><filename> key as the stream methods. A
        // missing entry gives a null handle, and the method then returns null instead of throwing.
        FileAssetHandle handle =  ozf.entries.get(filePathWithinArchive);

        AssetFileDescriptor afd = null;
        if (handle != null) {
            afd = handle.openDescriptor();
        }

        return afd != null ? afd.getFileDescriptor() : null;
    }
}
