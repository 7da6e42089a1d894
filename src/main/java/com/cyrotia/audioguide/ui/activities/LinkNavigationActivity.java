/*
 * Routes in-app links to screens. goToService turns a service id into a dedicated activity or a
 * Node, startNodeActivity turns a Node into a class name and an extras Bundle, and openUrl and
 * openPoiActivity open web addresses and single POIs. startNodeActivity calls goToService for a
 * node link in the current destination, and goToService hands the nodes it finds to
 * startNodeActivity, so the two call each other. goToService records the last opened service in
 * AppData and compares it with the caller's lastOpenedServiceId, so a second request for the same
 * service reopens the services panel instead of starting a screen. Map-bound POI links in both
 * methods fill AppData's selected tags and sub-tag map, using findTagPath on the cached tag tree.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AdvFilter;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.IFilter;
import com.cyrotia.audioguide.data.PoiFilter;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIHtmlOfflineActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartHealthActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.mtg.model.hotel.ActivityClassName;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.PoiViewType;

import app.audio.TextNormalizer;
import base.BaseActivity;
import app.monitor.AppState;
import app.ui.dialog.DialogManager;
import app.ui.dialog.DialogManagerHolder;
import events.MapRouteEvent;
import app.listeners.DialogClickListener;
import crashlog.FileLogger;
import guide.player.PlaybackQueue;
import guide.player.PlaybackScheduler;
import app.guide.model.PoiMapItem;
import app.dispatch3.RouteController;
import app.prefs.PreferenceStore;
import app.util.AppUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Abstract base for screens that follow in-app links; subclasses inherit the service, node, URL
 * and POI openers, and the state overrides below make Android's default saving and restoring
 * depend on one application flag.
 */
public abstract class LinkNavigationActivity extends BaseActivity {
    /**
     * Zero, used as both the x and y offset of the centered no-internet toast in
     * startNodeActivity.
     */
    public static final int NONE = 0;

    /**
     * Depth-first search of the tag tree for a tag name. Returns a pair of the matching child tag
     * and the tag whose children held it, or null when the tree is null, has no children or lacks
     * the name. Example: root has child medical, which has child pharmacy; searching pharmacy
     * finds nothing among root's keys, recurses into medical and returns {pharmacy, medical}.
     * Callers read index 0 as the tag and index 1 as its parent.
     */
    public static PoiTagIndex[] findTagPath(String poiTag, PoiTagIndex tagIndex) {
        if (tagIndex==null || tagIndex.getChildTags()==null)
            return null;

        // Each key is compared before its subtree is searched, but an earlier sibling's whole
        // subtree is searched before a later sibling is compared, so when a name appears in
        // several places the first hit in keySet order wins.
        for (String item : tagIndex.getChildTags().keySet()) {
            if (poiTag.equals(item))
                return new PoiTagIndex[] {(PoiTagIndex) tagIndex.getChildTags().get(item), tagIndex};

            // A null result means the name is not in that subtree, so the loop moves on to the
            // next key.
            PoiTagIndex[] res = findTagPath(poiTag, tagIndex.getChildTag(item));
            if (res!=null)
                return res;
        }

        return null;
    }

