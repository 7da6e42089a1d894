/*
 * Glide request listener that, once a bitmap has loaded, posts a UI-thread task carrying it and
 * saves it as a JPEG in the adapter's image cache directory. The file name comes from the owner's
 * thread field. An existing file of at least 100 bytes is kept. Both callbacks return false, so
 * Glide goes on with its normal handling of the result.
 */
package app.hotels.adapters;

import android.graphics.Bitmap;

import app.dispatch.TaskRunnable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyrotia.audioguide.ui.activities.chat.ImageLoadListener;
import crashlog.FileLogger;

import java.io.File;
import java.io.FileOutputStream;

public final class BitmapSaveListener implements RequestListener {

	public final ImageLoadListener owner;

	public BitmapSaveListener(ImageLoadListener holder) {
		owner = holder;
	}

	@Override
	public boolean onLoadFailed(GlideException glideException, Object model, Target target, boolean isFirstResource) {
		return false;
	}

	@Override public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
		final Bitmap bitmap = (Bitmap) resource;
		try {
			((JournalViewHolder) owner.activity).adapter.activity.runOnUiThread(new TaskRunnable(7, this, bitmap));

			// The existence check and the write both run inside this lock on the activity, so
			// concurrent callbacks write the cache one at a time.
			synchronized (((JournalViewHolder) owner.activity).adapter.activity) {
				// cache asset locally
				File cached = new File(((JournalViewHolder) owner.activity).adapter.imageCacheDir, (String) owner.thread);
				// A file shorter than 100 bytes, such as a 0-byte file from a failed earlier
				// write, is treated as incomplete and overwritten.
				if (!cached.exists() || cached.length() < 100) {
					FileOutputStream fostream = null;
					try {
						fostream = new FileOutputStream(cached);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fostream);
					} catch (Exception e) {
						FileLogger.logErrorWithThrowable("BeaconActivity", "Exception!!!", e);
					} finally {
						// Flush and close run in finally, so the stream is released even when
						// compress throws; errors from closing are ignored.
						if (fostream != null) {
							try {
								fostream.flush();
								fostream.close();
							} catch (Exception e) {
								// ignore
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			FileLogger.logErrorWithThrowable("BeaconActivity", "Exception!!!", e);
		}
		return false;
	}
}
