/*
 * Builds a popup window from an inflated layout and shows it next to an anchor view. The
 * constructor computes pixel widths from the display density, the style, the view type and the
 * column limit, and applies them to the content box, the grid and the list. addItem fills
 * itemsById and orderedIds, which ItemGridAdapter reads. show rebuilds both adapters, sets the
 * hint's visibility and places the window. Add items before calling show, because the hint is only
 * set there and the adapters are only attached there.
 */
package app.hotels.listeners;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.OffersAdapter;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ItemClickListener;
import com.cyrotia.audioguide.ui.components.hotels.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;

public final class GuidePopup {
    public PopupCallback listener;
    /**
     * Maps an item's commentKey to the nested GridView in that item's row. ItemGridAdapter.getView
     * refills it each time it binds a row.
     */
    public final HashMap gridViews;
    /**
     * Maps the same commentKeys to the OffersAdapter built for that row's nested grid.
     */
    public final HashMap adapters;
    public ExpandableHeightGridView gridView; // This is the GridView INSIDE POPUP.
    public ExpandableHeightGridView listView; // This is the GridView INSIDE POPUP.
    /**
     * Display density, used to convert every dp size below into pixels.
     */
    public final float density;
    /**
     * A value above 0 selects wider cells, 5 columns, a wider minimum box, 19-point text and 15dp
     * title margins.
     */
    public int style;
    public int itemWidthDp;
    public int maxColumns;
    /**
     * Starts at 17. It becomes 19 when style > 0 or when show gets gravity > 0. ItemGridAdapter
     * reads it when it binds each row.
     */
    public float textSize;
    public String viewType;
    public final LayoutInflater inflater;
    public final WindowManager windowManager;
    public final TextView titleView;
    public final TextView hintView;
    public final TextView cancelLabel;
    /**
     * Backing list for the OffersAdapter that show attaches to gridView.
     */
    public final ArrayList roomList;
    public final HashMap itemsById;
    /**
     * Keeps insertion order for the adapter; itemsById alone has no order.
     */
    public final ArrayList orderedIds;
    public final PopupWindow popupWindow;
    public final ImageView iconView;
    public final AGActionBarActivity activity;
    public View contentView;
    public ItemGridAdapter gridAdapter;
    public OffersAdapter roomAdapter;
    public final EditText searchField;

    public GuidePopup(AGActionBarActivity activity, int style, int maxColumns, String viewType, boolean fullPopup) {
        this.itemWidthDp = 0;
        this.style = 0;
        this.maxColumns = 0;
        this.textSize = 17.0f;
        this.viewType = "grid";
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        this.viewType = viewType;
        this.style = style;
        this.maxColumns = maxColumns;
        roomList = new ArrayList();
        itemsById = new HashMap();
        orderedIds = new ArrayList();
        popupWindow = new PopupWindow(activity);
        contentView = inflater.inflate(R.layout.bubble_menu_layout, null);

        // Column count is 5 with a style and 4 without, 1 in "list" mode, then capped at
        // maxColumns. For example, style 1, "grid" and maxColumns 3 give 3 columns; maxColumns 0
        // gives 0.
        itemWidthDp = 50;
        if (this.style > 0) itemWidthDp = 70;
        int numColumns = (this.style > 0) ? 5 : 4;
        if (this.viewType.equals("list")) numColumns = 1;
        if (this.maxColumns < numColumns) numColumns = this.maxColumns;
        gridView = (ExpandableHeightGridView) contentView.findViewById(R.id.gridView);
        gridView.setExpanded(true);
        gridView.setNumColumns(numColumns); // Set the GridView INSIDE POPUP.
        listView = (ExpandableHeightGridView) contentView.findViewById(R.id.listView);
        listView.setNumColumns(1); // Set the GridView INSIDE POPUP.
        listView.setExpanded(true);

        // Example with density 2, style 1 and 5 columns: cellWidth = 2 × (70 + 8) = 156, distance
        // = 10 × 2 × 4 = 80, and the total is 156 × 5 + 80 = 860 px.
        int cellWidth = (int) (this.density * (float) (itemWidthDp + 8));
        int distance = (int) (10.0f * this.density * (float) (numColumns - 1));
        int estimatedTotalWidth = (cellWidth * numColumns) + distance;

        RelativeLayout contentBox = (RelativeLayout) contentView.findViewById(R.id.bubble_layout); // This box INSIDE POPUP.
        // The box is at least 200dp wide, or 350dp with a style. With the numbers above, stdWidth
        // is 700, so the box takes 860.
        int stdWidth = (int) (density * (float) (this.style > 0 ? 350 : 200));
        int width = (estimatedTotalWidth > stdWidth ? estimatedTotalWidth : stdWidth);
        ViewGroup.MarginLayoutParams boxParams = (ViewGroup.MarginLayoutParams) contentBox.getLayoutParams();
        boxParams.width = width;
        contentBox.setLayoutParams(boxParams);
        ViewGroup.MarginLayoutParams gridParams = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
        // In "list" mode the inner views fill the box width; otherwise they take exactly the
        // estimated column width.
        width = (this.viewType.equals("list") ? width : estimatedTotalWidth);
        gridParams.width = width;
        gridView.setLayoutParams(gridParams);
        ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        listParams.width = width;
        listView.setLayoutParams(listParams);
        popupWindow.setContentView(contentView);

        LinearLayout panelLayout = (LinearLayout) contentView.findViewById(R.id.panelLayout);
        // The panel is optional in the layout, so a missing one is skipped. fullPopup hides it.
        if (panelLayout != null) {
            if (fullPopup) panelLayout.setVisibility(View.GONE);
            else panelLayout.setVisibility(View.VISIBLE);
        }

        titleView = (TextView) contentView.findViewById(R.id.title);
        TextView addLabel = (TextView) contentView.findViewById(R.id.txtLabelPlans);
        searchField = (EditText) contentView.findViewById(R.id.search);
        cancelLabel = (TextView) contentView.findViewById(R.id.search_cancel_label);
        hintView = (TextView) contentView.findViewById(R.id.txtWhatsNearby);

        iconView = (ImageView) contentView.findViewById(R.id.icon);
        ImageView viewIcon = (ImageView) contentView.findViewById(R.id.ivViewType);
        if (viewType.equals("grid")) viewIcon.setImageResource(R.drawable.ic_grid);
        else viewIcon.setImageResource(R.drawable.ic_list);

        if (this.style > 0) {
            // Larger text and margins when a style is set.
            textSize = 19.0f;
            int margin = (int) (15.0f * density);
            LinearLayout titleLayout = (LinearLayout) contentView.findViewById(R.id.title_container);
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
            titleParams.setMargins(margin, margin, margin, margin);
            ViewGroup.MarginLayoutParams addLabelParams = (ViewGroup.MarginLayoutParams) addLabel.getLayoutParams();
            addLabelParams.setMargins(0, 0, margin, 0);
        }
        // Applied after the style branch, so these views get 19 when style > 0. A later textSize
        // change in show does not reach them.
        titleView.setTextSize(textSize);
        addLabel.setTextSize(textSize);
        searchField.setTextSize(textSize);
        cancelLabel.setTextSize(textSize);
        hintView.setTextSize(textSize);

        gridViews = new HashMap();
        adapters = new HashMap();
    }

