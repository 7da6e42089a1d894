/*
 * Platform fragment that shows one route: summary, icon, name and, for RouteInfo routes, duration
 * and distance. onCreate resolves the route from the "item_id" argument, and onViewCreated renders
 * it through showRoute. In two-pane lists RouteListActivity calls showRoute directly instead. The
 * route field holds the route between these calls.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapters.ClickRouter;
import app.util.AppUtils2;
import app.guide.model.PoiIcons;
import app.guide.model.Route2;
import app.guide.model.RouteBase;
import app.guide.model.RouteInfo;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import java.util.Map;

public class RouteInfoFragment extends Fragment {
    /**
     * Set by onCreate or showRoute. It may stay null, and rendering then leaves the view
     * untouched.
     */
    public RouteBase route;

    public RouteInfoFragment() {
    }

    /**
     * The route is stored even before the view exists, so onViewCreated can render it later. A
     * null route leaves the view untouched.
     */
    public final void showRoute(RouteBase route) {
        this.route = route;
        if (getView() != null && this.route != null) {
            String summary = this.route.summary;
            // An empty or missing summary shows the no_description string. Otherwise the HTML is
            // sanitized before display.
            if (summary == null || summary.isEmpty()) {
                summary = getString(R.string.no_description);
            } else {
                summary = AppUtils2.sanitizeHtml(summary);
            }
            ((TextView) getView().findViewById(R.id.route_info_summary)).setText(summary);
            // The icon is replaced only when PoiIcons carries one, so the layout's own image stays
            // otherwise.
            PoiIcons images = AppData.getInstance().getImages(this.route);
            Drawable drawable = null;
            if (images != null) {
                drawable = images.icon;
            }
            if (drawable != null) {
                ((ImageView) getView().findViewById(R.id.route_info_icon)).setImageDrawable(drawable);
            }
            ((TextView) getView().findViewById(R.id.route_info_name)).setText(this.route.name);
            ImageView imageView = (ImageView) getView().findViewById(R.id.route_info_image_duration);
            ImageView imageView2 = (ImageView) getView().findViewById(R.id.route_info_image_distance);
            ImageView imageView3 = (ImageView) getView().findViewById(R.id.route_info_image_extra);
            TextView textView = (TextView) getView().findViewById(R.id.route_info_duration);
            TextView textView2 = (TextView) getView().findViewById(R.id.route_info_distance);
            TextView textView3 = (TextView) getView().findViewById(R.id.route_info_extra);
            // Only RouteInfo routes have duration and distance. The extra row is hidden in both
            // branches.
            if (this.route instanceof RouteInfo) {
                RouteInfo routeInfo = (RouteInfo) this.route;
                textView.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.GONE);
                // Minutes are split into hours and minutes, for example 135 becomes "02:15". Zero
                // shows an empty text. More than 99 hours simply widens the hours, so 6000 becomes
                // "100:00".
                textView.setText(routeInfo.getDurationMin() == 0 ? "" : String.format("%02d:%02d", Integer.valueOf(routeInfo.getDurationMin() / 60), Integer.valueOf(routeInfo.getDurationMin() % 60)));
                // Distance is formatted for the activity's current locale. Zero meters shows an
                // empty text.
                textView2.setText(routeInfo.getDistanceMeters() == 0 ? "" : routeInfo.formatDistance(getActivity().getResources().getConfiguration().locale));
                imageView.setImageResource(R.drawable.route_info_icon_duration);
                imageView2.setImageResource(R.drawable.route_info_icon_distance);
                imageView3.setVisibility(View.GONE);
                return;
            }
            // Other route types get cleared, hidden texts and the plain icons.
            textView.setText("");
            textView2.setText("");
            textView3.setText("");
            textView.setVisibility(View.GONE);
            textView2.setVisibility(View.GONE);
            textView3.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.route_info_icon_plain);
            imageView2.setImageResource(R.drawable.route_info_icon_plain2);
            imageView3.setVisibility(View.GONE);
        }
    }

    @Override // android.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // item_id is parsed to an int. The string route id mapped to that integer is loaded, and
        // any exception in that lookup is swallowed. For example "3" with an entry r7→3 loads
        // getRoute("r7"). Without a match the route falls back to getRoutes().get(3), whose parse
        // and index lookup are outside the try and may throw.
        if (getArguments() != null && getArguments().containsKey("item_id")) {
            try {
                String routeId = null;
                for (Map.Entry<String, Integer> entry : AppData.getInstance().getRoutesStringIdsToIntegers().entrySet()) {
                    if (entry.getValue().equals(Integer.valueOf(Integer.parseInt(getArguments().getString("item_id"))))) {
                        routeId = entry.getKey();
                        break;
                    }
                }
                if (routeId != null) {
                    this.route = AppData.getInstance().getRoute(routeId);
                }
            } catch (Exception unused) {
            }
            if (this.route == null) {
                this.route = (RouteBase) AppData.getInstance().getRoutes().get(Integer.parseInt(getArguments().getString("item_id")));
            }
        }
    }

    @Override // android.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_route_info, viewGroup, false);
        ((Button) inflate.findViewById(R.id.route_info_show_button)).setOnClickListener(new ClickRouter(this, 12));
        return inflate;
    }

    @Override // android.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Renders whatever onCreate or an earlier showRoute call stored, since showRoute before
        // the view exists only stores the route.
        showRoute(this.route);
    }

    /**
     * The int argument is not used. This behaves like the no-argument constructor.
     */
    public RouteInfoFragment(int i) {
    }
}
