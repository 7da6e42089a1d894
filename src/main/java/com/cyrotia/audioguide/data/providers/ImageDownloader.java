/*
 * Fetches one remote image on a HandlerThread and shows it. downloadImage first tries the request
 * URL, and can save the stream into a RESTImageCache folder under the storage path and decode from
 * that copy. If that attempt throws, it retries a fixed public base URL with the name from
 * RemoteUrlAccessProvider.getTempName. run posts the view updates to the activity's UI thread: the
 * loaded drawable, or else the substitute, goes to the icon or image view. With neither, a visible
 * container is hidden and the URL may be reported. Each run ends by quitting the handler thread.
 */
package com.cyrotia.audioguide.data.providers;

import app.monitor.AppState;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import svg.ImageLoadException;

import app.util.AppUtils2;

import image.ImageLoadRequest;

import crashlog.FileLogger;

public class ImageDownloader implements Runnable {

	private static final String TAG = "ImageDownloader";

	/**
	 * Quit at the end of run, so each downloader ends the thread it was given.
	 */
	private final HandlerThread handlerThread;
	private final ImageLoadRequest remoteImageInfo;
	/**
	 * The optional fallback image; it stays null with the first constructor.
	 */
	private Drawable substDrawable;
	private final Activity activity;
    /**
     * When true, the downloaded stream is written to disk and decoded from the saved file instead
     * of directly.
     */
    private final boolean saveInREST;
	
	public ImageDownloader(HandlerThread handlerThread, ImageLoadRequest remoteImageInfo, Activity activity, boolean saveInREST) {
		this.handlerThread = handlerThread;
		this.remoteImageInfo = remoteImageInfo;
		this.activity = activity;
        this.saveInREST = saveInREST;
	}

	public ImageDownloader(HandlerThread handlerThread, ImageLoadRequest remoteImageInfo, Activity activity, boolean saveInREST, Drawable subst) {
		this.handlerThread = handlerThread;
		this.remoteImageInfo = remoteImageInfo;
		this.activity = activity;
        this.saveInREST = saveInREST;
        this.substDrawable = subst;
	}
	
	
	/**
	 * Returns a drawable or null. The caught URL, IO and image-load exceptions are logged, and any
	 * other runtime exception propagates.
	 */
	public Drawable downloadImage(ImageLoadRequest remoteImageInfo) {

		Objects.toString(remoteImageInfo);

		Drawable result = null;

		InputStream in = null;

		String svgUrl;

		try {

			URL url = new URL(remoteImageInfo.getUrl());

			in = url.openStream();

			if (in != null){
                if (saveInREST) {
                    String dirPath = AppState.getStoragePath() + File.separator + "RESTImageCache";

                    String res = remoteImageInfo.imagePath;
                    // The cache file name is the text after the last slash; for example,
                    // "dir/a.svg" gives "a.svg". A path such as "/a.svg", whose only slash is at
                    // index 0, is used whole.
                    int lastSlashPos = res.lastIndexOf("/");
                    if (lastSlashPos > 0){
                        svgUrl = res.substring(lastSlashPos + 1);
                    }else
                        svgUrl = remoteImageInfo.imagePath;
                    // If saving yields null, result stays null and the method returns null below
                    // without trying the public fallback.
                    File targetFile = AppUtils2.saveStreamToDir(in,dirPath, svgUrl );


                    if (targetFile != null) {

                        FileInputStream fileIn = new FileInputStream(targetFile);
                        try {
                            result = AppUtils2.loadDrawable(remoteImageInfo.imagePath, fileIn, 0, 0);
                        } finally {
                            closeQuietly(fileIn, "On close file stream");
                        }
                    }
                }else{
                    result = AppUtils2.loadDrawable(remoteImageInfo.imagePath, in, 0, 0);
                }

				try {
					in.close();
				} catch (IOException e) {
					FileLogger.logErrorWithThrowable(TAG, "On close stream", e);
				}

				// Any attempt whose stream opened returns here, even with a null drawable; only an
				// exception leads on to the fallback.
				return result;
			}

		} catch (MalformedURLException e) {
			FileLogger.logErrorWithThrowable(TAG, "Invalid URL format", e);
		} catch (FileNotFoundException e1) {
			FileLogger.logErrorWithThrowable(TAG, "File not found on URL " + remoteImageInfo.getUrl(), e1);
		} catch (IOException e2) {
			FileLogger.logErrorWithThrowable(TAG, "Failed to open stream on URL " + remoteImageInfo.imagePath, e2);
		} catch (ImageLoadException e3) {
			FileLogger.logErrorWithThrowable(TAG, "Not an SVG file", e3);
		} finally {
			closeQuietly(in, "On close stream");
		}

		// fall back to the public copy of the image
		svgUrl = RemoteUrlAccessProvider.getTempName(remoteImageInfo.imagePath);

		try {

			URL url = new URL("https://images.example/pub/" + svgUrl);

			in = url.openStream();

			if (in == null){
				return null;
			}

			result = AppUtils2.loadDrawable(remoteImageInfo.imagePath, in, 0, 0);

			try {
				in.close();
			} catch (IOException e) {
				FileLogger.logErrorWithThrowable(TAG, "On close stream 2", e);
			}

			return result;

		} catch (MalformedURLException e) {
			FileLogger.logErrorWithThrowable(TAG, "Invalid URL format", e);
		} catch (FileNotFoundException e1) {
			FileLogger.logErrorWithThrowable(TAG, "File not found on URL " + "https://images.example/pub/" + svgUrl, e1);
		} catch (IOException e2) {
			FileLogger.logErrorWithThrowable(TAG, "Failed to open stream on URL " + svgUrl, e2); 
		} catch (ImageLoadException e3) {
			FileLogger.logErrorWithThrowable(TAG, "Not an SVG file", e3);
		} finally {
			closeQuietly(in, "On close stream 2");
		}

		// Both attempts failed with a logged exception.
		return null;

	}

