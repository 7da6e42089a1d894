/*
 * Turns the popup's ItemInfo list into grid cells for a MenuPopup, taking sizes, text settings,
 * the inflater and the bar views from that popup. The constructor styles the popup's grid and bars
 * once and gives the bottom bar the first item's color. getView then uses one of two layouts per
 * row: items with rating 1000 become colored category rows, and all others become icon-and-title
 * rows. For those rows the colors, tint, badge and accent come from the item's string and int
 * fields. Color strings may leave out the leading "#", which is added before parsing.
 */
package app.hotels.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.R;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Raw ArrayAdapter whose elements must all be ItemInfo, because both the constructor and getView
 * cast them.
 */
public final class MenuAdapter extends ArrayAdapter {
    public final MenuPopup menu;
    /**
     * Item count taken at construction. getView uses it to find the last row, so items added to
     * the list later are not counted.
     */
    public final int itemCount;

    public MenuAdapter(MenuPopup menu, Context context, ArrayList objects)
    {
        super(context, 0, objects);
        this.menu = menu;
        int index = 0;
        itemCount = objects.size();

        // The top bar is hidden first and shown again only when the activity has the main layout.
        if (menu.topBar != null)
            menu.topBar.setVisibility(View.GONE);
        // The popup's context is cast to Activity here, so the popup must be built with an
        // Activity context.
        RelativeLayout mainLayout = (RelativeLayout) ((Activity)menu.context).findViewById(R.id.mainLayout);
        if(mainLayout != null)
        {
            // Padding is in pixels. The grid height is the contentHeight summed by the popup's add
            // methods plus 10 pixels.
            menu.gridView.setPadding(25,5,25,5);
            menu.gridView.setBackgroundColor(Color.parseColor("#3ab7b9"));
            menu.gridView.getLayoutParams().height = menu.contentHeight + 10;
            menu.gridView.setAlpha(0.9f);

            if (menu.topBar != null) {
                menu.topBar.setAlpha(0.9f);
                menu.topBar.setVisibility(View.VISIBLE);
            }
            if (menu.bottomBar != null)
                menu.bottomBar.setAlpha(0.9f);
        }
         // Only the item at index 0 is used: its address string, with "#" added if missing,
         // becomes the bottom bar color. Later items only advance the index.
         if (menu.bottomBar != null)
        {
            //the bottom bar takes the color of the first item
            for (Object o: objects)
            {
                ItemInfo item = (ItemInfo) o;
                if(index == 0) {
                    if (item.address != null) {
                        String color = item.address;
                        if (!color.startsWith("#"))
                            color = "#" + color;
                        menu.bottomBar.setBackgroundColor(Color.parseColor(color));

                    }
                }
                index++;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemInfo item = (ItemInfo)getItem(position);
        ViewHolder holder;

        // Rating 1000 marks a category row, which uses its own layout with no title, icon or
        // badge.
        if (item.rating == 1000) {
            // A category view is inflated only when there is no view to reuse or the recycled view
            // is an item row (its holder has a title). Its colors are set only then; otherwise the
            // view is returned unchanged.
            if(convertView == null || ((ViewHolder) convertView.getTag()).title != null)
            {
                convertView = menu.inflater.inflate(R.layout.menu_list_category, parent, false);
                holder = new ViewHolder();
                holder.row = (LinearLayout) convertView.findViewById(R.id.list_item_row);
                holder.accent = (ImageView) convertView.findViewById(R.id.item_accent);
                convertView.setTag(holder);
                // The row takes the address color and the accent strip takes the phone color, each
                // only when its string is non-empty.
                if(item.address != null && !item.address.isEmpty()) {
                    String color = item.address;
                    if (!color.startsWith("#"))
                        color = "#" + color;
                    holder.row.setBackgroundColor(Color.parseColor(color));
                }
                if (item.phone != null && !item.phone.isEmpty()) {
                    String color2 = item.phone;
                    if (!color2.startsWith("#"))
                        color2 = "#" + color2;
                    holder.accent.setBackgroundColor(Color.parseColor(color2));

                }

            }
            return convertView;
        }
        // Inflates a fresh row when there is no recycled item row (a category row's holder has no
        // title). Otherwise it reads the holder stored in the tag.
        if (convertView == null || ((ViewHolder) convertView.getTag()).title == null) {
            convertView = menu.inflater.inflate(R.layout.menu_list_item, parent, false);
            holder = new ViewHolder();
            holder.row = (LinearLayout) convertView.findViewById(R.id.list_item_row);
            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.badge = (ImageView) convertView.findViewById(R.id.badge);
            holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.accent = (ImageView) convertView.findViewById(R.id.item_accent);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();

        // Row background is the address color when present, otherwise the stars value as a
        // background resource when it is positive. The accent copies it only when website is
        // "trans".
        if(item.address != null && !item.address.isEmpty())
        {
            String color = item.address;
            if(!color.startsWith("#"))
                color = "#" + color;
            holder.row.setBackgroundColor(Color.parseColor(color));
            if(item.website != null) {
                if(item.website.equals("trans"))
                {
                    holder.accent.setBackgroundColor(Color.parseColor(color));
                }
            }
        }
        else
        {
            if(item.stars > 0) {
                holder.row.setBackgroundResource(item.stars);
                if(item.website != null) {
                    if(item.website.equals("trans"))
                    {
                        holder.accent.setBackgroundResource(item.stars);
                    }
                }
            }
            else {
                // With neither a color nor a resource, only a "trans" item gets an accent, using
                // the itemsel color resource.
                if(item.website != null) {
                    if(item.website.equals("trans"))
                    {
                        holder.accent.setBackgroundResource(R.color.itemsel);
                    }
                }
            }
        }

        // priceLevel and distance are icon sizes in pixels, already scaled by density in
        // MenuPopup. A zero or negative value keeps the layout's own size.
        if(item.icon != null)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.icon.getLayoutParams();
            if(item.priceLevel > 0)
                params.width = item.priceLevel;
            if(item.distance > 0)
                params.height = item.distance;
            holder.icon.setImageDrawable(item.icon);
            // roomCount is the icon padding in pixels. For rating 105 the side padding is 5%
            // wider, e.g. pad 36 gives padw (int)37.8 = 37.
            int pad = item.roomCount;
            if (item.rating == 105) {
                int padw = (int)(pad * 1.05f);
                holder.icon.setPadding(padw,pad,padw,pad);
            }
            else
                holder.icon.setPadding(pad, pad, pad, pad);
            holder.icon.setVisibility(View.VISIBLE);

            // The badge is hidden by default. It is shown with the icon's size and padding only
            // for rating 206 (check mark) or 201 (location mark).
            if(holder.badge != null) {
                holder.badge.setVisibility(View.GONE);
                if (item.rating == 206) {
                    ViewGroup.MarginLayoutParams bparams = (ViewGroup.MarginLayoutParams) holder.badge.getLayoutParams();
                    if (item.priceLevel > 0)
                        bparams.width = item.priceLevel;
                    if (item.distance > 0)
                        bparams.height = item.distance;
                    holder.badge.setImageDrawable(ResourcesCompat.getDrawable(menu.context.getResources(), R.drawable.i_check, null));
                    holder.badge.setPadding(pad, pad, pad, pad);
                    holder.badge.setVisibility(View.VISIBLE);
                }
                if (item.rating == 201) {
                    ViewGroup.MarginLayoutParams bparams = (ViewGroup.MarginLayoutParams) holder.badge.getLayoutParams();
                    if (item.priceLevel > 0)
                        bparams.width = item.priceLevel;
                    if (item.distance > 0)
                        bparams.height = item.distance;
                    holder.badge.setImageDrawable(ResourcesCompat.getDrawable(menu.context.getResources(), R.drawable.i_location, null));
                    holder.badge.setPadding(pad, pad, pad, pad);
                    holder.badge.setVisibility(View.VISIBLE);
                }
            }
            // max is local to this call, so "position < --max" compares against itemCount - 1.
            // With 5 items, every row except position 4 passes.
            int max = itemCount;
            if(item.phone != null && !item.phone.isEmpty()) {
                // When phone is non-empty, capacity picks the style. For -1, row and icon take the
                // address color. With a non-"trans" website, every row except the last gets an
                // accent in the website color, and the last row gets the address color.
                if (item.capacity == -1) {
                    if (item.address != null && !item.address.isEmpty()) {
                        String color = item.address;
                        if (!color.startsWith("#"))
                            color = "#" + color;

                        holder.row.setBackgroundColor(Color.parseColor(color));
                        holder.icon.setBackgroundColor(Color.parseColor(color));
                        if (item.website != null) {
                            if (item.website.equals("trans")) {
                                holder.accent.setBackgroundColor(Color.parseColor(color));
                            } else {
                                // website is parsed as it stands, so it must already start with
                                // "#". addStyledItem stores it that way when the main layout is
                                // present.
                                if (position < --max)
                                    holder.accent.setBackgroundColor(Color.parseColor(item.website));
                                else
                                    holder.accent.setBackgroundColor(Color.parseColor(color));
                            }
                        }
                    }

                } else if (item.capacity == -2) {
                    // Capacity -2, which addIconItem sets on colored items: row and icon take the
                    // address color, and the icon is then tinted with the phone color.
                    if (item.address != null && !item.address.isEmpty()) {
                        String color = item.address;
                        if (!color.startsWith("#"))
                            color = "#" + color;

                        holder.row.setBackgroundColor(Color.parseColor(color));
                        holder.icon.setBackgroundColor(Color.parseColor(color));
                        if (item.website != null) {
                            if (item.website.equals("trans")) {
                                holder.accent.setBackgroundColor(Color.parseColor(color));
                            }
                        }
                    }
                    if (item.phone != null && !item.phone.isEmpty()) {
                        String color = item.phone;
                        if (!color.startsWith("#"))
                            color = "#" + color;

                        // setColorFilter with a single color uses the SRC_ATOP mode, so the phone
                        // color is drawn over the icon's opaque pixels.
                        holder.icon.setColorFilter(Color.parseColor(color));
                    }
                } else if (item.capacity == -3) {
                    // Capacity -3, which addTextItem passes on its styled path, is styled like -2.
                    // In addition, the accent takes the phone color on every row except the last,
                    // where it is hidden.
                    if (item.address != null && !item.address.isEmpty()) {
                        String color = item.address;
                        if (!color.startsWith("#"))
                            color = "#" + color;

                        holder.row.setBackgroundColor(Color.parseColor(color));
                        holder.icon.setBackgroundColor(Color.parseColor(color));
                        if (item.website != null) {
                            if (item.website.equals("trans")) {
                                holder.accent.setBackgroundColor(Color.parseColor(color));
                            }
                        }
                    }

                    if (item.phone != null && !item.phone.isEmpty()) {
                        String color = item.phone;
                        if (!color.startsWith("#"))
                            color = "#" + color;

                        holder.icon.setColorFilter(Color.parseColor(color));
                        if (position < --max)
                            holder.accent.setBackgroundColor(Color.parseColor(color));
                        else
                            holder.accent.setVisibility(View.GONE);
                    }
                }
            }
            else {
                // With no phone color and capacity 0, the icon is recolored with the disabled
                // color (SRC_IN keeps only the icon's shape), and the last row's accent is hidden.
                if (item.capacity == 0) {
                    holder.icon.setColorFilter(ContextCompat.getColor(menu.context, R.color.disabled), PorterDuff.Mode.SRC_IN);
                    if (position == --max)
                        holder.accent.setVisibility(View.GONE);
                } else if (item.capacity > 0) {
                    // A positive capacity is read as a color resource id and multiplied into the
                    // icon.
                    holder.icon.setColorFilter(ContextCompat.getColor(menu.context, item.capacity), PorterDuff.Mode.MULTIPLY);
                }
                else if (item.capacity == -1) {
                    // Capacity -1 with no phone color only applies the address color to the row,
                    // the icon and, for "trans", the accent.
                    if (item.address != null && !item.address.isEmpty()) {
                        String color = item.address;
                        if (!color.startsWith("#"))
                            color = "#" + color;

                        holder.row.setBackgroundColor(Color.parseColor(color));
                        holder.icon.setBackgroundColor(Color.parseColor(color));
                        if (item.website != null) {
                            if (item.website.equals("trans")) {
                                holder.accent.setBackgroundColor(Color.parseColor(color));
                            }
                        }
                    }
                }
            }
        }
        else
            holder.icon.setVisibility(View.GONE);

        // Title size and line count come from the popup. The show methods may have lowered the
        // size to 16 or 13 sp and raised the lines to 3 before this adapter was created.
        holder.title.setTextSize(menu.textSize);
        holder.title.setMaxLines(menu.maxLines);
        holder.title.setText(item.name);
        // A non-empty phone color also colors the title text.
        if (item.phone != null && !item.phone.isEmpty()) {
            String color = item.phone;
            if (!color.startsWith("#"))
                color = "#" + color;

            holder.title.setTextColor(Color.parseColor(color));
        }

        return convertView;
    }
}
