/*
 * Declares writing a key's entry through a PreferenceStore and mapping a key to its File.
 */
package app.imagecache;

import app.prefs.PreferenceStore;
import animation.AnimationEndListener;

import java.io.File;

public interface CacheFileStore {

	public void writeTo(AnimationEndListener k, PreferenceStore w);

	public File getFile(AnimationEndListener k);

}
