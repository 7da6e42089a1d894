/*
 * RecyclerView adapter that binds PoiMapItem entries into cards inflated from one layout, for a
 * grid of config.count columns. Each bind resets the card margins from its grid position and fills
 * the title, subtitle, position and footer texts. It then picks an image: city-frame images by
 * REST name, user photos from the comments folder under the storage path, other images by name,
 * and otherwise a placeholder chosen by content type. The title size taken from the first created
 * holder restores the size on recycled rows. Any exception during a bind is logged, and the row is
 * left partly filled.
 */
package app.hotels.adapters;

import app.monitor.AppState;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import crashlog.FileLogger;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.mtg.model.mobile.Poi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class JournalAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose entries are cast to PoiMapItem in every method that reads it.
     */
    public final List pois;
    public final AGActionBarActivity activity;
    public final boolean showHeader;
    /**
     * Layout ID
     */
    public final int layoutResId;
    public final Tuning config;
    /**
     * Screen metrics
     */
    public final DisplayMetrics metrics;
    /**
     * Display mode
     */
    public final int displayMode;
    public final String journalId;

    /**
     * Stored but not read in this adapter.
     */
    public final float scale;
    public final int backgroundColor;
    public final int textColor;
    private float defaultTitleTextSize;
	
    public JournalAdapter(AGActionBarActivity activity, List pois, boolean showHeader,
				float scale,
				Tuning config, 
				String journal, int mode
				
		) {
		this.pois = pois;
        this.showHeader = showHeader;
		this.activity = activity;
		this.scale = scale;
		// ARGB constants: opaque blue background and opaque white text.
		this.backgroundColor = 0xFF0080FF;
        this.textColor = 0xFFFFFFFF;
        this.config = config;
        this.layoutResId = R.layout.poi_item_layout;
        this.journalId = journal;
        this.displayMode = mode;
        metrics = activity.getResources().getDisplayMetrics();
        
	}
	
    /**
     * The item's cost becomes the view type, which is handed to the holder constructor; every type
     * inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) { return ((PoiMapItem) pois.get(position)).getCost(); }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(layoutResId, parent, false);
        HotelMenuItemViewHolder viewHolder = new HotelMenuItemViewHolder(this, rowView, viewType);
        // Captured only once, from the first holder. getTextSize returns pixels, which is why the
        // restore step sets the size with COMPLEX_UNIT_PX.
        if (defaultTitleTextSize == 0) {
            defaultTitleTextSize = viewHolder.title.getTextSize();
        }
        return viewHolder;
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        HotelMenuItemViewHolder hotelMenuItemViewHolder = (HotelMenuItemViewHolder) holder;
        PoiMapItem poiItemPlus = (PoiMapItem) pois.get(position);
        TextView title = hotelMenuItemViewHolder.title;
        TextView subtitle = hotelMenuItemViewHolder.subtitle;
        TextView description = hotelMenuItemViewHolder.description;
        TextView footer = hotelMenuItemViewHolder.footer;
        ImageView imageView = hotelMenuItemViewHolder.image;
        View cardItem = hotelMenuItemViewHolder.card;
        try {
        	hotelMenuItemViewHolder.item = poiItemPlus;
        	// adjust margins
            ViewGroup.LayoutParams layoutParams = cardItem.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.leftMargin = AGActionBarActivity.spacingPx / 2;
                marginLayoutParams.topMargin = 0;
                marginLayoutParams.rightMargin = AGActionBarActivity.spacingPx/ 2;
                marginLayoutParams.bottomMargin = AGActionBarActivity.spacingPx;
                cardItem.requestLayout();
            }
            Poi poi = poiItemPlus.poi;
            // settings are taken from the adapter the holder belongs to
            JournalAdapter adapter = hotelMenuItemViewHolder.adapter;
			String cityFrame = null;
			// Column count of the grid. It must be non-zero, because the % and / below would throw
			// ArithmeticException, which the catch only logs.
			int dynamicFrameSize = adapter.config.count;
            // Positions below the column count form the first row and get a 74 dp top margin, for
            // example 148 px at density 2.
            if (position < dynamicFrameSize) {
                // first row gets an extra top margin
                layoutParams = cardItem.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    marginLayoutParams.leftMargin = AGActionBarActivity.spacingPx / 2;
                    marginLayoutParams.topMargin = (int)(74.0f * adapter.metrics.density);
                    marginLayoutParams.rightMargin = AGActionBarActivity.spacingPx/ 2;
                    marginLayoutParams.bottomMargin = AGActionBarActivity.spacingPx;
                    cardItem.requestLayout();
                }
            }
            // Only the last column-count positions are checked. The row that is actually last gets
            // a bottom margin of maxPercentValue dp.
            if (position >= (adapter.pois.size()-dynamicFrameSize)) {
            	// When the size divides evenly, all of the last count items make up a full final
            	// row.
            	if ((adapter.pois.size() % dynamicFrameSize) == 0) {
                    layoutParams = cardItem.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.bottomMargin = (int) (AGActionBarActivity.maxPercentValue * adapter.metrics.density);
                        cardItem.requestLayout();
                    }            		
            	}
            	else if ((position / dynamicFrameSize)+1 > (adapter.pois.size() / dynamicFrameSize)) {
            		layoutParams = cardItem.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.bottomMargin = (int) (AGActionBarActivity.maxPercentValue * adapter.metrics.density);
                        cardItem.requestLayout();
                    }            	
            	}            				
            }
            title.setText(poi.getTitle());

            // In display mode 1, a title longer than 20 characters is set to 16 sp; every other
            // row gets the captured pixel size back, so a recycled view does not keep the smaller
            // size.
            if (adapter.displayMode == 1 && poi.getTitle().length() > 20) {
            	title.setTextSize(16.0f);
            } else {
            	title.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.defaultTitleTextSize);
            }
            if ((poi.getDeviceId() != null) && (!poi.getDeviceId().isEmpty())) {
                subtitle.setText(poi.getId()+"-"+ poi.getDeviceId());
            } else {
                subtitle.setText(poi.getId());
            }
            // Tag built from the poi id, for lookup by view tag.
            subtitle.setTag("Pos"+poi.getId());
            description.setText(""+position);
            // Footer text has the form journal_<journalId>_<date>_<deviceId>.
            String journalString = "";
            journalString += "journal_";
            journalString += adapter.journalId+"_";
            journalString += poi.getDate()+"_";
            journalString += poi.getDeviceId();
            footer.setText(journalString);

            // set main image or a photo
            String mainImageUrl = poiItemPlus.getMainImageUrl();
            // A URL containing "city" is cut to start at "city", so "img/city/a.jpg" becomes
            // "city/a.jpg", and it is marked as a city frame.
            if (mainImageUrl != null && mainImageUrl.contains("city")) {
                mainImageUrl = mainImageUrl.substring(mainImageUrl.indexOf("city"));
                cityFrame = mainImageUrl;
            }
            ArrayList photoUrls = poiItemPlus.getPhotoUrls();
            // With no main image, the first photo URL is used, and the same city check is applied
            // to it below.
            if (mainImageUrl == null && !photoUrls.isEmpty()) {
                mainImageUrl = (String)photoUrls.get(0); // first one
            }
            if (mainImageUrl != null && mainImageUrl.contains("city")) {
                mainImageUrl = mainImageUrl.substring(mainImageUrl.indexOf("city"));
                cityFrame = mainImageUrl;
            }
            Drawable drawable = null;
            if (mainImageUrl != null) {
                if (cityFrame != null) {
                    // Every "mobile" in a city-frame name is replaced with "tablet" before the
                    // REST lookup; if that lookup returns null, the plain name lookups below are
                    // tried.
                    mainImageUrl = mainImageUrl.replace("mobile", "tablet");
                    drawable = AppData.getInstance().getImageByNameFromREST(mainImageUrl);
                }
                if (drawable == null) {
                    // For a user-defined poi, only the part after the last slash is kept and
                    // resolved in the comments folder: "photos/p.jpg" becomes
                    // <storage>/comments/p.jpg. A name with no slash, or with its only slash at
                    // index 0, is used as it is.
                    if (poi.isUserDefined() && cityFrame == null) {
                        // user photos are kept in the comments folder
                        int lastSlash = mainImageUrl.lastIndexOf("/");
                        if (lastSlash > 0) {
                            String commentsDir = AppState.getStoragePath() + File.separator + "comments";
                            String imagePath = commentsDir + File.separator + mainImageUrl.substring(lastSlash + 1);
                            drawable = AppData.getInstance().getImageByName(imagePath, imageView);
                        } else {
                            drawable = AppData.getInstance().getImageByName(mainImageUrl, imageView);
                        }
                    } else {
                        drawable = AppData.getInstance().getImageByName(mainImageUrl, imageView);
                    }
                }
            }
            // fall back to a placeholder by content type
            if (drawable != null) {
                // Placeholders are tried in order: video, then audio, then the default journal
                // picture for this one id, then no_image.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (!poi.getVideoFiles().isEmpty()) {
                drawable = activity.getResources().getDrawable(R.drawable.ic_video);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (!poi.getAudioFiles().isEmpty()) {
                drawable = activity.getResources().getDrawable(R.drawable.ic_audio);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (poi.getId().equals("000000000000")) {
                drawable = activity.getResources().getDrawable(R.drawable.journal_default);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.no_image);
            }
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoJournalGridAdapter", "Exception in bindPoi()!", e);
        }
    }

    /**
     * Item count is the size of the list, so the adapter sees changes to the list passed in.
     */
    @Override
    public int getItemCount() { return pois.size(); }

}
