/*
 * Static helpers for the app: copying streams into files, formatting durations, turning SVG or
 * raster image streams into drawables, caching rendered SVGs as PNG files under the current
 * destination's storage folder, and small text, URI, key-value and zip utilities. The three image
 * methods share one pattern. An SVG is sized from half the default map-marker width or from its
 * own reported size, then drawn onto an ARGB bitmap. Raster data is decoded in full first and
 * decoded again with downsampling after an OutOfMemoryError. Most failures are logged through
 * FileLogger instead of thrown, so callers see null or false.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Debug;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.ResourceProvider;

import crashlog.FileLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.prefs.PreferenceStore;
import app.monitor.AppState;
import svg.FootprintAdapter;
import svg.ImageLoadException;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Safelist;

public abstract class AppUtils2 {

	public static final int NONE = 0;

	static {
		DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	}

	/**
	 *
	 * make Path and write it to file
	 *
	 * @return File if saved success
	 *
	 */

	public static File saveStreamToDir(final InputStream is, final String dir,
			final String filename) {
		// The whole stream is buffered in memory before the file is opened, so a read failure
		// creates no new file; reading stops at the first read that returns zero or less.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			final byte[] b = new byte[4096];
			int l;
			while ((l = is.read(b)) > 0) {
				out.write(b, 0, l);
			}
			final String filePath = dir + File.separator + filename;
			final File file = new File(filePath);
			// Parent directories are created first; if that fails it is only logged, the
			// FileOutputStream below then throws, and the catch turns this into a null result.
			ensureDirectory(file.getParent());
			OutputStream dos = new FileOutputStream(file);
			try {
				dos.write(out.toByteArray());
			} finally {
				dos.close();
			}
			return file;
		} catch (final Exception ioe) {
			FileLogger.logErrorWithThrowable("JUtils", "Exception!!!", ioe);
		}
		// Null stands for any exception on the way (unreadable stream, directory or file that
		// cannot be created); the exception has already been logged.
		return null;
	}

	/**
	 * Same buffering as saveStreamToDir but with a full target path; failures are only logged, so
	 * the caller gets no signal of success or failure.
	 */
	public static void saveStreamToFile(final InputStream is, final String path) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			final byte[] b = new byte[4096];
			int l;
			while ((l = is.read(b)) > 0) {
				out.write(b, 0, l);
			}
			final File file = new File(path);
			ensureDirectory(file.getParent());
			OutputStream dos = new FileOutputStream(file);
			try {
				dos.write(out.toByteArray());
			} finally {
				dos.close();
			}
		} catch (final Exception ioe) {
			FileLogger.logErrorWithThrowable("JUtils", "Exception!!!", ioe);
		}
	}

	/**
	 * if directory is not exists then create it
	 */
	public static void ensureDirectory(final String path) {
		final File file = new File(path);
		// Only acts when nothing exists at the path; an existing regular file with that name is
		// left as it is and nothing is logged.
		if (!file.exists()) {
			boolean res = file.mkdirs();
			if (file.isDirectory()) {
				// path exists
			} else {
				file.getAbsolutePath();
				// path not exists
			}
			// The path did not exist, so false from mkdirs means the directories were not created.
			if (!res) {
				FileLogger.logError("JUtils", "mkdirs failed");
			}
		}
	}

	public static String formatDuration(final double duration) {
		// The input is divided by 1000 for the first unit and the remainder kept for the second.
		// For example, 2500.0 gives ms=2 and us=500, rendered as 2, the msec label, a space, then
		// 500 and the micsec label. Fractions are truncated and zero parts omitted, so an input
		// below 1 yields an empty string.
		final int ms = (int) (duration / 1000);
		final int us = (int) (duration % 1000);
		String ret = "";
		if (ms > 0) {
			ret = ms
					+ ResourceProvider
							.getStringForCurrentLocale(R.string.msec)
					+ " ";
		}
		if (us > 0) {
			ret = ret
					+ us
					+ ResourceProvider
							.getStringForCurrentLocale(R.string.micsec);
		}
		return ret;
	}

	public static String formatHoursMinutes(final long duration) {
		
	    // Hours are whole hours, minutes come from what remains, and seconds are dropped. For
	    // example, 5,430,000 ms gives 1 hour and 30 minutes, printed as 1 plus the hours label
	    // directly followed by 30 plus the minutes label; anything under one minute returns an
	    // empty string.
	    long hours = TimeUnit.MILLISECONDS.toHours(duration);
	    long minutes = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(hours));
		
		String hoursStr = hours > 0 ? hours + AGApplication.instance.getString(R.string.labelduration_hours) :"";
		String minutesStr = minutes > 0 ? minutes + AGApplication.instance.getString(R.string.labelduration_minutes) :"";
		
	    return hoursStr + "" + minutesStr;
	}

	
	public static Bitmap decodeSampledBitmap(InputStream  is) {
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    
	    final byte[] bytes;
	    try {
	        // The stream is read fully into memory because the same bytes are decoded twice, once
	        // for bounds and once for pixels.
	        bytes = IOUtils.toByteArray(is);
	    } catch (IOException e) {
	        FileLogger.logErrorWithThrowable("JUtils", "Exception!!!", e);
	        return null;
	    }
	     // This pass only fills outWidth and outHeight; if the data cannot be decoded they are -1,
	     // the halves below become 0 and inSampleSize stays 1.
	     BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

	    // Raw height and width of image
	    final int width = options.outWidth;
	    final int height = options.outHeight;

	    // Calculate inSampleSize
	    final int reqWidth = 100;
	    final int reqHeight = 100;
	    // Example: a 1000x800 image has halves 500x400; the factor doubles 1, 2, 4, 8 while both
	    // quotients stay at least 100, and stops at 8 because 500/8 is 62, giving a bitmap of
	    // about 125x100.
	    int inSampleSize = 1;

	    
	        final int halfWidth = width / 2;
	        final int halfHeight = height / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfWidth / inSampleSize) >= reqWidth
	                && (halfHeight / inSampleSize) >= reqHeight) {
	            inSampleSize *= 2;
	        }
	  

	    // Decode bitmap with inSampleSize set
	    final BitmapFactory.Options option2 = new BitmapFactory.Options();
	    option2.inSampleSize = inSampleSize;
	    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option2);
	}		

	
	/**
	 * Returns null for a null stream. Names ending in svg are rendered through FootprintAdapter;
	 * any other name is decoded as a raster image.
	 */
	public static BitmapDrawable loadDrawable(final String name,
			final InputStream inputStream, int scaledWidth, int scaledHeigth)
			throws ImageLoadException {
		BitmapDrawable ret = null;
		if (inputStream == null) {
			return null;
		}

		if (name.endsWith("svg")) {
			FootprintAdapter footprint = FootprintAdapter.fromStream(inputStream);
			// A zero width or height falls back to half of the default map-marker width dimension,
			// in pixels.
			if (scaledWidth == 0) {
				scaledWidth = AGApplication.instance.getResources()
						.getDimensionPixelSize(
								R.dimen.ag_defaultmapmarkerwidth) / 2;
			}

			if (scaledHeigth == 0) {
				scaledHeigth = AGApplication.instance.getResources()
						.getDimensionPixelSize(
								R.dimen.ag_defaultmapmarkerwidth) / 2;
			}

			// A positive size reported by the SVG replaces both values, including ones the caller
			// passed, truncated to whole pixels.
			if (footprint.getWidth() > 0 && footprint.getHeight() > 0) {
				scaledWidth = (int) footprint.getWidth();
				scaledHeigth = (int) footprint.getHeight();
			}

			Bitmap svgBitmap = Bitmap.createBitmap(scaledWidth, scaledHeigth,
					Bitmap.Config.ARGB_8888);
			Canvas canvasToDrawSVG = new Canvas(svgBitmap);
			footprint.draw(canvasToDrawSVG);

			ret = new BitmapDrawable(AGApplication.instance.getResources(), svgBitmap);
		} else {
			byte[] bytes;
			try {
				bytes = IOUtils.toByteArray(inputStream);
			} catch (IOException e) {
				FileLogger.logErrorWithThrowable("JUtils", "Exception!!!", e);
				// An unreadable stream becomes an empty array, so the code still builds a drawable
				// instead of throwing.
				bytes = new byte[0];
			}
			try {
				ret = new BitmapDrawable(AGApplication.instance.getResources(),
						new ByteArrayInputStream(bytes));
			} catch (OutOfMemoryError err) {
				FileLogger
						.logErrorWithThrowable("JUtils", "Exception!!!", err);
				// The byte array is kept so the fallback can decode it again with a power-of-two
				// sample size from decodeSampledBitmap.
				Bitmap bitmap = decodeSampledBitmap(new ByteArrayInputStream(bytes));
				ret = new BitmapDrawable(AGApplication.instance.getResources(), bitmap);
			}
		}
		return ret;
	}

	
	/**
	 * Raster names return right after decoding as in loadDrawable; only SVG names go on to render
	 * and also write the bitmap as a PNG file.
	 */
	public static BitmapDrawable loadDrawableWithCache(final String name,
			final InputStream inputStream, int scaledWidth, int scaledHeigth)
			throws ImageLoadException {
		BitmapDrawable ret = null;

		FootprintAdapter footprint;
		if (!name.endsWith("svg")) {
			byte[] bytes;
			try {
				bytes = IOUtils.toByteArray(inputStream);
			} catch (IOException e) {
				FileLogger.logErrorWithThrowable("JUtils", "Exception!!!", e);
				bytes = new byte[0];
			}
			try {
				ret = new BitmapDrawable(AGApplication.instance.getResources(),
						new ByteArrayInputStream(bytes));
			} catch (OutOfMemoryError err) {
				Bitmap bitmap = decodeSampledBitmap(new ByteArrayInputStream(bytes));
				ret = new BitmapDrawable(AGApplication.instance.getResources(), bitmap);
			}
			return ret;
		}

		footprint = FootprintAdapter.fromStream(inputStream);
		if (scaledWidth == 0) {
			scaledWidth = AGApplication.instance.getResources().getDimensionPixelSize(
					R.dimen.ag_defaultmapmarkerwidth) / 2;
		}

		if (scaledHeigth == 0) {
			scaledHeigth = AGApplication.instance.getResources()
					.getDimensionPixelSize(R.dimen.ag_defaultmapmarkerwidth) / 2;
		}

		if (footprint.getWidth() > 0 && footprint.getHeight() > 0) {
			scaledWidth = (int) footprint.getWidth();
			scaledHeigth = (int) footprint.getHeight();
		}

		Bitmap svgBitmap = Bitmap.createBitmap(scaledWidth, scaledHeigth,
				Bitmap.Config.ARGB_8888);
		Canvas canvasToDrawSVG = new Canvas(svgBitmap);
		footprint.draw(canvasToDrawSVG);

		
		ret = new BitmapDrawable(AGApplication.instance.getResources(), svgBitmap);

		// The target folder is the storage path plus city_ and the current destination id. It is
		// not created here: if opening the file fails, the exception is swallowed and the drawable
		// is still returned.
		String dstPath = AppState.getStoragePath()
				+ File.separator
				+ "city_"
				+ PreferenceStore.instance.getDestinationIdOrEmpty();

		// ggf. nur Dateinamen
		int lastSlash = name.lastIndexOf("/");
		String lastPart;
		if (lastSlash > 0) {
			lastPart = name.substring(lastSlash + 1);
		} else {
			lastPart = name;
		}

		FileOutputStream fos = null;
		try {
			// The last three characters are replaced, so markers/pin.svg ends up as pin.png; this
			// relies on the name ending in svg, checked above.
			String fName = lastPart.substring(0, lastPart.length() - 3) + "png";

			File outFile = new File(dstPath, fName);
			try {
				fos = new FileOutputStream(outFile);
				svgBitmap.compress(CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {

			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {

			}
		}

		return ret;
	}
	
	
	//Laden svg Grafik cachen und pfad zurgeben
	
	public static File cacheSvgAsPng(final String name,
			final InputStream inputStream, int scaledWidth, int scaledHeigth)
			throws ImageLoadException {
		// Returns the written PNG file, or null when the name does not end in svg or the file
		// cannot be opened; sizing, rendering, folder and file naming are the same as in
		// loadDrawableWithCache.
		FootprintAdapter footprint;
		
		if (!name.endsWith("svg"))
				return null;
		
		File outFile = null;


		footprint = FootprintAdapter.fromStream(inputStream);
		if (scaledWidth == 0) {
			scaledWidth = AGApplication.instance.getResources().getDimensionPixelSize(
					R.dimen.ag_defaultmapmarkerwidth) / 2;
		}

		if (scaledHeigth == 0) {
			scaledHeigth = AGApplication.instance.getResources()
					.getDimensionPixelSize(R.dimen.ag_defaultmapmarkerwidth) / 2;
		}

		if (footprint.getWidth() > 0 && footprint.getHeight() > 0) {
			scaledWidth = (int) footprint.getWidth();
			scaledHeigth = (int) footprint.getHeight();
		}

		Bitmap svgBitmap = Bitmap.createBitmap(scaledWidth, scaledHeigth,
				Bitmap.Config.ARGB_8888);
		Canvas canvasToDrawSVG = new Canvas(svgBitmap);
		footprint.draw(canvasToDrawSVG);

				
		

		String dstPath = AppState.getStoragePath()
				+ File.separator
				+ "city_"
				+ PreferenceStore.instance.getDestinationIdOrEmpty();

		// ggf. nur Dateinamen
		int lastSlash = name.lastIndexOf("/");
		String lastPart;
		if (lastSlash > 0) {
			lastPart = name.substring(lastSlash + 1);
		} else {
			lastPart = name;
		}

		FileOutputStream fos = null;
		try {
			String fName = lastPart.substring(0, lastPart.length() - 3) + "png";

			outFile = new File(dstPath, fName);
			try {
				fos = new FileOutputStream(outFile);
				svgBitmap.compress(CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				// The finally block still runs after this return; fos is null here because its
				// constructor threw.
				return null;
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {

			}
		}

		return outFile;
	}

	
	public static String randomLetters() {
		Random r = new Random();
		char[] cr = new char[10];
		StringBuilder sb = new StringBuilder(10);
		for (int i = 0; i < 10; i++) {
			// nextFloat lies in [0, 1), so the product truncates to 0..25 and each of the 10
			// characters is a lowercase a to z.
			cr[i] = (char) ('a' + (int) (r.nextFloat() * 26));
			sb.append(cr[i]);
		}
		return sb.toString();
	}

	public static void logMemoryUsage() {
		// Sizes are divided by 1048576 to get mebibytes and formatted with exactly two fraction
		// digits; for total and max Java memory the division is done on longs first, so those
		// values have no fraction.
		Double allocated = (double) Debug.getNativeHeapAllocatedSize()
				/ ((double) 1048576);
		Double available = (double) Debug.getNativeHeapSize()
				/ ((double) 1048576);
		Double free = (double) Debug.getNativeHeapFreeSize()
				/ ((double) 1048576);
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		ActivityManager am = (ActivityManager) AGApplication.instance
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryClass();

		df.format(allocated);
		df.format(available);
		df.format(free);
		df.format((double) (Runtime.getRuntime().totalMemory() / 1048576));
		df.format((double) (Runtime.getRuntime().maxMemory() / 1048576));
		df.format((double) Runtime.getRuntime().freeMemory() / 1048576);
	}

	/**
	 * sanitizes the given HTML to a subset of "safe" tags
	 * 
	 * @param html
	 *            the html to sanitize
	 * @return the sanitized HTML
	 */
	public static String sanitizeHtml(final String html) {
		Document.OutputSettings settings = new Document.OutputSettings();
		settings.escapeMode(Entities.EscapeMode.xhtml);

		// Tags and attributes not allowed by jsoup's basic safelist are removed, and the text
		// inside removed tags is kept.
		return Jsoup.clean(html, "", Safelist.basic(), settings);
	}

	public static String joinStrings(final List<String> strings) {
		if (strings == null) {
			// Null and empty lists return these fixed messages, not an empty string.
			return "List is null";
		} else if (strings.size() == 0) {
			return "List is empty";
		}
		final int listsize = strings.size();

		final String firstoutput = strings.get(0);
		final int listelementsize = firstoutput.length();

		// The capacity is only an initial estimate from the first element's length times the
		// count. Every element, the last one included, is followed by a newline: [ab, c] gives ab,
		// newline, c, newline.
		final int maxsize = listsize * listelementsize;

		final StringBuilder sb = new StringBuilder(maxsize);

		for (final String s : strings) {
			sb.append(s);
			sb.append("\n");
		}

		return sb.toString();
	}

	public static String joinObjects(final List<?> objects) {
		if (objects == null) {
			return "List is null";
		} else if (objects.size() == 0) {
			return "List is empty";
		}
		final int listsize = objects.size();

		// The first element's toString length sets the initial capacity, as in joinStrings.
		final int listelementsize = objects.get(0).toString().length();

		final int maxsize = listsize * listelementsize;

		final StringBuilder sb = new StringBuilder(maxsize);

		for (final Object o : objects) {
			sb.append(o.toString());
			sb.append("\n");
		}

		return sb.toString();
	}

	public static boolean writeBytesToFile(final String filename,
			final byte[] bytes) {
		// Returns false when opening or writing fails. A failure on close is only printed, and the
		// method still returns true. Parent directories are not created.
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(filename);
			fos.write(bytes);
		} catch (final IOException e) {
			FileLogger.logErrorWithThrowable("JUtils", "makeFileFromBytes", e);

			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	public static Uri parseUri(final String url) {
		Uri ret = Uri.parse(url);
		if (ret.getScheme() == null) {
			ret = Uri.parse("http://" + url); // nettes default wenn nix
												// angegeben ist
		}
		return ret;
	}

	/**
	 * * parse values from keydata i.e. Sightid_433_ObjektId_352356
	 * 
	 * @return null on Error
	 */
	public static HashMap parseKeyValueMap(String keyData) {
		HashMap ret = new HashMap();
		// Parts alternate key, value. split drops trailing empty parts, so a_b_ yields {a=b},
		// while an empty string gives one part and returns null. A repeated key keeps its last
		// value.
		String[] kvPairs = keyData.split("_");

		// on uneven length => error and never #nullpointer
		if (kvPairs.length % 2 != 0) {
			return null;
		}
		for (int i = 0; i < kvPairs.length; i = i + 2) {
			ret.put(kvPairs[i], kvPairs[i + 1]);
		}
		return ret;
	}

	/**
	 * * zip files into zipForHttpFile.zip
	 * 
	 * @param paths
	 */
	public static void zipFiles(String[] paths) {

		// Files are copied in 1024-byte chunks. Each entry is named after the text following the
		// last slash, so two paths with the same file name collide: ZipOutputStream throws a
		// ZipException, which the IOException handler logs, and the loop ends.
		int BUFFER = 1024;

		BufferedInputStream origin = null;
		ZipOutputStream out = null;

		try {
			// The archive is written to the app's cache folder and is overwritten on each call.
			FileOutputStream dest = new FileOutputStream(new File(AGApplication.instance.getCacheDir(), "zipForHttpFile.zip"));
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];

			for (int i = 0; i < paths.length; i++) {
				FileInputStream fi = new FileInputStream((String) paths[i]);
				origin = new BufferedInputStream(fi, BUFFER);

				ZipEntry entry = new ZipEntry(paths[i].substring(paths[i]
						.lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			out.close();
		} catch (FileNotFoundException fnf) {
			FileLogger.logErrorWithThrowable("JUtils", "fnf catched", fnf);

		} catch (IOException ioe) {
			FileLogger.logErrorWithThrowable("JUtils", "ioe catched", ioe);

		} finally {
			// Streams already closed in the loop are closed again here without harm; this also
			// closes the ones left open when an exception ends the loop early.
			try {
				if (origin != null)
					origin.close();
			} catch (IOException e) {
				FileLogger.logErrorWithThrowable("JUtils", "fin catch", e);

			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				FileLogger.logErrorWithThrowable("JUtils", "fin catch", e);

			}
		}
	}
}
