/*
 * Feeds a RecyclerView that mixes card rows with a video row: each item's type picks the layout,
 * type 1 for the video page layout and anything else for the card layout, and both kinds go into
 * HotelIntroMenuViewHolder. Binding a card sets its margins by columnMode and screen density and,
 * in column mode, its image size; binding the video row pulls an mp4 link out of the description
 * and builds a 16:9 placeholder with a click handler. The video bind writes topMarginFirst, which
 * card binds read afterwards to decide whether the card at position 1 gets a top margin, so bind
 * order matters. videoContainer and webView are shared across binds and decide whether the video
 * row is rebuilt.
 */
package app.hotels.adapters;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.monitor.AppState;
import com.cyrotia.audioguide.R;
import crashlog.FileLogger;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HotelIntroMenuAdapter extends RecyclerView.Adapter {

    public final HotelInfoIntroFromMenuActivity activity;
    public final ArrayList items;
    public final Integer itemLayoutId;
    public final DisplayMetrics metrics;
    public final int columnMode;
    /**
     * Width in dp; it is multiplied by density to get pixels for the card image.
     */
    public final float availableWidth;
    /**
     * Subtracted once from each side of availableWidth before conversion to pixels.
     */
    public final float padding;
    public RelativeLayout videoContainer;
    /**
     * Starts true and is cleared when the video row has no network or no mp4 link; while false,
     * the card at position 1 also gets a top margin.
     */
    public boolean topMarginFirst;
    /**
     * Once set, binding the video row returns early, so the row is not rebuilt.
     */
    public WebView webView;
    public boolean videoLoaded;

    public HotelIntroMenuAdapter(
        HotelInfoIntroFromMenuActivity activity,
        ArrayList items,
        int columnMode,
        float availableWidth,
        float padding
    ) {
        this.activity = activity;
        this.items = items;
        this.itemLayoutId = R.layout.hotel_intro_menu_item;
        this.metrics = activity.getResources().getDisplayMetrics();
        this.columnMode = columnMode;
        this.availableWidth = availableWidth;
        this.padding = padding;
        this.topMarginFirst = true;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return ((ScreenItem) this.items.get(position)).type;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // Type 1 is the video row; its view type is passed on so the holder looks up the matching
        // views.
        if (viewType == 1) {
            v = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.hotel_intro_page_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(this.itemLayoutId, parent, false);
        }

        return new HotelIntroMenuViewHolder(this, v, viewType);

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        
        HotelIntroMenuViewHolder h = ((HotelIntroMenuViewHolder) viewHolder);
        ImageView videoThumbnail = h.videoThumbnail;
        HotelIntroMenuAdapter parent = h.adapter;

        // Any exception is logged and swallowed, so a failed bind leaves the holder partly filled
        // instead of crashing the list.
        try {

            // The holder keeps the item so its click handler can read the item's idx.
            h.item = (ScreenItem) parent.items.get(position);
            int viewType = h.item.type;

            int columnMode = parent.columnMode;

            // Access values from DisplayMetrics in code
            DisplayMetrics metrics = parent.metrics;
            float density = metrics.density; //  The logical density of the physical display.

            if (viewType != 1) {
                
                float sideMargin = 18f;
                // Cards get 18 dp margins in column mode and 12 dp when columnMode is 0; at
                // density 2 that is 36 or 24 px.
                int margin = (int) (sideMargin * density);
                if (columnMode == 0) {
                    margin = (int) (12f * density);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, 0, margin, margin);
                // Only position 1 gets a top margin, and only when the video row above it was
                // hidden.
                if (!parent.topMarginFirst && position == 1)
                    lp.setMargins(margin, margin, margin, margin);

                h.card.setLayoutParams(lp);
                if (columnMode > 0) {
                    // With availableWidth 400, padding 20 and density 2, calcWidth is 720 px, so
                    // the image is about 411 px wide and 720 px tall.
                    float calcWidth = (parent.availableWidth - 2 * parent.padding) * density;
                    float imageWidth = calcWidth / 1.75f;
                    LinearLayout.LayoutParams llImageLayoutParams = new LinearLayout.LayoutParams((int) imageWidth, (int) calcWidth);
                    h.cardImage.setLayoutParams(llImageLayoutParams);
                }
                h.title.setText(h.item.title);
                return;
            }
            
            // Skipping the rebuild keeps an existing web view from losing its container.
            if (parent.webView != null) return;
            
            //check if network is available
            boolean hasNetwork = AppState.isNetworkAvailable();
            
            LinearLayout videoLayout = h.videoLayout;

            if (hasNetwork) {
                
                int sideMargin = 18;
                if (columnMode == 0) {
                    sideMargin = 12;
                }
                int margin = (int) (sideMargin * density);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, margin, margin, margin);
                h.videoContainer.setLayoutParams(lp);
                
                String text = h.item.description;
                String video = null;
                // The lazy match stops at the first mp4 closing quote and DOTALL lets it span
                // lines; group 1 excludes the mp4 text, so it is added back, turning
                // href="a/b.mp4" into a/b.mp4. A null description throws here and is caught below.
                Matcher m = Pattern.compile("href=\"(.*?)mp4\"", Pattern.DOTALL).matcher(text);
                if (m.find()) video = m.group(1) + "mp4";

                if (video != null) {
                    videoLayout.setVisibility(View.VISIBLE);
                    parent.topMarginFirst = true;
                    parent.videoLoaded = false;
                    videoThumbnail.getLayoutParams().width = metrics.widthPixels;
                    // Division happens before multiplication on ints, so 1080 px gives 1080/16 =
                    // 67, then 603 px.
                    videoThumbnail.getLayoutParams().height = metrics.widthPixels / 16 * 9;
                    videoThumbnail.setImageResource(R.drawable.video_thumbnail);
                    videoLayout.getLayoutParams().width = metrics.widthPixels;
                    videoLayout.getLayoutParams().height = metrics.widthPixels / 16 * 9;
                    // The previous container is detached so the adapter holds and shows at most
                    // one at a time.
                    if (parent.videoContainer != null) videoLayout.removeView(parent.videoContainer);
                    parent.videoContainer = new RelativeLayout(parent.activity);
                    LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, metrics.widthPixels / 16 * 9);
                    parent.videoContainer.setLayoutParams(containerLp);
                    videoLayout.addView(parent.videoContainer);
                    videoLayout.setOnClickListener(new ClickHandler(h, video, 1));
                } else {
                    // Without a link the row is hidden and the card below it takes a top margin
                    // instead.
                    videoLayout.setVisibility(View.GONE);
                    parent.topMarginFirst = false;
                }
            } else {
                videoLayout.setVisibility(View.GONE);
                parent.topMarginFirst = false;
            }
            
        } catch(Exception ex) {
            FileLogger.logErrorWithThrowable("HotelInfoIntroFromMenuRecyclerAdapter", "Exception!", ex);
        }
        
    }
}
