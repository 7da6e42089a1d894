/*
 * Builds a popup window from an inflated layout, collects ItemInfo entries through the add methods
 * and shows them in a grid near an anchor view. Callers create the popup, add items, may set
 * itemClickListener, then call showAtAnchor or showAtBottom. Each show call measures the item
 * titles and may switch to smaller three-line text. It then builds a fresh MenuAdapter over the
 * shared items list and wires a PopupItemClickListener. The items list, contentHeight, textSize
 * and maxLines are fields that persist between calls and are read directly by the adapter. Sizes
 * given in dp are turned into pixels with the display density when items are added.
 */
package app.hotels.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

//  A class for creating popup menus
public final class MenuPopup {
    /**
     * Views found by id in the inflated layout. topBar, bottomBar, titleView, closeButton and
     * footer are null-checked where used, but gridView is used directly, so the layout must
     * contain menuOptions.
     */
    public final GridView gridView;
    public final LinearLayout topBar;
    public final LinearLayout bottomBar;
    public final TextView titleView;
    public final ImageView closeButton;
    public final RelativeLayout footer;
    public final ImageView indicator;

    /**
     * Receives grid clicks through PopupItemClickListener. It may stay null, in which case clicks
     * do nothing.
     */
    public MenuItemListener itemClickListener;

    public final Context context;
    public final LayoutInflater inflater;
    public final PopupWindow window;
    public final View contentView;

    public final float density;
    /**
     * Raw list of ItemInfo shared with the adapter. The click listener indexes it by grid
     * position, so its order is the display order.
     */
    public final ArrayList items;
    public MenuAdapter adapter;

    public boolean focusable;
    public boolean outsideTouchable;

    /**
     * Set to 20 or 22 by the constructor's size tier, and lowered by the show methods when titles
     * are too wide.
     */
    public float textSize = 18; // sp
    public int maxLines = 1;
    /**
     * Size tier taken from the constructor's arrowResId argument. It scales item padding, and
     * tiers 1 and 2 enlarge the title and close button.
     */
    public final int size;
    /**
     * Running height in pixels, added to by addStyledItem and by colored addIconItem calls. In the
     * main layout the adapter sets the grid height from it.
     */
    public int contentHeight;

    public final int screenWidth;

