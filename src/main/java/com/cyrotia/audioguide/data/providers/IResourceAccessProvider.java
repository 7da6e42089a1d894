/*
 * Lets callers open a resource, keyed by its type and name, as a stream, a file descriptor or a
 * Uri, from a single source.
 */
package com.cyrotia.audioguide.data.providers;

import android.net.Uri;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.ResourceType;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens content resources by type and name from one source (storage, assets, archive, server).
 */
public interface IResourceAccessProvider {

	InputStream getInputStream(ResourceType resourceType, String resourceUri) throws IOException;

	/**
	 * An overload that also receives the ImageView the data is meant for; what an implementation
	 * does with that view is up to the implementation.
	 */
	InputStream getInputStream(ResourceType resourceType, String resourceUri, ImageView target) throws IOException;

	InputStream getInputStream(ResourceType resourceType, String resourceUri, boolean flag) throws IOException;

	FileDescriptor getFileDescriptor(ResourceType resourceType, String resourceUri) throws IOException;

	Uri getUri(ResourceType resourceType, String resourceUri);
}
