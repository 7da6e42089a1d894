/*
 * Feeds three unrelated RecyclerView lists from one adapter class. The first is weather cards with
 * an hourly grid. The second is a start page of countries where the selected one expands into flag
 * cards for its cities. The third is a list of coloured message pills. Every RecyclerView callback
 * switches on the mode fixed by the constructor and casts the untyped fields to whatever that
 * constructor stored, so a field's type depends on which constructor ran. View holders are built
 * with a reference back to this adapter, and the bind code reads items, sizes and cached time
 * ranges through that reference.
 */
package app.hotels.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ViewHelpers;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoWeatherActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelServiceItem;
import com.cyrotia.audioguide.ui.activities.hotels.OfferItemsHolder;
import com.cyrotia.audioguide.ui.activities.hotels.PillItem;
import com.cyrotia.audioguide.ui.activities.hotels.PillViewHolder;
import crashlog.FileLogger;
import app.util.AppUtils2;
import app.listeners.CountryRecord;
import app.listeners.FlagHolder;
import app.prefs.PreferenceStore;
import util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Adapter shared by the weather, start page and self-protection screens; {@code kind} selects the mode.
 * In weather mode host/layoutId and displayMetrics/resource hold the parsed time ranges of the first two items.
 */
public final class HotelInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values are 0 for weather, 1 for start page and 2 for pills. Every override switches on this
     * value, and any value other than 0 or 1 is handled as pills.
     */
    public final int kind;
    /**
     * In modes 1 and 2 this is a DisplayMetrics used for dp-to-pixel sizes. In weather mode it
     * starts null and later holds a Date, so every cast must match the mode.
     */
    public Object displayMetrics;
    /**
     * In mode 1 it is cast back to HotelInfoStartPageActivity, and in mode 2 to
     * HotelInfoSelfProtectionActivity. In weather mode it holds a Date that is filled only while
     * it is still null.
     */
    public Object host;
    /**
     * Holds an ArrayList of HotelServiceItem in weather mode, a LinkedHashMap of CountryRecord
     * values in mode 1, and an ArrayList of PillItem in mode 2. The no-arg constructor leaves it
     * null, so getItemCount would throw until a list is assigned.
     */
    public Object items;
    /**
     * Holds a boxed layout resource id that onCreateViewHolder inflates in modes 1 and 2. In
     * weather mode it holds the end Date of the first range.
     */
    public Object layoutId;
    /**
     * Holds the activity in pill mode and the Animation from R.anim.topalpha in start-page mode.
     * In weather mode it holds the end Date of the second range.
     */
    public Object resource;
    /**
     * Selects one of three size sets, 0, 1 or 2. Any other value is handled per method:
     * textSizesFor treats it like 2, the title and margin choices treat it like 0, and the pill
     * padding becomes 0.
     */
    public int sizeClass;
    /**
     * Static, so every instance shares it, and it must be assigned before any weather item is
     * bound. bindWeatherItem takes all resources, colours, identifiers and the package name from
     * it, and uses it as the Context of the overlay ImageView.
     */
    public static HotelInfoWeatherActivity weatherActivity;

    /**
     * Weather-mode constructor. Every other field stays null and sizeClass stays 0, so the caller
     * must supply items. The null time-range fields let the first binds of items 0 and 1 parse
     * their ranges.
     */
    public HotelInfoAdapter() {
        this.kind = 0;
    }

    /**
     * Pill-mode constructor. The first activity goes into resource and the second into host;
     * onBindViewHolder reads strings and colours from host.
     */
    public HotelInfoAdapter(HotelInfoSelfProtectionActivity activity, HotelInfoSelfProtectionActivity holder, ArrayList<PillItem> pills, int size) {
        this.kind = 2;
        this.resource = activity;
        this.host = holder;
        this.items = pills;
        // Used for every pill row, because getItemViewType returns 0 in this mode and only view
        // type 1 would pick the header layout.
        this.layoutId = Integer.valueOf(R.layout.view_self_protection_pill);
        DisplayMetrics displayMetrics = holder.getResources().getDisplayMetrics();
        this.displayMetrics = displayMetrics;
        this.sizeClass = size;
    }

    /**
     * Start-page constructor. The map's insertion order decides which entry each position shows.
     */
    public HotelInfoAdapter(HotelInfoStartPageActivity holder, LinkedHashMap items, int size) {
        this.kind = 1;
        this.host = holder;
        this.items = items;
        this.layoutId = Integer.valueOf(R.layout.item_labelled_image_recycler);
        DisplayMetrics displayMetrics = holder.getResources().getDisplayMetrics();
        this.displayMetrics = displayMetrics;
        this.sizeClass = size;
        // Loaded once per adapter and kept in resource, which holds nothing else in this mode.
        this.resource = AnimationUtils.loadAnimation(holder, R.anim.topalpha);
    }

    /**
     * Returns two sizes for the city cards. Index 0 is the label text size, and index 1 is the
     * flag size from StringUtils.clampedSize given density, a base value and the screen width.
     * bindLabelledImage uses index 1 as the pixel width in portrait and multiplies it by density
     * for the height in landscape. sizeClass 0 gives 16 and base 24, and 1 gives 20 and 30. The
     * displayMetrics cast only holds in modes 1 and 2.
     */
    public static float[] textSizesFor(HotelInfoAdapter adapter) {
        DisplayMetrics metrics = (DisplayMetrics) adapter.displayMetrics;
        if (adapter.sizeClass == 0) {
            float screenWidth = metrics.widthPixels;
            return new float[] { 16.0f, StringUtils.clampedSize(metrics.density, 24.0f, screenWidth, 2.0f) };
        }
        if (adapter.sizeClass == 1) {
            float screenWidth = metrics.widthPixels;
            return new float[] { 20.0f, StringUtils.clampedSize(metrics.density, 30.0f, screenWidth, 2.0f) };
        }
        // Reached for sizeClass 2 and also for any unexpected value such as -1 or 3, which all get
        // 22 and base 42.
        float screenWidth = metrics.widthPixels;
        return new float[] { 22.0f, StringUtils.clampedSize(metrics.density, 42.0f, screenWidth, 2.0f) };
    }

    /**
     * Flattens a view tree. A leaf returns a list holding only itself. A group adds itself once
     * before each child's flattened list, so it appears as many times as it has children and not
     * at all when empty. A group G with leaves A and B gives [G, A, G, B], and an empty G gives
     * [].
     */
    public static ArrayList<View> collectViews(View view) {
        if (!(view instanceof ViewGroup)) {
            ArrayList<View> result = new ArrayList<>();
            result.add(view);
            return result;
        }
        ArrayList<View> result = new ArrayList<>();
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            ArrayList<View> childList = new ArrayList<>();
            childList.add(view);
            childList.addAll(collectViews(child));
            result.addAll(childList);
        }
        return result;
    }

    /**
     * Binds one weather card. There are two early exits: a card with alerts only shows the link
     * icon and red colour, and a null condition only hides the two temperatures. Otherwise it
     * fills the fields of the layout chosen by weatherType and draws the hourly grid on positions
     * 0 and 1. For types 100 to 119 it then lays a full-card image over the card. Conditions
     * containing sunny, partly_cloudy or snow switch text and icons to dark-blue variants
     * throughout.
     */
    private void bindWeatherItem(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a HotelInfoViewHolder for kind 0.
        HotelInfoViewHolder viewHolder = (HotelInfoViewHolder) holder;
        HotelServiceItem item = (HotelServiceItem) ((ArrayList) this.items).get(position);
        ImageView linkIcon = viewHolder.linkIcon;
        if (linkIcon != null) {
            linkIcon.setVisibility(View.GONE);
        }

        View bookingRow = viewHolder.bookingRow;
        if (bookingRow != null) {
            bookingRow.setVisibility(View.GONE);
        }

        CardView card = viewHolder.card;
        // A recycled card gets its plain colour back, whatever item it showed before.
        card.setCardBackgroundColor(weatherActivity.getResources().getColor(R.color.cardview_light_background));
        ImageView linkIconView = viewHolder.linkIcon;
        // This is the holder's adapter, which is this same instance because onCreateViewHolder
        // passes this.
        HotelInfoAdapter adapter = viewHolder.adapter;
        // Alert styling needs a linkIcon in the layout. A layout without that view skips this
        // check and binds normally even when alerts exist.
        if (linkIconView != null && ((HotelServiceItem) ((ArrayList) adapter.items).get(position)).alerts != null && !((HotelServiceItem) ((ArrayList) adapter.items).get(position)).alerts.isEmpty()) {
            linkIconView.setVisibility(View.VISIBLE);
            card.setCardBackgroundColor(weatherActivity.getResources().getColor(R.color.alert_highlight_red));
            return;
        }

        String condition = item.condition;
        TextView distanceText = viewHolder.distanceText;
        TextView priceText = viewHolder.priceText;
        // Only the two temperature views are touched before returning; names, icons and the grid
        // are not set.
        if (condition == null) {
            priceText.setVisibility(View.GONE);
            distanceText.setVisibility(View.GONE);
            return;
        }

        String title = item.title;
        TextView nameText = viewHolder.nameText;
        nameText.setText(title);
        String subtitle = item.subtitle;
        TextView ratingText = viewHolder.ratingText;
        ratingText.setText(subtitle);
        // CardView is a FrameLayout, so the cast lets the overlay image be added and removed as a
        // child at the end of the bind.
        ViewGroup group = (ViewGroup) card;
        ImageView ratingIcon = viewHolder.ratingIcon;
        // The dark-blue icon name is the item's iconName plus _darkblue. getIdentifier returns 0
        // when no drawable has that name.
        if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
            ratingIcon.setImageResource(weatherActivity.getResources().getIdentifier(StringUtils.appendParts(new StringBuilder(), item.iconName, "_darkblue"), "drawable", weatherActivity.getPackageName()));
            ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, nameText);
            ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, ratingText);
            viewHolder.shareIcon.setImageResource(R.drawable.w_action_map_darkblue);
            viewHolder.callIcon.setImageResource(R.drawable.w_action_call_darkblue);
        } else {
            ratingIcon.setImageResource(weatherActivity.getResources().getIdentifier(item.iconName, "drawable", weatherActivity.getPackageName()));
        }
        // maxTemp goes into priceText and minTemp into distanceText; the holder's field names say
        // nothing about what these cards show.
        priceText.setText(item.maxTemp);
        distanceText.setText(item.minTemp);
        int weatherType = item.weatherType;
        TextView bookingText = viewHolder.bookingText;
        ImageView favoriteIcon = viewHolder.favoriteIcon;
        ImageView mapIcon = viewHolder.mapIcon;
        ImageView photo = viewHolder.photo;
        TextView descriptionText = viewHolder.descriptionText;
        TextView hoursText = viewHolder.hoursText;
        TextView websiteText = viewHolder.websiteText;
        TextView phoneText = viewHolder.phoneText;
        TextView addressText = viewHolder.addressText;
        TextView emailText = viewHolder.emailText;
        // The three branches match the layouts in onCreateViewHolder: type 1, types 50 to 69, and
        // types 100 to 119. Type 1 only gives phoneRow a background named from w_, the condition
        // and _1. Types 50 to 69 use _2 on emailRow and also fill the text rows.
        if (weatherType == 1) {
            String drawableName = StringUtils.appendParts(new StringBuilder("w_"), item.condition, "_1");
            int drawableId = weatherActivity.getResources().getIdentifier(drawableName, "drawable", weatherActivity.getPackageName());
            viewHolder.phoneRow.setBackgroundResource(drawableId);
        } else if (weatherType >= 50 && weatherType < 70) {
            String drawableName = StringUtils.appendParts(new StringBuilder("w_"), item.condition, "_2");
            int drawableId = weatherActivity.getResources().getIdentifier(drawableName, "drawable", weatherActivity.getPackageName());
            viewHolder.emailRow.setBackgroundResource(drawableId);
            addressText.setText(item.address);
            phoneText.setText(item.phone);
            emailText.setText(item.email);
            websiteText.setText(item.timeRange);
            hoursText.setText(item.hours);
            descriptionText.setText(item.description);
            // Besides the text views, the hourly labels openTextView and header_closed are looked
            // up by id on each bind. The three action icons switch to their dark-blue drawables.
            if (drawableName.contains("sunny") || drawableName.contains("partly_cloudy") || drawableName.contains("snow")) {
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, emailText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, emailText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, websiteText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, hoursText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, descriptionText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, addressText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, phoneText);
                TextView labelView = (TextView) viewHolder.itemView.findViewById(R.id.openTextView);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, labelView);
                ((TextView) viewHolder.itemView.findViewById(R.id.header_closed)).setTextColor(weatherActivity.getResources().getColor(R.color.text_color_darkblue));
                mapIcon.setImageResource(R.drawable.w_action_map_darkblue);
                favoriteIcon.setImageResource(R.drawable.w_action_star_darkblue);
                photo.setImageResource(R.drawable.w_action_pin_darkblue);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, bookingText);
            }

            // windDirection is passed to setRotation, which takes degrees clockwise, so 90 turns
            // the icon to point right.
            photo.setRotation(item.windDirection);
        } else if (weatherType >= 100 && weatherType < 120) {
            photo.setRotation(item.windDirection);
            addressText.setText(item.address);
            phoneText.setText(item.phone);
            emailText.setText(item.email);
            websiteText.setText(item.timeRange);
            hoursText.setText(item.hours);
            descriptionText.setText(item.description);
        }

        // The grid is drawn only on the first two cards and only when hourly groups exist.
        // bookingRow, hidden at the start of every bind, is shown again here.
        if (position == 0 && item.hourlyGroups != null && !item.hourlyGroups.isEmpty()) {
            if (bookingRow != null) {
                bookingRow.setVisibility(View.VISIBLE);
            }

            // day_0_header_icon may be absent from this card's layout, so every use checks it for
            // null.
            ImageView statusIcon = (ImageView) viewHolder.itemView.findViewById(R.id.day_0_header_icon);
            int type = item.weatherType;
            if (type >= 100 && type < 120) {
                // Parsed once per adapter. Once both Dates exist, later binds of position 0 reuse
                // them even if the list has changed. If only the start parses, host stays set
                // while layoutId stays null, and the next bind parses again.
                if (adapter.host == null || adapter.layoutId == null) {
                    try {
                        // Expects hour:minute, a dash, hour:minute, with optional spaces around
                        // the dash. Example: "06:30 - 20:15" splits into "06:30 " and " 20:15",
                        // which are trimmed and split on the colon into 6, 30 and 20, 15. host
                        // becomes today at 06:30:00.000 and layoutId today at 20:15:00.000. A part
                        // that is absent or not a number throws, and the exception is swallowed,
                        // leaving the failed field null.
                        String[] parts = item.timeRange.split("-");
                        String[] start = parts[0].trim().split(":");
                        String[] end = parts[1].trim().split(":");
                        Calendar calendar = Calendar.getInstance();
                        // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and
                        // MILLISECOND. The date stays today, as it does for the hour cells, so
                        // only times of day are compared.
                        calendar.set(11, Integer.parseInt(start[0]));
                        calendar.set(12, Integer.parseInt(start[1]));
                        calendar.set(13, 0);
                        calendar.set(14, 0);
                        adapter.host = calendar.getTime();
                        Calendar calendarEnd = Calendar.getInstance();
                        calendarEnd.set(11, Integer.parseInt(end[0]));
                        calendarEnd.set(12, Integer.parseInt(end[1]));
                        calendarEnd.set(13, 0);
                        calendarEnd.set(14, 0);
                        adapter.layoutId = calendarEnd.getTime();
                    } catch (Exception ignored) {
                    }
                }

                if (statusIcon != null) {
                    if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                        statusIcon.setImageResource(R.drawable.rect_darkblue);
                    } else {
                        statusIcon.setImageResource(R.drawable.rect_blue);
                    }
                }

                String pkg = weatherActivity.getPackageName();
                ArrayList<OfferItemsHolder> weatherList = item.hourlyGroups;
                int row = 0;
                // Each OfferItemsHolder is one grid row and each of its strings one cell. The cell
                // view is found by the id name hour_<row>_<column>, so the layout must declare
                // those ids for every row and column used. Column 0 is parsed as an hour, 1 names
                // an icon, 2 is highlighted against the range, and 3 is a rotation. Column 5 only
                // gets an icon, and the rest are set as text.
                for (OfferItemsHolder offerItemsHolder : weatherList) {
                    ArrayList<String> items = offerItemsHolder.items;
                    Date parsedDate = null;
                    int column = 0;
                    for (String value : items) {
                        int viewId = weatherActivity.getResources().getIdentifier("hour_" + row + "_" + column, "id", pkg);
                        // The cell is parsed with Integer.parseInt, so it must be a whole hour
                        // such as 7 or 07. Anything else throws out of bindWeatherItem, since this
                        // loop has no catch.
                        if (column == 0) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(11, Integer.parseInt(value));
                            calendar.set(12, 0);
                            calendar.set(13, 0);
                            calendar.set(14, 0);
                            parsedDate = calendar.getTime();
                            ((TextView) viewHolder.itemView.findViewById(viewId)).setText(value);
                        } else if (column == 1) {
                            int drawableId = weatherActivity.getResources().getIdentifier(value, "drawable", pkg);
                            if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                                drawableId = weatherActivity.getResources().getIdentifier(value + "_darkblue", "drawable", pkg);
                            }
                            ((ImageView) viewHolder.itemView.findViewById(viewId)).setImageResource(drawableId);
                        } else if (column == 2) {
                            ((TextView) viewHolder.itemView.findViewById(viewId)).setText(value);
                            // Highlights hours outside the range. With 06:30 to 20:15, hour 6
                            // (06:00) is before the start and hour 21 is after the end, so both
                            // get header_3 and white text (-1 is 0xFFFFFFFF). Hour 20 (20:00)
                            // falls inside and keeps its style. If either range Date is null,
                            // nothing is highlighted.
                            if (parsedDate != null && adapter.host != null && adapter.layoutId != null && (parsedDate.before((Date) adapter.host) || parsedDate.after((Date) adapter.layoutId))) {
                                viewHolder.itemView.findViewById(viewId).setBackgroundResource(R.drawable.header_3);
                                ((TextView) viewHolder.itemView.findViewById(viewId)).setTextColor(-1);
                            }
                        } else if (column == 3) {
                            if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                                ((ImageView) viewHolder.itemView.findViewById(viewId)).setImageResource(R.drawable.w_action_pin_darkblue);
                            }

                            // Column 3 is parsed as a float angle in degrees, and a non-number
                            // throws NumberFormatException.
                            viewHolder.itemView.findViewById(viewId).setRotation(Float.parseFloat(value));
                        } else if (column == 5) {
                            if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                                ((ImageView) viewHolder.itemView.findViewById(viewId)).setImageResource(R.drawable.w_action_star_darkblue);
                            }
                        } else {
                            ((TextView) viewHolder.itemView.findViewById(viewId)).setText(value);
                        }

                        ++column;
                    }

                    // After a row's cells are filled, its container hour_<row> is made visible.
                    int hourRow = weatherActivity.getResources().getIdentifier("hour_" + row, "id", pkg);
                    viewHolder.itemView.findViewById(hourRow).setVisibility(View.VISIBLE);
                    ++row;
                }

                // This second range is read from adapter.items.get(1) even while binding position
                // 0, so the continued rows are compared against the next item's timeRange. With
                // fewer than two items, or no hourly groups on item 1, no rows are continued.
                if (adapter.displayMetrics == null || adapter.resource == null) {
                    try {
                        String[] parts = ((HotelServiceItem) ((ArrayList) adapter.items).get(1)).timeRange.split("-");
                        String[] start = parts[0].trim().split(":");
                        String[] end = parts[1].trim().split(":");
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(11, Integer.parseInt(start[0]));
                        calendar.set(12, Integer.parseInt(start[1]));
                        calendar.set(13, 0);
                        calendar.set(14, 0);
                        adapter.displayMetrics = calendar.getTime();
                        Calendar calendarEnd = Calendar.getInstance();
                        calendarEnd.set(11, Integer.parseInt(end[0]));
                        calendarEnd.set(12, Integer.parseInt(end[1]));
                        calendarEnd.set(13, 0);
                        calendarEnd.set(14, 0);
                        adapter.resource = calendarEnd.getTime();
                    } catch (Exception ignored) {
                    }
                }

                // Continue the hourly grid with the next item's hours, up to eight rows
                weatherList = ((ArrayList) adapter.items).size() > 1 && ((HotelServiceItem) ((ArrayList) adapter.items).get(1)).hourlyGroups != null ? ((HotelServiceItem) ((ArrayList) adapter.items).get(1)).hourlyGroups : new ArrayList<OfferItemsHolder>();
                // Continuation rows start right after the last row item 0 filled and stop at row
                // 8. If item 0 filled 5 rows, at most 3 of item 1's groups are added, as rows 5 to
                // 7. Their dark-blue choice still follows item 0's condition, while their
                // highlighting uses the second range.
                for (OfferItemsHolder offerItemsHolder : weatherList) {
                    if (row < 8) {
                        ArrayList<String> items = offerItemsHolder.items;
                        Date parsedDate = null;
                        int column = 0;
                        for (String value : items) {
                            int viewId = weatherActivity.getResources().getIdentifier("hour_" + row + "_" + column, "id", pkg);
                            if (column == 0) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(11, Integer.parseInt(value));
                                calendar.set(12, 0);
                                calendar.set(13, 0);
                                calendar.set(14, 0);
                                parsedDate = calendar.getTime();
                                ((TextView) viewHolder.itemView.findViewById(viewId)).setText(value);
                            } else if (column == 1) {
                                int drawableId = weatherActivity.getResources().getIdentifier(value, "drawable", pkg);
                                if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                                    drawableId = weatherActivity.getResources().getIdentifier(value + "_darkblue", "drawable", pkg);
                                }

                                ((ImageView) viewHolder.itemView.findViewById(viewId)).setImageResource(drawableId);
                            } else if (column == 2) {
                                ((TextView) viewHolder.itemView.findViewById(viewId)).setText(value);
                                // Uses the second range only; a row whose hour cannot be compared
                                // because that range failed to parse stays unhighlighted.
                                if (parsedDate != null && adapter.displayMetrics != null && adapter.resource != null && (parsedDate.before((Date) adapter.displayMetrics) || parsedDate.after((Date) adapter.resource))) {
                                    viewHolder.itemView.findViewById(viewId).setBackgroundResource(R.drawable.header_3);
                                    ((TextView) viewHolder.itemView.findViewById(viewId)).setTextColor(-1);
                                }
                            } else if (column == 3) {
                                if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                                    ((ImageView) viewHolder.itemView.findViewById(viewId)).setImageResource(R.drawable.w_action_pin_darkblue);
                                }

                                viewHolder.itemView.findViewById(viewId).setRotation(Float.parseFloat(value));
                            } else if (column == 5) {
                                if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                                    ((ImageView) viewHolder.itemView.findViewById(viewId)).setImageResource(R.drawable.w_action_star_darkblue);
                                }
                            } else {
                                ((TextView) viewHolder.itemView.findViewById(viewId)).setText(value);
                            }

                            ++column;
                        }

                        int hourRow = weatherActivity.getResources().getIdentifier("hour_" + row, "id", pkg);
                        viewHolder.itemView.findViewById(hourRow).setVisibility(View.VISIBLE);
                        ++row;
                    }
                }
            } else if (type >= 50 && type < 70 && statusIcon != null) {
                if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                    statusIcon.setImageResource(R.drawable.rect_grey_darkblue);
                } else {
                    statusIcon.setImageResource(R.drawable.rect_grey);
                }
            }
        }

        // Position 1 draws its own groups from row 0 and then hides the rest up to eight. It uses
        // the same second range that position 0 may already have parsed from this item, so
        // whichever position binds first fills displayMetrics and resource.
        if (position == 1 && item.hourlyGroups != null && !item.hourlyGroups.isEmpty()) {
            if (bookingRow != null) {
                bookingRow.setVisibility(View.VISIBLE);
            }

            ImageView statusIcon = (ImageView) viewHolder.itemView.findViewById(R.id.day_0_header_icon);
            int type = item.weatherType;
            if (type >= 100 && type < 120) {
                // Same format and failure rules as the first range. Once both Dates are set they
                // are never parsed again for this adapter.
                if (adapter.displayMetrics == null || adapter.resource == null) {
                    try {
                        String[] parts = item.timeRange.split("-");
                        String[] start = parts[0].trim().split(":");
                        String[] end = parts[1].trim().split(":");
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(11, Integer.parseInt(start[0]));
                        calendar.set(12, Integer.parseInt(start[1]));
                        calendar.set(13, 0);
                        calendar.set(14, 0);
                        adapter.displayMetrics = calendar.getTime();
                        Calendar calendarEnd = Calendar.getInstance();
                        calendarEnd.set(11, Integer.parseInt(end[0]));
                        calendarEnd.set(12, Integer.parseInt(end[1]));
                        calendarEnd.set(13, 0);
                        calendarEnd.set(14, 0);
                        adapter.resource = calendarEnd.getTime();
                    } catch (Exception ignored) {
                    }
                }

                if (statusIcon != null) {
                    if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                        statusIcon.setImageResource(R.drawable.rect_darkblue);
                    } else {
                        statusIcon.setImageResource(R.drawable.rect_blue);
                    }
                }

                String pkg = weatherActivity.getPackageName();
                ArrayList<OfferItemsHolder> weatherList = item.hourlyGroups;
                int row = 0;
                for (OfferItemsHolder offerItemsHolder : weatherList) {
                    ArrayList<String> items = offerItemsHolder.items;
                    Date parsedDate = null;
                    int column = 0;
                    for (String value : items) {
                        int viewId = weatherActivity.getResources().getIdentifier("hour_" + row + "_" + column, "id", pkg);
                        if (column == 0) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(11, Integer.parseInt(value));
                            calendar.set(12, 0);
                            calendar.set(13, 0);
                            calendar.set(14, 0);
                            parsedDate = calendar.getTime();
                            ((TextView) viewHolder.itemView.findViewById(viewId)).setText(value);
                        } else if (column == 1) {
                            int drawableId = weatherActivity.getResources().getIdentifier(value, "drawable", pkg);
                            if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                                drawableId = weatherActivity.getResources().getIdentifier(value + "_darkblue", "drawable", pkg);
                            }

                            ((ImageView) viewHolder.itemView.findViewById(viewId)).setImageResource(drawableId);
                        } else if (column == 2) {
                            ((TextView) viewHolder.itemView.findViewById(viewId)).setText(value);
                            if (parsedDate != null && adapter.displayMetrics != null && adapter.resource != null && (parsedDate.before((Date) adapter.displayMetrics) || parsedDate.after((Date) adapter.resource))) {
                                viewHolder.itemView.findViewById(viewId).setBackgroundResource(R.drawable.header_3);
                                ((TextView) viewHolder.itemView.findViewById(viewId)).setTextColor(-1);
                            }
                        } else if (column == 3) {
                            if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                                ((ImageView) viewHolder.itemView.findViewById(viewId)).setImageResource(R.drawable.w_action_pin_darkblue);
                            }

                            viewHolder.itemView.findViewById(viewId).setRotation(Float.parseFloat(value));
                        } else if (column == 5) {
                            if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                                ((ImageView) viewHolder.itemView.findViewById(viewId)).setImageResource(R.drawable.w_action_star_darkblue);
                            }
                        } else {
                            ((TextView) viewHolder.itemView.findViewById(viewId)).setText(value);
                        }

                        ++column;
                    }

                    int hourRow = weatherActivity.getResources().getIdentifier("hour_" + row, "id", pkg);
                    viewHolder.itemView.findViewById(hourRow).setVisibility(View.VISIBLE);
                    ++row;
                }

                // Hide the hour rows left unused
                while (row < 8) {
                    // Hides the rows after the item's groups; 3 groups leave rows 3 to 7 hidden.
                    int hourRow = weatherActivity.getResources().getIdentifier("hour_" + row, "id", pkg);
                    viewHolder.itemView.findViewById(hourRow).setVisibility(View.GONE);
                    ++row;
                }
            } else if (type >= 50 && type < 70 && statusIcon != null) {
                if (item.condition.contains("sunny") || item.condition.contains("partly_cloudy") || item.condition.contains("snow")) {
                    statusIcon.setImageResource(R.drawable.rect_grey_darkblue);
                } else {
                    statusIcon.setImageResource(R.drawable.rect_grey);
                }
            }
        }

        // The overlay step runs for types 100 to 119 at any position, after the grid has been
        // drawn.
        int type = item.weatherType;
        if (type >= 100 && type < 120) {
            String drawableName = StringUtils.appendParts(new StringBuilder("w_"), item.condition, "_3");
            int drawableId = weatherActivity.getResources().getIdentifier(drawableName, "drawable", weatherActivity.getPackageName());
            // Removing the previous overlay by its tag keeps a recycled card from stacking one
            // more image on each bind.
            View previousOverlay = group.findViewWithTag("weather_overlay");
            if (previousOverlay != null) {
                group.removeView(previousOverlay);
            }
            ImageView overlay = new ImageView(weatherActivity);
            overlay.setTag("weather_overlay");
            com.squareup.picasso.Picasso picasso = com.squareup.picasso.Picasso.get();
            // A condition with no matching w_ drawable with the _3 suffix throws here. The old
            // overlay has already been removed, so the card is left without one and the exception
            // leaves the bind.
            if (drawableId == 0) {
                throw new IllegalArgumentException("Resource ID must not be zero.");
            }

            // fit() makes Picasso wait until the overlay has been measured, then scale the image
            // to fill and crop to its bounds.
            picasso.load(drawableId).fit().centerCrop().into(overlay);
            group.addView(overlay);
            // The overlay is added last, so it draws above the earlier children. websiteRow is
            // brought to the front so it stays visible above the image.
            viewHolder.websiteRow.bringToFront();
            if (drawableName.contains("sunny") || drawableName.contains("partly_cloudy") || drawableName.contains("snow")) {
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, emailText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, emailText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, websiteText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, hoursText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, descriptionText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, addressText);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, phoneText);
                TextView labelView = (TextView) viewHolder.itemView.findViewById(R.id.openTextView);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, labelView);
                TextView closedView = (TextView) viewHolder.itemView.findViewById(R.id.header_closed);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, closedView);
                String pkg = weatherActivity.getPackageName();

                // Eight rows matches the grid cap used above. Only cells 0, 4 and 6 of each row
                // are recoloured here, because the icon cells were handled while the grid was
                // drawn.
                for (int i = 0; i < 8; i++) {
                    int firstCell = weatherActivity.getResources().getIdentifier(StringUtils.joinParts("hour_", i, "_0"), "id", pkg);
                    TextView firstCellText = (TextView) viewHolder.itemView.findViewById(firstCell);
                    ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, firstCellText);
                    int thirdCell = weatherActivity.getResources().getIdentifier(StringUtils.joinParts("hour_", i, "_4"), "id", pkg);
                    TextView thirdCellText = (TextView) viewHolder.itemView.findViewById(thirdCell);
                    ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, thirdCellText);
                    int lastCell = weatherActivity.getResources().getIdentifier(StringUtils.joinParts("hour_", i, "_6"), "id", pkg);
                    ((TextView) viewHolder.itemView.findViewById(lastCell)).setTextColor(weatherActivity.getResources().getColor(R.color.text_color_darkblue));
                }

                mapIcon.setImageResource(R.drawable.w_action_map_darkblue);
                favoriteIcon.setImageResource(R.drawable.w_action_star_darkblue);
                photo.setImageResource(R.drawable.w_action_pin_darkblue);
                ViewHelpers.setTextColor(weatherActivity, R.color.text_color_darkblue, bookingText);
            }
        }
    }

    /**
     * Binds a start-page country row. The position wraps around the map size to pick a
     * CountryRecord. A selected country gets large bold white text and a content area filled with
     * one card per city, either in a single infoRow or, when only photosRow exists, in rows of
     * two. An unselected country gets normal text and a collapsed content area. Every exception is
     * logged and ends the bind.
     */
    private void bindLabelledImage(RecyclerView.ViewHolder holder, int position) {
        HotelHeaderViewHolder viewHolder = (HotelHeaderViewHolder) holder;
        HotelInfoStartPageActivity activity = (HotelInfoStartPageActivity) this.host;

        try {
            // The modulo makes positions past the map size repeat entries: with 3 countries,
            // position 5 shows index 2. An empty map throws ArithmeticException, which the outer
            // catch logs.
            int selectedIndex = position % ((LinkedHashMap) viewHolder.adapter.items).size();
            try {
                LinkedHashMap map = (LinkedHashMap) viewHolder.adapter.items;
                // The keys are copied to an array in insertion order on every bind, so each lookup
                // costs a pass over all keys.
                viewHolder.controller = (CountryRecord) map.get(map.keySet().toArray()[selectedIndex]);
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapter", "Exception!!!", e);
                return;
            }

            View actionRow = viewHolder.actionRow;
            if (actionRow != null) {
                actionRow.setVisibility(View.GONE);
            }

            ImageView photo = viewHolder.photo;
            // The photo and flag are hidden only when the layout has both views.
            if (photo != null && viewHolder.flag != null) {
                photo.setVisibility(View.GONE);
                viewHolder.flag.setVisibility(View.GONE);
            }

            // The tag joins position and code with an underscore; position 4 and code abc give
            // 4_abc.
            viewHolder.header.setTag(position + "_" + viewHolder.controller.code);
            // The image is looked up by the path images/countries/<code>.png. A null result keeps
            // topRow's existing background.
            Drawable background = AppData.getInstance().getBackgroundImageByName("images/countries/" + viewHolder.controller.code + ".png", viewHolder.topRow, null, true, true, false);
            if (background != null) {
                viewHolder.topRow.setBackground(background);
            }

            viewHolder.titleText.setText(viewHolder.controller.name);
            if (viewHolder.controller.selected) {
                viewHolder.titleText.setTextColor(-1);
                // Title sizes are 28 for sizeClass 1, 34 for 2 and 18 otherwise. Unselected rows
                // use 24, 28 and 16.
                float titleSize = viewHolder.adapter.sizeClass == 1 ? 28.0f : (viewHolder.adapter.sizeClass == 2 ? 34.0f : 18.0f);
                viewHolder.titleText.setTextSize(titleSize);
                viewHolder.titleText.setTypeface(null, Typeface.BOLD);
                View contentRow = viewHolder.contentRow;
                if (contentRow != null) {
                    contentRow.setVisibility(View.VISIBLE);
                    View scroller = viewHolder.scroller;
                    if (scroller != null) {
                        scroller.setVisibility(View.VISIBLE);
                        // Old city cards are cleared before rebuilding, and each flag image is
                        // released first. infoRow is used when a scroller exists; otherwise
                        // photosRow and its nested rows are used. Each child must contain fi_img
                        // for the cast and calls to succeed. If neither container exists, nothing
                        // is cleared.
                        for (int i = 0; i < viewHolder.infoRow.getChildCount(); i++) {
                            ImageView child = (ImageView) viewHolder.infoRow.getChildAt(i).findViewById(R.id.fi_img);
                            child.setImageDrawable(null);
                            child.destroyDrawingCache();
                        }

                        viewHolder.infoRow.removeAllViews();
                    } else if (viewHolder.photosRow != null) {
                        for (int i = 0; i < viewHolder.photosRow.getChildCount(); i++) {
                            ViewGroup childRow = (LinearLayout) viewHolder.photosRow.getChildAt(i);
                            for (int j = 0; j < childRow.getChildCount(); j++) {
                                ImageView child = (ImageView) childRow.getChildAt(j).findViewById(R.id.fi_img);
                                child.setImageDrawable(null);
                                child.destroyDrawingCache();
                            }
                        }

                        viewHolder.photosRow.removeAllViews();
                    }

                    // Computed once per bind and reused for every city card.
                    float[] sizes = textSizesFor(viewHolder.adapter);
                    viewHolder.inflater = LayoutInflater.from(activity);
                    // Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
                    int orientation = activity.getResources().getConfiguration().orientation;
                    // A null id means no destination has been saved, and then the first city is
                    // marked.
                    String selectedCityId = PreferenceStore.instance.getDestinationId();

                    for (int i = 0; i < viewHolder.controller.items.size(); i++) {
                        LinearLayout.LayoutParams cardParams;
                        int itemMargin;
                        // In grid mode, a new horizontal row container is appended before each
                        // even index, so city i lands in row i / 2. Every row but the first gets a
                        // top margin of itemMargin dp, for example 10 times density 3, which is 30
                        // px, for sizeClass 1. The test (i + 2) % 2 == 0 equals i being even for
                        // any non-negative i.
                        if (viewHolder.infoRow == null && viewHolder.photosRow != null) {
                            itemMargin = viewHolder.adapter.sizeClass == 1 ? 10 : (viewHolder.adapter.sizeClass == 2 ? 14 : 8);
                            if ((i + 2) % 2 == 0) {
                                LinearLayout spacer = new LinearLayout(activity);
                                cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                if (i >= 2) {
                                    cardParams.topMargin = (int) (itemMargin * ((DisplayMetrics) viewHolder.adapter.displayMetrics).density);
                                }

                                spacer.setLayoutParams(cardParams);
                                viewHolder.photosRow.addView(spacer);
                            }
                        }

                        City city = (City) viewHolder.controller.items.get(i);
                        View inflated = viewHolder.inflater.inflate(R.layout.item_flag_info_start_page, null);
                        CardView card = (CardView) inflated.findViewById(R.id.place_card);
                        LinearLayout content = (LinearLayout) inflated.findViewById(R.id.lnr);
                        // In the single row only the first card loses its padding. In grid mode
                        // every card does, and each even-index card, which comes first in its row,
                        // gets a right margin of itemMargin dp to separate the pair.
                        if (i == 0 && viewHolder.infoRow != null) {
                            content.setPadding(0, 0, 0, 0);
                        } else if (viewHolder.photosRow != null) {
                            content.setPadding(0, 0, 0, 0);
                            itemMargin = viewHolder.adapter.sizeClass == 1 ? 10 : (viewHolder.adapter.sizeClass == 2 ? 14 : 8);
                            if ((i + 2) % 2 == 0) {
                                cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                cardParams.rightMargin = (int) (((DisplayMetrics) viewHolder.adapter.displayMetrics).density * itemMargin);
                                content.setLayoutParams(cardParams);
                            }

                            content.requestLayout();
                        }

                        TextView titleText = (TextView) inflated.findViewById(R.id.fi_text);
                        titleText.setText(city.getName());
                        titleText.setTextSize(sizes[0]);
                        ImageView flag = (ImageView) inflated.findViewById(R.id.fi_img);
                        flag.setOnClickListener(viewHolder.clickListener);
                        flag.setTag(city.getId());
                        // In portrait the flag is sizes[1] px wide and half that high, for example
                        // 200 by 100. In landscape the height is sizes[1] times density and the
                        // width twice that, so sizes[1] of 100 at density 2 gives 400 by 200.
                        if (orientation == 1) {
                            float width = sizes[1];
                            flag.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) (width * 0.5f)));
                        } else {
                            flag.setLayoutParams(new LinearLayout.LayoutParams((int) (sizes[1] * ((DisplayMetrics) viewHolder.adapter.displayMetrics).density / 0.5f), (int) (sizes[1] * ((DisplayMetrics) viewHolder.adapter.displayMetrics).density)));
                        }

                        String cityLogo = city.getLogo();
                        if (cityLogo != null && !cityLogo.isEmpty()) {
                            FlagHolder flagHolder = new FlagHolder();
                            // The loader reports through flagHolder. An active flag is recorded as
                            // notLoaded in the glide_tag tag, otherwise as loaded. Nothing is
                            // tagged when no drawable comes back.
                            Drawable drawable = AppData.getInstance().getBackgroundImageByName2(cityLogo, null, flag, true, true, true, flagHolder);
                            if (drawable != null) {
                                flag.setImageDrawable(drawable);
                                if (flagHolder.active) {
                                    flag.setTag(R.id.glide_tag, "notLoaded");
                                } else {
                                    flag.setTag(R.id.glide_tag, "loaded");
                                }
                            }
                        }

                        if (viewHolder.infoRow != null) {
                            viewHolder.infoRow.addView(inflated);
                        } else {
                            // Grid card i goes into row i / 2, so i of 3 goes into row 1. If no
                            // such row exists, the card is not added.
                            int rowIndex = i / 2;
                            LinearLayout row = (LinearLayout) viewHolder.photosRow.getChildAt(rowIndex);
                            if (row != null) {
                                row.addView(inflated);
                            }
                        }

                        ImageView checkIcon = (ImageView) inflated.findViewById(R.id.checkImage);
                        float bottomPadding = activity.getResources().getDimension(R.dimen.flag_padding_bottom);
                        // The check mark takes the portrait flag box plus the flag_padding_bottom
                        // dimension, and it starts hidden on every card.
                        checkIcon.setLayoutParams(new FrameLayout.LayoutParams((int) sizes[1], (int) (sizes[1] * 0.5f) + (int) bottomPadding));
                        checkIcon.setVisibility(View.GONE);
                        // A city is marked when selection is not suppressed and actionRow exists,
                        // and either no destination is saved and this is the first city, or its id
                        // equals the saved one. Marking bolds the label at 2 units larger, shows
                        // the check, sets the activity background from the city logo and fills the
                        // footer.
                        if (!activity.selectionSuppressed && ((selectedCityId == null && i == 0) || (selectedCityId != null && selectedCityId.equals(city.getId()))) && viewHolder.actionRow != null) {
                            titleText.setTypeface(null, Typeface.BOLD);
                            titleText.setTextSize(sizes[0] + 2.0f);
                            titleText.invalidate();
                            checkIcon.setVisibility(View.VISIBLE);
                            activity.setCityBackground(city.getLogo());
                            if (viewHolder.footerText != null) {
                                String cityName = city.getName();
                                String cityId = city.getId();
                                viewHolder.footerText.setText(cityName);
                                viewHolder.actionRow.setTag(cityId);
                                if (viewHolder.adapter.sizeClass == 0) {
                                    // Names over 24 characters get the smaller size: 22 instead of
                                    // 32 for sizeClass 0, and 28 instead of 38 for sizeClass 1.
                                    // sizeClass 2 keeps the layout's size.
                                    float textSize = cityName.length() > 24 ? 22.0f : 32.0f;
                                    viewHolder.footerText.setTextSize(textSize);
                                    DisplayMetrics metrics = (DisplayMetrics) viewHolder.adapter.displayMetrics;
                                    int maxWidth = metrics.widthPixels;
                                    float density = metrics.density;
                                    // Leaves 60 dp of the screen width free; at 1080 px and
                                    // density 3 that gives 1080 − 180 = 900 px.
                                    viewHolder.footerText.setMaxWidth(maxWidth - (int) (density * 40.0f + 20.0f * density));
                                } else if (viewHolder.adapter.sizeClass == 1) {
                                    float textSize = cityName.length() > 24 ? 28.0f : 38.0f;
                                    viewHolder.footerText.setTextSize(textSize);
                                }
                            }

                            viewHolder.actionRow.setTag(city.getId());
                        }
                    }

                    // After the selected country's cards are rebuilt, the activity's pending-click
                    // flag is set to false only if it was true. This is reached only when
                    // contentRow exists.
                    activity.pendingClick.compareAndSet(true, false);
                    return;
                }
            } else {
                // Unselected rows get normal text and a collapsed content area, while their
                // earlier city cards stay in the containers.
                viewHolder.titleText.setTextColor(activity.getResources().getColor(R.color.text_color));
                float titleSize = viewHolder.adapter.sizeClass == 1 ? 24.0f : (viewHolder.adapter.sizeClass == 2 ? 28.0f : 16.0f);
                viewHolder.titleText.setTextSize(titleSize);
                viewHolder.titleText.setTypeface(null, Typeface.NORMAL);
                View contentRow = viewHolder.contentRow;
                if (contentRow != null) {
                    contentRow.setVisibility(View.GONE);
                    return;
                }
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("LabelledImageExtendedRecyclerAdapter", "Exception!", e);
        }
    }

    @Override
    public final int getItemCount() {
        // Kinds 0 and 2 count the list, and kind 1 counts the map entries.
        switch (this.kind) {
            case 0 -> {
                return ((ArrayList) this.items).size();
            }
            case 1 -> {
                return ((LinkedHashMap) this.items).size();
            }
            default -> {
                return ((ArrayList) this.items).size();
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        switch (this.kind) {
            case 0 -> {
                // weatherType doubles as the view type, so onCreateViewHolder can pick among the
                // three weather layouts.
                return ((HotelServiceItem) ((ArrayList) this.items).get(position)).weatherType;
            }
            case 1 -> {
                // Kinds 1 and 2 always return 0, so onCreateViewHolder's header branches (type 2
                // for the start page, type 1 for pills) are never chosen through this adapter's
                // own view types.
                return 0;
            }
            // The getClass() call throws NullPointerException for a null pill, so a null entry
            // fails here.
            default -> {
                ((PillItem) ((ArrayList) this.items).get(position)).getClass();
                return 0;
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.kind) {
            case 0 -> {
                bindWeatherItem(holder, position);
            }
            case 1 -> {
                bindLabelledImage(holder, position);
            }
            default -> {
                // Pill binding first looks up optional stored self-protection data for an image,
                // then sizes, labels and colours the pill. Any exception is logged and ends the
                // bind.
                PillViewHolder viewHolder = (PillViewHolder) holder;
                View innerLayout = viewHolder.pillLayout;
                View extraLayout = viewHolder.extraLayout;
                TextView detailView = viewHolder.detailView;
                ImageView arrowView = viewHolder.arrowView;
                // The holder's adapter is the one that created it, so it is this instance.
                HotelInfoAdapter adapter = viewHolder.holder;

                try {
                    viewHolder.pill = (PillItem) ((ArrayList) adapter.items).get(position);
                    viewHolder.pill.getClass();
                    // Tag and arrow are reset first, so a recycled row never keeps the previous
                    // pill's id or image when a later step fails.
                    innerLayout.setTag(null);
                    arrowView.setVisibility(View.GONE);
                    String imageDirective = viewHolder.pill.imageUrl;
                    int sizeClass = adapter.sizeClass;
                    DisplayMetrics metrics = (DisplayMetrics) adapter.displayMetrics;
                    String protectionMessage = null;
                    InputStream inputStream = null;
                    // Only pills whose imageUrl is pills and which have a non-empty pillId consult
                    // the database. Its param2 becomes the detail text, and param4 is a URL whose
                    // last segment names a file in the activity's image cache directory.
                    if (imageDirective != null && imageDirective.equals("pills") && viewHolder.pill.pillId != null && !viewHolder.pill.pillId.isEmpty()) {
                        try {
                            SelfProtectionData selfProtectionData = PushHistoryDB.getInstance().getSelfProtectionData(viewHolder.pill.pillId);
                            if (selfProtectionData != null) {
                                protectionMessage = selfProtectionData.getParam2();
                                String protectionUrl = selfProtectionData.getParam4();
                                if (protectionUrl != null && !protectionUrl.isEmpty()) {
                                    float scale = metrics.density;
                                    // Arrow width is 50, 40 or 30 dp by sizeClass, so sizeClass 1
                                    // at density 2 gives 80 px.
                                    int positionSize = sizeClass == 2 ? (int) (50.0f * scale) : (sizeClass == 1 ? (int) (40.0f * scale) : (int) (scale * 30.0f));
                                    arrowView.setLayoutParams(new LinearLayout.LayoutParams(positionSize, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    // Only the last path segment is kept, so x/y/pin.png gives
                                    // pin.png. A URL without a slash is used whole.
                                    String[] parts = protectionUrl.split("/");
                                    String fileName = parts[parts.length - 1];
                                    // Opening a file that does not exist throws
                                    // FileNotFoundException, which the catch logs. The arrow then
                                    // stays hidden because visibility is set last, though its
                                    // width params have already changed.
                                    inputStream = new FileInputStream(HotelInfoSelfProtectionActivity.imageCacheDirectory + "/" + fileName);
                                    arrowView.setImageDrawable(AppUtils2.loadDrawable(HotelInfoSelfProtectionActivity.imageCacheDirectory + "/" + fileName, inputStream, 0, 0));
                                    arrowView.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }

                    ImageView pillIcon = viewHolder.iconView;
                    // The first pill hides its icon and every other pill shows it; both cases are
                    // set on every bind because rows are recycled.
                    if (position == 0) {
                        pillIcon.setVisibility(View.GONE);
                    } else {
                        pillIcon.setVisibility(View.VISIBLE);
                    }

                    innerLayout.setTag(viewHolder.pill.id);
                    
                    // extraLayout's params must be MarginLayoutParams for these casts. The top and
                    // bottom margins are zeroed both before and after the padding is chosen.
                    ViewGroup.LayoutParams layoutParams = extraLayout.getLayoutParams();
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                    
                    // The base padding is 18, 28 or 34 dp for sizeClass 0, 1 or 2, and 0
                    // otherwise. It is applied as half on each side and a third top and bottom
                    // with integer division, so 28 dp at density 2, which is 56 px, gives 28 px on
                    // each side and 18 px top and bottom.
                    int padding;
                    if (sizeClass == 0) {
                        padding = (int) (metrics.density * 18.0f);
                    } else if (sizeClass == 1) {
                        padding = (int) (metrics.density * 28.0f);
                    } else if (sizeClass == 2) {
                        padding = (int) (metrics.density * 34.0f);
                    } else {
                        padding = 0;
                    }

                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                    extraLayout.setPadding(padding/2, padding/3, padding/2, padding/3);
                    
                    // When the arrow is visible, its params are the LinearLayout.LayoutParams set
                    // above, so the margin cast holds. Its margins become padding/3 at the top and
                    // padding/2 on the right.
                    if (arrowView.getVisibility() == View.VISIBLE) {
                        ViewGroup.LayoutParams arrowParams = arrowView.getLayoutParams();
                        ((ViewGroup.MarginLayoutParams) arrowParams).topMargin = padding/3;
                        ((ViewGroup.MarginLayoutParams) arrowParams).rightMargin = padding/2;
                    }

                    innerLayout.requestLayout();
                    viewHolder.titleView.setText(viewHolder.pill.title);
                    TextView subtitleText = viewHolder.subtitleView;
                    // Hidden unless a subtitle is present; an empty string still shows the view.
                    subtitleText.setVisibility(View.GONE);
                    if (viewHolder.pill.subtitle != null) {
                        subtitleText.setText(viewHolder.pill.subtitle);
                        subtitleText.setVisibility(View.VISIBLE);
                    }

                    // The detail view starts hidden on every bind and is shown only by the
                    // branches below.
                    detailView.setVisibility(View.GONE);
                    imageDirective = viewHolder.pill.imageUrl;

                    // host is the self-protection activity in this mode, and it supplies the
                    // default string and the colours.
                    HotelInfoSelfProtectionActivity activity = (HotelInfoSelfProtectionActivity) adapter.host;
                    try {
                        // Pills of type pills always show a detail: the stored message when it is
                        // non-empty, otherwise pills_default. Other pills show pill.detail only
                        // when it is non-null.
                        if (imageDirective != null && imageDirective.equals("pills")) {
                            if (protectionMessage != null && !protectionMessage.isEmpty()) {
                                detailView.setText(protectionMessage);
                            } else {
                                detailView.setText(activity.getResources().getString(R.string.pills_default));
                            }

                            detailView.setVisibility(View.VISIBLE);
                        } else if (viewHolder.pill.detail != null) {
                            detailView.setText(viewHolder.pill.detail);
                            detailView.setVisibility(View.VISIBLE);
                        }

                        // A null imageUrl is treated like any other value and gets the blue
                        // background.
                        if ("proximity".equals(viewHolder.pill.imageUrl)) {
                            extraLayout.setBackgroundColor(activity.getResources().getColor(R.color.push_message_red));
                        } else if ("pills".equals(viewHolder.pill.imageUrl)) {
                            extraLayout.setBackgroundColor(activity.getResources().getColor(R.color.push_message_pink));
                        } else {
                            extraLayout.setBackgroundColor(activity.getResources().getColor(R.color.push_message_blue));
                        }
                        return;
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                        return;
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    return;
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.kind) {
            case 0 -> {
                View inflated = null;
                // The view type is the item's weatherType. Type 1, types 50 to 69 and types 100 to
                // 119 pick the three row layouts, and any other value passes a null view to the
                // holder.
                if (viewType == 1) {
                    inflated = ViewHelpers.inflate(parent, R.layout.row_weather_location, parent, false);
                } else if (viewType >= 50 && viewType < 70) {
                    inflated = ViewHelpers.inflate(parent, R.layout.row_weather_location_2, parent, false);
                } else if (viewType >= 100 && viewType < 120) {
                    inflated = ViewHelpers.inflate(parent, R.layout.row_weather_location_3, parent, false);
                }

                // bindWeatherItem reaches items and the cached ranges through the adapter given to
                // the holder here.
                return new HotelInfoViewHolder(this, inflated);
            }
            case 1 -> {
                // The header layout is used only for view type 2. Any other type inflates the
                // layout id stored by the constructor, without attaching it to the parent.
                View inflated = viewType == 2 ? ViewHelpers.inflate(parent, R.layout.hotelinfo_label_header, parent, false)
                        : LayoutInflater.from(parent.getContext()).inflate((Integer) this.layoutId, parent, false);
                return new HotelHeaderViewHolder(this, inflated, viewType);
            }
            default -> {
                // The pill header is used only for view type 1, which getItemViewType never
                // returns, so rows always use view_self_protection_pill.
                View inflated = viewType == 1 ? ViewHelpers.inflate(parent, R.layout.hotelinfo_pill_header, parent, false)
                        : LayoutInflater.from(parent.getContext()).inflate((Integer) this.layoutId, parent, false);
                return new PillViewHolder(this, inflated, viewType);
            }
        }
    }
}
