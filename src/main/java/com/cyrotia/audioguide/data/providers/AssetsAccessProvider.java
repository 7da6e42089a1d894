/*
 * Serves resources bundled in the app's assets by opening each one under its resource type's
 * sub-path through the application's AssetManager. A lookup that fails with FileNotFoundException
 * is passed to the next provider in the chain when one is set, and otherwise returns null.
 * Descriptors come from a copy in the cache directory whose stream is held in descriptorStream, so
 * only the most recently returned descriptor stays open. No Uri is offered for assets.
 */
package com.cyrotia.audioguide.data.providers;

import android.content.res.AssetManager;
import android.net.Uri;
import android.widget.ImageView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceType;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AssetsAccessProvider extends AbstractAccessProviderChain {

	private AssetManager assetManager;

	/** The copy behind the last descriptor handed out, kept open so the descriptor stays valid. */
	private FileInputStream descriptorStream;

	public AssetsAccessProvider() {
		// The AssetManager is read from the application singleton at construction, so
		// AGApplication.instance must already be set before any provider is built.
		this.assetManager = AGApplication.instance.getAssets();
	}

	@Override
	public InputStream getInputStream(ResourceType resourceType, String resourceUri) throws IOException {
		InputStream result = null;

		// A null or empty URI returns null at once, without consulting the rest of the chain.
		if (resourceUri != null && ! resourceUri.isEmpty()) {

			try {

				// Sub-path and URI are joined with no separator added; for example, a sub-path
				// "img/" and a URI "a.png" open "img/a.png".
				result = assetManager.open(resourceType.getSubPath() + resourceUri);

			} catch (FileNotFoundException e) {
				// Only a missing asset falls through to the chain; any other IOException
				// propagates to the caller.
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

			    result = assetManager.open(resourceType.getSubPath() + resourceUri);

		    } catch (FileNotFoundException e) {
			    if (next != null) {
				    // This variant passes the same view on to the next provider.
				    return next.getInputStream(resourceType, resourceUri, fake);
			    }

		    }

	    }

	    return result;
    }

	@Override
	public FileDescriptor getFileDescriptor(ResourceType resourceType, String resourceUri) throws IOException {
		FileDescriptor result = null;

		try {
			// The asset under the type's sub-path, as in getInputStream, is copied to a cache file,
			// since a descriptor into the APK needs an offset and length that a FileDescriptor does
			// not carry (as ExternalAccessProvider copies in-memory content). The stream behind the
			// previous descriptor is closed here.
			File copy = new File(AGApplication.instance.getCacheDir(), "asset-" + resourceType.name());
			try (InputStream in = assetManager.open(resourceType.getSubPath() + resourceUri)) {
				Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			// The old stream is closed only after the new copy succeeds, so a failed lookup leaves
			// the previous descriptor usable.
			if (descriptorStream != null) descriptorStream.close();
			descriptorStream = new FileInputStream(copy);
			result = descriptorStream.getFD();

		} catch (FileNotFoundException e) {
			if (next != null) {
				return next.getFileDescriptor(resourceType, resourceUri);
			}

		}

		return result;
	}

	@Override
	public Uri getUri(ResourceType resourceType, String resourceUri) {
		// Always null here; callers must use a stream or a descriptor for asset content.
		return null;
	}

	@Override
	public InputStream getInputStream(ResourceType resourceType, String resourceUri, boolean closeOnComplete) throws IOException {
		InputStream result = null;

		if (resourceUri != null && ! resourceUri.isEmpty()) {

			try {

				result = assetManager.open(resourceType.getSubPath() + resourceUri);

			} catch (FileNotFoundException e) {
				if (next != null) {
					// The flag is not forwarded: the fallback uses the two-argument lookup.
					return next.getInputStream(resourceType, resourceUri);
				}

			}

		}

		return result;
	}

}
