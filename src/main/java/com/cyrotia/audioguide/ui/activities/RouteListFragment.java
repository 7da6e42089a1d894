/*
 * Platform list fragment that shows AppData's routes through OffersAdapter and forwards selections
 * to the hosting activity as the position text. It tracks the checked row in activatedPosition,
 * saves it across recreation and restores it in onActivityCreated. The host must implement
 * RouteSelectionListener. On detach the listener becomes a shared no-op, so calls never reach a
 * detached activity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.adapters.OffersAdapter;
import app.guide.model.RouteBase;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import java.util.List;

public class RouteListFragment extends ListFragment {
    /**
     * Shared placeholder, so listener is never null before attach or after detach.
     */
    public static final NoOpRouteSelectionListener NO_OP_LISTENER = new NoOpRouteSelectionListener();
    public RouteSelectionListener listener = NO_OP_LISTENER;
    /**
     * -1 means no row is activated.
     */
    public int activatedPosition = -1;

    /**
     * -1 unchecks the previous row without notifying anyone. Any other value checks that row and
     * notifies the listener with its index as text, for example 2 sends "2".
     */
    public final void activatePosition(int i) {
        if (i == -1) {
            getListView().setItemChecked(this.activatedPosition, false);
        } else {
            getListView().setItemChecked(i, true);
            this.listener.onRouteSelected(String.valueOf(i));
        }
        this.activatedPosition = i;
    }

    @Override // android.app.Fragment
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Priority order: saved position, then the item_id argument, then row 0 when the list is
        // single-choice, has rows and nothing is checked. A fresh two-pane start with 5 routes
        // therefore sends "0".
        if (bundle != null && bundle.containsKey("activated_position")) {
            activatePosition(bundle.getInt("activated_position"));
        } else if (getArguments() != null && getArguments().containsKey("item_id")) {
            activatePosition(Integer.parseInt(getArguments().getString("item_id")));
        } else if (getListView().getCount() > 0 && getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE && getListView().getCheckedItemPosition() == -1) {
            activatePosition(0);
        }
    }

    @Override // android.app.Fragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Host activities that do not implement the callback are rejected at attach time with
        // IllegalStateException.
        if (activity instanceof RouteSelectionListener) {
            this.listener = (RouteSelectionListener) activity;
            return;
        }
        throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    @Override // android.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        List<RouteBase> routes = AppData.getInstance().getRoutes();
        Activity activity = getActivity();
        // The activity and route list are also assigned to the adapter's own fields.
        OffersAdapter offersAdapter = new OffersAdapter(activity, R.layout.route_list_row, R.id.rss_title, routes);
        offersAdapter.activity = activity;
        offersAdapter.items = routes;
        setListAdapter(offersAdapter);
    }

    @Override // android.app.Fragment
    public final void onDetach() {
        super.onDetach();
        this.listener = NO_OP_LISTENER;
    }

    @Override // android.app.ListFragment
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        activatePosition(position);
    }

    @Override // android.app.Fragment
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        int i = this.activatedPosition;
        // Nothing is saved while no row is activated, so restore falls through to the argument or
        // the first row.
        if (i != -1) {
            bundle.putInt("activated_position", i);
        }
    }

    @Override // android.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        getView().setBackgroundColor(Color.BLACK);
    }
}
