/*
 * Builds the route picker. It shows the destination's routes headed by a synthetic free-walk
 * entry, and a list of saved favorite routes that ends in an add entry. onCreateView inflates the
 * layout, wires the close button and the root view to DelegatingClickListener, fills the route
 * adapter and then calls populateFavorites, which needs favoritesList to be assigned first. Taps
 * in the favorites list go to the shared RouteSelectionListener2. notifyHostActivity forwards
 * route-list clicks to whichever of the two known host activity types holds the fragment.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.ArrayList;
import java.util.List;

import adapters.FLabelledImageAdapter;
import app.hotels.adapters.RouteListAdapter;
import app.prefs.PreferenceStore;

public class RouteListFragment2 extends Fragment {
    public AGActionBarActivity activity;
    public RecyclerView routeList;
    public RouteListAdapter rAdapter;
    public RecyclerView favoritesList;
    public FLabelledImageAdapter favoritesAdapter;
    /**
     * Favorites as read at the last populateFavorites call, with the add entry appended as the
     * last element.
     */
    public ArrayList<UserRoute> favoriteRoutes;
    public final RouteSelectionListener2 selectionListener = new RouteSelectionListener2(this);

    /**
     * A host other than RouteActivity or FastMapActivity, or no host at all, fails both instanceof
     * checks and is ignored.
     */
    public static void notifyHostActivity(RouteListFragment2 routeListFragment2) {
        if(routeListFragment2.getActivity() instanceof RouteActivity) {
            RouteActivity rActivity = ((RouteActivity)routeListFragment2.getActivity());
            rActivity.onRouteListClicked();
        } else if(routeListFragment2.getActivity() instanceof FastMapActivity) {
            FastMapActivity rActivity = ((FastMapActivity)routeListFragment2.getActivity());
            rActivity.onRouteListClicked();

        }
    }

    public final void setRouteListVisible(boolean visible) {
        if(!visible) {
            routeList.setVisibility(View.GONE);
        } else {
            routeList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call rebuilds the list and a new adapter from the current favorites, so calling it
     * again after a change refreshes the view.
     */
    public final void populateFavorites() {
        List<UserRoute> fRoutes = FavoritesHelper.getFavoriteRoutes();
        favoriteRoutes = new ArrayList<>(fRoutes);
        // the last entry is the "plus" button for adding a new route
        UserRoute plusRoute = new UserRoute();
        plusRoute.setId("plusRoute");
        plusRoute.setName(ResourceProvider.getStringForCurrentLocale(R.string.button_plus));
        favoriteRoutes.add(plusRoute);
        favoritesAdapter = new FLabelledImageAdapter(activity, favoriteRoutes, R.layout.favorites_item_tablet, selectionListener);
        favoritesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        favoritesList.setAdapter(favoritesAdapter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.activity_routelist2, null);
        routeList = myView.findViewById(R.id.routeListView);
        favoritesList = myView.findViewById(R.id.favoritesList);
        LinearLayout favoritesEmpty = myView.findViewById(R.id.FavoritesEmpty);
        TextView favoritesText = myView.findViewById(R.id.FavoritesText);
        // Both empty-state views start hidden, and nothing in this class shows them again.
        favoritesEmpty.setVisibility(View.GONE);
        favoritesText.setVisibility(View.GONE);

        ImageView close = myView.findViewById(R.id.button_close);
        close.setOnClickListener(new DelegatingClickListener(this, 0));

        // The free walk is not one of the destination's routes; it is built here with the fixed id
        // "free_walk" and localized name and summary.
        Route freeWalkRoute = new Route();
        freeWalkRoute.setId("free_walk");
        freeWalkRoute.setName(ResourceProvider
                .getStringForCurrentLocale(R.string.text_free_walk));
        freeWalkRoute.setSummary(ResourceProvider
                .getStringForCurrentLocale(R.string.text_free_walk_summary));
        String photoUrl = null;
        // A selected destination with images supplies its first image. Otherwise the stored
        // destination image is used, and that includes a selected destination whose image array is
        // null. An empty array leaves the URL null.
        if (AppData.getInstance().getDestination() != null
                && androidx.recyclerview.widget.ViewHelpers.destinationImages() != null) {
            // the destination has been selected, get the image
            String[] photos = androidx.recyclerview.widget.ViewHelpers.destinationImages();
            if (photos != null && photos.length > 0)
                photoUrl = photos[0];
        } else {
            // fall back to the stored destination image
            photoUrl = PreferenceStore.instance.getDestinationImage();
        }
        // replace url's postfix
        if(photoUrl != null && !photoUrl.isEmpty())
            photoUrl = photoUrl.replace("mobile", "tablet");
        // The same URL fills all three photo slots of the free-walk route.
        freeWalkRoute.setPhoto(new String[]{photoUrl, photoUrl, photoUrl});
        List<Route> routes = AppData.getInstance().getDestination() != null
                ? AppData.getInstance().getDestination().getRoutes() : new ArrayList<Route>();
        // - do a defensive copy of the list
        ArrayList<Route> routeCopy = new ArrayList<>(routes);
        // Copying first keeps the insert at index 0 out of the destination's own route list.
        // Without a destination, the list holds only the free walk.
        routeCopy.add(0, freeWalkRoute);

        rAdapter = new RouteListAdapter();
        rAdapter.selectedPosition = -1; // nothing selected
        rAdapter.routes = routeCopy;
        routeCopy.size();
        routeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        routeList.setAdapter(rAdapter);
        myView.setOnClickListener(new DelegatingClickListener(this, 1));

        populateFavorites();

        return myView;
    }
}
