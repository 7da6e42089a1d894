/*
 * Handles clicks on a hotel information screen, with mode choosing the action: 0 shows image info
 * for the node, and any other value plays the node's first video. For a video, it looks up the id
 * in four media-URL maps of the app data container in a fixed order (city, hotel, city-language,
 * hotel-language). The first hit gives both a remote URL and a local storage subdirectory. A local
 * copy is preferred over streaming; with neither a local file nor network, a toast is shown
 * instead.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.monitor.AppState;
import app.prefs.PreferenceStore;

import java.io.File;
import java.util.HashMap;

public final class HotelVideoClickListener implements View.OnClickListener {
	public final int mode;
    public final HotelInfoInformationActivity activity;
    public final String nodeId;

	public HotelVideoClickListener(HotelInfoInformationActivity hotelInfoInformationActivity, String nodeId, int i) {
		this.mode = i;
		this.activity = hotelInfoInformationActivity;
		this.nodeId = nodeId;
	}

	@Override
	public final void onClick(View view) {

        // Only mode 0 is special. Every other value takes the video path.
        switch (mode) {
            case 0:
				com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo(activity, nodeId);
				return;

			default:
				if (view != null) {
					view.startAnimation(AGActionBarActivity.clickAnimation);
				}
				if (activity.node.getVideos() != null && activity.node.getVideos().length > 0) {
					// Only the first video id is used, and concatenating "" turns it into the
					// string key the maps are looked up with.
					String videoId = activity.node.getVideos()[0] + "";
					AppDataContainer mc = AppData.getInstance().getContainer();
					String iSecondaryDirName = null;
					String secondaryDirId = PreferenceStore.instance.getDestinationIdOrEmpty();
                    String lang = PreferenceStore.instance.getDestinationLanguage();
                    String hotelId = PreferenceStore.instance.getHotelId();
                    String hotelLang = PreferenceStore.instance.getHotelLanguage();
					String sourceUrl = null;
					if (mc != null) {
						// The first matching map wins, because each later check requires sourceUrl
						// to still be null. For example, an id in both the city and hotel maps
						// yields the city URL and the directory "city_<destinationId>".
						if (mc.cityMediaUrls != null && mc.cityMediaUrls.containsKey(videoId)) {
							sourceUrl = mc.cityMediaUrls.get(videoId) + videoId;
							iSecondaryDirName = "city_" + secondaryDirId;
						}
						if (sourceUrl == null && mc.hotelMediaUrls != null && mc.hotelMediaUrls.containsKey(videoId)) {
							sourceUrl = mc.hotelMediaUrls.get(videoId) + videoId;
							iSecondaryDirName = "hotel_" + hotelId;
						}
						if (sourceUrl == null && mc.cityLangMediaUrls != null && mc.cityLangMediaUrls.containsKey(videoId)) {
							sourceUrl = mc.cityLangMediaUrls.get(videoId) + videoId;
							iSecondaryDirName = "city_" + secondaryDirId + '_' + lang;
						}
						if (sourceUrl == null && mc.hotelLangMediaUrls != null && mc.hotelLangMediaUrls.containsKey(videoId)) {
							sourceUrl = mc.hotelLangMediaUrls.get(videoId) + videoId;
							iSecondaryDirName = "hotel_" + hotelId + '_' + hotelLang;
						}
					}
					// When the container is missing or no map holds the id, the remote path falls
					// back to "node/1/<nodeId>/<videoId>".
					if (sourceUrl == null) {
						sourceUrl = "node/1/" + nodeId + "/" + videoId;
					}
					// The variable is reused to hold the full local path,
					// <storage>/<dir>/<videoId>.
					iSecondaryDirName = AppState.getStoragePath() + File.separator + iSecondaryDirName + File.separator + videoId;
					File videoFile = new File(iSecondaryDirName);
					boolean logged = videoFile.exists();
					// An existing local file is played even when offline. Otherwise streaming
					// needs network and uses the media base URL joined with sourceUrl.
					if (logged || AppState.isNetworkAvailable()) {
						final HashMap h = new HashMap();
						h.put("videoPath", logged ? iSecondaryDirName : "https://media.example/pub" + sourceUrl);
						h.put("activityTitle", this.activity.node.getName());
						activity.openActivity(".hotels.SlideShowVideoHelpActivity", h);
						activity.overridePendingTransition(com.cyrotia.audioguide.R.anim.hide_item_out_animation, com.cyrotia.audioguide.R.anim.bubble_anim_alpha);
					} else {
						AGActionBarActivity.showToast(activity.getString(R.string.error_hotel_video_not_found));
					}
				}
				return;
        }
	}
}