    public MenuPopup(Context context, int arrowResId, boolean noFooter, int layoutId, ImageView indicator)
    {
        this.size = arrowResId;
        this.indicator = indicator;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //check the screen dimensions
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Density turns dp values into pixels throughout, and screenWidth limits title width in
        // the show methods.
        manager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenWidth = metrics.widthPixels;

        items = new ArrayList();

        //the layout
        window = new PopupWindow(context);
        focusable = true;
        outsideTouchable = true;
         window.setOnDismissListener(new androidx.appcompat.view.menu.PopupDismissListener(this, 3));

        //the content view of the popup window
        contentView = inflater.inflate(layoutId, null);

        gridView = (GridView) contentView.findViewById(R.id.menuOptions);
        topBar = (LinearLayout) contentView.findViewById(R.id.topBar);
        bottomBar = (LinearLayout) contentView.findViewById(R.id.bottomBar);
        titleView = (TextView) contentView.findViewById(R.id.popup_title);
        closeButton = (ImageView) contentView.findViewById(R.id.btClose);
        footer = (RelativeLayout) contentView.findViewById(R.id.footer);
        window.setContentView(contentView);

        //adjust specific elements based on params
        float btCloseSize = 30f;
        // Tier 1 gives 20 sp text and a 40 dp close button, i.e. 80 px at density 2. Tiers other
        // than 1 and 2 keep 18 sp and 30 dp.
        if(arrowResId == 1) {
            this.textSize = 20f;
            btCloseSize = 40f;
        }
        else if(arrowResId == 2)
        {
            this.textSize = 22f;
            btCloseSize = 50f;
        }
        if(titleView != null)
            titleView.setTextSize(this.textSize);
        if(closeButton != null && footer != null)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            params.width = params.height = (int)(btCloseSize * density);
            // Only tier 0 gets the extra 5 dp right margin on the close button and 10 dp bottom
            // margin on the footer.
            if(arrowResId == 0)
            {
                ((ViewGroup.MarginLayoutParams) closeButton.getLayoutParams()).rightMargin = (int)(5 * density);
                ((ViewGroup.MarginLayoutParams) footer.getLayoutParams()).bottomMargin = (int)(10 * density);
            }
            // Like the close-button sizing, hiding the footer only happens when both views exist.
            if(noFooter)
                footer.setVisibility(View.GONE);
        }
    }

    //add a menu item
    //note: rating = 1000: category block
    public ItemInfo addItem(int rating, String title, Drawable img, int imgWidth, int imageHeight, int star)
    {
        // Unstyled item: width and height are given in dp and stored in pixels as priceLevel and
        // distance. It adds nothing to contentHeight.
        int w, h;
        ItemInfo info = new ItemInfo();
        info.rating = rating;
        info.name = title;
        info.icon = img;
        w = (int)(imgWidth * density);
        h = (int)(imageHeight * density);
        info.priceLevel = w;
        info.distance = h;
        info.stars = star; //use as a bg resource
        // Icon padding grows with the size tier: at density 2, tier 0 gives 28 px and tier 2 gives
        // (8 + 14) * 2 = 44 px.
        info.roomCount = (int)((4 * size + 14) * density);

        items.add(info);
        return info;
    }

    /**
     * Like addItem, but it also stores the row color in address, the icon color mode in capacity
     * and the list color in phone, and counts the row into contentHeight.
     */
    public ItemInfo addStyledItem(int rating, String title, Drawable img, int imgWidth, int imageHeight, int star, String color, int imgColor, String listColor)
    {
        int w, h;
        ItemInfo info = new ItemInfo();
        info.rating = rating;
        info.name = title;
        info.icon = img;
        w = (int)(imgWidth * density);
        h = (int)(imageHeight * density);
        info.priceLevel = w;
        info.distance = h;
        info.stars = star; //use as a bg resource
        info.address = color;
        info.roomCount = (int)((4 * size + 14) * density);
        // Rating 13 gets 2 dp more padding, e.g. 32 px instead of 28 px at tier 0 and density 2.
        if(rating == 13)
            info.roomCount = (int)((4 * size + 16) * density);
        info.capacity = imgColor;
        info.phone = listColor;

        //in the main layout the list color is also used for the accent
        RelativeLayout mainLayout = (RelativeLayout) ((Activity)context).findViewById(R.id.mainLayout);
        if(mainLayout != null) {
            if (info.phone != null && !info.phone.isEmpty()) {
                String aux = info.phone;
                if (!aux.startsWith("#"))
                    aux = "#" + aux;

                info.website = aux;
            }
        }

        items.add(info);
        // Each styled row adds its icon height plus 1 dp and 6 dp. For example, a 40 dp image at
        // density 2 adds 80 + 2 + 12 = 94 px.
        contentHeight += h + (int)(1 * density) + (int)(6*density);

        return info;
    }

    //add a menu item from resource IDs
    public void addResourceItem(int rating, int titleId, int imgId, int imgWidth, int imageHeight, int star)
    {
        // Looks up the title string and drawable from resource ids, then passes them to addItem.
        addItem(rating, context.getString(titleId), context.getDrawable(imgId), imgWidth, imageHeight, star);
    }

    /**
     * The icon comes from the application's resources with the popup's theme. Website "trans"
     * keeps the icon; any other value leaves the row with no icon and zero padding.
     */
    public void addIconItem(int rating, String title, int imgId, int imgWidth, int imageHeight, String color, String listColor, float sizefactor, String website)
    {
        ArrayList list = items;

        int size = this.size;
        float density = this.density;
        Context ctn = context;

        // With no colors, the item is added without address, phone or capacity, and contentHeight
        // is not changed.
        if (color == null && listColor == null) {
            Drawable img1 = ResourcesCompat.getDrawable(AGApplication.instance.getResources(), imgId, ctn.getTheme());
            ItemInfo info = new ItemInfo();
            info.rating = rating;
            // For rating 1000 and above only the rating is set, which gives a category block with
            // no title. For lower ratings website must be non-null, since equals is called on it.
            if(rating < 1000) {
                info.name = title;
                if(website.equals("trans")) {
                    info.icon = img1;
                    info.priceLevel = (int) (imgWidth * density);
                    info.distance = (int) (imageHeight * density);
                    // sizefactor scales the padding: tier 0, density 2 and factor 1.5 give
                    // (int)(14 * 2 * 1.5) = 42 px.
                    info.roomCount = (int) ((4 * size + 14) * density * sizefactor);
                }
                else {
                    info.icon = null;
                    info.roomCount = 0;
                }
                info.stars = 0;//use as a bg resource
                info.website = website;
            }

            list.add(info);
            return;
        }

        Drawable img1 = ResourcesCompat.getDrawable(AGApplication.instance.getResources(), imgId, ctn.getTheme());
        ItemInfo info = new ItemInfo();
        info.rating = rating;
        if(rating < 1000) {
            info.name = title;
            if(website.equals("trans")) {
                info.icon = img1;
                info.priceLevel = (int) (imgWidth * density);
                int h = info.distance = (int) (imageHeight * density);
                info.roomCount = (int) ((4 * size + 14) * density * sizefactor);
                // Only colored items with a "trans" website add their row height to contentHeight.
                contentHeight += h + (int)(1 * density) + (int)(6 * density);
            }
            else {
                info.icon = null;
                info.roomCount = 0;
            }
            info.stars = 0;//use as a bg resource
            info.address = color;
            // Capacity -2 selects the adapter style in which the icon is tinted with the phone
            // color.
            info.capacity = -2;
            info.phone = listColor;
            info.website = website;
        }
        else
        {
            //category block
            info.address = color;
            info.phone = listColor;
            // Category blocks add a fixed 21 dp, e.g. 42 px at density 2.
            contentHeight += (int)(density * 21);
        }

        list.add(info);
    }

    //add a label icon
    public void addTextItem(String title, String color, String listColor, int rating, int imgId, int imgWidth, int imageHeight)
    {
        Context ctn = context;

        // Passes -3 as stars, which the adapter ignores because it is not positive. The styled
        // path also passes -3 as capacity, which selects the adapter's tinted style with the
        // accent hidden on the last row.
        if (color == null && listColor == null) {
            Drawable img1 = ResourcesCompat.getDrawable(AGApplication.instance.getResources(), imgId, ctn.getTheme());
            addItem(rating, title, img1, imgWidth, imageHeight, -3);
        }
        else {
            Drawable img1 = ResourcesCompat.getDrawable(AGApplication.instance.getResources(), imgId, ctn.getTheme());
            addStyledItem(rating, title, img1, imgWidth, imageHeight, -3, color, -3, listColor);
        }
    }

    /**
     * Sets a wrap-content width, the touch, focus and outside-touch flags, a translucent animation
     * and the given resource as background. Both show methods call it before showing.
     */
    public void applyStyle(int resId)
    {
        PopupWindow wnd = this.window;
        wnd.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        wnd.setTouchable(true);
        wnd.setFocusable(true);
        wnd.setOutsideTouchable(true);

        wnd.setAnimationStyle(android.R.style.Animation_Translucent);
        wnd.setBackgroundDrawable(context.getResources().getDrawable(resId, context.getTheme()));
    }

    /**
     * Replaces the icon of the first item with the given rating only; later matches keep theirs,
     * and if nothing matches the list is unchanged.
     */
    public void setItemIcon(int rating, int iconId)
    {
        ArrayList list = items;
        int itemCount = list.size();

        for (int i = 0; i < itemCount; i++)
        {
            ItemInfo item = (ItemInfo)list.get(i);
            if(item.rating == rating)
            {
                item.icon = context.getResources().getDrawable(iconId, context.getTheme());
                break;
            }
        }
    }

    public void showAtAnchor(int mode, int size, int styleResourceId, View anchor)
    {
        // Throws IllegalStateException when there are no items, and also when the anchor is null.
        if (items.size() == 0 || anchor == null)
            throw new IllegalStateException("No items to display");

        //find anchor location
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        int right = left + anchor.getWidth();
        int bottom = location[1] + anchor.getHeight();

        Rect anchorRect = new Rect(left, top, right, bottom);

        // The content is measured at wrap-content size so that x centers it under the anchor,
        // while y is the anchor's bottom edge.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

       int x = anchorRect.centerX() - contentView.getMeasuredWidth() / 2;
       int y = anchorRect.bottom;

        //calculate possible grid view width
        Paint paint = new Paint();
        paint.setTextSize(textSize * density);

        // Title widths are measured in pixels at the current text size, skipping category rows
        // (rating 1000). wdiff ends up as the widest title.
        int maxCapacity = 0;
        int wdiff = 0;
        for(int i=0; i < items.size(); i++)
         {
             if(((ItemInfo)items.get(i)).rating == 1000)
                 continue;

            int capacity = ((ItemInfo)items.get(i)).priceLevel;
            if(capacity > maxCapacity)
                maxCapacity = capacity;

            if(wdiff < (int) paint.measureText(((ItemInfo) items.get(i)).name))
                wdiff = (int) paint.measureText(((ItemInfo) items.get(i)).name);
        }

        // Mode 0 adds 54 dp to the widest title. Other modes add half of it, e.g. 300 px becomes
        // 450 px.
        if(mode == 0)
            wdiff += (int)(54 * density);
        else
            wdiff += (int)(wdiff * 0.5f);
        RelativeLayout mainLayout = (RelativeLayout) ((Activity)context).findViewById(R.id.mainLayout);
        if(mainLayout != null)
        {
            // Adds 50 px more when the main layout is present.
            wdiff += 50;
        }

        //check if the maxLines property needs to be increased
        if(mode == 0 && size == 1) {
            if( 0.7f * screenWidth < wdiff) {
                maxLines = 3;
                textSize = 16f;
            }
        }

            // A new adapter on each show call recounts the items and restyles the grid and bars.
            adapter = new MenuAdapter(this, context, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new PopupItemClickListener(this, 0));

        applyStyle(styleResourceId);
        // Anchors tagged "mpg_intro_menu_MCV" push the popup 10 dp lower in mode 0 and 20 dp lower
        // in other modes.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, anchor.getTag()!=null && anchor.getTag().equals("mpg_intro_menu_MCV") ? y + (int)(density * (mode == 0 ? 10 : 20)) : y);
    }

    /**
     * Shows the popup at the left screen edge, with its top placed above the anchor's bottom by
     * the estimated list height. It uses the popup_background color and click mode 1.
     */
    public void showAtBottom(View anchor, int mode, int size)
    {
        if (items.size() == 0 || anchor == null)
            throw new IllegalStateException("No items to display");

        //find anchor location
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        int right = left + anchor.getWidth();
        int bottom = location[1] + anchor.getHeight();

        Rect anchorRect = new Rect(left, top, right, bottom);

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int y = anchorRect.bottom;

        //calculate possible grid view width
        Paint paint = new Paint();
        paint.setTextSize(textSize * density);
        int maxCapacity = 0;
        int wdiff = 0;
        for(int i=0; i < items.size(); i++)
        {
            // Unlike showAtAnchor, category rows are not skipped here, and null titles are
            // allowed.
            if(((ItemInfo)items.get(i)).priceLevel > maxCapacity)
                maxCapacity = ((ItemInfo)items.get(i)).priceLevel;
            if(((ItemInfo) items.get(i)).name != null && wdiff < (int) paint.measureText(((ItemInfo) items.get(i)).name))
                wdiff = (int) paint.measureText(((ItemInfo) items.get(i)).name);
        }

        if(mode == 0)
            wdiff += (int)(54 * density);
        else
            wdiff += (int)(wdiff * 0.5f);

        //check if the maxLines property needs to be increased
        if(mode == 0 && size == 1) {
            // Same width test as showAtAnchor, but the text shrinks to 13 sp.
            if(0.7f * screenWidth < wdiff) {
                maxLines = 3;
                textSize = 13f;
            }
        }
        applyStyle(R.color.popup_background);
        adapter = new MenuAdapter(this, context, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new PopupItemClickListener(this, 1));

        // The height estimate uses the first item's icon height for every row. For example, 4
        // items of 80 px at density 2 give 4 * (80 + 12) = 368 px.
        int itemsHeight = items.size() * (((ItemInfo)items.get(0)).distance + (int)(6*density));
        int vMargin;
        if(mode > 0)
            vMargin = (int)(10 * density);
        else
            vMargin = (int)(5.5f * density);
        // The top edge is the anchor bottom minus the items height, the margin and 1 dp per item.
        // Continuing the example in mode 0: y - 368 - 11 - 8 = y - 387.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, y - itemsHeight - vMargin - (int)(density * items.size()));
    }
}
