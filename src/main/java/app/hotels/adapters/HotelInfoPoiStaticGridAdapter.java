/*
 * Binds a list of point-of-interest items into RecyclerView cards for a hotel-info grid screen,
 * choosing how each card looks from the value returned by getCost(). The constructor fixes the
 * display mode once: compact grid or list layout, whether images load through Glide (network
 * availability at construction) and whether the current destination uses the local-image mode
 * stored in preferences. onBindViewHolder then sets margins, title, address line, video icon, id
 * label and image on each PoiCardViewHolder. The address map, the reusable StringBuilder and the
 * width measured on the first compact bind are shared across binds.
 */
package app.hotels.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;
import app.guide.model.PoiMapItem;
import app.clicks.ClickHandler;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIStaticGridActivity;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.text.StringEscapeUtils;

public final class HotelInfoPoiStaticGridAdapter extends RecyclerView.Adapter {

    /**
     * Reused for every MAPONLY title built in onBindViewHolder, so it is cleared before each use.
     */
    public final StringBuilder addressBuilder;
    /**
     * Zero until the first compact-mode bind sets it from the computed card width; the
     * title-shrink step reads it later.
     */
    public int availableTextWidth;
    public final boolean useGlide;
    public final ArrayList items;
    public final Tuning gridConfig;
    public final int itemLayoutId;
    public HashMap descriptionsById;
    public final boolean compactMode;
    public final HotelInfoPOIStaticGridActivity activity;
    public final DisplayMetrics displayMetrics;
    public final String viewMode;
    public final int backgroundColor;
    /**
     * Starts at -1 as "unset" and takes the position of the first non-compact general card that is
     * bound.
     */
    public int sectionStart;
    public final int textColor;
    public final int horizontalPadding;
    public boolean imageMode;



    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {

        // Each item's cost value doubles as its view type, so onCreateViewHolder receives it as
        // the viewType argument and onBindViewHolder branches on it.
        return ((PoiMapItem) this.items.get(position)).getCost();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PoiMapItem poiMapItem;
        poiMapItem = (PoiMapItem) this.items.get(position);

        PoiCardViewHolder poiCardViewHolder;
        poiCardViewHolder = (PoiCardViewHolder) holder;

        TextView titleView;
        titleView = poiCardViewHolder.titleView;

        TextView countView;
        countView = poiCardViewHolder.countView;

        TextView footerText;
        footerText = poiCardViewHolder.footerText;

        ImageView imageView;
        imageView = poiCardViewHolder.imageView;

        CardView cardView;
        cardView = poiCardViewHolder.cardView;

        // Any exception thrown while binding is caught at the end and logged, leaving the card
        // only partly filled.
        try {
            // A recycled holder may still show the previous item's image; clearing all three
            // sources keeps it from appearing while the new image loads.
            if (imageView != null) {
                imageView.setImageResource(0);
                imageView.setImageDrawable(null);
                imageView.setImageURI(null);
            }

            ViewGroup.LayoutParams cardParams = cardView.getLayoutParams();

            if (cardParams instanceof ViewGroup.MarginLayoutParams) {

                // In list mode each card gets half the spacing on both sides, so two neighbours
                // add up to one full spacing; for example spacing 24 gives margins 12, 0, 12 and
                // 24.
                if (! compactMode) {
                    ((ViewGroup.MarginLayoutParams) cardParams).leftMargin = (int) AGActionBarActivity.spacingPx / 2;
                    ((ViewGroup.MarginLayoutParams) cardParams).topMargin = 0;
                    ((ViewGroup.MarginLayoutParams) cardParams).rightMargin = (int) AGActionBarActivity.spacingPx / 2;
                    ((ViewGroup.MarginLayoutParams) cardParams).bottomMargin = (int) AGActionBarActivity.spacingPx;
                }

                // Margin changes take effect only after a new layout pass.
                cardView.requestLayout();
            }

            poiCardViewHolder.poiItem = poiMapItem;

            int itemViewType;
            itemViewType = poiMapItem.getCost();

            Poi poi;
            poi = poiMapItem.poi;

            // Type 1 cards only carry a label; the search-no-results board also gets its own
            // margins, and the method returns before any image or address work.
            if (itemViewType == 1) {

                String board;
                board = poi.getBoard();

                if ((board != null) && (board.equals("search_no_results"))) {

                    ViewGroup.LayoutParams cardParams2;
                    cardParams2 = cardView.getLayoutParams();

                    if (cardParams instanceof ViewGroup.MarginLayoutParams) {

                        if (compactMode) {
                            ((ViewGroup.MarginLayoutParams) cardParams).leftMargin = (int) AGActionBarActivity.spacingPx;
                            ((ViewGroup.MarginLayoutParams) cardParams).rightMargin = (int) AGActionBarActivity.spacingPx;
                        } else {
                            ((ViewGroup.MarginLayoutParams) cardParams2).leftMargin = (int) AGActionBarActivity.spacingPx / 2;
                            ((ViewGroup.MarginLayoutParams) cardParams2).topMargin = (int) AGActionBarActivity.spacingPx;
                            ((ViewGroup.MarginLayoutParams) cardParams2).rightMargin = (int) AGActionBarActivity.spacingPx / 2;
                            ((ViewGroup.MarginLayoutParams) cardParams2).bottomMargin = (int) AGActionBarActivity.spacingPx;
                        }

                        cardView.requestLayout();
                    }

                }

                // Returning here keeps type 1 cards out of the shared card-visibility block at the
                // end.
                poiCardViewHolder.labelView.setText(poi.getTitle());
                return;

            } else if (poiMapItem.getCost() == 8) {

                // Type 8 has no return, so after these margins it falls through to the visibility
                // block after the if-else chain.
                if (cardParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) cardParams).leftMargin = (int) AGActionBarActivity.spacingPx / 2;
                    ((ViewGroup.MarginLayoutParams) cardParams).topMargin = 0;
                    ((ViewGroup.MarginLayoutParams) cardParams).rightMargin = (int) AGActionBarActivity.spacingPx / 2;
                }

            } else if (poiMapItem.getCost() == 6) {

                SpannableString content;
                // The whole title is underlined; flag 0 is passed for the span.
                content = new SpannableString(poi.getTitle());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                footerText.setText(content);

                if (compactMode) {
                    footerText.setTextColor(activity.getResources().getColor(R.color.theme_white_text, (this.activity.getTheme())));
                }
                // Type 6 cards end here, showing only the underlined footer text.
                return;

            } else {

                if (!compactMode) {

                    // Records the position of the first card bound in this branch while the
                    // sentinel is still -1.
                    if (sectionStart == -1) {
                        sectionStart = position;
                    }

                    if ((sectionStart > -1) && (position < (sectionStart + gridConfig.count))) {
                        if (cardParams instanceof ViewGroup.MarginLayoutParams) {
                        }
                    }

                } else {

                    // In compact mode the whole card is clickable and the holder handles the
                    // click.
                    cardView.setOnClickListener(poiCardViewHolder);
                    cardView.setClickable(true);
                    int spacing;
                    spacing = AGActionBarActivity.spacingPx;
                    int width;
                    // Card width splits the screen minus two outer spacings across
                    // gridConfig.count columns; with 1080 px, spacing 24 and 2 columns, width is
                    // (1080 - 48) / 2 = 516 and height is half of that, 258.
                    width = (int) ((((float) displayMetrics.widthPixels) - (2.0f * ((float) spacing))) / gridConfig.count);
                    cardView.getLayoutParams().width = width;
                    cardView.getLayoutParams().height = (int) (((float) width) * 0.5f);
                    cardView.setContentPadding(AGActionBarActivity.spacingPx, 0, AGActionBarActivity.spacingPx, 0);
                    ((ViewGroup.MarginLayoutParams) cardParams).bottomMargin = spacing * 2;
                    // Set only once: with the numbers above it becomes 516 - 48 = 468 and stays so
                    // for later binds.
                    if (availableTextWidth == 0) {
                        availableTextWidth = width - (AGActionBarActivity.spacingPx * 2);
                    }
                }

                HotelInfoPOIStaticGridActivity hotelInfoPOIStaticGridActivity;
                hotelInfoPOIStaticGridActivity = activity;

                HashMap hashMap;
                hashMap = descriptionsById;

                boolean heightScaled;
                heightScaled = poiCardViewHolder.heightScaled;

                boolean compactMode;
                compactMode = this.compactMode;

                // stays true unless the address line below gets shown
                boolean noTitle;
                noTitle = true;

                // With no address map, the distance view is left as it was and noTitle stays true.
                if (hashMap != null) {

                    String address;
                    address = (String) hashMap.get(poi.getId());

                    TextView distanceView;
                    distanceView = poiCardViewHolder.distanceView;

                    if (compactMode) {

                        // The address line is hidden for type 5 items, for an empty or missing
                        // address, or when the layout has no distance view.
                        if ((poiCardViewHolder.poiItem.getCost() == 5) || (address == null || address.isEmpty() || (distanceView == null))) {
                            if (distanceView != null) {
                                distanceView.setVisibility(View.GONE);
                            }

                        } else {
                            distanceView.setVisibility(View.VISIBLE);
                            distanceView.setText(address.trim());
                            noTitle = false;
                        }
                    } else {

                        if ((poiCardViewHolder.poiItem.getCost() == 5) || (address == null || address.isEmpty() || (distanceView == null))) {
                            if (distanceView != null) {
                                distanceView.setVisibility(View.GONE);
                            }
                        } else {
                            distanceView.setVisibility(View.VISIBLE);
                            // List mode prefixes the address with the street label on its own
                            // line.
                            distanceView.setText(this.activity.getString(R.string.text_street) + "\n" + address.trim());
                            // On layout size modes 1 and 2 with a height-scaled card, an address
                            // of exactly two space-separated words, such as "Main Street", is put
                            // on two lines.
                            if ((AGActionBarActivity.layoutSizeMode == 1 || AGActionBarActivity.layoutSizeMode == 2) && heightScaled) {
                                String[] splitString;
                                splitString = address.trim().split(" ");

                                if (splitString.length == 2) {
                                    distanceView.setText(this.activity.getString(R.string.text_street) + "\n" + splitString[0] + "\n" + splitString[1]);
                                }
                            }
                            noTitle = false;
                        }
                    }

                }

                String title;
                title = poi.getTitle();

                if (heightScaled) {

                    String mode = viewMode;

                    // With the MAPONLY view mode on a height-scaled card, the title is replaced by
                    // "city, street" from the contact data.
                    if (mode != null && mode.equals("MAPONLY")) {

                        try {

                            addressBuilder.delete(0, addressBuilder.length());

                            addressBuilder.append(poi.getContact().getCity());
                            addressBuilder.append(", ");
                            addressBuilder.append(poi.getContact().getStreet());

                            // StringBuilder.append writes the text "null" for a null String, so a
                            // missing city or street makes this check fail and the original title
                            // is kept.
                            if (!addressBuilder.toString().trim().isEmpty() && !addressBuilder.toString().trim().contains("null")) {

                                title = addressBuilder.toString();

                            }

                        } catch (Exception exception) {

                        }
                    }

                }


                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                String text;
                // Java-style escape sequences in the title, such as a literal backslash-n, are
                // turned into the characters they stand for before display.
                text = StringEscapeUtils.unescapeJava(title.trim());
                titleView.setText(text);

                // Text size is 16 sp by default; layout size mode 2 uses 18 sp when density is
                // above 1.6 and 22 sp otherwise.
                titleView.setTextSize(16.0f);

                if (AGActionBarActivity.layoutSizeMode == 2) {

                    if (displayMetrics.density > 1.6) {
                        titleView.setTextSize(18.0f);
                    } else {
                        titleView.setTextSize(22.0f);
                    }
                }

                cardView.setContentDescription(text);
                boolean hasActivity = activity != null;

                if (hasActivity && compactMode) {

                    // Shrinking is only tried for longer titles: more than 15 characters when
                    // layoutSizeMode is below 2, more than 21 when it is 2.
                    if ((AGActionBarActivity.layoutSizeMode < 2 && text.length() > 15) || (AGActionBarActivity.layoutSizeMode == 2 && text.length() > 21)) {

                        int availableWidth;
                        // horizontalPadding, fixed in the constructor, is taken off the width
                        // stored on the first compact bind.
                        availableWidth = availableTextWidth - horizontalPadding;

                        TextPaint textPaint;
                        textPaint = new TextPaint();

                        textPaint.setTextSize(titleView.getTextSize());

                        float fMeasureText;
                        fMeasureText = textPaint.measureText(TitleTextUtils.splittTitleLines(text));

                        // The size is scaled by available over measured width, minus 0.5 px; for
                        // example 48 px text measuring 500 px against 400 px available becomes 48
                        // * 400 / 500 - 0.5 = 37.9 px.
                        if (fMeasureText >= ((float) availableWidth)) {
                            float textSize;
                            textSize = (titleView.getTextSize() * ((float) availableWidth)) / fMeasureText;
                            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 0.5f);
                        }
                    }
                }

