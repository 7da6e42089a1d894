/*
 * Reads resources from the file system under a settable base path and falls through to the next
 * provider in the chain when a file is missing. A URI that already starts with the app storage
 * path is opened as an absolute path, while any other URI resolves to the base path, then the type
 * sub-path, then the URI. Descriptors come from the full stream lookup: a file stream gives its
 * own, and an in-memory stream from a later provider is written to a fixed temp file for video or
 * audio. getUri builds a file Uri by the base-path rule alone.
 */
package com.cyrotia.audioguide.data.providers;

import app.monitor.AppState;

import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.ResourceType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.AppUtils2;

public class ExternalAccessProvider extends AbstractAccessProviderChain {

	/**
	 * The base path for resources location.
	 */
	private String basePath;
	
	@Override
	public InputStream getInputStream(ResourceType resourceType, String resourceUri) throws IOException {
		InputStream result = null;

		if (resourceUri != null && ! resourceUri.isEmpty()) {

			try {

				 // For example, with the storage path "/sd/app", the URI "/sd/app/x.jpg" opens as
				 // is, while "x.jpg" becomes basePath + sub-path + "x.jpg".
				 if(resourceUri.startsWith(AppState.getStoragePath() + "")){
                     result = new FileInputStream(resourceUri);
                 }else {
					 result = new FileInputStream(basePath + resourceType.getSubPath() + resourceUri);
				 }

			} catch (FileNotFoundException e) {
				// Only a missing file falls through; other IOExceptions propagate.
				if (next != null) {
					return next.getInputStream(resourceType, resourceUri);
				}

			}

		}

		return result;
	}

    @Override
    public InputStream getInputStream(ResourceType resourceType, String resourceUri, ImageView fake) throws IOException {
        InputStream result = null;

        if (resourceUri != null && ! resourceUri.isEmpty()) {

            try {

                if(resourceUri.startsWith(AppState.getStoragePath() + "")){
                    result = new FileInputStream(resourceUri);
                }else {
                    result = new FileInputStream(basePath + resourceType.getSubPath() + resourceUri);
                }

            } catch (FileNotFoundException e) {
                if (next != null) {
                    return next.getInputStream(resourceType, resourceUri, fake);
                }

            }

        }

        return result;
    }

	@Override
	public InputStream getInputStream(ResourceType resourceType, String resourceUri, boolean closeOnComplete) throws IOException {
		InputStream result = null;

		if (resourceUri != null && ! resourceUri.isEmpty()) {

			try {

				if(resourceUri.startsWith(AppState.getStoragePath() + "")){
					result = new FileInputStream(resourceUri);
				}else {
					result = new FileInputStream(basePath + resourceType.getSubPath() + resourceUri);
				}

			} catch (FileNotFoundException e) {
				if (next != null) {
					// The flag is not forwarded: the fallback uses the two-argument lookup.
					return next.getInputStream(resourceType, resourceUri);
				}

			}

		}

		return result;
	}

	public String getBasePath() {
		return basePath;
	}

	@Override
	public FileDescriptor getFileDescriptor(ResourceType resourceType, String resourceUri) throws IOException {
		FileDescriptor result = null;

		// The lookup runs through the whole chain, so the stream may come from a later provider of
		// a different kind.
		InputStream is = getInputStream(resourceType, resourceUri);

		FileInputStream fis = null;

		if (is instanceof FileInputStream) {
			fis = (FileInputStream) is;
		} else if (is instanceof ByteArrayInputStream) {
			
			String tempfile = null;

			// Video and audio each reuse one fixed temp file, so a new descriptor of the same type
			// overwrites the earlier content; any other type returns null.
			if (ResourceType.Video == resourceType) {
				tempfile = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "data"
						+ File.separator + "com.cyrotia.audioguide" + File.separator + "tempvideo" + ".mp4";
			} else 	if (ResourceType.Audio == resourceType) {
				tempfile = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "data"
						+ File.separator + "com.cyrotia.audioguide" + File.separator + "tempaudio" + ".mp4";
			} else {
				return null;
			}

			// in-memory content is copied to a temp file to obtain a file descriptor
			OutputStream os = new FileOutputStream(tempfile);

			int bytes_read = AppUtils2.NONE;
			byte[] buffer = new byte[4096];

			// The copy runs in 4096-byte chunks until read signals end of stream with -1.
			while ((bytes_read = is.read(buffer)) != -1) {
				
				os.write(buffer, 0, bytes_read);
			}
			os.close();

			// The file is reopened so the descriptor refers to the copy on disk.
			fis = new FileInputStream(tempfile);

		}
		
		if (fis != null) {
			result = fis.getFD();
		}

		return result;
	}

	@Override
	public Uri getUri(ResourceType resourceType, String resourceUri) {
		// No existence check is made, and the storage-path prefix rule used by the stream lookups
		// is not applied here.
		return Uri.fromFile(new File(basePath + resourceType.getSubPath() + resourceUri));
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}
	
}
