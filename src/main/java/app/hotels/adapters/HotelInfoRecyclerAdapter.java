/*
 * One RecyclerView adapter serves three unrelated lists, chosen by which constructor is called and
 * recorded in kind. Kind 0 shows notification photo URLs for a notification activity. Kind 1
 * numbers journal entries for a planning view. Kind 2 shows city rows for a partner start page.
 * The untyped fields data and host change meaning per kind, and every override switches on kind
 * and casts them to match. Holders reach back to this adapter to read host.
 */
package app.hotels.adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.Journal;
import crashlog.FileLogger;

import java.util.ArrayList;
import java.util.List;

public final class HotelInfoRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Kind 0 holds the URL list, kind 1 the journal list, and kind 2 a boxed layout resource id.
     */
    public final Object data;
    /**
     * Kind 0 holds the notification activity, kind 1 the planning view, and kind 2 the city list.
     */
    public final Object host;
    /**
     * 0, 1 or 2, fixed by the constructor; every switch below treats any value other than 0 and 1
     * as kind 2.
     */
    public final int kind;

    public HotelInfoRecyclerAdapter(HotelInfoHotelNotificationViewActivity data, List host) {
        super();
        this.kind = 0;
        // The parameter names are crossed: the activity goes into host and the list into data,
        // which is what getItemCount and onBindViewHolder cast them to.
        this.host = data;
        this.data = host;
    }

    public HotelInfoRecyclerAdapter(ArrayList data, PlanningView host) {
        super();
        this.kind = 1;
        this.data = data;
        this.host = host;
    }

    public HotelInfoRecyclerAdapter(HotelInfoStartPageLoadPartnerActivity host, ArrayList data) {
        super();
        this.kind = 2;
        // For kind 2 the city list is stored in host and the partner row layout id in data, which
        // onCreateViewHolder unboxes.
        this.host = data;
        this.data = R.layout.hotel_info_start_page_partner_layout;
        host.getResources().getDisplayMetrics();
    }

    @Override
    public final int getItemCount() {
        switch (kind) {
            case 0:
                return ((List) data).size();
            case 1:
                return ((ArrayList) data).size();
            default:
                // Kind 2 counts the city list kept in host, not data.
                return ((ArrayList) host).size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (kind) {
            case 2: {
                // Each City decides its own row type; type 1 selects the add-item layout in
                // onCreateViewHolder and is left unbound in onBindViewHolder.
                return ((City) ((ArrayList) this.host).get(position)).getGuiViewType();
            }
            default:
                // Kinds 0 and 1 use the framework's default, a single view type.
                return super.getItemViewType(position);
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String photoUrl = null;
        switch (kind) {
            case 0:
                final NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
                photoUrl = (String) ((List) data).get(position);
                notificationHolder.position = position;
                // Rows with a null URL or no photo view are skipped. If loading throws, the overlay
                // is hidden.
                if (photoUrl != null && notificationHolder.photoView != null) {
                    try {
                        // Resources come from the activity stored as host in the holder's adapter,
                        // and the error_image drawable is handed to the loader as its failure
                        // image.
                        final Resources resources = ((HotelInfoHotelNotificationViewActivity) notificationHolder.adapter.host).getResources();
                        RemoteUrlAccessProvider.loadDrawable(photoUrl, notificationHolder.photoView, ResourcesCompat.getDrawable(resources, R.drawable.error_image, null));
                    } catch (Exception ex) {
                        FileLogger.logErrorWithThrowable("HotelInfoAttachmentsRecyclerListAdapter2", "Exception!!!", ex);
                        notificationHolder.badgeView.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                final JournalViewHolder2 journalHolder = (JournalViewHolder2) holder;
                journalHolder.journal = (Journal) ((ArrayList) data).get(position);
                // Rows show a 1-based number: position 0 displays "1", position 4 displays "5".
                final StringBuffer sb = new StringBuffer();
                sb.append(position + 1);
                journalHolder.infoView.setText(sb.toString());
                journalHolder.nameView.setText(journalHolder.journal.getTitle());
                break;
            default:
                final PartnerViewHolder adapter4 = (PartnerViewHolder) holder;
                final HotelInfoRecyclerAdapter adapter2 = adapter4.adapter;
                try {
                    Label_0495:
                    {
                        // Add-item rows (view type 1) jump past the block and get no city data
                        // bound.
                        if (((City) ((ArrayList) adapter2.host).get(position)).getGuiViewType() == 1) {
                            break Label_0495;
                        }
                        // The city is stored on the holder so its click handling can read it
                        // later.
                        adapter4.city = (City) ((ArrayList) adapter4.adapter.host).get(position);
                        adapter4.headerCard.setVisibility(View.GONE);
                        // The city is marked expanded before the checks below, so the clickable
                        // card's visibility, the activated state and the early break all follow
                        // that flag.
                        adapter4.city.setExpanded(true);
                        adapter4.clickableCard.setVisibility(adapter4.city.isExpanded() ? View.VISIBLE : View.GONE);
                        adapter4.itemView.setActivated(adapter4.city.isExpanded());
                        if (!adapter4.city.isExpanded()) {
                            break Label_0495;
                        }
                        adapter4.detailText.setText(adapter4.city.getName());
                        final AppData instance2 = AppData.getInstance();
                        // The country image path is built from the id, e.g. country id 12 gives
                        // "images/countries/12.png".
                        final StringBuilder append2 = new StringBuilder().append("images/countries/");
                        final StringBuffer buffer2 = new StringBuffer();
                        buffer2.append(adapter4.city.getCountryId());
                        final Drawable backgroundImageByName = instance2.getBackgroundImageByName(append2.append(buffer2.toString()).append(".png").toString(), adapter4.footerLayout, null, true, true, false);
                        // If no image is returned, the footer keeps whatever background it already
                        // had, including one left from a recycled row.
                        if (backgroundImageByName != null) {
                            adapter4.footerLayout.setBackgroundDrawable(backgroundImageByName);
                        }
                        adapter4.footerText.setText(adapter4.city.getCountryName());
                        break Label_0495;
                    }
                } catch (Exception ex2) {
                    // Any failure while binding is logged and the row stays as far as it got; the
                    // list itself goes on rendering.
                    FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapter", "Exception!", ex2);
                    break;
                }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        switch (kind) {
            case 0:
                return new NotificationViewHolder(this, androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.hotel_info_notification_photo_layout, viewGroup, false));
            case 1:
                return new JournalViewHolder2(this, androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.ngdialogs_journal_item_layout, viewGroup, false));
            default: {
                // Unboxes the partner layout id stored in data by the kind 2 constructor; this
                // cast only works for kind 2.
                final int intValue = (int) data;
                View inflate;
                // View type 1 inflates the add-item layout; every other view type uses the partner
                // layout.
                if (viewType == 1) {
                    inflate = androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.hotel_planning_add_item_layout, viewGroup, false);
                } else {
                    inflate = LayoutInflater.from(viewGroup.getContext()).inflate(intValue, viewGroup, false);
                }
                return new PartnerViewHolder(this, inflate, viewType);
            }
        }
    }
}
