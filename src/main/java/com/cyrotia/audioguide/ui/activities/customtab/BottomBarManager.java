/*
 * Builds the bottom toolbar that a Custom Tab shows as RemoteViews, and receives that toolbar's
 * clicks as a broadcast. createRemoteViews inflates bottom_bar, applies bar and icon colours from
 * AppData, and shows or hides sections from a BottomPanelsState. The Custom Tab sends clicks on
 * the ids from getClickableViewIds through the PendingIntent from createClickPendingIntent, and
 * that PendingIntent targets this receiver. onReceive acts only while
 * CoroutineHelpers.cachedReference yields a CustomTabsSession, then starts the activity tied to
 * the clicked section with FLAG_ACTIVITY_NEW_TASK, because it starts activities from a receiver
 * context. The map section goes through openHotelPoiOnMap and openFastMap, and the profile and top
 * centre sections go through openHotelInfoNode.
 */
package com.cyrotia.audioguide.ui.activities.customtab;

import app.prefs.PreferenceStore;

import advertisements.AdvertisementManager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import widgets.BottomPanelsState;

import app.monitor.AppState;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.WebActivityBackOffice2;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.hotels.CoroutineHelpers;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;

import crashlog.FileLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import androidx.browser.customtabs.CustomTabsSession;

public class BottomBarManager extends BroadcastReceiver {

    /**
     * A new array is built on each call, so a caller may change the one it gets without affecting
     * later calls. layout_back_office, which onReceive also handles, is not in this list.
     */
    public static int[] getClickableViewIds() {

        return new int[] {
                R.id.layout_top_center,
                R.id.layout_top_settings,
                R.id.layout_bottom_services,
                R.id.layout_bottom_map,
                R.id.layout_bottom_checkin,
                R.id.layout_bottom_partners,
                R.id.layout_bottom_helpdesk,
                R.id.layout_bottom_profile
        };
    }

