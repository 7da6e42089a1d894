/*
 * Binds ServiceSection items to notification-style cards. Each row shows a counter only while
 * collapsed, the description or an italic placeholder, an icon read from a local file, and a
 * subtitle joined from the section's items. The edit icon gets a RowClickListener2 for the row,
 * and the card's clicks go to its holder. The fields have no constructor to set them: items,
 * contextActivity and imageDir must be assigned before the list is first bound.
 */
package app.hotels.adapters;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionPillsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ServiceSection;
import crashlog.FileLogger;
import util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class PillsRecyclerAdapter extends RecyclerView.Adapter {

    public static final PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();

    public HotelInfoSelfProtectionPillsActivity activity;
    public ArrayList items;
    /**
     * The activity whose resources supply the text color and the placeholder string.
     */
    public HotelInfoSelfProtectionPillsActivity contextActivity;
    /**
     * The directory holding icon files, joined to the file name with a "/".
     */
    public String imageDir;

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        InputStream fis = null;
        SelfProtectionPillViewHolder pillViewHolder = (SelfProtectionPillViewHolder) holder;
        // Items are read through the holder's adapter, which is this same instance for holders
        // created by onCreateViewHolder.
        ServiceSection section = (ServiceSection) pillViewHolder.adapter.items.get(position);
        pillViewHolder.item = section;
        // The counter is shown only for sections that are not expanded.
        pillViewHolder.counterView.setVisibility(View.GONE);
        if (!pillViewHolder.item.expanded) {
            pillViewHolder.counterView.setVisibility(View.VISIBLE);
        }
        // Only the last row gets a 200 px bottom margin, and only when its layout params support
        // margins. Other rows have the bottom margin reset to 0.
        if (position == pillViewHolder.adapter.items.size() - 1) {
            ViewGroup.LayoutParams layoutParams = pillViewHolder.card.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 200;
                pillViewHolder.card.requestLayout();
            }
        } else {
            ViewGroup.LayoutParams layoutParams = pillViewHolder.card.getLayoutParams();
            // Layout is requested only when a non-zero margin has to be reset, so rows already at
            // 0 cost no extra layout pass.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams && ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin != 0) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                pillViewHolder.card.requestLayout();
            }
        }
        // A null or empty description shows the no_description string in italics; both branches
        // set the typeface, because a recycled view may still carry the other one.
        if (pillViewHolder.item.description == null || pillViewHolder.item.description.isEmpty()) {
            pillViewHolder.nameView.setTextColor(this.contextActivity.getResources().getColor(R.color.secondary_text_color));
            pillViewHolder.nameView.setTypeface(null, Typeface.ITALIC);
            pillViewHolder.nameView.setText(this.contextActivity.getResources().getString(R.string.no_description));
        } else {
            pillViewHolder.nameView.setTextColor(this.contextActivity.getResources().getColor(R.color.secondary_text_color));
            pillViewHolder.nameView.setTypeface(null, Typeface.NORMAL);
            pillViewHolder.nameView.setText(pillViewHolder.item.description);
        }
        // The icon is hidden before loading so that a missing file or load failure leaves it
        // hidden.
        pillViewHolder.iconView.setVisibility(View.GONE);
        if (pillViewHolder.item.title != null) {
            try {
                // Only the last path segment of the title names the file, e.g. title
                // "icons/pill.png" opens imageDir + "/pill.png".
                String[] split = pillViewHolder.item.title.split("/");
                fis = new FileInputStream(pillViewHolder.adapter.imageDir + "/" + split[split.length - 1]);
                pillViewHolder.iconView.setImageDrawable(AppUtils2.loadDrawable(pillViewHolder.item.title, fis, 0, 0));
                pillViewHolder.iconView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("PillsRecyclerAdapter", "Exception!!!", e);
            } finally {
                // The stream is closed in every case, and any error from close is ignored.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        // The last item is added with concat rather than appendWithSeparator, so no separator
        // follows it. An empty list clears subtitleView.
        if (!pillViewHolder.item.items.isEmpty()) {
            String items = "";
            int n = 0;
            final Iterator iterator = pillViewHolder.item.items.iterator();
            while (iterator.hasNext()) {
                final String s = (String) iterator.next();
                // n counts the items seen so far so that the last one (n equal to size) can be
                // detected.
                ++n;
                if (n == pillViewHolder.item.items.size()) {
                    items = StringUtils.concat(items, s);
                } else {
                    items = StringUtils.appendWithSeparator(items, s, ", ");
                }
            }
            pillViewHolder.subtitleView.setText(items);
        } else {
            pillViewHolder.subtitleView.setText("");
        }
        // The listener captures the position at bind time, so it stays correct only until the row
        // is bound again.
        RowClickListener2 rowClickListener = new RowClickListener2(pillViewHolder, position, 1);
        pillViewHolder.editIcon.setOnClickListener(rowClickListener);
        pillViewHolder.card.setOnClickListener(pillViewHolder);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new SelfProtectionPillViewHolder(this, androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.hotel_info_notification_layout, viewGroup, false));
    }
}