    /**
     * A repeated commentKey replaces the map entry but is appended to orderedIds again, so the
     * adapter shows the newer item once per add.
     */
    public final void addItem(ListItem item) {
        itemsById.put(item.commentKey, item);
        orderedIds.add(item.commentKey);
    }

    public final void show(int gravity, View anchor) {
        if (anchor == null) throw new IllegalStateException("anchor view is null!");
        int[] location = new int[2];
        // Screen coordinates are used because showAtLocation positions the window in screen space.
        anchor.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + anchor.getWidth();
        int bottom = location[1] + anchor.getHeight();
        Rect anchorRect = new Rect(left, top, right, bottom);

        // Get values inflated.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The measured height decides whether the popup still fits below the anchor.
        int m = contentView.getMeasuredHeight();
        Display display = windowManager.getDefaultDisplay();
        int height = display.getHeight();
        // With NO_GRAVITY, the popup's left edge lands on the anchor's horizontal center.
        int backX = anchorRect.centerX();
        int backY;
        // The popup goes m + 20 px above the anchor only when placing it below the anchor would
        // run past the display height. For example, with height 1920 and m 400, the bottom must
        // exceed 1520; otherwise the popup sits at the anchor's bottom.
        if (anchorRect.bottom + m > height) backY = anchorRect.top - m - 20;
        else {
            // The else branch is reached only for an anchor of zero height, where it yields 70.
            if (anchorRect.bottom > anchorRect.top) backY = anchorRect.bottom;
            else backY = (anchorRect.top - anchorRect.bottom) + 70; // Magic number.
        }

        // Set before the adapters are built, so only rows bound from now on use the larger size.
        if (gravity > 0) {
            textSize = 19.0f;
        }

        PopupWindow window = this.popupWindow;
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setAnimationStyle(android.R.style.Animation_Translucent);
        window.setBackgroundDrawable(activity.getResources().getDrawable(R.color.dropdown_popup_background));
        // Both adapters are recreated on every show. The list view gets ItemGridAdapter and the
        // grid view gets the room adapter.
        this.roomAdapter = new OffersAdapter(this, activity, this.roomList);
        gridAdapter = new ItemGridAdapter(this);
        listView.setAdapter(gridAdapter);
        gridView.setAdapter(roomAdapter);
        gridView.setOnItemClickListener(new ItemClickListener(this, 2));
        // The hint is visible only when at least one item has been added.
        boolean flag = itemsById.size() > 0;
        if (flag) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
        // Any exception from showAtLocation is swallowed, so show can return without the popup
        // appearing.
        try {
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, backX, backY);
        } catch (Exception exception) {
        }
        return;
    }
}
