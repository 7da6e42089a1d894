/*
 * Binds hotel image rows to a RecyclerView in one of two layouts, fixed for good by the
 * constructor through mode. getItemCount, onCreateViewHolder and onBindViewHolder each switch on
 * mode. Mode 0 reads items and inflates attribution rows, and any other mode reads images and
 * inflates mosaic rows. In the mosaic layout, selection state lives in selectedIds and is redrawn
 * by rebinding the tapped row.
 */
package app.hotels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoImagesAttributesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ServiceInfo;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import app.listeners.TagItemListener;
import crashlog.FileLogger;

import java.util.ArrayList;

/**
 * An adapter with two modes. Mode 0 (list and activity constructor) shows attribution rows from
 * items. Mode 1 (no-arg constructor) shows images, which must be set to an ArrayList of
 * ILabelledImage before use, with the ids in selectedIds marked; a tap hands the choice on to
 * itemListener.
 */
public final class HotelImagesAdapter extends RecyclerView.Adapter {

    /**
     * Row data for mode 0; each entry is cast to ServiceInfo when bound.
     */
    public ArrayList items;
    /** Names of the sub-tags selected in the filter view's list. */
    public final ArrayList selectedNames = new ArrayList();
    /**
     * Layout inflated for mode 0 rows. It is held as an Object and unboxed to an int, so it must
     * hold a resource id whenever mode is 0.
     */
    public Object layoutResId;
    /**
     * Activity used in mode 0 to build each thumbnail's content description; it is cast to
     * HotelInfoImagesAttributesActivity.
     */
    public Object host;
    public ArrayList<ILabelledImage> images;
    public ArrayList selectedIds;
    public TagItemListener itemListener;
    /**
     * Set only by the constructors, to 0 for attribution rows or 1 for the mosaic; every switch
     * sends any value other than 0 to the mosaic branch.
     */
    public final int mode;

    public HotelImagesAdapter() {
        mode = 1;
    }

    public HotelImagesAdapter(ArrayList list, HotelInfoImagesAttributesActivity activity) {
        mode = 0;
        items = list;
        layoutResId = R.layout.row_hotel_images_attributes;
        host = activity;
    }

    @Override
    public final int getItemCount() {
        switch(this.mode) {
            case 0: {
                return items.size();
            }
            default: {
                return images.size();
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Rows in both modes share view type 0, so one pool of holders serves the whole list.
        switch(this.mode) {
            case 0: {
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        switch(this.mode) {
            case 0: {
                final AttributionViewHolder attributionViewHolder = (AttributionViewHolder) viewHolder;
                final TextView titleView = attributionViewHolder.titleView;
                final HotelImagesAdapter adapter = attributionViewHolder.adapter;
                final ImageView imageView = attributionViewHolder.imageView;
                // Any failure while binding, such as an entry that is not a ServiceInfo, is logged
                // and leaves the row only partly filled instead of ending the bind with an
                // exception.
                try {
                    final ServiceInfo info = (ServiceInfo) adapter.items.get(position);
                    final LinearLayout container = attributionViewHolder.container;
                    final int spacingPx = AGActionBarActivity.spacingPx;
                    // Half the spacing goes on each side, the full spacing on top and none below;
                    // a spacing of 16 px gives 8, 16, 8 and 0.
                    container.setPadding(spacingPx / 2, spacingPx, spacingPx / 2, 0);
                    titleView.setText(info.title);
                    titleView.setPadding(AGActionBarActivity.spacingPx, 0, 0, 0);
                    // The thumbnail is the image the activity stored under imageName.
                    imageView.setImageDrawable(AppData.getInstance().getImageByName(info.imageName, (ImageView) imageView));
                    // The row position is formatted into the description string, so row 2 is
                    // described with 2 filled in.
                    imageView.setContentDescription(((HotelInfoImagesAttributesActivity)adapter.host).getString(R.string.hotel_view_image_description, new Object[] { position }));
                }
                catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoImagesAttributionRecyclerAdapter", "Exception!", (Throwable)ex);
                }
                break;
            }
            default: {
                final HotelMediaViewHolder hotelMediaViewHolder = (HotelMediaViewHolder) viewHolder;
                final ILabelledImage labelledImage = images.get(position);
                // The thumbnail name is the image name with -mobile replaced by -thumb; for
                // example, a-mobile.png becomes a-thumb.png.
                hotelMediaViewHolder.icon.setImageDrawable(AppData.getInstance().getImageByName(labelledImage.getImg().replace("-mobile", "-thumb"), hotelMediaViewHolder.icon));
                hotelMediaViewHolder.label.setText(labelledImage.getName());
                // The badge background depends on whether the image id is in the holder owner's
                // selected ids.
                final int badge =
                        hotelMediaViewHolder.owner.selectedIds.contains(labelledImage.getId()) ? R.drawable.selection_check_on : R.drawable.selection_check_off;
                hotelMediaViewHolder.badge.setBackgroundResource(badge);
                // A tap toggles the image's id in the selection and hands it on to the tag listener.
                hotelMediaViewHolder.container.setOnClickListener(v -> {
                    if (!selectedIds.remove(labelledImage.getId())) {
                        selectedIds.add(labelledImage.getId());
                    }
                    // Rebinding the row at the position captured during this bind redraws its
                    // badge from the updated selection.
                    notifyItemChanged(position);
                    if (itemListener != null) {
                        itemListener.onTagClick(v, labelledImage.getId());
                    }
                });
                break;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        switch(this.mode) {
            case 0: {
                final View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate((int) layoutResId, viewGroup, false);
                return new AttributionViewHolder(this, view);
            }
            default: {
                // Mosaic rows use a different layout and a HotelMediaViewHolder, which
                // onBindViewHolder casts back in its default branch.
                return new HotelMediaViewHolder(this, androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.hotel_media_mosaic_row, viewGroup, false));
            }
        }
    }
}