                if (compactMode) {

                    // -1 is opaque white; the black shadow keeps it readable over the card image.
                    titleView.setTextColor(-1);
                    titleView.setShadowLayer(5.0f, 2.0f, 2.0f, hotelInfoPOIStaticGridActivity.getResources().getColor(R.color.theme_black, hotelInfoPOIStaticGridActivity.getTheme()));

                } else {

                    titleView.setBackgroundColor(backgroundColor);
                    titleView.setTextColor(textColor);

                }

                // When no address line is shown on a height-scaled card, the title gets standard
                // horizontal padding instead.
                if (noTitle && heightScaled) {
                    int dimensionPixelSize;
                    dimensionPixelSize = hotelInfoPOIStaticGridActivity.getResources().getDimensionPixelSize(R.dimen.spacing_std);

                    titleView.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
                }


                ImageView imageView2;

                imageView2 = poiCardViewHolder.iconView;

                if (imageView2 != null) {

                    // The video icon shows only for points with a non-empty video URL, yet its
                    // click handler and stub drawable are set either way.
                    if ((poi != null) && (poi.getVideoUrl() != null) && (! poi.getVideoUrl().isEmpty())) {
                        imageView2.setVisibility(View.VISIBLE);
                    } else {
                        imageView2.setVisibility(View.GONE);
                    }

                    imageView2.setOnClickListener(new ClickHandler(2, poiCardViewHolder, poiMapItem));

                    Drawable wrap;
                    wrap = ResourcesCompat.getDrawable(hotelInfoPOIStaticGridActivity.getResources(), R.drawable.ic_video_stub, null);
                    // A missing drawable throws here and is caught by the outer handler, so the
                    // rest of the card is not bound.
                    Objects.requireNonNull(wrap);

                    DrawableCompat.wrap(wrap);
                    imageView2.setImageDrawable(wrap);
                    imageView2.setContentDescription(hotelInfoPOIStaticGridActivity.getResources().getString(R.string.accessibility_poi_video_button_hint, text));
                }

