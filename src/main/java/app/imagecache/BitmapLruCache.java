/*
 * Extends JpegPictureCallback, weighing each value by PartnerCancelListener.getSize and passing
 * evicted values to the store of the attached MemoryCache.
 */
package app.imagecache;

import engine.MemoryCache;
import engine.PartnerCancelListener;
import animation.AnimationEndListener;

import cache.JpegPictureCallback;

public final class BitmapLruCache extends JpegPictureCallback {

	public MemoryCache cache;

	public BitmapLruCache(long maxSize) {
		super(maxSize);
	}

	@Override
	public final int sizeOf(Object value) {
		PartnerCancelListener bitmap = (PartnerCancelListener) value;
		// A null value still weighs 1.
		return (bitmap == null) ? 1 : bitmap.getSize();
	}

	@Override
	public final void onItemEvicted(Object key, Object value) {
		AnimationEndListener cacheKey = (AnimationEndListener) key;
		PartnerCancelListener bitmap = (PartnerCancelListener) value;
		// Nothing is released until cache is assigned.
		if (cache != null && bitmap != null) {
			cache.store.release(bitmap, true);
		}
	}

}
