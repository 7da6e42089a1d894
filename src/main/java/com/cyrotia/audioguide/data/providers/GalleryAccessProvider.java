/*
 * Opens a picture by its plain file path. A null, empty or missing path yields null instead of an
 * error, and no other provider is tried.
 */
package com.cyrotia.audioguide.data.providers;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GalleryAccessProvider {
	
	public InputStream getInputStream(String galleryPicture) throws IOException {
		InputStream result = null;

		if (galleryPicture == null || galleryPicture.isEmpty()) {
			return result;
		}

		try {
			result = new FileInputStream(galleryPicture);
		} catch (FileNotFoundException e) {
			// a missing picture yields null
		}
		return result;
	}

}
