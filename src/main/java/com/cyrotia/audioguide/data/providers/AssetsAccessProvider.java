package com.cyrotia.audioguide.data.providers;

import android.content.res.AssetManager;
import android.net.Uri;
import android.widget.ImageView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceType;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Chain link that serves resources from the APK assets. A missing asset is handed to the next
 * provider in the chain.
 */
public class AssetsAccessProvider extends AbstractAccessProviderChain {

	private AssetManager assetManager;

	public AssetsAccessProvider() {
		this.assetManager = AGApplication.instance.getAssets();
	}

	@Override
	public InputStream getInputStream(ResourceType resourceType, String resourceUri) throws IOException {
		InputStream result = null;

		// A null or empty URI returns null without asking the next provider.
		if (resourceUri != null && ! resourceUri.isEmpty()) {

			try {

				// The type's sub-path and the URI are joined with no separator between them.
				result = assetManager.open(resourceType.getSubPath() + resourceUri);

			} catch (FileNotFoundException e) {
				// Only FileNotFoundException falls through to the chain, and other IOExceptions
				// reach the caller. With no next provider the result stays null.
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
			// Unlike getInputStream, this opens the URI as a non-asset path with no sub-path
			// prefix and no null or empty check.
			result = assetManager.openNonAssetFd(resourceUri).getFileDescriptor();

		} catch (FileNotFoundException e) {
			if (next != null) {
				return next.getFileDescriptor(resourceType, resourceUri);
			}

		}

		return result;
	}

	@Override
	public Uri getUri(ResourceType resourceType, String resourceUri) {
		// Always null here, and the chain is not consulted.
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
					return next.getInputStream(resourceType, resourceUri);
				}

			}

		}

		return result;
	}

}
