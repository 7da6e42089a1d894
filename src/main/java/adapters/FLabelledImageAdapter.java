/*
 * Fills a RecyclerView with UserRoute rows. Each row is inflated from the layout id given, its
 * title view gets the route's name, and a tap passes the tapped view and the route's id to the
 * TagClickListener. Rows are bound by position from the routes list, whose size is the item count.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.List;

/**
 * The user's favourite routes as labelled rows of the given layout; a tap hands the route's id
 * to the listener.
 */
public final class FLabelledImageAdapter extends RecyclerView.Adapter<FLabelledImageAdapter.Holder> {

    public static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            // Every item layout given needs a view with id title; otherwise setText in binding
            // meets null.
            title = view.findViewById(R.id.title);
        }
    }

    public final Activity activity;
    public final List<UserRoute> routes;
    public final int itemLayout;
    public final TagClickListener listener;

    public FLabelledImageAdapter(Activity activity, List<UserRoute> routes, int itemLayout, TagClickListener listener) {
        this.activity = activity;
        this.routes = routes;
        this.itemLayout = itemLayout;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(activity).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final UserRoute route = routes.get(position);
        holder.title.setText(route.getName());
        // The listener is set on every bind, so a recycled row reports the route it shows now.
        holder.itemView.setOnClickListener(v -> listener.onTagClick(v, route.getId()));
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }
}
