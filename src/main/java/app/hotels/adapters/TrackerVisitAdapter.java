/*
 * Lists either Tracker entries or visits, chosen by kind at construction. Kind 0 shows routes,
 * favorite places and visited places in store-style rows. Any other kind shows each VisitInfo's
 * date, event name and visitor names. items must be set from outside before the list is laid out.
 * The last row is marked in both modes: kind 0 shows its footer, and other kinds give it a 150 px
 * bottom margin.
 */
package app.hotels.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import util.StringUtils;
import com.cyrotia.audioguide.R;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TrackerVisitAdapter extends RecyclerView.Adapter {
    /**
     * Null until set from outside. It holds Trackers for kind 0 and otherwise must be an ArrayList
     * of VisitInfo, because that mode casts it.
     */
    public List items;
    public final int kind;
    /** The visit row layout's own bottom margin, which every row but the last keeps. */
    private int rowBottomMargin;

    public TrackerVisitAdapter(final int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public int getItemCount() {
        switch (this.kind) {
            case 0: {
                return this.items.size();
            }
            default: {
                return ((ArrayList) this.items).size();
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        switch (this.kind) {
            case 0: {
                final TrackerViewHolder h = (TrackerViewHolder) viewHolder;
                final List items = this.items;
                final Tracker item = (Tracker) items.get(i);
                final String title = item.getTitle();
                int subtitleRes;
                int iconRes;
                if (item.getType().equals(Tracker.TYPE.route)) {
                    // The route color is the end value parsed as a decimal int, and a non-numeric
                    // value throws NumberFormatException. Zero means the default route color, and
                    // any other value is used directly as the tint.
                    final int color = Integer.valueOf("" + item.getEnd());
                    final ImageView iconView = h.iconView;
                    iconRes = R.drawable.tracker_route_icon;
                    if (color == 0) {
                        iconView.setColorFilter(iconView.getResources().getColor(R.color.default_route_color));
                    } else {
                        iconView.setColorFilter(color);
                    }
                    subtitleRes = R.string.tracker_type_route;
                } else if (item.getType().equals(Tracker.TYPE.faw)) {
                    subtitleRes = R.string.tracker_type_favorite_place;
                    iconRes = R.drawable.tracker_pin_icon;
                } else {
                    subtitleRes = R.string.tracker_type_visited_place;
                    iconRes = R.drawable.tracker_visited_icon;
                }
                h.titleView.setText(title);
                h.iconView.setImageResource(iconRes);
                h.subtitleView.setText(subtitleRes);
                // Only the last row shows the footer: with 5
                // items, position 4. The parameter i is overwritten here, so it no longer holds
                // the position.
                int visibility = View.GONE;
                if (i == items.size() - 1) {
                    i = View.VISIBLE;
                } else {
                    i = View.GONE;
                }

                if (i == View.VISIBLE) {
                    visibility = View.VISIBLE;
                }
                h.footerLayout.setVisibility(visibility);
                return;
            }
            default: {
                final VisitInfoViewHolder vh = (VisitInfoViewHolder) viewHolder;
                final TrackerVisitAdapter adapter = vh.adapter;
                // vh.adapter is the adapter passed in onCreateViewHolder, so this reads this
                // adapter's items.
                vh.visitInfo = (VisitInfo) ((ArrayList) adapter.items).get(i);
                // A medium date and a short time, in the device locale.
                final String dateString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(vh.visitInfo.getTimestamp());
                vh.dateView.setText(dateString);
                String eventName = vh.visitInfo.getEventName();
                vh.nameView.setText(eventName);
                String usersText = "";
                int c = 0;
                // Visitors are joined as "name surname", one per line. Two visitors give "N1
                // S1\nN2 S2", and none leaves the text empty.
                for (Visitor v : vh.visitInfo.getVisitors()) {
                    if (c == 0) {
                        usersText = v.getName() + " " + v.getSurname();
                    } else {
                        usersText = StringUtils.builderOf(usersText, "\n").append(v.getName()).append(" ").append(v.getSurname()).toString();
                    }
                    c += 1;
                }
                vh.durationView.setText(usersText);

                // Only the last row gets a 150 px bottom margin, other rows the layout's own. The
                // value is raw pixels, not dp.
                ViewGroup.LayoutParams layoutParams = vh.rootView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
                    final int bottomMargin = (i == ((ArrayList) adapter.items).size() - 1) ? 150 : adapter.rowBottomMargin;
                    // Layout is requested only when the margin actually changes, which avoids a
                    // relayout on every bind.
                    if (marginLayoutParams.bottomMargin != bottomMargin) {
                        marginLayoutParams.bottomMargin = bottomMargin;
                        vh.rootView.requestLayout();
                    }
                }
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (this.kind) {
            case 0: {
                // Tapping the whole row toggles the title (kind 0). The gear button opens the
                // popup menu (kind 1).
                final View view = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.stores_list_item, parent, false);
                final TrackerViewHolder holder = new TrackerViewHolder(view);
                holder.expanded = false;
                holder.titleView = (TextView) view.findViewById(R.id.list_title);
                holder.iconView = (ImageView) view.findViewById(R.id.list_icon);
                final ImageButton menuButton = (ImageButton) view.findViewById(R.id.store_gear);
                holder.subtitleView = (TextView) view.findViewById(R.id.list_subtitle);
                holder.footerLayout = (LinearLayout) view.findViewById(R.id.list_footer);
                view.setOnClickListener(new TrackerRowClickListener(holder, 0));
                menuButton.setOnClickListener(new TrackerRowClickListener(holder, 1));
                return holder;
            }
            default: {
                final View view = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.visits_confirmation_item, parent, false);
                final VisitInfoViewHolder holder = new VisitInfoViewHolder(this, view);
                // The margin is read from a freshly inflated row before any bind changes it, so it
                // is the layout's own value.
                if (holder.rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    this.rowBottomMargin = ((ViewGroup.MarginLayoutParams) holder.rootView.getLayoutParams()).bottomMargin;
                }
                return holder;
            }
        }
    }
}
