/*
 * Turns gestures on the fast map into actions on FastMapActivity, reading and changing its fields
 * directly. Each tap first closes the picture popup and info view. After that, a position selector
 * stored in AppData takes the tap if one is set; otherwise a tap near a track split may record a
 * route case, and a plain tap zooms in. Marker taps branch on the marker's related object: route
 * points open edit options, and POI items open a favourite view, a detail screen, a slide show or
 * the picture popup with tag icons. Moves and rotations post a FastMapTrackingTask to the UI
 * thread, and map updates refresh overlays, markers and routes.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.guide.model.PhotoSet;
import app.guide.model.PoiMapItem;
import app.listeners.ActionClickListener;
import app.listeners.DistancePoiChangeListener;
import app.listeners.MapView2;
import app.monitor.AppState;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.components.PoiPictureView;
import com.cyrotia.audioguide.ui.components.StatisticsObject;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.favorites.Point;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Apart from the cached title width it keeps no state of its own. The activity's picture view,
 * edit panel and compass are used without null checks, so they must exist before any event
 * arrives.
 */
public final class FastMapListener2 implements MapViewListener, DistancePoiChangeListener {
    public final FastMapActivity activity;

    // Width the title view had before any narrowing, read on the first popup.
    private int titleViewWidth = Integer.MIN_VALUE;