	/**
	 * A null stream is ignored, and close failures are logged instead of thrown.
	 */
	private static void closeQuietly(InputStream stream, String msg) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			FileLogger.logErrorWithThrowable(TAG, msg, e);
		}
	}

	@Override
	public void run() {
		// The download runs on the calling thread, and all view changes are posted through
		// runOnUiThread because Android views must be touched on the main thread.
		final Drawable drawable = downloadImage(remoteImageInfo);
		Objects.toString(remoteImageInfo);
		Objects.toString(drawable);
		// The failure branch runs only when neither the download nor the substitute gives an
		// image.
		if (drawable==null && substDrawable==null) {
			//url not resolved...
			if (remoteImageInfo.iconView==null)
				AppData.reportUrlNotFoundOnServer(remoteImageInfo.getUrl());

			final View v = remoteImageInfo.containerView;
			// Only a visible container is hidden, and only when an activity is there to post to.
			if (v!=null && v.getVisibility()==View.VISIBLE) {
				if (activity!=null) {
					Runnable r = new Runnable() {
						public void run() {
							try {
								v.setVisibility(View.GONE);
								v.invalidate();
							} catch (Exception e) {
								FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
							}
						}
					};
					activity.runOnUiThread(r);
				}
			}

		} else {

			// Without an activity, nothing is shown, although the download has already run.
			if (activity!=null) {
				Runnable r = new Runnable() {
					public void run() {
						if (remoteImageInfo!=null) {
							// A downloaded drawable takes precedence over the substitute.
							if (drawable!=null) {
								try {
									// Plain requests only set the image view; icon requests also
									// set underlined text and re-show the container.
									if (remoteImageInfo.iconView==null) {
										remoteImageInfo.imageView.setImageDrawable(drawable);
									} else {
										remoteImageInfo.iconView.setImageDrawable(drawable);

										//set the underlined text
										if (remoteImageInfo.textView!=null) {
                                            final String text = remoteImageInfo.text;
                                            String downloadtext = text;
                                            SpannableString content = new SpannableString(downloadtext);
                                            // The underline spans the whole text, from index 0 to
                                            // its length.
                                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                            remoteImageInfo.textView.setText(content);

											//set the default text size if given
											if (remoteImageInfo.textSize>0)
												remoteImageInfo.textView.setTextSize(remoteImageInfo.textSize);
										}

										final View v = remoteImageInfo.containerView;
										// A container is made visible only if GONE, which reverses
										// the hiding done in the failure branch.
										if (v!=null && v.getVisibility()==View.GONE) {
											v.setVisibility(View.VISIBLE);
											v.invalidate();
										}
									}
								} catch (Exception e) {
									FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
								}
							} else {
								// This branch mirrors the one above, using the substitute
								// drawable.
								try {
									if (remoteImageInfo.iconView==null) {
										remoteImageInfo.imageView.setImageDrawable(substDrawable);
									} else {
										remoteImageInfo.iconView.setImageDrawable(substDrawable);

										//set the underlined text
										if (remoteImageInfo.textView != null) {
                                            final String text = remoteImageInfo.text;
                                            String downloadtext = text;
                                            SpannableString content = new SpannableString(downloadtext);
                                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                            remoteImageInfo.textView.setText(content);

											//set the default text size if given
											if (remoteImageInfo.textSize > 0)
												remoteImageInfo.textView.setTextSize(remoteImageInfo.textSize);
										}

										final View v = remoteImageInfo.containerView;
										if (v!=null && v.getVisibility()==View.GONE) {
											v.setVisibility(View.VISIBLE);
											v.invalidate();
										}
									}
								} catch (Exception e) {
									FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
								}
							}
						}
					}
				};
				activity.runOnUiThread(r);
			}
		} // drawable==null

		// The posted runnable runs on the main looper, so quitting this thread does not cancel it.
		handlerThread.quit();
	}

}