    /**
     * Opens a service by id and returns true when the request is handled, and that includes only
     * showing a toast, a dialog or the services panel. Returns false for a null context, for a
     * destination-level id with no matching node, and when an exception reaches the outer catch.
     * Fixed ids open their own activities, and other ids are resolved to a Node that usually goes
     * to startNodeActivity.
     */
    public final boolean goToService(Activity context, final String id) {
        try {
            // Each call first clears the recorded service and stores null under startedFromLink. A
            // branch records an id again only when it opens a new screen. startNodeActivity writes
            // startedFromLink only after this method has returned.
            AppData.getInstance().setLastOpenedService(null);
            PreferenceStore.instance.putString("startedFromLink", null);
            if (context == null) {
                return false;
            } else if (id.equals("currencyconverter")) {
                // Repeat guard shared by the fixed services. When the calling AGActionBarActivity
                // already has this id as lastOpenedServiceId, the services panel reopens and
                // nothing starts; otherwise the id is recorded in AppData. Any other kind of
                // Activity starts the screen without recording anything.
                if (context instanceof AGActionBarActivity) {
                    if (((AGActionBarActivity)context).lastOpenedServiceId!=null && ((AGActionBarActivity)context).lastOpenedServiceId.equals("currencyconverter")) {
                        ((AGActionBarActivity)context).openServicesPanel();
                        return true;
                    } else {
                        AppData.getInstance().setLastOpenedService("currencyconverter");
                    }
                }

                Intent intent = new Intent(context, CurrencyConverterActivity.class);
                context.startActivity(intent);
                return true;
            } else if (id.equals("translator")) {
                final DialogManager dialogManager = DialogManagerHolder.instance;
                // Presence check by package name. getPackageInfo throws NameNotFoundException for
                // a missing app, and the catch then shows an install-or-cancel dialog and returns
                // true without starting anything.
                try {
                    context.getPackageManager().getPackageInfo("com.google.android.apps.translate", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    String msg = getString(R.string.app_is_not_downloaded);

                    Dialog dialog = dialogManager
                            .createTwoButtonDialog(LinkNavigationActivity.this, "", msg,
                                    getString(R.string.install), getString(R.string.cancel), new DialogClickListener3(1, LinkNavigationActivity.this, context), new DialogClickListener2(2), R.layout.dialog_failurered);
                    dialog.setOnDismissListener(new DialogDismissListener(0));
                    dialog.show();
                    return true;
                }
                // An installed package can still give no launch intent, which ends in a generic
                // error toast; both outcomes return true.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.translate");
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                    return true;
                } else {
                    AGActionBarActivity.showToast(context.getResources().getString(R.string.someshingWentWrong));
                    return true;
                }
            } else if (id.equals("travellog")) {
                if (context instanceof AGActionBarActivity) {
                        if (((AGActionBarActivity) context).lastOpenedServiceId != null && ((AGActionBarActivity) context).lastOpenedServiceId.equals("travellog")) {
                            ((AGActionBarActivity) context).openServicesPanel();
                            return true;
                        } else {
                            AppData.getInstance().setLastOpenedService("travellog");
                        }
                }
                // Clears the shared media-capture flag before the grid screen opens.
                AGActionBarActivity.mediaCaptureInProgress = false;
                Intent intent = new Intent(context, HotelInfoPOIGridActivity.class);
                context.startActivity(intent);
                return true;
            } else if (id.equals("contacttracing")) {
                if (context instanceof AGActionBarActivity) {
                    if (((AGActionBarActivity) context).lastOpenedServiceId != null && ((AGActionBarActivity) context).lastOpenedServiceId.equals("contacttracing")) {
                        ((AGActionBarActivity) context).openServicesPanel();
                        return true;
                    } else {
                        AppData.getInstance().setLastOpenedService("contacttracing");
                    }
                }
                Intent intent = new Intent(context, HotelInfoStartHealthActivity.class);
                context.startActivity(intent);
                return true;
            } else {
                // Ids not matched above need a current destination. With the one fixed destination
                // id shown, only ids containing a digit pass. There, weather gives the no-category
                // toast, while an id with a digit goes on, and returns false if nothing below
                // resolves it.
                String destinationId = PreferenceStore.instance.getDestinationId();
                if (destinationId!=null && (!destinationId.equals("6013cb190c0ab3a3829adfdc") || Pattern.compile("[0-9]").matcher(id).find())) {
                    // From the start page these ids are never resolved; a toast is shown and the
                    // request counts as handled.
                    if (context instanceof HotelInfoStartPageActivity) {
                        AGActionBarActivity.showToast(context.getResources().getString(R.string.no_category_exist));
                        return true;
                    }
                    Node node = null;

                    // Nearby-service ids become a node looked up through AppData by a text
                    // fragment of its link, each naming POI_GRID with a single filter such as
                    // :s:wc; emergency and weather match on slug instead. nearatm and atm share
                    // one lookup, and any unlisted id keeps node null.
                    switch (id) {
                        case "neartoilets":
                            node = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:wc\"");
                            break;
                        case "neardrinkingwater":
                            node = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:drinking_water\"");
                            break;
                        case "nearpharmacies":
                            node = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:medical:pharmacy\"");
                            break;
                        case "neargasolinestation":
                            node = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:transport:gasoline_station\"");
                            break;
                        case "nearatm":
                        case "atm":
                            node = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:bank:atm\"");
                            break;
                        case "neardefibrillators":
                            node = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:medical:defibrillators\"");
                            break;
                        case "emergency":
                            node = AppData.getInstance().getDestinationNodeByLikeParameter("\"slug\":\"emergency");
                            break;
                        case "weather":
                            node = AppData.getInstance().getDestinationNodeByLikeParameter("\"slug\":\"weather");
                            break;
                    }

                    // The three user ids map to fixed node ids through getNodeById, and this block
                    // always returns true, even when no node is found.
                    if (id.equals("userplanning") || id.equals("userroutes") || id.equals("usernotes")) {
                        switch (id) {
                            case "userplanning":
                                node = AppData.getInstance().getNodeById("my_points");
                                break;
                            case "userroutes":
                                node = AppData.getInstance().getNodeById("my_city_routes");
                                break;
                            case "usernotes":
                                node = AppData.getInstance().getNodeById("city_services_plans");
                                break;
                        }
                        // Map nodes get extra steps: an optional text-to-speech install prompt,
                        // then the playback queue is cleared and the current item skipped, before
                        // the map is reused or started.
                        if (node!=null && node.getActivityClassName()!=null && node.getActivityClassName().equals(".FastMapActivity")) {
                            // Offer to install a TTS engine, then continue opening the node
                            if (TextNormalizer.ttsHelper.engine==null && !AppState.isTtsInstalled() && AppState.isNetworkAvailable()) {
                                // The dialog is only shown; nothing waits for its answer, and
                                // opening the node goes on.
                                final DialogManager dialogManager = DialogManagerHolder.instance;
                                dialogManager.createThreeButtonDialog(context, R.string.ttsNotInstalledTitle, R.string.ttsNotInstalled, R.string.install, android.R.string.no, new DialogClickListener(LinkNavigationActivity.this, 8)).show();
                            }
                            PlaybackQueue.getInstance().clearQueue();
                            PlaybackScheduler.getInstance().skip();
                            // On an open map, routes and notes record the node id as the last
                            // service, unless it is already open, in which case the panel reopens.
                            if (context instanceof FastMapActivity && !id.contains("userplanning")) {
                                if (((AGActionBarActivity)context).lastOpenedServiceId!=null && ((AGActionBarActivity)context).lastOpenedServiceId.equals(node.getId())) {
                                    ((AGActionBarActivity)context).openServicesPanel();
                                    return true;
                                } else {
                                    AppData.getInstance().setLastOpenedService(node.getId());
                                }
                            }
                            // Planning reuses the open map instead of starting one. The route view
                            // is hidden, planning mode turns on, the panel opens, and lastNodeId
                            // and lastOpenedServiceId are set on the activity before
                            // loadPlanningList(true). A toast warns when both favorite lists are
                            // empty, but planning still opens.
                            if (context instanceof FastMapActivity && id.contains("userplanning")) {
                                if (((AGActionBarActivity) context).lastOpenedServiceId != null && node.getId().equals(((AGActionBarActivity) context).lastOpenedServiceId)) {
                                    ((AGActionBarActivity) context).openServicesPanel();
                                    return true;
                                } else {
                                    ((FastMapActivity) context).viewRouteVisible = false;
                                    ((FastMapActivity) context).showFooterWithLabel(node.getName());
                                    if (FavoritesHelper.getFavoritePoiIds().isEmpty() && FavoritesHelper.getUserFavoritePois().isEmpty()) {
                                        AGActionBarActivity.showToast(getString(R.string.no_poi_in_queue));
                                    }
                                    ((FastMapActivity) context).planningMode = true;
                                    ((FastMapActivity) context).openServicesPanel();
                                    ((FastMapActivity) context).lastNodeId = node.getId();
                                    ((FastMapActivity) context).poiListVisible = false;
                                    ((FastMapActivity) context).headerView.setVisibility(View.GONE);
                                    ((AGActionBarActivity) context).lastOpenedServiceId = node.getId();
                                    ((FastMapActivity) context).loadPlanningList(true);
                                    return true;
                                }
                            } else {
                                // Other cases, including routes and notes on the open map after
                                // recording, start the node's activity and dispatch a
                                // MapRouteEvent through RouteController.
                                startNodeActivity(node);
                                RouteController.getInstance().dispatch(new MapRouteEvent());
                            }
                            return true;
                        }

                        // User ids whose node does not open the map go through the usual repeat
                        // guard and startNodeActivity; a missing node is skipped silently.
                        if (node != null) {
                            if (context instanceof AGActionBarActivity) {
                                if (((AGActionBarActivity) context).lastOpenedServiceId != null && ((AGActionBarActivity) context).lastOpenedServiceId.equals(node.getId())) {
                                    ((AGActionBarActivity) context).openServicesPanel();
                                    return true;
                                } else {
                                    AppData.getInstance().setLastOpenedService(node.getId());
                                }
                            }

                            startNodeActivity(node);
                        }
                        return true;
                    }

                    // Covers the nearby ids, emergency and weather; a null node falls through to
                    // return false.
                    if (node != null) {
                        try {
                            // Only nodes with a location change AppData's current sub-destination
                            // id.
                            if (node.getLocation() != null) {
                                AppData.getInstance().setCurrentSubDestinationId(node.getId());
                            }
                            // Nearby services are shown directly on the already opened map
                            if (context instanceof FastMapActivity && (id.contains("near") || id.equals("atm"))) {
                                // A second request for the same nearby service only reopens the
                                // panel.
                                if (((AGActionBarActivity) context).lastOpenedServiceId != null && node.getId().equals(((AGActionBarActivity) context).lastOpenedServiceId)) {
                                    ((AGActionBarActivity) context).openServicesPanel();
                                    return true;
                                }
                                // The open map is reconfigured in place. Planning mode and its
                                // view are turned off, the route view is on, the footer shows the
                                // node name, and the poiId extra is removed from the map's own
                                // intent. lastOpenedServiceId is set directly on the activity, not
                                // through AppData.
                                FastMapActivity mapActivity = (FastMapActivity) context;
                                mapActivity.planningMode = false;
                                mapActivity.updatePlanningView(false);
                                mapActivity.viewRouteVisible = true;
                                mapActivity.showFooterWithLabel(node.getName());
                                mapActivity.openServicesPanel();
                                mapActivity.lastNodeId = node.getId();
                                mapActivity.poiListVisible = false;
                                mapActivity.headerView.setVisibility(View.GONE);
                                mapActivity.getIntent().removeExtra("poiId");
                                mapActivity.lastOpenedServiceId = node.getId();
                                // Only a single-filter link preselects a tag. The filter is split
                                // on colons and its last piece is looked up with findTagPath.
                                // Example: :s:wc splits into empty, s and wc, length 3, so the wc
                                // tag itself is selected. :s:medical:pharmacy gives four pieces.
                                // If the parent medical has a dictionary node id, medical is
                                // selected and a set holding pharmacy is stored under that id in
                                // the sub-tag map; otherwise pharmacy alone is selected.
                                List<String> filters = node.getLink().getFilters();
                                if (filters!=null && filters.size()==1) {
                                    PoiTagIndex index = AppData.getInstance().getFilterPoiCache();
                                    String[] chunks = filters.get(0).split(":");
                                    PoiTagIndex[] indexPair = findTagPath(chunks[chunks.length - 1], index);

                                    if (indexPair!=null) {
                                        // The filter is cleared only when the tag was found, so an
                                        // unknown tag leaves the previous filter in place.
                                        AppData.clearFilter();

                                        if (chunks.length==3)
                                            AppData.getInstance().getSelectedTags().add(indexPair[0]);
                                        else {
                                            if (indexPair[1].getDictionaryNodeId()!=null) {
                                                AppData.getInstance().getSelectedTags().add(indexPair[1]);

                                                HashSet<PoiTagIndex> itemPair = new HashSet<PoiTagIndex>();
                                                itemPair.add(indexPair[0]);
                                                AppData.getInstance().getSubTagIndexMap().put(indexPair[1].getDictionaryNodeId(), itemPair);
                                            } else
                                                AppData.getInstance().getSelectedTags().add(indexPair[0]);
                                        }
                                    }
                                }
                                // POIs are reloaded after the tag change so the map reflects the
                                // new selection.
                                mapActivity.mapController.refreshPois();
                                return true;
                            }
                            // Callers that are not the map use the same repeat guard before
                            // startNodeActivity.
                            if (context instanceof AGActionBarActivity) {
                                if (((AGActionBarActivity) context).lastOpenedServiceId != null && ((AGActionBarActivity) context).lastOpenedServiceId.equals(node.getId())) {
                                    ((AGActionBarActivity) context).openServicesPanel();
                                    return true;
                                } else {
                                    AppData.getInstance().setLastOpenedService(node.getId());
                                }
                            }

                            startNodeActivity(node);
                            return true;
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("RemoteStartActionBarActivity", "Exception!!!", e);
                            AGActionBarActivity.showToast(context.getResources().getString(R.string.someshingWentWrong));
                            return true;
                        }
                    }
                    // Reached only when no node matched. The link handling in startNodeActivity
                    // relies on this false to fall back to its own node lookup.
                    return false;
                } else {
                    // No current destination, or the fixed destination with an id without digits,
                    // ends in this toast.
                    AGActionBarActivity.showToast(context.getResources().getString(R.string.no_category_exist));
                    return true;
                }
            }
        } catch (Exception e) {
            // Outer catch, for example for a null id failing at its first equals call: logs, shows
            // a toast and returns false.
            FileLogger.logErrorWithThrowable("GoToService", "Exception!!!", e);
            AGActionBarActivity.showToast(context.getResources().getString(R.string.someshingWentWrong));
            return false;
        }
    }

    public final void openUrl(final String url) {
        String url1 = url;
        if(!(url1.startsWith("https://") || url1.startsWith("http://")))
            url1 = "http://".concat(url1);

        // One exact https address gets a fixed query parameter appended before opening.
        if (url1.equals("https://portal.example"))
            url1 = "https://portal.example?from=mpg";

        // The in-app WebActivity receives the address under key_url.
        if (AppData.useEmbededBrowser(url1)) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("key_url", url1);
            this.startActivity(intent);
            overridePendingTransition(R.anim.overlay_open, R.anim.activity_slideout);
        }
        else {
            // When the embedded browser is not chosen, the hotel-and-city entry screen loads the
            // address itself once its browser is ready. Every other case hands an ACTION_VIEW
            // intent to the system.
            if (this instanceof HotelInfoHotelAndCityEnterActivity && ((HotelInfoHotelAndCityEnterActivity) this).embeddedBrowserReady) {
                ((HotelInfoHotelAndCityEnterActivity) this).openInEmbeddedBrowser(url1);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, AppUtils2.parseUri(url1));
                this.startActivity(i);
                overridePendingTransition(R.anim.overlay_open, R.anim.activity_slideout);
            }
        }
    }

    /**
     * Wraps a class name and params in a new ACTIVITY node, so startNodeActivity's ACTIVITY branch
     * uses them as given.
     */
    public final void openActivityNode(String activityClass, HashMap params) {
        Node node = new Node();
        node.setType(IHotelNode.NODE_TYPE.ACTIVITY.name());
        node.setActivityClassName(activityClass);
        node.setParams(params);

        startNodeActivity(node);
    }

    /**
     * Builds and starts the screen for a node. Each node type sets a class name relative to this
     * package plus a params map; shared steps then copy the params into a Bundle and start the
     * activity with the overlay transition. Returns false for a null node and for link cases that
     * cannot be followed, and true otherwise. Some link cases start their own intent or dialog and
     * return early.
     */
    public final boolean startNodeActivity(Node node) {
        Intent intent;
        String activityClass = null;
        Map<String, Object> params = new HashMap();

        if (node != null) {
            // Default target for types without a branch of their own, and for NEWS.
            activityClass = ".hotels.HotelInfoServicesActivity"; // default
            if (IHotelNode.NODE_TYPE.REQUEST.name().equals(node.getType())) {
                // A request node is a questionnaire whose answers go to the hotel.
                activityClass = ".QuestionsActivity";
                // The questions screen gets the node id under nodeIdWithQuestions; FEEDBACK nodes
                // do the same.
                params.put("nodeIdWithQuestions", node.getId());

            } else if (IHotelNode.NODE_TYPE.INFO.name().equals(node.getType()) || IHotelNode.NODE_TYPE.LOCATION.name().equals(node.getType())) {
                activityClass = ".hotels.HotelInfoInformationActivity";

                // An INFO node built from attachments goes to the information screen through
                // openActivityNode, with document 0 and the node name as title. It returns at
                // once, so the shared steps below do not run for this node.
                if (IHotelNode.NODE_TYPE.INFO.name().equals(node.getType()) && node.isFromAttachment() && node.getAttachments() != null && node.getAttachments().size() > 0){
                    HashMap hm = new HashMap();
                    hm.put("nodeId", node.getId());
                    hm.put("documentNumber", "0");
                    hm.put("activityTitle", node.getName());
                    openActivityNode(activityClass, hm);
                    return true;
                }

            } else if (IHotelNode.NODE_TYPE.LINK.name().equals(node.getType())) {
                // LINK nodes with a link activity use it; those without one fall to the href
                // handling at the end of this branch.
                if (node.getLink() != null && node.getLink().getActivity() != null) {
                    if (node.getLink().getActivity().equals("HREF")) {
                        // Offline weather links open the weather screen with the stored href as
                        // url instead of the web page.
                        if (node.getLink().getParams() != null && node.getLink().getParams().get("weather")!=null && !AppState.isNetworkAvailable()) {
                            activityClass = ".hotels.HotelInfoWeatherActivity";
                            params.put("url", node.getLink().getParams().get("href").toString());
                        }
                        else if (node.getLink().getParams() != null && node.getLink().getParams().get("currencyconverter")!=null && Boolean.parseBoolean(node.getLink().getParams().get("currencyconverter"))){
                                // A currencyconverter param that parses as true opens the
                                // converter for this node and returns at once.
                                Intent converterIntent = new Intent(this, CurrencyConverterActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("nodeId", node.getId());

                                converterIntent.putExtras(bundle);

                                this.startActivity(converterIntent);
                                return true;
                        }
                        else if (node.getLink().getParams() != null) {
                            // Both href and mgc_href are read. mgc_href wins when present, and
                            // href is used only without it.
                            String url = null;
                            String mgcHref = null;
                            if (node.getLink().getParams().get("href")!=null)
                                url=node.getLink().getParams().get("href").toString();
                            if (node.getLink().getParams().get("mgc_href")!=null)
                                mgcHref=node.getLink().getParams().get("mgc_href").toString();
                            if (mgcHref!=null) {
                                // mgc_href is split at question marks and piece 1 is its query.
                                // Without a question mark the link cannot be followed, and false
                                // is returned.
                                String[] mgcHrefParsed = mgcHref.split("\\?");
                                if (mgcHrefParsed.length==1) {
                                    return false;
                                }
                                // Each dash in the query becomes a hyphen before key-value
                                // parsing, but the contains checks below read the query unchanged.
                                // Example: destination=d1&node=n1 gives destination d1 and node
                                // n1.
                                String query = mgcHrefParsed[1].replace("dash","-");
                                HashMap<String,String> mymap =AppUtils2.parseKeyValueMap(query);
                                // The node form is tested before the poi form, so a query
                                // containing both destination and node goes here. Both tests are
                                // plain substring matches on the whole query.
                                if (mgcHrefParsed[1].contains("destination") && mgcHrefParsed[1].contains("node")) {
                                    if (mymap != null){
                                        String destination = mymap.get("destination"),
                                                nodeId = mymap.get("node"),
                                                lat = mymap.get("lat"),
                                                lng = mymap.get("lng"),
                                                zoom = mymap.get("zoom");
                                        // A parsed map without destination throws
                                        // NullPointerException here, and nothing in this method
                                        // catches it.
                                        Objects.requireNonNull(destination);
                                        // Same destination: the id is first offered to
                                        // goToService, which handles service ids and may open a
                                        // screen itself.
                                        if (destination.equals(PreferenceStore.instance.getDestinationIdOrEmpty())) {
                                            Node serviceNode = null;
                                            serviceNode = AppData.getInstance().getNodeById(nodeId);
                                            if (goToService(this, nodeId)) {
                                                return true;
                                            } else if (serviceNode != null) {
                                                // Only when goToService returns false and the node
                                                // exists are the map position and zoom stored and
                                                // the node opened. Float.parseFloat and
                                                // Integer.parseInt throw on non-numeric values.
                                                // startedFromLink keeps the query only when a zoom
                                                // is given, and it is written after goToService has
                                                // cleared it.
                                                if (lat != null && lng != null) {
                                                    PreferenceStore.instance.setStoredLatitude(Float.parseFloat(lat));
                                                    PreferenceStore.instance.setStoredLongitude(Float.parseFloat(lng));
                                                    if (zoom != null) {
                                                        ((SharedPreferences) PreferenceStore.instance.preferences).edit().putInt("stored_zoom", Integer.parseInt(zoom)).apply();
                                                        PreferenceStore.instance.putString("startedFromLink", query);
                                                    }
                                                }
                                                startNodeActivity(serviceNode);
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            // A link to another destination needs a connection;
                                            // offline it shows a toast and returns false.
                                            if (!AppState.isNetworkAvailable()) {
                                                AGActionBarActivity.showToast(getResources().getString(R.string.no_internet));
                                                return false;
                                            }
                                            // City info missing from memory is reloaded from
                                            // placesCache.json in the storage path while holding
                                            // AppData.CITIES_MONITOR. A missing file leaves city
                                            // null, and a read or parse failure is only logged.
                                            City city = AppData.getInstance().getCityInfoById(destination);
                                            if (city == null) {
                                                synchronized (AppData.CITIES_MONITOR) {
                                                    File cacheFile = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
                                                    if (cacheFile.exists()) {
                                                        try (InputStream is = new FileInputStream(cacheFile)) {
                                                            AppData.getInstance().setCitiesInfo(ResourceProvider.getInstance().parseJson(is, CitiesContainer.class));
                                                            city = AppData.getInstance().getCityInfoById(destination);
                                                        } catch (Exception e) {
                                                            FileLogger.logErrorWithThrowable("RemoteStartActionBarActivity", "Exception!!!", e);
                                                        }
                                                    }
                                                }
                                            }
                                            // A known city gets a confirmation dialog whose
                                            // continue listener receives the full mgc_href;
                                            // otherwise a toast appears. Both paths return true
                                            // below.
                                            if (city != null) {
                                                final DialogManager dialogManager = DialogManagerHolder.instance;
                                                final Dialog dialog = dialogManager.createTwoButtonDialog(this, null,
                                                        getString(R.string.move_to_another_city_prompt, city.getName()),
                                                        getString(R.string.Continue), getString(R.string.cancel),
                                                        new DialogClickListener3(2, LinkNavigationActivity.this, mgcHref), new DialogClickListener2(2), R.layout.dialog_failuregreen);
                                                // Touches outside do not dismiss this dialog, so
                                                // only its buttons close it.
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.show();
                                            } else {
                                                AGActionBarActivity.showToast(getResources().getString(R.string.no_available_cities));
                                            }
                                        }
                                    } else {
                                        return false;
                                    }
                                }
                                else if (mgcHrefParsed[1].contains("destination") && mgcHrefParsed[1].contains("poi")) {
                                    if (mymap != null){
                                        String destination = mymap.get("destination"),
                                                poiId = mymap.get("poi");
                                        // A POI link opens the POI screen directly only in the
                                        // current destination and when AppData knows the POI.
                                        // Otherwise the start page gets mgc_href as its intent
                                        // data.
                                        PoiMapItem poiToShow = AppData.getInstance().getPoiById(poiId);
                                        Objects.requireNonNull(destination);
                                        if (destination.equals(PreferenceStore.instance.getDestinationIdOrEmpty()) && poiToShow != null) {
                                            openPoiActivity(poiToShow);
                                        } else {
                                            Intent startPageIntent = new Intent(LinkNavigationActivity.this, HotelInfoStartPageActivity.class);
                                            startPageIntent.setData(AppUtils2.parseUri(mgcHref));
                                            startActivity(startPageIntent);
                                        }
                                    } else {
                                        return false;
                                    }
                                } else
                                    return false;
                            } else {
                                // A plain href needs a connection. With a hotel id set, a
                                // hotel-owned node records the external link in PushHistoryDB
                                // first; a failure there is only logged, and the URL still opens.
                                if (!AppState.isNetworkAvailable()) {
                                    AGActionBarActivity.showToast(getResources().getString(R.string.no_internet));
                                    return false;
                                }
                                if (PreferenceStore.instance.getHotelId()!=null && url!=null) {
                                    try {
                                        if (node.getOwnerType()!=null && node.getOwnerType().equals("HTL"))
                                            PushHistoryDB.getInstance().insertExternalLinkCase(node.getId(), url);
                                    } catch (Exception e) {
                                        FileLogger.logErrorWithThrowable("RemoteStartActionBarActivity", "Exception!!!", e);
                                    }
                                }
                                openUrl(url);
                            }
                            return true;
                        }else
                            return false;
                    } else {
                        // Other link activities are resolved by a filter. The activity name is
                        // looked up by reflection as a public static field of ActivityClassName.
                        // Only a value equal to the advertisements grid switches to AdvFilter; an
                        // unknown name is logged and PoiFilter is kept.
                        String activity = node.getLink().getActivity();
                        IFilter filter = new PoiFilter();

                        try {
                            Field field = ActivityClassName.class.getField(activity);
                            Object actClass = field.get(null);
                            Objects.requireNonNull(actClass);
                            if (actClass.equals(".hotels.HotelInfoAdvertisementsGridActivity")) {
                                filter = new AdvFilter();
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("RemoteStartActionBarActivity", "Exception!!!", e);
                        }
                        // The filter reads the link as a map with activity, filters and params
                        // keys. It yields the class to start and a params map, to which the node
                        // name is added as activityTitle.
                        HashMap linkObj = new HashMap();
                        linkObj.put("activity", node.getLink().getActivity());
                        linkObj.put("filters", node.getLink().getFilters());
                        linkObj.put("params", node.getLink().getParams());

                        filter.apply(linkObj);
                        activityClass = filter.getActivityToStart();
                        params = filter.getParams();
                        params.put("activityTitle", node.getName());

                        // Keeps a map from opening over a map: when this screen's class name
                        // contains .FastMapActivity and the display mode is MAP, the static grid
                        // opens with mapGrid true.
                        if (activityClass.equals(".FastMapActivity") && this.getClass().getName().contains(activityClass) && params.get("poiGridDisplay")!=null && params.get("poiGridDisplay").equals("MAP")) {
                            activityClass = ".hotels.HotelInfoPOIStaticGridActivity";
                            params.put("mapGrid", true);
                        }

                        // MAPONLY turns either grid into the map.
                        if ((activityClass.equals(".hotels.HotelInfoPOIStaticGridActivity") || activityClass.equals(".hotels.HotelInfoPOIGridActivity")) && params.get("poiGridDisplay")!=null && params.get("poiGridDisplay").equals("MAPONLY"))
                            activityClass = ".FastMapActivity";

                        // Offline, a POI_GRID map becomes the static grid unless the
                        // citiesViewMode entry for the current destination is 100; a missing entry
                        // also gives the grid. Without a destination id the map is kept.
                        if (node.getLink().getActivity().equals("POI_GRID") && activityClass.equals(".FastMapActivity")) {
                            if (params.get("poiGridDisplay") != null && (params.get("poiGridDisplay").equals("MAP") || params.get("poiGridDisplay").equals("MAPONLY"))) {
                                if (!AppState.isNetworkAvailable()) {
                                    String destinationId = PreferenceStore.instance.getDestinationId();
                                    if (destinationId!=null) {
                                        HashMap<String, String> cityViewMaps = PreferenceStore.instance.getStringMap("citiesViewMode");

                                        if (cityViewMaps.get(destinationId)!=null) {
                                            if (!cityViewMaps.get(destinationId).equals("100"))
                                                activityClass = ".hotels.HotelInfoPOIStaticGridActivity";
                                        } else
                                            activityClass = ".hotels.HotelInfoPOIStaticGridActivity";
                                    }
                                }
                            }
                        }

                        // A map opened from a single-filter POI_GRID link preselects its tag as
                        // goToService does, and drops the poiList param when the tag is found. Any
                        // exception here is ignored, so the map still opens.
                        if (activityClass.equals(".FastMapActivity")) {
                            try {
                                if (linkObj.get("activity").equals("POI_GRID")) {
                                    List<String> filters = node.getLink().getFilters();
                                    if (filters!=null && filters.size()==1) {
                                        PoiTagIndex index = AppData.getInstance().getFilterPoiCache();
                                        String item = filters.get(0);
                                        String[] chunks = item.split(":");
                                        String poiTag = chunks[chunks.length - 1];

                                        PoiTagIndex[] indexPair = findTagPath(poiTag, index);

                                        if (indexPair!=null) {
                                            params.remove("poiList");

                                            AppData.clearFilter();

                                            if (chunks.length==3)
                                                AppData.getInstance().getSelectedTags().add(indexPair[0]);
                                            else {
                                                if (indexPair[1].getDictionaryNodeId()!=null) {
                                                    AppData.getInstance().getSelectedTags().add(indexPair[1]);

                                                    HashSet<PoiTagIndex> itemPair = new HashSet<PoiTagIndex>();
                                                    itemPair.add(indexPair[0]);
                                                    AppData.getInstance().getSubTagIndexMap().put(indexPair[1].getDictionaryNodeId(), itemPair);
                                                } else
                                                    AppData.getInstance().getSelectedTags().add(indexPair[0]);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // No action
                            }
                        }
                    }
                }
                else {
                    Object url = node.getHref();

                    if (url != null) {
                        // The href object is read as a map of link fields.
                        Map<String, Object> linkObj = (Map)url!=null?(Map)url:null;

                        // With an href, the URL opens only when online; offline, a centered long
                        // toast appears and false is returned. Without an href, PoiFilter turns
                        // the map into a class and params.
                        if (linkObj.get("href")!=null) {
                            if (AppState.isNetworkAvailable()) {
                                openUrl(linkObj.get("href").toString());
                                return true;
                            }
                            else {
                                Toast toast = Toast.makeText(getBaseContext(), R.string.no_internet, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, NONE, NONE);
                                toast.show();
                                return false;
                            }
                        }
                        else {
                            IFilter filter = new PoiFilter();
                            filter.apply(linkObj);
                            activityClass = filter.getActivityToStart();
                            params = filter.getParams();
                        }
                    }

                }
            } else if (IHotelNode.NODE_TYPE.ACTIVITY.name().equals(node.getType())) {
                // ACTIVITY nodes carry their own class name and params. Here params is the node's
                // own map, so the later puts write into it.
                activityClass = node.getActivityClassName();
                params = node.getParams();
                if (params == null)
                    params = new HashMap();

                // The my_points map follows the same offline rule as POI_GRID maps: citiesViewMode
                // value 100 for the current destination keeps the map, and any other value or no
                // entry gives the static grid.
                if (activityClass.equals(".FastMapActivity") && params.get("my_points_key")!=null && params.get("my_points_key").equals(true)) {
                    if (!AppState.isNetworkAvailable()) {
                        String destinationId = PreferenceStore.instance.getDestinationId();
                        if (destinationId!=null) {
                            HashMap<String, String> cityViewMaps = PreferenceStore.instance.getStringMap("citiesViewMode");
                            if (cityViewMaps.get(destinationId)!=null) {
                                if (!cityViewMaps.get(destinationId).equals("100"))
                                    activityClass = ".hotels.HotelInfoPOIStaticGridActivity";
                            } else
                                activityClass = ".hotels.HotelInfoPOIStaticGridActivity";
                        }
                    }
                }
            } else if (IHotelNode.NODE_TYPE.NEWS.name().equals(node.getType())) {
                // NEWS keeps the default services activity and only adds the News flag.
                params.put("News", true);
            } else if (IHotelNode.NODE_TYPE.FEEDBACK.name().equals(node.getType())) {
                activityClass = ".QuestionsActivity";
                params.put("nodeIdWithQuestions", node.getId());
            } else if (IHotelNode.NODE_TYPE.CUSTOM.name().equals(node.getType())) {
                // CUSTOM nodes open the custom HTML screen with the usual extras.
                activityClass = ".WebActivityForHtmlCustomNode";
            }
        } else
            return false;

        // Only NodeDocWrapper nodes can ask for map clustering.
        if (node instanceof NodeDocWrapper && ((NodeDocWrapper) node).getMapClustering()) {
            params.put("map_clustering_key", true);
        }

        Class cls = HotelInfoHotelAndCityEnterActivity.class;

        try {
            // activityClass is a name relative to this package, for example
            // ".QuestionsActivity" becomes
            // "com.cyrotia.audioguide.ui.activities.QuestionsActivity". An unknown
            // name keeps HotelInfoHotelAndCityEnterActivity as the target.
            cls = Class.forName("com.cyrotia.audioguide.ui.activities" + activityClass);
        } catch (ClassNotFoundException e) {
        }

        // The Bundle starts with nodeId, which is cleared for the show_on_map node.
        intent = new Intent(this, cls);
        Bundle bundle = new Bundle();
        bundle.putString("nodeId", node.getId());

        if (node.getId()!=null && node.getId().equals("show_on_map")) {
            bundle.putString("nodeId", null);
        }

        // listViewType comes from lview. The node's own params are merged last, so they override
        // branch or filter params with the same key.
        if (node.getLview() != null) {
            params.put("listViewType", node.getLview());
        }
        if (node.getParams()!=null)
            params.putAll(node.getParams());
        if (params!=null) {
            // Only Boolean, Integer, String and ArrayList values reach the Bundle; other types,
            // such as Long or nested maps, are skipped. ArrayList values are put as string lists
            // without checking their elements.
            for (String key : params.keySet()) {
                Object param = params.get(key);
                if (param instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean)param);
                } else if (param instanceof Integer) {
                    bundle.putInt(key, (Integer)param);
                } else if (param instanceof String) {
                    bundle.putString(key, (String)param);
                } else if (param instanceof ArrayList) {
                    bundle.putStringArrayList(key, (ArrayList<String>)param);
                }
            }
        }

        // The journal node also gets the current destination id, empty when none is set, and a
        // single-city flag.
        if (node.getId()!=null && node.getId().equals("city_services_jourlal")) {
            bundle.putString("destinationId", PreferenceStore.instance.getDestinationIdOrEmpty());
            bundle.putBoolean("showSingleCity", true);
        }

        intent.putExtras(bundle);

        // The hotel's custom root page opens as a custom HTML node
        String nodeIdToLoadFromPatch = null;
        // The custom HTML screen opens instead only when the default services activity was chosen,
        // a hotel id is set, the hotel DAO exists, and the nodeId extra equals its root page
        // custom node id. That intent carries only nodeId, not the Bundle built above.
        if (activityClass.contains("HotelInfoServicesActivity")) {
            String nodeId = bundle.getString("nodeId", null);
            String rootPageId = null;
            if (nodeId !=null && PreferenceStore.instance.hasHotelId()) {
                if (AppData.getInstance().getHotelDAO() != null) {
                    rootPageId = AppData.getInstance().getHotelDAO().getRootPageCustomNodeId();
                    if (rootPageId!=null && rootPageId.equals(nodeId)) {
                        nodeIdToLoadFromPatch = rootPageId;
                    }
                }
            }
        }

        if (nodeIdToLoadFromPatch!=null) {
            Intent nodeIntent = new Intent(this, WebActivityForHtmlCustomNode.class);
            nodeIntent.putExtra("nodeId", nodeIdToLoadFromPatch);
            this.startActivity(nodeIntent);
        } else
            this.startActivity(intent);

        // The same overlay transition follows either start.
        overridePendingTransition(R.anim.overlay_open, R.anim.activity_slideout);

        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // With instanceStateEnabled false, super is not called, so Android's default
        // view-hierarchy restoring is skipped.
        if (AGApplication.instanceStateEnabled) {
            super.onRestoreInstanceState(bundle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The same flag gates saving; without super, the default view-hierarchy state is not
        // written.
        if (AGApplication.instanceStateEnabled) {
            super.onSaveInstanceState(bundle);
        }
    }

    /**
     * Opens one POI screen chosen by view type, and does nothing for null. The caller's
     * backgroundNodeId goes along when the caller is an AGActionBarActivity.
     */
    public final void openPoiActivity(PoiMapItem poiToShow) {
        if (poiToShow!=null) {
            Bundle bundle = new Bundle();
            // The link's POI id stored in AppData is reset to null after the start.
            String poiId = poiToShow.poi.getId();
            Intent intent;
            // business opens the business screen, web the offline HTML screen, and a null or other
            // view type the standard POI screen.
            if (poiToShow!=null && poiToShow.poi.getViewType()!=null && (poiToShow.poi.getViewType().equals(PoiViewType.business))) {
                intent = new Intent(LinkNavigationActivity.this, HotelInfoPOIBusinessActivity.class);
            } else if (poiToShow!=null && poiToShow.poi.getViewType()!=null && (poiToShow.poi.getViewType().equals(PoiViewType.web))) {
                intent = new Intent(LinkNavigationActivity.this, HotelInfoPOIHtmlOfflineActivity.class);
            } else {
                intent = new Intent(LinkNavigationActivity.this, HotelInfoPOIActivity.class);
            }
            bundle.putString("poiId", poiId);
            if (this instanceof AGActionBarActivity)
                bundle.putString("backgroundNodeId", ((AGActionBarActivity) this).backgroundNodeId);
            intent.putExtras(bundle);

            startActivity(intent);
            overridePendingTransition(R.anim.overlay_open, R.anim.activity_slideout);

            AppData.getInstance().setPoiIdFromLink(null);
        }
    }
}