    public FastMapListener2(final FastMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLongPressMap(final MapView2 sender, final LatLng point) {
        // A long press only closes the picture popup. Unlike a tap, it leaves the info view alone
        // and never reaches the position selector.
        activity.poiPictureView.hide();
    }

    @Override
    public void onMapMove(final MapView2 sender) {
        // Moves pass mode 1 and rotations pass mode 0. runOnUiThread runs the task at once when
        // already on the UI thread and posts it otherwise.
        final FastMapTrackingTask trackingTask = new FastMapTrackingTask(this, 1);
        activity.runOnUiThread(trackingTask);
    }

    @Override
    public void onMapRotate(final MapView2 sender, final float angle) {
        // The compass takes the map's current rotation rather than the angle argument.
        activity.compassView.setRotation(activity.mapView.getMapRotation());
        activity.runOnUiThread(new FastMapTrackingTask(this, 0));
    }

    @Override
    public void onTapMap(final MapView2 sender, final LatLng point) {
        activity.poiPictureView.hide();
        if (null != activity.infoView) {
            activity.infoView.setVisibility(View.GONE);
        }
        // A non-null selector means a pick-a-position action is pending. It receives the raw tap
        // with a null marker and replaces all normal handling.
        final MarkerClickListener mapSelector = AppData.getInstance().getPositionSelector();

        if (null != mapSelector) {
            mapSelector.onMarkerSelected(point, null);
        } else {
            // checkTrackSplit is called with false. When it reports true, the tap is used only for
            // the route case check and the map does not zoom.
            final boolean trackSplit = activity.checkTrackSplit(point, false);
            if (trackSplit) {
                if (activity.statisticsObject != null) {
                    final double distance = android.support.v4.media.session.MapHelpers.distanceMetres(point.getLat(), point.getLng(), activity.statisticsObject.lat, activity.statisticsObject.lng);
                    // The route case is stored only when MapHelpers.distanceMetres, called with the tap and the
                    // statistics object's position, returns under 100.
                    if (distance < 100) {
                        PushHistoryDB.getInstance().insertRoutesCase(activity.statisticsObject.routeCase);
                    }
                }
            } else {
                // The cast assumes the sender is a VtmMapViewAdapter; any other MapView2 would
                // throw ClassCastException.
                final VtmMapViewAdapter viewAdapter = (VtmMapViewAdapter) sender;
                viewAdapter.zoomIn();
            }
        }
    }

    @Override
    public void onTapMarker(final MapView2 sender, final Marker marker) {

        activity.poiPictureView.hide();
        if (activity.infoView != null) {
            activity.infoView.setVisibility(View.GONE);
        }

        // The edit panel is also closed, so only the panel chosen below is left on screen.
        activity.editPanel.hide();
        if (null != marker && marker.getRelatedObject() instanceof PoiMapItem) {
            final PoiMapItem pItem = (PoiMapItem) marker.getRelatedObject();
            if (null != pItem) {
                final Poi poi = pItem.poi;
                // A POI whose id begins with "address_" just shows its title as a toast. It skips
                // everything else, including a pending position selector.
                if (null != poi && null != poi.getId() && poi.getId().startsWith("address_")) {
                    AGActionBarActivity.showToast(poi.getTitle());
                    return;
                }
            }
        }

        final MarkerClickListener mapSelector = AppData.getInstance().getPositionSelector();

        // The selector gets the tap only when a marker exists. With a null marker the else-if
        // branches all fail, so the final else zooms in.
        if (null != mapSelector && null != marker) {
            mapSelector.onMarkerSelected(marker.getPoint(), marker);
        } else if (null != marker && marker.getRelatedObject() instanceof Point) {
            // A Point is a point of the edited user route. The map centres on it, and the edit
            // panel is rebuilt with options whose RouteEditClickListener mode, 0 to 4, picks the
            // action.
            final Point point = (Point) marker.getRelatedObject();
            sender.setMapCenter(new LatLng(point.getLat(), point.getLng()));
            activity.editPanel.setVisibility(View.VISIBLE);
            activity.editPanel.setEditMode(false);
            activity.editPanel.optionsLayout.removeAllViews();
            activity.editPanel.addOption(R.drawable.edit, R.string.routeEditNamePoi, new RouteEditClickListener(activity, point, 0));
            activity.routeEditor.getClass();
            final List<Point> points = AppData.getInstance().getEditedUserRoute().getPoints();
            // Delete-after is offered only when the point is not the last one. For 4 points,
            // indexes 0 to 2 get it and index 3 does not. A point missing from the list (index -1)
            // gets neither this option nor move-after.
            final int i = points.indexOf(point);
            if (i >= 0 && i < points.size() - 1) {
                activity.editPanel.addOption(R.drawable.external_link, R.string.routeEditDeletePointAfter, new RouteEditClickListener(activity, point, 1));
            }
            activity.routeEditor.getClass();
            final List<Point> points1 = AppData.getInstance().getEditedUserRoute().getPoints();
            final int k = points1.indexOf(point);
            // Move-after is offered for every point except the first, that is from index 1 up.
            if (k >= 1) {
                activity.editPanel.addOption(R.drawable.clockwise, R.string.routeEditMoveAfter, new RouteEditClickListener(activity, point, 2));
            }
            activity.editPanel.addOption(R.drawable.edit_location, R.string.routeEditLocationPoi, new RouteEditClickListener(activity, point, 3));
            activity.editPanel.addOption(R.drawable.map_maker, R.string.routeEditDeletePoi, new RouteEditClickListener(activity, point, 4));
            activity.editPanel.showPoint(point);
            activity.selectMarker(marker);
        } else if (null != marker && marker.getRelatedObject() instanceof PoiMapItem) {
            // As with map taps, a POI near a track split goes through the route case check and
            // then stops, with no selection or popup.
            final boolean trackSplit = activity.checkTrackSplit(marker.getPoint(), false);
            if (trackSplit) {
                if (activity.statisticsObject != null) {
                    final double distance = android.support.v4.media.session.MapHelpers.distanceMetres(marker.getPoint().getLat(), marker.getPoint().getLng(), activity.statisticsObject.lat, activity.statisticsObject.lng);
                    if (distance < 100) {
                        PushHistoryDB.getInstance().insertRoutesCase(activity.statisticsObject.routeCase);
                    }
                }
                return;
            } else {
                // The POI with id "hotel_location" is ignored entirely. Any other POI marker is
                // selected before its content is shown.
                if (!((PoiMapItem) marker.getRelatedObject()).poi.getId().equals("hotel_location")) {
                    activity.selectMarker(marker);
                } else {
                    return;
                }
            }

            final PoiMapItem mapItem = (PoiMapItem) marker.getRelatedObject();

            // The user's own favourites go to the favourite view. Other POIs pick a screen by view
            // type, and every screen gets the title as activityTitle.
            if (FavoritesHelper.isUserFavorite(mapItem.poi.getId())) {
                activity.showFavoritePoi(mapItem);
            } else {
                final HashMap params = new HashMap<>();
                final Poi poi = mapItem.poi;
                params.put("activityTitle", poi.getTitle());
                final PoiViewType type = poi.getViewType();
                final boolean isUserDefined = poi.isUserDefined();
                // Non-user node POIs pass their id as nodeId, while the other screens receive it
                // as poiId.
                if (!isUserDefined && null != type && type.equals(PoiViewType.node)) {
                    params.put("nodeId", poi.getId());
                    activity.openActivity(".hotels.HotelInfoInformationActivity", params);
                    return;
                } else {
                    params.put("poiId", poi.getId());

                    if (!isUserDefined && null != type && type.equals(PoiViewType.business)) {
                        activity.openActivity(".hotels.HotelInfoPOIBusinessActivity", params);
                        return;
                    }

                    final List<PhotoSet> photoSets = mapItem.getPhotoSets();
                    // Non-user POIs enter here unless their type is picture and they have at least
                    // one photo set. Web POIs open the offline HTML screen only when the network
                    // is available and show a toast otherwise; all others open the generic POI
                    // screen. User-made POIs never enter this branch.
                    if (!isUserDefined && (null == type || null == photoSets || ((ArrayList<?>) photoSets).isEmpty() || !type.equals(PoiViewType.picture))) {
                        if (null != type && type.equals(PoiViewType.web)) {
                            activity.poiPictureView.hide();
                            if (AppState.isNetworkAvailable()) {
                                activity.openActivity(".hotels.HotelInfoPOIHtmlOfflineActivity", params);
                            } else {
                                AGActionBarActivity.showToast(activity.getString(R.string.msg_warn_html_popup_activity_offline));
                            }
                            return;
                        }
                        activity.poiPictureView.hide();
                        activity.openActivity(".hotels.HotelInfoPOIActivity", params);
                        return;
                    }

                    // User-made POIs with video or audio open in the slide show
                    if (poi.isUserDefined() && (!poi.getVideoFiles().isEmpty() || !poi.getAudioFiles().isEmpty())) {
                        // The slide show receives a one-item poiList holding this POI's id, starts
                        // at image 0 and is flagged as opened from the map.
                        Intent intent = new Intent(activity.poiPictureView.getContext(), SlideShowCommentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("KEY_IMAGEINDEX", 0);
                        bundle.putBoolean("slideOpenedFromMap", true);
                        ArrayList<String> poiList = new ArrayList<>();
                        poiList.add(poi.getId());
                        bundle.putStringArrayList("poiList", poiList);
                        intent.putExtras(bundle);
                        activity.poiPictureView.getContext().startActivity(intent);
                        return;
                    }

                    // From here on, the POI is either a non-user picture POI or a user POI with no
                    // video or audio. Only the first photo set's tabletUrl is shown. An empty
                    // list, a failed load or a null drawable returns while the popup is still
                    // hidden.
                    ArrayList<PhotoSet> photoSets1 = (ArrayList<PhotoSet>) mapItem.getPhotoSets();
                    if (photoSets1.isEmpty()) {
                        return;
                    }
                    PhotoSet set = photoSets1.get(0);
                    String tabletUrl = set.tabletUrl;
                    Drawable drawableResourceByNameFromMedia;
                    try {
                        drawableResourceByNameFromMedia = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(tabletUrl);
                    } catch (Exception e) {
                        drawableResourceByNameFromMedia = null;
                    }
                    if (drawableResourceByNameFromMedia == null) {
                        return;
                    }
                    ImageView imageView = activity.poiPictureView.pictureView;
                    Resources resources = activity.poiPictureView.getResources();
                    int tagColor = resources.getColor(R.color.bsi_blue_1);
                    activity.poiPictureView.card.setCardBackgroundColor(tagColor);

                    activity.poiPictureView.setVisibility(View.VISIBLE);

                    DisplayMetrics displayMetrics = activity.poiPictureView.getResources().getDisplayMetrics();
                    float widthPixels = displayMetrics.widthPixels;
                    float heightPixels = displayMetrics.heightPixels;
                    float density = displayMetrics.density;

                    int poiPictureWidthPixels;
                    // The picture is three quarters of the shorter screen side, so it fits in
                    // either orientation. A 1080x1920 portrait screen and a 1920x1080 landscape
                    // screen both give 810 px.
                    if (heightPixels > widthPixels) {
                        poiPictureWidthPixels = (int) (widthPixels * 0.75f);
                    } else {
                        poiPictureWidthPixels = (int) (heightPixels * 0.75f);
                    }

                    ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
                    imageViewLayoutParams.width = poiPictureWidthPixels;
                    imageView.setImageDrawable(drawableResourceByNameFromMedia);
                    String poiName = poi.getTitle();
                    if (poiName == null) {
                        poiName = "";
                    }
                    String poiInfo = poiName;


                    // For user POIs the id is read as epoch milliseconds, and the formatted
                    // creation time replaces the title. The id must be numeric, since Long.valueOf
                    // throws NumberFormatException otherwise.
                    if (poi.isUserDefined()) {
                        long timeInMillis = Long.valueOf(poi.getId());
                        String patternFormat = "E, MMM d, yyyy HH:mm";
                        SimpleDateFormat sdf = new SimpleDateFormat(patternFormat, Locale.getDefault());
                        poiInfo = sdf.format(new Date(timeInMillis));
                    }

                    TextView titleView = activity.poiPictureView.titleView;
                    titleView.setText(poiInfo);
                    titleView.setTextSize(15);
                    ViewGroup.LayoutParams titleLayoutParams = titleView.getLayoutParams();
                    // The original width is captured once and restored before each layout. This
                    // stops the title narrowing done below from carrying over to the next POI.
                    if (titleViewWidth == Integer.MIN_VALUE) {
                        titleViewWidth = titleLayoutParams.width;
                    }
                    titleLayoutParams.width = titleViewWidth;
                    titleView.setLayoutParams(titleLayoutParams);

                    LinearLayout firstContainer = activity.poiPictureView.firstContainer;
                    LinearLayout secondContainer = activity.poiPictureView.secondContainer;

                    // Both tag rows start hidden. User POIs return at this point, showing only the
                    // picture and the time.
                    firstContainer.setVisibility(View.GONE);
                    secondContainer.setVisibility(View.GONE);

                    if (poi.isUserDefined()) {
                        return;
                    }

                    final Paint paint = new Paint();
                    // Measuring at 15 times density pixels tracks the 15 sp title size set above
                    // when the font scale is 1.
                    paint.setTextSize(15 * density);

                    int poiNameWidthPixels = (int) paint.measureText(poiInfo);

                    firstContainer.removeAllViews();
                    firstContainer.removeAllViewsInLayout();
                    secondContainer.removeAllViews();
                    secondContainer.removeAllViewsInLayout();
                    firstContainer.setVisibility(View.VISIBLE);
                    // Icons are a twelfth of the picture width, and margins are a sixth of an
                    // icon. For 810 px that gives 67 px icons with 11 px left and bottom margins
                    // and a 5 px top margin.
                    int viewSize = poiPictureWidthPixels / 12;
                    int margin = viewSize / 6;
                    ArrayList<ILabelledImage> imageObjects = GlobalSearchHelper.getFromDbsByIds(poi.getTags());
                    // At most ten tags are shown. The array holds ten, and the loop stops once k
                    // passes 9.
                    ImageView[] views = new ImageView[10];
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewSize, viewSize);
                    layoutParams.leftMargin = margin;
                    layoutParams.bottomMargin = margin;
                    layoutParams.topMargin = margin / 2;
                    int k = 0;
                    for (final ILabelledImage iLabelledImage : imageObjects) {
                        if (k > 9) break;
                        views[k] = new ImageView(activity.poiPictureView.getContext());

                        // Thumbnails are requested by replacing "-mobile." with "-thumb." in the
                        // image name. Each icon is tagged with its label name and given an
                        // ActionClickListener in mode 0.
                        views[k].setImageDrawable(AppData.getInstance().getImageByName(
                                iLabelledImage.getImg().replace("-mobile.", "-thumb."), views[k]));

                        views[k].setTag(iLabelledImage.getName());
                        views[k].setLayoutParams(layoutParams);
                        views[k].setOnClickListener(new ActionClickListener(0));
                        k++;
                    }
                    // Icons sit beside the title when title, icons and 30 px fit the picture
                    // width. Otherwise, if the icons use under 60% of the width, the title is
                    // narrowed to make room; failing that, they move to the second row. Example at
                    // 810 px with 5 icons: icon space is (67+11)*5 = 390. A 300 px title fits
                    // beside them (720 < 810). A 500 px title is cut to 810-390-30 = 390. With 7
                    // icons, 546 exceeds 486, so they go to the second row.
                    int cardOpenSpaceTotalWidth = (viewSize + margin) * k;
                    if (poiNameWidthPixels + cardOpenSpaceTotalWidth + 30 < poiPictureWidthPixels) {
                        for (int i = 0; i < k; i++) {
                            firstContainer.addView(views[i]);
                        }
                    } else if (cardOpenSpaceTotalWidth < poiPictureWidthPixels * 0.6) {
                        ViewGroup.LayoutParams layoutParamsText = titleView.getLayoutParams();
                        layoutParamsText.width = poiPictureWidthPixels - cardOpenSpaceTotalWidth - 30;
                        for (int i = 0; i < k; i++) {
                            firstContainer.addView(views[i]);
                        }
                    } else {
                        firstContainer.setVisibility(View.GONE);
                        secondContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < k; i++) {
                            secondContainer.addView(views[i]);
                        }
                    }
                }
            }
        } else {
            // Markers of any other kind, and a null marker, zoom in like a plain map tap.
            final VtmMapViewAdapter viewAdapter = (VtmMapViewAdapter) sender;
            viewAdapter.zoomIn();
        }
    }

    @Override
    public void onMapUpdated() {
        // The overlay, controls and visible markers are refreshed on every update. Routes are
        // redrawn only once a route overlay exists.
        activity.mapOverlay.refresh();
        activity.updateMapControls();
        activity.updateVisibleMarkers();
        if (activity.routeOverlay != null) {
            activity.showRoutes(activity.routes);
        }
    }

    /**
     * Marker hide, long-press and show events need no action on this map.
     */
    @Override
    public void onHideMarker(final MapView2 sender, final Marker marker) {
        // nothing
    }

    @Override
    public void onLongPressMarker(final MapView2 sender, final Marker item) {
        // nothing
    }

    @Override
    public void onShowMarker(final MapView2 sender, final Marker marker) {
        // nothing
    }
}
