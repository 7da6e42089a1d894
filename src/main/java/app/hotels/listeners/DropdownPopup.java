/*
 * Builds a titled popup list sized to its content and shows it below a rect on screen. The
 * constructor reads the display metrics, inflates the view_spinner layout and sets the title.
 * Callers then fill items with ListItem objects and call showAtAnchor. It measures the title and
 * the labels to choose a width, binds an OffersAdapter and an ItemClickListener, and keeps the
 * popup's top inside the screen height. Nothing is shown when items is empty or parent is null.
 */
package app.hotels.listeners;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adapters.OffersAdapter;
import popups.ItemSelectedListener;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.ItemClickListener;

import java.util.ArrayList;

public final class DropdownPopup {

    public final String title;
    public final Context context;
    public final LayoutInflater inflater;
    public View contentView;
    public ListView listView;
    public TextView titleView;
    public ImageView headerImage;
    public ImageView closeImage;
    public ImageView arrowImage;
    public final float density;
    public final int screenWidth;
    public final int screenHeight;
    /**
     * Width in pixels; each showAtAnchor call replaces it with the measured width.
     */
    public int width = 300;
    /**
     * Raw list that showAtAnchor reads as ListItem objects; an element of another type causes a
     * ClassCastException there.
     */
    public final ArrayList items;
    public OffersAdapter adapter;
    public float titleSize = 16.0f;
    public float itemTextSize = 15.0f;
    public final PopupWindow popup;
    public ItemSelectedListener listener;

    /**
     * Creates a new instance of DropdownPopup.
     *
     * @param context    the context.
     * @param title      the title.
     * @param useLocalId values above zero enlarge the text.
     */
    public DropdownPopup(Context context, String title, int useLocalId) {
        // Any positive value raises the title and item text sizes by 2 each, from 16 and 15 to 18
        // and 17.
        if (useLocalId > 0) {
            titleSize = 18;
            itemTextSize = 17;
        }
        this.title = title;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Display size is read once here into final fields, so later changes to the display are
        // not reflected in screenWidth and screenHeight.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.items = new ArrayList();
        this.popup = new PopupWindow(context);
        this.contentView = this.inflater.inflate(R.layout.view_spinner, null);
        this.listView = (ListView) this.contentView.findViewById(R.id.listView);
        this.titleView = (TextView) this.contentView.findViewById(R.id.title);
        this.headerImage = (ImageView) this.contentView.findViewById(R.id.header_image);
        this.closeImage = (ImageView) this.contentView.findViewById(R.id.close_image);
        this.arrowImage = (ImageView) this.contentView.findViewById(R.id.arrow_image);
        this.titleView.setText(this.title);
        this.titleView.setTextSize(titleSize);
        // The popup keeps this inflated view; showAtAnchor only sizes, binds and places it.
        this.popup.setContentView(this.contentView);
    }

    /**
     * Shows this controller at the anchor view.
     *
     * @param rect   the Rect to use.
     * @param parent the parent View.
     */
    public final void showAtAnchor(Rect rect, View parent) {
        ArrayList arrayList = this.items;
        if (arrayList.size() != 0 && parent != null) {
            parent.getLocationOnScreen(new int[2]);
            // The popup's top starts at the rect's bottom edge, just below the anchor.
            int maxY = rect.bottom;
            // Centres the width on the rect's midpoint; recomputed below once the width is known.
            // For example, rect 100..500 with width 300 gives x 150.
            int minX = (rect.right + rect.left) / 2 - (int) (this.width / 2);
            Paint titlePaint = new Paint();
            // Text sizes are multiplied by density to get the pixel sizes used for measuring.
            titlePaint.setTextSize(this.titleSize * this.density);
            // Title width plus 40 + 50 + 50 + 20 = 160dp of fixed room: at density 2 with a 100px
            // title this gives 100 + 80 + 100 + 100 + 40 = 420.
            int width = (int) (titlePaint.measureText(this.titleView.getText().toString()) + (this.density * 40) + (this.density * 50) + (this.density * 50) + (this.density * 20));
            Paint itemPaint = new Paint();
            itemPaint.setTextSize(this.density * this.itemTextSize);
            int maxWidth = 0;
            int itemCount = 0;
            // One pass finds both the widest label in pixels and the largest count among the
            // items.
            for (int i = 0; i < arrayList.size(); i++) {
                if (((ListItem) arrayList.get(i)).count > itemCount) {
                    itemCount = ((ListItem) arrayList.get(i)).count;
                }
                int labelWidth = (int) itemPaint.measureText(((ListItem) arrayList.get(i)).label);
                if (labelWidth > maxWidth) {
                    maxWidth = labelWidth;
                }
            }
            // The largest count is added as pixels to the widest label plus 60dp; for example, a
            // 200px label, count 48 and density 2 give 200 + 48 + 120 = 368.
            int itemReqWidth = (int) (maxWidth + (itemCount) + (this.density * 60));
            // A title width above three times the item width is cut to 70%; for example, 1200
            // against 368 (3 × 368 = 1104) becomes 840.
            if (width > itemReqWidth * 3) {
                width = (int) (width * 0.7f);
            }
            // The final width is the larger of the two, capped at 85% of the screen width; on a
            // 1080px screen the cap is 918.
            float totalAvail = this.screenWidth * 0.85f;
            int totalReq = Math.max(itemReqWidth, width);
            if (totalReq > totalAvail) {
                totalReq = (int) totalAvail;
            }
            this.width = totalReq;
            // Recentred with the final width: rect 100..500 and width 368 give x = 300 - 184 =
            // 116.
            minX = (rect.right + rect.left) / 2 - (int) (this.width / 2);
            this.popup.setWidth(this.width);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the list content.
            this.popup.setHeight(-2);
            this.popup.setFocusable(true);
            this.popup.setAnimationStyle(android.R.style.Animation_Translucent);
            Context ctx = this.context;
            this.popup.setBackgroundDrawable(ctx.getResources().getDrawable(R.color.dropdown_popup_background));
            // A new adapter is made at each show and receives this popup along with the item list.
            this.adapter = new OffersAdapter(this, ctx, arrayList);
            this.listView.setAdapter(this.adapter);
            // Item clicks go to an ItemClickListener in mode 1 that holds this popup.
            this.listView.setOnItemClickListener(new ItemClickListener(this, 1));
            // The height is estimated from the first item's count alone, used as a row height: 5
            // items with count 48 give 240, and three more rows make 384.
            int totalHeight = arrayList.size() * ((ListItem) arrayList.get(0)).count;
            int minHeight = totalHeight + ((ListItem) arrayList.get(0)).count * 3;
            // A list at least as tall as the screen is pinned to the top. Otherwise, one that
            // would pass the bottom is moved up by the overflow: bottom 1800, need 384 and screen
            // 2000 give 1800 - 184 = 1616.
            if (minHeight >= this.screenHeight) {
                maxY = 0;
            } else if (maxY + minHeight > this.screenHeight) {
                maxY -= (maxY + minHeight) - this.screenHeight;
            }
            // Gravity 0 means minX and maxY are taken as absolute offsets in the parent's window.
            this.popup.showAtLocation(parent, 0, minX, maxY);
        }
    }
}
