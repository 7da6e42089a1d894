package loader;

import android.os.Handler;
import android.os.Looper;

import app.util.ImageDownloadTask;
import image.ImageLoadRequest;

/**
 * Loads target's image on the thread that runs it, as ImageDownloadTask does in the background,
 * and shows the result on the main thread.
 */
public class ImageLoadJob implements Runnable {

	public ImageLoadRequest target;

	@Override
	public void run() {
		final ImageDownloadTask task = new ImageDownloadTask();
		final Object drawable = task.doInBackground(new ImageLoadRequest[] { target });
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				task.onPostExecute(drawable);
			}
		});
	}
}
