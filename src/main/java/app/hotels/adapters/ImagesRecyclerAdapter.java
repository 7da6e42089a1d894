/*
 * Binds each NamedList to a photo tile, resolving the image from URL maps held in AppData's
 * container. The base URL is looked up by the list's first entry, then by its file shortcut, and
 * finally, when a network is available, by a ".pdf" key derived from the first entry in a
 * language-specific map. The image name is the base URL plus the key it was found under, except in
 * the language fallback. hotelMode picks the hotel maps or the city maps, and only city mode also
 * restyles the caption and badge.
 */
package app.hotels.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.mtg.model.misc.NamedList;
import app.monitor.AppState;
import crashlog.FileLogger;

import java.util.List;

public final class ImagesRecyclerAdapter extends RecyclerView.Adapter
	{
		/**
		 * Each element must be a NamedList or null; any other type fails the cast in
		 * onBindViewHolder.
		 */
		public final List lists;
		/**
		 * Chooses between the hotelMediaUrls and cityMediaUrls families of maps for every row.
		 */
		public final boolean hotelMode;
		public final TagClickListener clickHandler;
		
		public ImagesRecyclerAdapter(final TagClickListener clickHandler, final List lists, final boolean hotelMode) {
			super();
			this.lists = lists;
			this.hotelMode = hotelMode;
			this.clickHandler = clickHandler;
		}
		
		@Override
		public final int getItemCount() {
			return this.lists.size();
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
			// Every row uses the same notification photo layout, whatever the view type.
			return new IconGridViewHolder(this, androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.hotel_info_notification_photo_layout, viewGroup, false));
		}
		
		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final IconGridViewHolder adapter = (IconGridViewHolder) holder;
            final Object value = this.lists.get(position);
            // The position is kept on the holder so its click handling can tell which row was
            // tapped.
            adapter.position = position;
            // Null items, missing or empty lists, and layouts without a photo view are skipped
            // entirely, leaving whatever a recycled row last showed.
            if (value != null && ((NamedList) value).getList() != null && !((NamedList) value).getList().isEmpty() && adapter.photoView != null) {
                final AppDataContainer container = AppData.getInstance().getContainer();
                // With no container loaded, nothing is cleared or bound either.
                if (container != null) {
                    // Caption and image are cleared first so a recycled row shows nothing from its
                    // previous item when no lookup below matches.
                    adapter.captionView.setText("");
                    adapter.photoView.setImageDrawable(null);
                    if (adapter.owner.hotelMode) {
                        if (container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(((NamedList) value).getList().get(0))) {
                            // The image name is the mapped base plus the key, e.g. base "m/" and
                            // first entry "a.jpg" give "m/a.jpg".
                            final Drawable imageByName = AppData.getInstance().getImageByName(container.hotelMediaUrls.get(((NamedList) value).getList().get(0)) + ((NamedList) value).getList().get(0), adapter.photoView);
                            adapter.captionView.setText(((NamedList) value).getName());
                            adapter.photoView.setImageDrawable(imageByName);
                        }
                        else {
                            // Second try, keyed by the list's file shortcut; the early return only
                            // ends the method, since hotel mode has no styling step after it.
                            if (container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(((NamedList) value).getFileShortcut())) {
                                final Drawable imageByName2 = AppData.getInstance().getImageByName(container.hotelMediaUrls.get(((NamedList) value).getFileShortcut()) + ((NamedList) value).getFileShortcut(), adapter.photoView);
                                adapter.captionView.setText(((NamedList) value).getName());
                                adapter.photoView.setImageDrawable(imageByName2);
                                return;
                            }
                            // This last fallback runs only when AppState reports a network.
                            // Otherwise the row is left with no image or caption.
                            if (AppState.isNetworkAvailable()) {
                                try {
                                    // Derives the fallback key from the text before the first '-':
                                    // "lobby.jpg-2" gives "lobby.jpg", which contains ".jpg", so
                                    // its last four characters are cut to "lobby", and ".pdf" is
                                    // appended to give "lobby.pdf".
                                    String grabKeyCity = (String) ((NamedList) value).getList().get(0);
                                    if (grabKeyCity.split("-")[0].contains(".jpg")) {
                                    	String key = grabKeyCity.split("-")[0];
                                        grabKeyCity = key.substring(0, key.length() - 4);
                                    } else {
                                    	grabKeyCity = grabKeyCity.split("-")[0];
                                    }
                                    grabKeyCity += ".pdf";
                                    if (container.hotelLangMediaUrls != null && container.hotelLangMediaUrls.containsKey(grabKeyCity)) {
                                        // The found base is joined with the original first entry,
                                        // not with the derived ".pdf" key.
                                        final Drawable imageByName3 = AppData.getInstance().getImageByName(container.hotelLangMediaUrls.get(grabKeyCity) + ((NamedList) value).getList().get(0), adapter.photoView);
                                        adapter.captionView.setText(((NamedList) value).getName());
                                        adapter.photoView.setImageDrawable(imageByName3);
                                    }
                                }
                                catch (Exception ex) {
                                    // A failed cast or lookup here is logged and leaves the row
                                    // blank.
                                    FileLogger.logErrorWithThrowable("HotelInfoImagesRecyclerListAdapter", "Exception!!!", ex);
                                }
                            }
                        }
                    }
                    else {
                        // City mode follows the same three-step lookup using the city maps.
                        if (container.cityMediaUrls != null && container.cityMediaUrls.containsKey(((NamedList) value).getList().get(0))) {
                            final Drawable imageByName4 = AppData.getInstance().getImageByName(container.cityMediaUrls.get(((NamedList) value).getList().get(0)) + ((NamedList) value).getList().get(0), adapter.photoView);
                            adapter.captionView.setText(((NamedList) value).getName());
                            adapter.photoView.setImageDrawable(imageByName4);
                        }
                        else {
                            if (container.cityMediaUrls != null && container.cityMediaUrls.containsKey(((NamedList) value).getFileShortcut())) {
                                final Drawable imageByName5 = AppData.getInstance().getImageByName(container.cityMediaUrls.get(((NamedList) value).getFileShortcut()) + ((NamedList) value).getFileShortcut(), adapter.photoView);
                                adapter.captionView.setText(((NamedList) value).getName());
                                adapter.photoView.setImageDrawable(imageByName5);
                            }
                            else {
                                // As in hotel mode, the ".pdf" fallback runs only with a network,
                                // here against cityLangMediaUrls.
                                if (AppState.isNetworkAvailable()) {
                                    try {
                                        String grabKeyCity2 = (String) ((NamedList) value).getList().get(0);
                                        if (grabKeyCity2.split("-")[0].contains(".jpg")) {
                                        	String key2 = grabKeyCity2.split("-")[0];
                                            grabKeyCity2 = key2.substring(0, key2.length() - 4);
                                        } else {
                                        	grabKeyCity2 = grabKeyCity2.split("-")[0];
                                        }
                                        grabKeyCity2 += ".pdf";
                                        if (container.cityLangMediaUrls != null && container.cityLangMediaUrls.containsKey(grabKeyCity2)) {
                                            final Drawable imageByName6 = AppData.getInstance().getImageByName(container.cityLangMediaUrls.get(grabKeyCity2) + ((NamedList) value).getList().get(0), adapter.photoView);
                                            adapter.captionView.setText(((NamedList) value).getName());
                                            adapter.photoView.setImageDrawable(imageByName6);
                                        }
                                    }
                                    catch (Exception ex2) {
                                        FileLogger.logErrorWithThrowable("HotelInfoImagesRecyclerListAdapter", "Exception!!!", ex2);
                                    }
                                }
                            }
                        }
                        // This styling runs for every bound city row, whether or not an image was
                        // found.
                        adapter.captionView.setTextColor(Color.BLACK);
                        adapter.badgeView.setBackground((Drawable)null);
                        adapter.badgeView.setImageResource(R.drawable.safari_1_1);
                        // The badge is 50 dp square, or 70 dp when layoutSizeMode is 2; at density
                        // 2.0 that is 100 px or 140 px.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(50.0f * AGActionBarActivity.displayMetrics.density), (int)(50.0f * AGActionBarActivity.displayMetrics.density));
                        if (AGActionBarActivity.layoutSizeMode == 2) {
                            layoutParams = new FrameLayout.LayoutParams((int)(70.0f * AGActionBarActivity.displayMetrics.density), (int)(70.0f * AGActionBarActivity.displayMetrics.density));
                        }
                        // Both margins are 16 dp, which is 32 px at density 2.0.
                        layoutParams.topMargin = (int)(16.0f * AGActionBarActivity.displayMetrics.density);
                        layoutParams.leftMargin = (int)(16.0f * AGActionBarActivity.displayMetrics.density);
                        adapter.badgeView.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                    }
                }
            }
		}
	}