                String id;
                // The label reads "id-deviceId" when a device id is present, for example "42-7",
                // and just "42" otherwise; its tag is always "Pos" plus the id.
                id = poi.getId() + "-" + poi.getDeviceId();
                String deviceId;
                deviceId = poi.getDeviceId();

                TextView priceView;
                priceView = poiCardViewHolder.priceView;

                if (deviceId != null && !poi.getDeviceId().isEmpty()) {
                    priceView.setText(id);
                } else {
                    priceView.setText(poi.getId());
                }

                priceView.setTag("Pos" + poi.getId());

                AppDataContainer appDataContainer;
                appDataContainer = AppData.getInstance().getContainer();
                String imagePath;
                imagePath = null;


                String[] mainPhotos;

                // A photo from the city media map is used only when the point has exactly three
                // main-photo entries and the third is a key in that map; the map value is prefixed
                // to that key.
                if (appDataContainer != null && poi != null && (mainPhotos = poi.getMainPhotos()) != null && mainPhotos.length == 3) {

                    Map<String, String> cityMediaUrls = appDataContainer.cityMediaUrls;

                    if (cityMediaUrls != null && cityMediaUrls.containsKey(mainPhotos[2])) {

                        imagePath = ((String) appDataContainer.cityMediaUrls.get(mainPhotos[2])) + mainPhotos[2];
                    }
                }

