/*
 * Runs one of many short UI jobs, picked by an integer type code, against a target object whose
 * class depends on that code; run() casts the target to the class the chosen branch expects and
 * works through its fields and methods. The jobs cover PDF download progress and display for two
 * hotel screens, city and hotel download progress in an action bar, map marker loading and camera
 * moves, media seek bar and timer refresh, and several view resets. Some branches post runnables
 * on a handler, so their work repeats while conditions hold. A type paired with the wrong target
 * class fails with a ClassCastException at the first cast.
 */
package app.tasks2;



import app.monitor.AppState;

import app.ui.dialog.DialogManagerHolder;


import app.trust.ActivityHolder;

import app.image.ImageDownloader;

import app.listeners.DialogButtonListener;
import app.listeners.ThrottledMap;

import crashlog.FileLogger;


import app.guide.model.PoiMapItem;

import app.runner.TaskRunnable;
import app.audio.MultiTaskHandler;
import app.core.ActionCallback;


import app.prefs.PreferenceStore;

import util.StringUtils;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.SlideShowActivity;
import com.cyrotia.audioguide.ui.activities.WebActivityBackOffice2;
import com.cyrotia.audioguide.ui.activities.chat.SlideShowChatActivity;
import com.cyrotia.audioguide.ui.activities.chat.VideoWithSurfaceVwActivity;
import com.cyrotia.audioguide.ui.activities.FastMapListener;
import com.cyrotia.audioguide.ui.activities.hotels.LayoutHolder;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoCameraActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.MainThreadDispatcher;
import com.cyrotia.audioguide.ui.activities.ClickListener;
import com.cyrotia.audioguide.ui.activities.ProgressTimerTask;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.WebBackOfficeRunnable;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runnable that performs one of several UI tasks, chosen by {@link #type}, on {@link #target}.
 */
public final class DispatchRunnable implements Runnable {

   /**
    * Selects the branch of run(). It is set once in the constructor and never changes, so one
    * instance does the same job every time it runs.
    */
   public final int type;
   /**
    * Object the selected branch works on. Its runtime class must match what that branch casts it
    * to, and some branches reach a further object through it, such as an activity or a nested
    * target.
    */
   public final Object target;

   /**
    * Stores the pair as given. Nothing checks that type and target belong together, so a mismatch
    * only shows when run() casts.
    */
   public DispatchRunnable(Object target, int type) {
      this.type = type;
      this.target = target;
   }

   /**
    * Used for type 27. It reads the download percentage kept in AppData under the holder's label
    * and shows it on the notification view activity. Once the percentage reaches 100, it stops
    * that activity's polling timer and opens the downloaded PDF from the cache folder.
    */
   private void updatePdfLoadProgress() {
      AppData appData = AppData.getInstance();
      LayoutHolder holder = (LayoutHolder) this.target;
      // With no counter stored for this label, a new one starting at 0 is registered and this call
      // reports 0.
      AtomicInteger loadedPdfProgress = appData.getLoadedPdfProgress(holder.label);
      int progress;
      if (loadedPdfProgress != null) {
         progress = loadedPdfProgress.get();
      } else {
         AtomicInteger counter = new AtomicInteger(0);
         AppData.getInstance().setLoadedPdfProgress(holder.label, counter);
         progress = 0;
      }
      HotelInfoHotelNotificationViewActivity activity = (HotelInfoHotelNotificationViewActivity) holder.activity;
      // The number becomes text inside the pdf_load_count format, and the percent sign is appended
      // afterwards. So 42 shows as that format filled with "42", followed by "%".
      final String formatted = String.format(activity.getString(R.string.pdf_load_count), StringUtils.concat(progress, ""));
      TextView progressText = activity.loadingText;
      if (progressText != null) {
         progressText.setText(formatted.concat("%"));
         activity.loadingText.invalidate();
      }
      // Completion is handled once. The timer is cancelled and nulled inside this block, so a
      // later call that still sees 100 finds it null and does not open the PDF again.
      if (progress >= 100) {
         Timer timer = activity.progressTimer2;
         if (timer != null) {
            timer.cancel();
            activity.progressTimer2 = null;
            View targetView = activity.loadingText;
            if (targetView != null) {
               targetView.setVisibility(View.GONE);
            }
            ParcelFileDescriptor pdfFd = null;
            try {
               String separator = File.separator;
               // The file is named by the holder's label inside the RESTImageCache folder under
               // the app storage path. The same string is saved on the activity when the page
               // renders.
               final String pdfPath = AppState.getStoragePath() + separator + "RESTImageCache" + separator + holder.label;
               final File targetPdf = new File(pdfPath);
               // A missing or unreadable file throws, which the catch below logs, and the PDF view is not shown.
               pdfFd = ParcelFileDescriptor.open(targetPdf, ParcelFileDescriptor.MODE_READ_ONLY);
               activity.pdfRenderer = new PdfRenderer(pdfFd);
               // After the renderer is built the local is cleared, so the catch block only closes
               // a descriptor the renderer never took.
               pdfFd = null;
               activity.updatePdfNavButtons();
               // The PDF container is shown and the other cards hidden only if a page renders. On
               // false the screen keeps its cards, though the loading text is already gone.
               if (activity.renderPdfPage()) {
                  final LinearLayout container = (LinearLayout) activity.findViewById(R.id.hotel_notification_pdf_document_view_container);
                  container.setVisibility(View.VISIBLE);
                  ((CardView) activity.findViewById(R.id.card_view)).setVisibility(View.GONE);
                  ((CardView) activity.findViewById(R.id.hotel_notification_floor_container)).setVisibility(View.GONE);
                  ((CardView) activity.findViewById(R.id.pdf_size_button_container)).setVisibility(View.VISIBLE);
                  activity.pdfPath = pdfPath;
                  // Container placement is adjusted only in layout size mode 0. In landscape
                  // it is pinned top-left with a 12 dp margin on
                  // all sides. Otherwise it is centred at the bottom with a 50
                  // dp bottom margin.
                  if (AGActionBarActivity.layoutSizeMode == 0) {
                     if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        float density = AGActionBarActivity.displayMetrics.density;
                        // At density 2.0 each 12 dp margin becomes 24 px.
                        layoutParams.setMargins((int) (density * 12.0F), (int) (density * 12.0F), (int) (density * 12.0F), (int) (density * 12.0F));
                        container.setLayoutParams(layoutParams);
                     } else {
                        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // At density 3.0 this bottom margin is 150 px.
                        layoutParams.setMargins(0, 0, 0, (int) (AGActionBarActivity.displayMetrics.density * 50.0F));
                        container.setLayoutParams(layoutParams);
                     }
                  }
               }
            } catch (final Exception ex) {
               // A file the renderer refuses leaves the descriptor with us, so it is closed here.
               if (pdfFd != null) try { pdfFd.close(); } catch (final Exception ignored) { }
               FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity", "Exception!!!", ex);
            }
         }
      }
   }

   @Override // java.lang.Runnable
   public final void run() {
      // Every case ends in its own return, so no branch falls into the next.
      switch (this.type) {
         case 2:
            // The priority applies to whatever thread executes
            // this runnable before the wrapped task runs.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            ((Runnable) this.target).run();
            return;
         case 6:
            ((FilterViewFast) this.target).scheduleFilter();
            return;
         case 7: {
            ThrottledMap map = (ThrottledMap) this.target;
            // The frame is prepared first, then a render of the map view is requested.
            map.prepareFrame();
            map.mapView.requestRender();
            return;
         }
         case 9:
            ((MainThreadDispatcher) this.target).activity.updateBeaconVisibility();
            return;
         case 10: {
            // Download progress of the current city and hotel
            ProgressTimerTask task = (ProgressTimerTask) this.target;
            HashMap citiesMap = PreferenceStore.instance.getStringMap("citiesViewMode");
            int cityProgress = 0;
            boolean cityLoading = false;
            if (citiesMap.get(task.text) != null) {
               String mode = (String) citiesMap.get(task.text);
               Objects.requireNonNull(mode);
               if (!mode.equals("online")) {
                  try {
                     String value = (String) citiesMap.get(task.text);
                     Objects.requireNonNull(value);
                     // A value that is neither "online" nor an integer lands in the catch. That
                     // leaves cityLoading false, so the subtitle is not touched for this tick.
                     cityProgress = Integer.parseInt(value);
                     cityLoading = true;
                  } catch (final Exception ex) {
                     cityProgress = 0;
                  }
                  if (cityLoading) {
                     try {
                        AGActionBarActivity activity = task.activity;
                        if (activity.subtitleView != null) {
                           String text = String.format(activity.getString(R.string.pdf_load_count), "" + cityProgress);
                           // At 100 or more, the completion text replaces the count and no percent
                           // sign is added.
                           if (cityProgress >= 100) {
                              text = String.format(task.activity.getString(R.string.pdf_load_if_complete), "");
                           }
                           String withPercent = text.concat("%");
                           // For example, 37 shows the count text with "%", while 100 shows the
                           // completion text alone.
                           String shown = cityProgress < 100 ? withPercent : text;
                           task.activity.subtitleView.setText(shown);
                           task.activity.subtitleView.invalidate();
                           if (cityProgress >= 100) {
                              ImageView leftIcon = task.activity.leftIconView;
                              if (leftIcon != null) {
                                 leftIcon.setImageResource(R.drawable.done_check);
                                 // The done icon and cacheSights are only applied when
                                 // leftIconView exists. They run on every tick in which the city
                                 // value is 100 or more.
                                 AppData.getInstance().cacheSights();
                              }
                           }
                        }
                     } catch (final Exception ex) {}
                  }
               }
            }
            int hotelProgress = 0;
            boolean hotelLoading = false;
            // Hotel progress is read only when a hotel id is stored. hotelsLoad maps that id to a
            // percentage string.
            final String hotelId = PreferenceStore.instance.getHotelId();
            if (hotelId != null) {
               HashMap hotelsMap = PreferenceStore.instance.getStringMap("hotelsLoad");
               if (hotelsMap.get(hotelId) != null) {
                  try {
                     String value = (String) hotelsMap.get(hotelId);
                     Objects.requireNonNull(value);
                     hotelProgress = Integer.parseInt(value);
                     hotelLoading = true;
                  } catch (final Exception ex) {}
                  if (hotelLoading) {
                     try {
                        AGActionBarActivity activity = task.activity;
                        if (activity.secondaryTitleView != null) {
                           String text = String.format(activity.getString(R.string.pdf_load_count), "" + hotelProgress);
                           // Unlike the city line, the hotel line always ends in "%", and the
                           // completion format receives the number. At 100 it shows
                           // pdf_load_if_complete filled with "100", followed by "%".
                           String shown = (hotelProgress >= 100
                                 ? String.format(task.activity.getString(R.string.pdf_load_if_complete), "" + hotelProgress)
                                 : text).concat("%");
                           task.activity.secondaryTitleView.setText(shown);
                           task.activity.secondaryTitleView.invalidate();
                           if (hotelProgress >= 100) {
                              AGActionBarActivity current = task.activity;
                              // At completion the hotel progress view is hidden when present. The
                              // right icon switches to the done check only when that view is
                              // absent.
                              View hotelsProgress = current.hotelsProgressView;
                              if (hotelsProgress != null) {
                                 hotelsProgress.setVisibility(View.GONE);
                                 task.activity.hotelsProgressView.invalidate();
                              } else {
                                 ImageView rightIcon = current.rightIconView;
                                 if (rightIcon != null) {
                                    rightIcon.setImageResource(R.drawable.done_check);
                                    task.activity.rightIconView.invalidate();
                                 }
                              }
                           }
                        }
                     } catch (final Exception ex) {}
                  }
               }
            }
            // The progress bar hides and the polling timer stops only once every value that was
            // read is complete: both at 100, or just the one that was read. When task.text equals
            // the fixed string literal, the city counts as complete whatever its percentage.
            if (cityLoading && hotelLoading) {
               if ((cityProgress >= 100 || task.text.equals("6013cb190c0ab3a3829adfdc")) && hotelProgress >= 100) {
                  task.progressBar.setVisibility(View.GONE);
                  Timer timer = task.activity.progressTimer;
                  if (timer != null) {
                     timer.cancel();
                     task.activity.progressTimer = null;
                  }
               }
            } else if (cityLoading) {
               if (cityProgress >= 100 || task.text.equals("6013cb190c0ab3a3829adfdc")) {
                  task.progressBar.setVisibility(View.GONE);
                  Timer timer = task.activity.progressTimer;
                  if (timer != null) {
                     timer.cancel();
                     task.activity.progressTimer = null;
                  }
               }
            } else if (hotelLoading) {
               if (hotelProgress >= 100) {
                  task.progressBar.setVisibility(View.GONE);
                  Timer timer = task.activity.progressTimer;
                  if (timer != null) {
                     timer.cancel();
                     task.activity.progressTimer = null;
                  }
               }
            } else {
               // With neither value read there is nothing left to poll, so the bar hides and the
               // timer stops at once.
               task.progressBar.setVisibility(View.GONE);
               Timer timer = task.activity.progressTimer;
               if (timer != null) {
                  timer.cancel();
                  task.activity.progressTimer = null;
               }
            }
            return;
         }
         case 11: {
            // Here the target is an ImageDownloader whose own target is a services list fragment.
            // Services load from its cache file only when that file exists and has at least one
            // byte.
            ImageDownloader downloader = (ImageDownloader) this.target;
            File cacheFile = ((CommonServicesListFragment) downloader.target).cacheFile;
            if (cacheFile != null && cacheFile.exists() && ((CommonServicesListFragment) downloader.target).cacheFile.length() > 0L) {
               CommonServicesListFragment loader = (CommonServicesListFragment) downloader.target;
               loader.loadServices(loader.cacheFile);
            }
            return;
         }
         case 12: {
            FastMapActivity activity = ((FastMapListener) this.target).activity;
            // Centres the map on the last position through the listener's activity. Type 13
            // instead calls moveToPosition with true on the activity itself.
            activity.centerOnPosition(activity.lastPosition);
            return;
         }
         case 13: {
            final FastMapActivity activity = (FastMapActivity) this.target;
            activity.moveToPosition(activity.lastPosition, true);
            return;
         }
         case 14: {
            final TaskRunnable task = (TaskRunnable) this.target;
            // The payload must hold Marker items, and task.target must be a FastMapActivity whose
            // mapView is a VtmMapViewAdapter, because each is cast without a check.
            final ArrayList markers = (ArrayList) task.payload;
            final int size = markers.size();
            int index = 0;
            FastMapActivity activity;
            while (true) {
               // activity is assigned at the top of each pass, so it is set after the loop even
               // for an empty list, which exits on the first pass.
               activity = (FastMapActivity) task.target;
               if (index >= size) {
                  break;
               }
               final Object item = markers.get(index);
               index++;
               ((VtmMapViewAdapter) activity.mapView).addMarker((Marker) item);
            }
            // Layers are refreshed after all markers are added and before the map is fitted.
            activity.refreshMapLayers();
            if (activity.mapView instanceof VtmMapViewAdapter) {
               final ArrayList points = new ArrayList<>();
               // Collects points from the key set returned by getMarkers(), which covers every
               // marker the adapter holds at this moment.
               for (Marker marker : ((AbstractMap<Marker, ?>) ((VtmMapViewAdapter) activity.mapView).getMarkers()).keySet()) {
                  // Markers whose related object is a POI item are kept unless that POI is
                  // hotel_location. Markers with any other related object, or none, are always
                  // kept.
                  if (marker.getRelatedObject() != null && marker.getRelatedObject() instanceof PoiMapItem) {
                     // The hotel's own location is left out of the fitted area
                     if (!((PoiMapItem) marker.getRelatedObject()).poi.getId().equals("hotel_location")) {
                        points.add(marker.getPoint());
                     }
                     continue;
                  }
                  points.add(marker.getPoint());
               }
               activity.fitToPoints(points);
            }
            activity.mapView.invalidate();
            return;
         }
         case 15:
            ((FastMapActivity) ((ClickListener) this.target).target).reloadMarkers(true);
            return;
         case 16: {
            final SlideShowActivity slideShow = (SlideShowActivity) this.target;
            // The current slide is refreshed only while its video view exists and reports playing.
            // Otherwise nothing is posted, so this update stops until something posts it again.
            if (slideShow.currentSlide().videoView != null && slideShow.currentSlide().videoView.isPlaying()) {
               final int currentPosition = slideShow.currentSlide().videoView.getCurrentPosition();
               final int duration = slideShow.currentSlide().videoView.getDuration();
               // The max is reset only when it differs, so the bar's range tracks the current
               // video. For example, a 95000 ms duration gives a max of 95000.
               if (slideShow.currentSlide().seekBar.getMax() != duration) {
                  slideShow.currentSlide().seekBar.setMax(duration);
               }
               slideShow.currentSlide().seekBar.setProgress(currentPosition);
               slideShow.currentSlide().positionText.setText(SlideShowActivity.formatDuration(slideShow, Long.valueOf(currentPosition)));
               slideShow.handler.postDelayed(slideShow.hideControlsTask, 500L);
            }
            return;
         }
         case 17: {
            // Resets the back office screen before fetching partners again. Content, partner list,
            // buttons and loading layout are shown, the message is cleared, and the error and
            // retry cards are hidden. All views are redrawn before loadPartners is called.
            WebBackOfficeRunnable callback = (WebBackOfficeRunnable) this.target;
            ((WebActivityBackOffice2) callback.activity).contentLayout.setVisibility(View.VISIBLE);
            ((WebActivityBackOffice2) callback.activity).partnerListLayout.setVisibility(View.VISIBLE);
            ((WebActivityBackOffice2) callback.activity).messageView.setText("");
            ((WebActivityBackOffice2) callback.activity).buttonLayout.setVisibility(View.VISIBLE);
            ((WebActivityBackOffice2) callback.activity).loadingLayout.setVisibility(View.VISIBLE);
            ((WebActivityBackOffice2) callback.activity).errorCard.setVisibility(View.GONE);
            ((WebActivityBackOffice2) callback.activity).retryCard.setVisibility(View.GONE);
            ((WebActivityBackOffice2) callback.activity).contentLayout.invalidate();
            ((WebActivityBackOffice2) callback.activity).partnerListLayout.invalidate();
            ((WebActivityBackOffice2) callback.activity).buttonLayout.invalidate();
            ((WebActivityBackOffice2) callback.activity).loadingLayout.invalidate();
            ((WebActivityBackOffice2) callback.activity).errorCard.invalidate();
            ((WebActivityBackOffice2) callback.activity).retryCard.invalidate();
            ((WebActivityBackOffice2) callback.activity).loadPartners();
            return;
         }
         case 18: {
            final SlideShowChatActivity slideShow = (SlideShowChatActivity) this.target;
            // Follows the same steps as type 16, but for the chat slide show. It checks the page's
            // playing flag rather than asking the player, and while that holds it reposts
            // seekBarUpdater after 500 ms.
            if (slideShow.getCurrentPage().player != null && slideShow.getCurrentPage().playing) {
               final int currentPosition = slideShow.getCurrentPage().player.getCurrentPosition();
               final int duration = slideShow.getCurrentPage().player.getDuration();
               if (slideShow.getCurrentPage().seekBar.getMax() != duration) {
                  slideShow.getCurrentPage().seekBar.setMax(duration);
               }
               slideShow.getCurrentPage().seekBar.setProgress(currentPosition);
               slideShow.getCurrentPage().positionText.setText(SlideShowChatActivity.formatTime(slideShow, Long.valueOf(currentPosition)));
               slideShow.handler.postDelayed(slideShow.seekBarUpdater, 500L);
            }
            return;
         }
         case 19: {
            final long uptimeMillis = SystemClock.uptimeMillis();
            final VideoWithSurfaceVwActivity videoWithSurfaceVwActivity = (VideoWithSurfaceVwActivity) this.target;
            // segmentMillis is the time since startTime. recordedDuration is elapsedMillis plus
            // that segment, stored before being cut to whole seconds.
            videoWithSurfaceVwActivity.segmentMillis = uptimeMillis - videoWithSurfaceVwActivity.startTime;
            final int totalSeconds = (int) ((videoWithSurfaceVwActivity.recordedDuration =
                  videoWithSurfaceVwActivity.elapsedMillis + videoWithSurfaceVwActivity.segmentMillis) / 1000L);
            // For example, 125400 ms gives 125 s, which is 2 minutes and 5 seconds, shown as
            // "02:05".
            final int minutes = totalSeconds / 60;
            final int seconds = totalSeconds % 60;
            final TextView timerText = videoWithSurfaceVwActivity.timerText;
            if (timerText != null) {
               timerText.setText(String.format("%02d", Integer.valueOf(minutes)) + ":" + String.format("%02d", Integer.valueOf(seconds)));
            }
            // Reposts this same instance every 100 ms with no condition. The loop continues until
            // the callback is removed from the activity's handler or its looper stops.
            videoWithSurfaceVwActivity.handler.postDelayed(this, 100L);
            return;
         }
         case 20: {
            final HotelInfoAdvertisementsGridActivity activity = (HotelInfoAdvertisementsGridActivity) this.target;
            // Scrolls the grid to the position saved in firstVisiblePosition.
            activity.gridLayoutManager.scrollToPosition(activity.firstVisiblePosition);
            return;
         }
         case 21: {
            final HotelInfoBeaconItemsGridActivity activity = (HotelInfoBeaconItemsGridActivity) ((MainThreadDispatcher) this.target).activity;
            // The refresh is skipped while the grid adapter has not been set.
            if (activity.gridAdapter != null) {
               activity.refreshBeaconItems();
            }
            return;
         }
         case 22: {
            final HotelInfoCameraActivity activity = (HotelInfoCameraActivity) this.target;
            try {
               // Autofocus is requested only while cameraActive is set. Any exception from the
               // camera calls is caught and ignored, so a failed focus simply does nothing.
               if (activity.cameraActive) {
                  activity.cameraPreview.getCamera().autoFocus(activity.cameraPreview.focusCallback);
               }
            } catch (final Exception ex) {}
            return;
         }
         case 23: {
            final HotelInfoHotelAndCityEnterActivity activity = (HotelInfoHotelAndCityEnterActivity) ((ActivityHolder) this.target).activity;
            activity.refreshUi();
            return;
         }
         case 24: {
            // primary is the String named in the logged error, and secondary is the activity used
            // for the toast text and the loading layout.
            final ActionCallback pair = (ActionCallback) this.target;
            try {
               FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!",
                     new RuntimeException("Wrong response for " + (String) pair.primary));
               AGActionBarActivity.showToast(((HotelInfoHotelNotificationView2Activity) pair.secondary)
                     .getString(R.string.load_resource_fail_message1));
            } catch (final Exception ex) {
               FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", ex);
            } finally {
               // The finally block hides the loading layout even when logging or the toast throws.
               final View loadingLayout = ((HotelInfoHotelNotificationView2Activity) pair.secondary).loadingLayout;
               if (loadingLayout != null) {
                  loadingLayout.setVisibility(View.GONE);
               }
            }
            return;
         }
         case 25:
            ((HotelInfoHotelNotificationViewActivity) this.target).contentScrollView.fullScroll(View.FOCUS_UP);
            return;
         case 26: {
            // Handles a failed PDF load. It fetches the progress text view again by id, hides it,
            // stops the progress timer if running, and shows a confirmation dialog whose only
            // button is cancel.
            final HotelInfoHotelNotificationViewActivity activity = (HotelInfoHotelNotificationViewActivity) ((MultiTaskHandler) this.target).target;
            // The field is reassigned from the current layout before use, so the view that gets
            // hidden is the one found by this id.
            activity.loadingText = (TextView) activity.findViewById(R.id.hotel_pdf_progress_loading);
            final View progressView = activity.loadingText;
            if (progressView != null) {
               progressView.setVisibility(View.GONE);
            }
            final Timer timer = activity.progressTimer2;
            if (timer != null) {
               timer.cancel();
               activity.progressTimer2 = null;
            }
            final String message = activity.getString(R.string.hotel_pdf_load_fail);
            final Dialog dialog = DialogManagerHolder.instance.createOneButtonDialog(activity.hostActivity, activity.getString(R.string.confirmation),
                  message, activity.getString(android.R.string.cancel), new DialogButtonListener(17));
            // Touching outside the dialog does not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
         }
         case 27:
            // Same steps as the default branch, applied to the notification view activity.
            this.updatePdfLoadProgress();
            return;
         case 28:
            ((HotelInfoHotelNotificationViewActivity) this.target).contentScrollView.fullScroll(View.FOCUS_UP);
            return;
         // Every type without its own case ends up here. It runs the steps of
         // updatePdfLoadProgress for the information activity, using pdfProgressView,
         // pdfProgressTimer and pdfFilePath in their place.
         default: {
            final AppData appData = AppData.getInstance();
            final LayoutHolder holder = (LayoutHolder) this.target;
            // As in updatePdfLoadProgress, an unknown label gets a new counter at 0, and this call
            // reports 0.
            final AtomicInteger loadedPdfProgress = appData.getLoadedPdfProgress(holder.label);
            int progress;
            if (loadedPdfProgress != null) {
               progress = loadedPdfProgress.get();
            } else {
               final AtomicInteger counter = new AtomicInteger(0);
               AppData.getInstance().setLoadedPdfProgress(holder.label, counter);
               progress = 0;
            }
            final HotelInfoInformationActivity activity = (HotelInfoInformationActivity) holder.activity;
            final String formatted = String.format(activity.getString(R.string.pdf_load_count), StringUtils.concat(progress, ""));
            final TextView progressText = activity.pdfProgressView;
            if (progressText != null) {
               progressText.setText(formatted.concat("%"));
               activity.pdfProgressView.invalidate();
            }
            // Completion runs once. The non-null timer guards it, and the timer is nulled inside.
            if (progress >= 100) {
               final Timer timer = activity.pdfProgressTimer;
               if (timer != null) {
                  timer.cancel();
                  activity.pdfProgressTimer = null;
                  final View targetView = activity.pdfProgressView;
                  if (targetView != null) {
                     targetView.setVisibility(View.GONE);
                  }
                  ParcelFileDescriptor pdfFd = null;
                  try {
                     final String separator = File.separator;
                     final String pdfPath = AppState.getStoragePath() + separator + "RESTImageCache" + separator + holder.label;
                     final File file = new File(pdfPath);
                     // Opening throws for a missing or unreadable file. The catch then logs the
                     // error and the PDF container stays hidden.
                     pdfFd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                     activity.pdfRenderer = new PdfRenderer(pdfFd);
                     // Cleared once the renderer holds the descriptor, so the catch closes it only
                     // when the renderer was never built.
                     pdfFd = null;
                     if (activity.renderPdfPage()) {
                        final LinearLayout container = (LinearLayout) activity.findViewById(R.id.hotel_notification_pdf_document_view_container);
                        container.setVisibility(View.VISIBLE);
                        ((CardView) activity.findViewById(R.id.card_view)).setVisibility(View.GONE);
                        ((CardView) activity.findViewById(R.id.hotel_notification_floor_container)).setVisibility(View.GONE);
                        ((CardView) activity.findViewById(R.id.pdf_size_button_container)).setVisibility(View.VISIBLE);
                        activity.pdfFilePath = pdfPath;
                        // Here the container is always pinned to the bottom end,
                        // with no size mode or orientation check and no nav button update.
                        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        // Each margin is spacingDp * 2 in dp. For example, spacingDp 8 at
                        // density 3.0 gives (int)(8 * 2 * 3.0) = 48 px.
                        layoutParams.setMargins((int) (AGActionBarActivity.spacingDp * 2.0F * AGActionBarActivity.displayMetrics.density),
                              (int) (AGActionBarActivity.spacingDp * 2.0F * AGActionBarActivity.displayMetrics.density),
                              (int) (AGActionBarActivity.spacingDp * 2.0F * AGActionBarActivity.displayMetrics.density),
                              (int) (AGActionBarActivity.spacingDp * 2.0F * AGActionBarActivity.displayMetrics.density));
                        container.setLayoutParams(layoutParams);
                     }
                  } catch (final Exception ex) {
                     if (pdfFd != null) try { pdfFd.close(); } catch (final Exception ignored) { }
                     // Errors go to the log under this activity's tag, and the cards keep their
                     // current visibility.
                     FileLogger.logErrorWithThrowable("HotelInfoInformationActivity", "Exception!!!", ex);
                  }
               }
            }
            return;
         }
      }
   }
}