    /**
     * The request code is 0 and the Intent always names this class, so repeated calls resolve to
     * the same PendingIntent, and FLAG_UPDATE_CURRENT refreshes it in place. From Android 12 (S) a
     * mutability flag must be given. FLAG_MUTABLE lets the Custom Tab add the clicked view id as
     * an extra when it sends the intent.
     */
    public static PendingIntent createClickPendingIntent(Context context) {
        Intent intent = new Intent(context, BottomBarManager.class);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) :
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With null flags, every section keeps its layout visibility and only the icons are set. With
     * flags, top centre, partners and helpdesk are always hidden, and the other sections follow
     * servicesVisible, partnerOnMapVisible, citiesVisible and inviteVisible.
     */
    public static RemoteViews createRemoteViews(Context context, BottomPanelsState flags) {
        // Both colours are strings that Color.parseColor must accept, such as "#RRGGBB". A null or
        // empty value leaves the layout's own colours.
        String bgColor = AppData.getInstance().getBarsBackColor();
        String iconColor = AppData.getInstance().getBarsIconsColor();
        RemoteViews bottomView = new RemoteViews(context.getPackageName(), R.layout.bottom_bar);

        if (bgColor != null && !bgColor.isEmpty()) {
            try {
                // Color.parseColor throws on a string it cannot read. The empty catch then keeps
                // the layout's default background.
                bottomView.setInt(R.id.layoutR, "setBackgroundColor", Color.parseColor(bgColor));
            } catch (Exception e){}
        }

        // These icons are set whether or not flags is given. With flags, the top centre icon is
        // replaced further down.
        bottomView.setImageViewResource(R.id.img_top_center, R.drawable.app_services_button_32);
        bottomView.setImageViewResource(R.id.img_top_settings, R.drawable.ic_star_border_black_24dp);
        bottomView.setImageViewResource(R.id.img_bottom_map, R.drawable.ic_chat_24dp);
        bottomView.setImageViewResource(R.id.img_bottom_checkin, R.drawable.ic_location_24dp);
        bottomView.setImageViewResource(R.id.img_bottom_partners, R.drawable.ic_person_black_24dp);

        // With flags, the helpdesk icon is chosen further down by chatVisible.
        if (flags == null) {
            bottomView.setImageViewResource(R.id.img_bottom_helpdesk, R.drawable.ic_menu_24);
        }
        bottomView.setImageViewResource(R.id.img_bottom_profile, R.drawable.ic_stars_24dp);

        if (flags != null) {
            // The top centre image is still chosen by offersVisible below, even though its section is
            // hidden here.
            bottomView.setViewVisibility(R.id.layout_top_center, View.GONE);

            if (flags.servicesVisible) {
                //services
                bottomView.setViewVisibility(R.id.layout_top_settings, View.VISIBLE);
                // The label comes from ResourceProvider for the current locale rather than from
                // the RemoteViews layout, so it follows that lookup.
                bottomView.setTextViewText(R.id.txt_top_settings, ResourceProvider.getStringForCurrentLocale(R.string.menu_levels_card));

                // The same icon colour tints both the image and the label. If parseColor throws on
                // the first call, neither is applied.
                if (iconColor != null && !iconColor.isEmpty()) {
                    try {
                        bottomView.setInt(R.id.img_top_settings, "setColorFilter", Color.parseColor(iconColor));
                        bottomView.setInt(R.id.txt_top_settings, "setTextColor", Color.parseColor(iconColor));
                    } catch (Exception e){}
                }

            } else {
                bottomView.setViewVisibility(R.id.layout_top_settings, View.GONE);
            }

            // Same pattern as the services section: visible with a localised label and optional
            // tint, otherwise GONE.
            if (flags.partnerOnMapVisible) {
                bottomView.setViewVisibility(R.id.layout_bottom_map, View.VISIBLE);
                bottomView.setTextViewText(R.id.txt_bottom_map, ResourceProvider.getStringForCurrentLocale(R.string.menu_locations_checkin));

                if (iconColor != null && !iconColor.isEmpty()) {
                    try {
                        bottomView.setInt(R.id.img_bottom_map, "setColorFilter", Color.parseColor(iconColor));
                        bottomView.setInt(R.id.txt_bottom_map, "setTextColor", Color.parseColor(iconColor));
                    } catch (Exception e){}
                }

            } else {
                bottomView.setViewVisibility(R.id.layout_bottom_map, View.GONE);
            }

            if (flags.citiesVisible) {
                bottomView.setViewVisibility(R.id.layout_bottom_checkin, View.VISIBLE);
                bottomView.setTextViewText(R.id.txt_bottom_checkin, ResourceProvider.getStringForCurrentLocale(R.string.menu_hotel_name_short));

                if (iconColor != null && !iconColor.isEmpty()) {
                    try {
                        bottomView.setInt(R.id.img_bottom_checkin, "setColorFilter", Color.parseColor(iconColor));
                        bottomView.setInt(R.id.txt_bottom_checkin, "setTextColor", Color.parseColor(iconColor));
                    } catch (Exception e){}
                }

            } else {
                bottomView.setViewVisibility(R.id.layout_bottom_checkin, View.GONE);
            }

            // Partners and helpdesk are hidden whatever the flags say, although onReceive still
            // handles clicks on both ids.
            bottomView.setViewVisibility(R.id.layout_bottom_partners, View.GONE);

            bottomView.setViewVisibility(R.id.layout_bottom_helpdesk, View.GONE);

            if (flags.inviteVisible) {
                bottomView.setViewVisibility(R.id.layout_bottom_profile, View.VISIBLE);
                bottomView.setTextViewText(R.id.txt_bottom_profile, ResourceProvider.getStringForCurrentLocale(R.string.menu_profile));

                if (iconColor != null && !iconColor.isEmpty()) {
                    try {
                        bottomView.setInt(R.id.img_bottom_profile, "setColorFilter", Color.parseColor(iconColor));
                        bottomView.setInt(R.id.txt_bottom_profile, "setTextColor", Color.parseColor(iconColor));
                    } catch (Exception e){}
                }

            } else {
                bottomView.setViewVisibility(R.id.layout_bottom_profile, View.GONE);
            }

            // The helpdesk image is still chosen here even though its section was hidden above.
            if (flags.chatVisible) {
                bottomView.setImageViewResource(R.id.img_bottom_helpdesk, R.drawable.ic_weather_black_24dp);
            } else {
                bottomView.setImageViewResource(R.id.img_bottom_helpdesk, R.drawable.ic_menu_24);
            }

            if (flags.offersVisible) {
                bottomView.setImageViewResource(R.id.img_top_center, R.drawable.app_services_button_42);
            } else {
                bottomView.setImageViewResource(R.id.img_top_center, R.drawable.app_services_button_32);
            }

        }

        return bottomView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // The Custom Tab puts the id of the clicked view under this key. A missing extra gives -1,
        // which matches no branch, so nothing happens.
        int viewId = intent.getIntExtra("android.support.customtabs.extra.EXTRA_REMOTEVIEWS_CLICKED_ID", -1);
        // The cached reference's get() is cast to CustomTabsSession. A null reference or a null
        // result gives null.
        CustomTabsSession tabsSession = CoroutineHelpers.cachedReference != null? (CustomTabsSession) CoroutineHelpers.cachedReference.get() : null;

        // Without a session every click is ignored, including those that would only start an
        // activity.
        if (tabsSession == null) {
            return;
        }

        if (viewId == R.id.layout_top_settings) {
            try {
                Intent activityIntent = new Intent(context, AppServicesActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);
            } catch (Exception e){
                FileLogger.logErrorWithThrowable("CustomTab-BottomBarManager", "Exception!!!", e);
            }
            return;
        }

        if (viewId == R.id.layout_bottom_partners) {
            try {
                Intent activityIntent = new Intent(context, HotelInfoPartnersHistoryActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);
            } catch (Exception e){
                FileLogger.logErrorWithThrowable("CustomTab-BottomBarManager", "Exception!!!", e);
            }
            return;
        }

        // Unlike the other activity starts, this one is not inside a try, so a failure here is not
        // logged by FileLogger.
        if (viewId == R.id.layout_back_office) {
            Intent activityIntent = new Intent(context, WebActivityBackOffice2.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
            return;
        }

        if (viewId == R.id.layout_bottom_checkin) {
            try {
                Intent activityIntent = new Intent(context, HotelInfoStartPageActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                // HotelInfoStartPageActivity receives isFromMenu = true in its extras.
                extras.putBoolean("isFromMenu", true);
                activityIntent.putExtras(extras);
                context.startActivity(activityIntent);
            } catch (Exception e){
                FileLogger.logErrorWithThrowable("CustomTab-BottomBarManager", "Exception!!!", e);
            }
            return;
        }

        if (viewId == R.id.layout_bottom_helpdesk) {
            try {
                Intent activityIntent = new Intent(context, ChatStartActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);
            } catch (Exception e){
                FileLogger.logErrorWithThrowable("CustomTab-BottomBarManager", "Exception!!!", e);
            }
            return;
        }

        // openHotelPoiOnMap shows its own toasts for most failures. This catch only logs what
        // escapes it.
        if (viewId == R.id.layout_bottom_map) {
            try {
                openHotelPoiOnMap(context);
            } catch (Exception e){
                FileLogger.logErrorWithThrowable("CustomTab-BottomBarManager", "Exception!!!", e);
            }
            return;
        }

        // The profile section opens the offer node named by hotelInfoDoc.shareWithNodeId. A
        // missing container, doc or id returns silently.
        if (viewId == R.id.layout_bottom_profile) {

            AppDataContainer container = AppData.getInstance().getContainer();

            if (container == null) {
                return;
            }

            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;

            if (hotelInfoDoc == null) {
                return;
            }

            String shareWithNodeId = hotelInfoDoc.shareWithNodeId;

            if (shareWithNodeId == null || shareWithNodeId.isEmpty()) {
                return;
            }

            shareWithNodeId = container.hotelInfoDoc.shareWithNodeId;
            // If the node is not loaded, AdvertisementManager builds the offers node under the
            // offers root node, and the lookup is tried once more. It returns if the node is still
            // missing.
            Node offerNode = AppData.getInstance().getNodeById(shareWithNodeId);
            if (offerNode == null) {
                AdvertisementManager advertisementManager = AdvertisementManager.getInstance();
                Node offersRootNode = AppData.getInstance().getNodeById(AppData.getInstance().getOffersRootNodeId());
                advertisementManager.buildOffersNode(offersRootNode);
                offerNode = AppData.getInstance().getNodeById(shareWithNodeId);
            }
            if (offerNode == null) {
                return;
            }

            // menuId 1 makes openHotelInfoNode start HotelInfoInformationActivity.
            openHotelInfoNode(offerNode, context, 1);
        }

        // The top centre section opens hotelInfoDoc.newsNodeId. Unlike the profile branch, nothing
        // is rebuilt when the node is not found.
        if (viewId == R.id.layout_top_center) {

            AppDataContainer container = AppData.getInstance().getContainer();

            if (container == null) {
                return;
            }

            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;

            if (hotelInfoDoc == null) {
                return;
            }

            String newsNodeId = hotelInfoDoc.newsNodeId;

            if (newsNodeId == null || newsNodeId.isEmpty()) {
                return;
            }

            newsNodeId = container.hotelInfoDoc.newsNodeId;
            Node newsNode = AppData.getInstance().getNodeById(newsNodeId);
            if (newsNode == null) {
                return;
            }

            // menuId 2 selects HotelInfoServicesActivity.
            openHotelInfoNode(newsNode, context, 2);
        }
    }

    /**
     * Opens FastMapActivity zoomed to the hotel POI. Online it opens at once. Offline it opens
     * only when the city's view mode is "100", a destination is loaded, and the POI lies inside
     * the first map area. Each other case ends in a toast or a silent return.
     */
    public static void openHotelPoiOnMap(Context context) {
        // Without a stored hotel id and a non-empty destination id it returns without a toast.
        if (PreferenceStore.instance.getHotelId() == null || PreferenceStore.instance.getDestinationIdOrEmpty().isEmpty()) {
            return;
        }

        try {
            Poi hotelPoi = AppData.getInstance().getHotelPoi();
            if (hotelPoi == null) {
                AGActionBarActivity.showToast(context.getResources().getString(R.string.field_no_info));
                return;
            }

            LatLng location = hotelPoi.getLocation();

            double lat = location.getLat();
            double lng = location.getLng();
            // A position within 0.0001 of (0, 0) in both axes counts as unset. For example, lat
            // 0.00005 and lng -0.00002 give the info_pos_warning toast.
            if (Math.abs(lat - 0.0) < 0.0001 && Math.abs(lng - 0.0) < 0.0001) {
                AGActionBarActivity.showToast(context.getResources().getString(R.string.info_pos_warning));
                return;
            }

            if (!AppState.isNetworkAvailable()) {

                String cityId = PreferenceStore.instance.getDestinationIdOrEmpty();
                // citiesViewMode maps destination ids to mode strings. Only the value "100" for
                // the current destination allows the offline map.
                HashMap<String, String> citiesViewModeMap = PreferenceStore.instance.getStringMap("citiesViewMode");
                if (citiesViewModeMap.get(cityId) == null || !Objects.equals(citiesViewModeMap.get(cityId), "100")
                        || AppData.getInstance().getDestination() == null) {
                    AGActionBarActivity.showToast(context.getResources().getString(R.string.back_to_online_resources));
                    return;
                }

                List<MapArea> mapList = AppData.getInstance().getDestination().getMaps();

                // Only the first map area of the destination is used for the bounds check.
                if (mapList == null || mapList.size() == 0 || mapList.get(0) == null) {
                    AGActionBarActivity.showToast(context.getResources().getString(R.string.back_to_online_resources));
                    return;
                }

                BoundingBox boundingBox = mapList.get(0).getBoundingBox();
                // The bounds are strict: a POI lying exactly on an edge, such as lat equal to
                // getNorth(), is rejected with the poi_coordinates_warning toast.
                if (lng < boundingBox.getEast() && lng > boundingBox.getWest() && lat < boundingBox.getNorth() && lat > boundingBox.getSouth()) {

                    // key_route_id is boxed as an Integer, so openFastMap stores it with putInt.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("zoomToPoi", true);
                    params.put("poiId", hotelPoi.getId());
                    params.put("key_route_id", 0);
                    openFastMap(context, params);
                } else {

                    AGActionBarActivity.showToast(context.getResources().getString(R.string.poi_coordinates_warning));
                    return;
                }

            } else {

                HashMap<String, Object> params = new HashMap<>();
                params.put("zoomToPoi", true);
                params.put("poiId", hotelPoi.getId());
                params.put("key_route_id", 0);
                openFastMap(context, params);
            }
        } catch (Exception e){
            FileLogger.logErrorWithThrowable("CustomTab-BottomBarManager", "Exception!!!", e);
            AGActionBarActivity.showToast(context.getResources().getString(R.string.no_position_warning));
        }
    }

    /**
     * Only menuId 1 (HotelInfoInformationActivity) and 2 (HotelInfoServicesActivity) start
     * anything. Any other value returns without effect.
     */
    public static void openHotelInfoNode(Node node, Context context, int menuId) {
        Class<?> cls = null;

        if (menuId == 1) {
            cls = HotelInfoInformationActivity.class;
        }
        if (menuId == 2) {
            cls =  HotelInfoServicesActivity.class;
        }

        if (cls == null) {
            return;
        }

        Intent intent = new Intent(context, cls);
        Bundle extras = new Bundle();

        // The same node id is passed as both the content node and the background node, with a
        // GALLERY list view.
        extras.putString("nodeId", node.getId());
        extras.putString("backgroundNodeId", node.getId());
        extras.putString("listViewType", "GALLERY");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Copies params into Intent extras and starts FastMapActivity in a new task, as the callers
     * here may pass a non-activity context.
     */
    public static void openFastMap(Context context, HashMap<String, Object> params) {

        // reading FastMapActivity.classLoadFlag initializes the activity class before it is started
        Class<?> cls = FastMapActivity.classLoadFlag ? FastMapActivity.class : FastMapActivity.class;

        Intent intent = new Intent(context, cls);
        Bundle extras = new Bundle();

        // nodeId is written first, so a nodeId entry in params overwrites this null.
        extras.putString("nodeId", null);
        Set<String> keys = params.keySet();
        for (String key : keys) {
            Object val = params.get(key);
            // Only Boolean, Integer and String values are copied. Values of other types, such as
            // Long or Double, are dropped without notice.
            if (val instanceof Boolean) {
                extras.putBoolean(key, (Boolean) val);
            }
            if (val instanceof Integer) {
                extras.putInt(key, (Integer) val);
            }
            if (val instanceof String) {
                extras.putString(key, (String) val);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

}