                // Without a city media match, the item's own main image URL is used.
                if (imagePath == null) {

                    imagePath = poiMapItem.getMainImageUrl();
                }

                // The path is cut to start at its first "city", so "/a/b/city/x.jpg" becomes
                // "city/x.jpg".
                if ((imagePath != null) && (imagePath.contains("city")))
                    imagePath = imagePath.substring(imagePath.indexOf("city"));

                if (imagePath != null) {

                    if (imageView != null) {

                        // Image source order: local lookup through AppData in image mode, then
                        // Glide when the network was available at construction, else a gray
                        // placeholder.
                        if (imageMode) {

                            Drawable drawable;
                            Drawable drawable2;
                            drawable = ResourcesCompat.getDrawable(hotelInfoPOIStaticGridActivity.getResources(), R.drawable.background_defaz, null);


                            drawable2 = AppData.getInstance().getImageByName(imagePath, poiCardViewHolder.imageView, this.activity, drawable, false);

                            if (drawable2 != null) {
                                imageView.setImageDrawable(drawable2);
                            }

                        } else if (useGlide) {
                            // Glide crops to fill the view and shows the launcher background until
                            // the remote image arrives.
                            RequestBuilder request = Glide.with(hotelInfoPOIStaticGridActivity).load("https://media.example/pub" + imagePath).centerCrop();
                            ((RequestBuilder) request.placeholder(R.drawable.ic_launcher_background)).into(imageView);
                        } else {
                            imageView.setBackgroundColor(hotelInfoPOIStaticGridActivity.getResources().getColor(R.color.theme_light_gray, hotelInfoPOIStaticGridActivity.getTheme()));
                            imageView.setImageResource(R.drawable.background_defaz);
                        }
                    }

                    // The badge starts hidden and is shown, with a click handler for the image
                    // info, only when AppData has info for this image path.
                    if (poiCardViewHolder.badgeView != null) {

                        View view2;
                        view2 = poiCardViewHolder.badgeView;

                        view2.setVisibility(View.GONE);

                        String imageInfo;
                        imageInfo = AppData.getInstance().getImageInfoByName(imagePath);

                        if (imageInfo != null) {

                            view2.setVisibility(View.VISIBLE);
                            view2.setOnClickListener(new app.hotels.adapters.ClickHandler(poiCardViewHolder, imageInfo, 2));
                        }
                    }

                } else if (imageView != null) {

                    // With no image path, compact type 7 cards get a plain gray background and all
                    // other cards the launcher background.
                    if (compactMode && poiCardViewHolder.poiItem.getCost() == 7) {

                        imageView.setBackgroundColor(Color.GRAY);

                    } else {
                        imageView.setImageResource(R.drawable.ic_launcher_background);
                    }
                }
                return;

            }

            View lineLayout;
            lineLayout = poiCardViewHolder.infoLayout;

            // Only type 8 reaches this block; its card shows with wrap-content height (-2) at
            // position 0 when neither Glide nor image mode is active.
            if ((position == 0) && (!this.useGlide) && !imageMode) {

                cardView.setVisibility(View.VISIBLE);

                lineLayout.setVisibility(View.VISIBLE);

                countView.setText(activity.getResources().getString(R.string.text_view_star5th));
                countView.setShadowLayer(10.0f, 5.0f, 5.0f, activity.getResources().getColor(R.color.theme_black, activity.getTheme()));

                cardView.getLayoutParams().height = -2;

                ViewGroup.LayoutParams cardParams3;
                cardParams3 = cardView.getLayoutParams();


                if (cardParams3 instanceof ViewGroup.MarginLayoutParams) {

                    if (!compactMode) {
                        ((ViewGroup.MarginLayoutParams) cardParams3).topMargin = (int) AGActionBarActivity.spacingPx * 2;
                    }

                    ((ViewGroup.MarginLayoutParams) cardParams3).bottomMargin = (int) AGActionBarActivity.spacingPx * 2;
                }

            } else {
                // Otherwise the card is hidden with zero height and no bottom margin so it takes
                // no space in the grid.
                cardView.setVisibility(View.GONE);
                lineLayout.setVisibility(View.GONE);

                cardView.getLayoutParams().height = 0;

                ViewGroup.LayoutParams cardParams3;
                cardParams3 = cardView.getLayoutParams();

                if (cardParams3 instanceof ViewGroup.MarginLayoutParams) {

                    ((ViewGroup.MarginLayoutParams) cardParams3).bottomMargin = 0;
                }
            }
            cardView.requestLayout();

        } catch (Exception e) {

            // Logging here keeps one bad item from stopping the list from binding.
            FileLogger.logErrorWithThrowable("HotelInfoPoiStaticGridAdapterND", "Exception!!!", e);

        }

    }



    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        view = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutId, viewGroup, false);

        // The view type given to the holder is the item's cost from getItemViewType.
        return new PoiCardViewHolder(this, view, i, this.gridConfig);
    }

    public HotelInfoPoiStaticGridAdapter(HotelInfoPOIStaticGridActivity hotelInfoPOIStaticGridActivity, ArrayList items, Tuning tuning, int itemLayoutId, HashMap descriptionsById, int backgroundColor, int textColor, String viewMode) {

        this.items = items;
        this.gridConfig = tuning;
        this.itemLayoutId = itemLayoutId;
        this.descriptionsById = descriptionsById;
        this.activity = hotelInfoPOIStaticGridActivity;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.viewMode = viewMode;
        // Network state is read once, so items bound later keep this choice even if connectivity
        // changes.
        useGlide = AppState.isNetworkAvailable();
        imageMode = false;

        String idOrEmpty = PreferenceStore.instance.getDestinationIdOrEmpty();
        HashMap hashMapMap = PreferenceStore.instance.getStringMap("citiesViewMode");

        // The destination's stored view mode value "100" switches on image mode; any other value
        // or a missing entry leaves it off.
        if (hashMapMap.get(idOrEmpty) != null) {

            String cityViewMode;
            cityViewMode = (String) hashMapMap.get(idOrEmpty);
            Objects.requireNonNull(cityViewMode);
            if (cityViewMode.equals("100")) {

                imageMode = true;
            }
        }

        addressBuilder = new StringBuilder();

        displayMetrics = hotelInfoPOIStaticGridActivity.getResources().getDisplayMetrics();

        // Compact mode follows from the layout passed in: only the grid card layout turns it on.
        compactMode = (itemLayoutId == R.layout.pois_card_view_grid);

        sectionStart = -1;

        int iSqr;
        // With density 2.0 this is 16 px plus the favourites icon size; adding twice the big list
        // padding gives the width reserved next to the title.
        iSqr = ((int) (displayMetrics.density * 8.0f)) + ((int) AGApplication.instance.getResources().getDimension(R.dimen.menu_icon_size_favorites));
        horizontalPadding = iSqr + ((int) AGApplication.instance.getResources().getDimension(R.dimen.list_item_padding_big)) * 2;
    }
}
