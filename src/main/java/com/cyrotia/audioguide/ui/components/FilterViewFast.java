/*
 * Shows a map filter panel: a grid of tag tiles, a row of removable chips for the selected tags, a
 * search field and a result list. The chosen tags live in the shared AppData singleton, so this
 * view reads and changes the same set the rest of the app uses. loadFilterData builds two lookup
 * maps from the tag cache and the search database. It adds a default tag when nothing is chosen,
 * rebuilds the chips and then calls scheduleFilter. scheduleFilter queues applyFilterTask on a
 * private HandlerThread. showResultCount can be called from any thread and hands the count back to
 * the UI thread. The thread is quit on detach and replaced on the next attach.
 */
package com.cyrotia.audioguide.ui.components;

import app.tasks2.DispatchRunnable;

import androidx.core.content.res.ResourcesCompat;
import app.dispatch.TaskRunnable;

import jobs.FilterTask;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.ClickHandler;
import app.hotels.adapters.ImageListAdapter;
import app.hotels.adapters.HotelImagesAdapter;

import app.listeners.FilterActionListener;
import app.listeners.FilterToggleListener;
import app.listeners.RouteDataCallback;

import utils.ItemComparator;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.TagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterViewFast extends RelativeLayout {

    public static final int DEFAULT_MODE = 0;
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    public final Handler mainHandler = new Handler();
    public final DispatchRunnable applyFilterRunnable = new DispatchRunnable(this, 6);
    /**
     * Started in the constructor, quit on detach and replaced on the next attach. The Handler on
     * its looper is only created later, in scheduleFilter.
     */
    public HandlerThread filterThread = new HandlerThread("applyFilterTread");
    /**
     * Set only on detach. onAttachedToWindow acts only while it is true, so the first attach after
     * construction keeps the thread the constructor started.
     */
    private boolean filterThreadQuit = false;
    /**
     * A single shared instance, so removeCallbacks in scheduleFilter can find and drop an earlier
     * run that is still queued.
     */
    public final FilterTask applyFilterTask = new FilterTask(this, 9);
    /**
     * Item id to ILabelledImage, rebuilt from filteredItems on each loadFilterData.
     */
    public final HashMap itemsByNodeId = new HashMap<>();
    /**
     * Dictionary node id to tag, rebuilt from the cache's child tags on each loadFilterData. A
     * duplicate id keeps the last tag.
     */
    public final HashMap tagsByNodeId = new HashMap<>();
    public ImageListAdapter filterResultsA;
    public HotelImagesAdapter filterResultsB;
    public RecyclerView tagsRecyclerView;
    public RecyclerView resultsRecyclerView;
    public LinearLayout selectedTagsLayout;
    public EditText searchWordText;
    public EditText searchWordTextAddress;
    /**
     * Items fetched for the tag node ids, sorted with itemComparator, with the items of already
     * selected tags removed.
     */
    public ArrayList filteredItems = new ArrayList<>();
    public TextView resultCountText;
    public RelativeLayout filterPanel;
    public HorizontalScrollView selectedTagsScroll;
    public RouteDataCallback filterResultReadyListener;
    public RelativeLayout searchPanel;
    public ImageView hideFilterButtonAddress;
    public ImageView clearSearchIcon;
    public ImageView clearSearchIconAddress;
    public ImageView searchIconThree;
    public ImageView searchIconOne;
    public ImageView searchIconTwo;
    public TextView addressText;
    public TextView addressTextTwo;
    public CardView searchCard;
    public boolean expanded = false;
    public TextView leftToggleLabel;
    public TextView rightToggleLabel;
    public ImageView toggleArrow;
    /**
     * The list last passed to showResultCount. Its size is the number shown.
     */
    public ArrayList resultItems = new ArrayList<>();
    public FastMapActivity fastMapActivity;
    /**
     * Created lazily on filterThread's looper. It is set back to null on reattach because the old
     * thread's looper no longer runs.
     */
    public Handler filterHandler;
    public final ItemComparator itemComparator = new ItemComparator(2);
    public ImageView tagSelectedIcon;
    /**
     * Either 0 or 2. It is 2 only when both screen sides are at least 800 dp, and only that value
     * allows the 6-column tag grid.
     */
    public int screenSizeLevel = 0;

    public FilterViewFast(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Pixels are divided by density to get dp. For example, density 2.0 and 1600×1800 px give
        // 800×900 dp, which sets level 2.
        float density = AGApplication.instance.getResources().getDisplayMetrics().density;
        int screenWidth = (int) (AGApplication.instance.getResources().getDisplayMetrics().widthPixels);
        int screenHeight = (int) (AGApplication.instance.getResources().getDisplayMetrics().heightPixels);

        if (screenWidth / density >= 800 && screenHeight / density >= 800) {
            screenSizeLevel = 2;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_filter_fast_dispatch, this);

        // The layout editor preview stops here, before the thread starts and before any view is
        // looked up.
        if (isInEditMode()) return;

        // The thread must run before scheduleFilter asks for its looper, because
        // HandlerThread.getLooper returns null for a thread that was never started.
        filterThread.start();

        searchWordText = findViewById(R.id.et_SearchWord);
        searchWordTextAddress = findViewById(R.id.et_SearchWord_address);

        LinearLayout tagTile = findViewById(R.id.layoutTile);
        LinearLayout hotelTile = findViewById(R.id.layoutTile2);

        tagsRecyclerView = findViewById(R.id.recyclerAddTags);
        tagsRecyclerView.setPadding((int) context.getResources().getDimension(R.dimen.padding_big), 0, (int) context.getResources().getDimension(R.dimen.padding_big), 0);
        resultsRecyclerView = findViewById(R.id.recyclerResults);
        selectedTagsLayout = findViewById(R.id.boxSelectedTags);
        resultCountText = findViewById(R.id.txtResultCount);
        filterPanel = findViewById(R.id.panelFilter);
        selectedTagsScroll = findViewById(R.id.scrollSelectedTags);
        leftToggleLabel = findViewById(R.id.txtToggleLeft);
        rightToggleLabel = findViewById(R.id.txtToggleRight);
        toggleArrow = findViewById(R.id.imgToggleArrow);
        tagSelectedIcon = findViewById(R.id.imgTagSelected);
        searchPanel = findViewById(R.id.panelSearch);
        searchCard = findViewById(R.id.cardViewSearch);
        clearSearchIcon = findViewById(R.id.clearSearchIcon);
        clearSearchIconAddress = findViewById(R.id.clearSearchIcon_tv);
        hideFilterButtonAddress = findViewById(R.id.hideFilter_tv);
        addressText = findViewById(R.id.addressText);
        addressTextTwo = findViewById(R.id.addressText_two);
        searchIconOne = findViewById(R.id.imgSearchIcon);
        searchIconTwo = findViewById(R.id.imgSearchIcon2);
        searchIconThree = findViewById(R.id.imgSearchIcon3);


        LinearLayoutManager manager;
        // GridLayoutManager extends LinearLayoutManager, so either grid fits this variable. Large
        // screens in landscape get 6 columns and all other cases get 4.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && screenSizeLevel == 2) {
            manager = new GridLayoutManager(this.getContext(), 6);
        } else {
            manager = new GridLayoutManager(this.getContext(), 4);
        }

        manager.setSmoothScrollbarEnabled(true);

        tagsRecyclerView.setLayoutManager(manager);

        LinearLayoutManager resultManager;
        resultManager = new LinearLayoutManager(this.getContext());
        resultManager.setSmoothScrollbarEnabled(true);

        resultsRecyclerView.setLayoutManager(resultManager);

        filterPanel.setOnClickListener(new FilterActionListener(this, 0));
        tagTile.setOnClickListener(new FilterActionListener(this, 1));
        hotelTile.setOnClickListener(new FilterActionListener(this, 2));

        // Brings the panel and toggle in line with the tags already in AppData before any data is
        // loaded.
        updatePanelVisibility();
        updateToggleState();
    }

    /**
     * Static helper that shows the selected or unselected background, depending on whether the tag
     * is in AppData's selected set.
     */
    public static void updateTagSelectedIcon(FilterViewFast view, PoiTagIndex tag) {
        if (!AppData.getInstance().getSelectedTags().contains(tag)) {
            view.tagSelectedIcon.setBackgroundResource(R.drawable.tag_not_selected_img);
        } else {
            view.tagSelectedIcon.setBackgroundResource(R.drawable.tag_selected_img);
        }
    }

    /**
     * Touches a TextView, so it must be called on the UI thread. The "--" placeholder stays until
     * a new count arrives. Removing the pending callback first means a burst of calls leaves at
     * most one queued run, but a run that is already executing is not stopped.
     */
    public final void scheduleFilter() {
        resultCountText.setText("--");

        if (this.filterHandler == null) {
            // The first call binds to the current thread's looper. After a reattach, filterHandler
            // is null again, so the next call binds to the new thread.
            this.filterHandler = new Handler(this.filterThread.getLooper());
        }
        filterHandler.removeCallbacks(applyFilterTask);
        filterHandler.post(applyFilterTask);
    }

    public RouteDataCallback getFilterResultReadyListener() {
        return filterResultReadyListener;
    }

    public void setFilterResultReadyListener(RouteDataCallback filterResultReadyListener) {
        this.filterResultReadyListener = filterResultReadyListener;
    }

    /**
     * Safe to call from a background thread: only the field and the string are set here, and the
     * TextView update runs in TaskRunnable code 8 on the UI thread. For example, 12 items give
     * "12". runOnUiThread runs at once when already on the UI thread; without an activity, the
     * update is posted to the main looper.
     */
    public final void showResultCount(ArrayList items) {
        resultItems = items;
        String resultCountString = "" + resultItems.size();
        Activity fm = fastMapActivity;
        if (fm != null) {
            fastMapActivity.runOnUiThread(new TaskRunnable(8, this, resultCountString));
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new TaskRunnable(8, this, resultCountString));
        }
    }

    public final void loadFilterData() {
        PoiTagIndex tagCache = AppData.getInstance().getFilterPoiCache();
        // Runs on the shared cached index before its child tags are read, so it changes the same
        // object that later getFilterPoiCache calls return.
        tagCache.reduceTreeLevels();
        Map poiTags = tagCache.getChildTags();

        ArrayList tagItems = new ArrayList<>(poiTags.values());

        tagsByNodeId.clear();
        for (Object item : tagItems) {
            TagIndex tagIndex = (PoiTagIndex) item;
            tagsByNodeId.put(tagIndex.getDictionaryNodeId(), tagIndex);
        }

        // The node ids become the id list for the database lookup that fills filteredItems.
        ArrayList nodeIds = new ArrayList(tagsByNodeId.keySet());

        filteredItems = GlobalSearchHelper.getFromCurrentDbByIds(nodeIds);
        // Sorting happens before the index map and the removals, so what remains in filteredItems
        // keeps the comparator order.
        Collections.sort(filteredItems, itemComparator);

        itemsByNodeId.clear();
        for (Object item : filteredItems) {
            ILabelledImage labelledImage = (ILabelledImage) item;
            itemsByNodeId.put(labelledImage.getId(), labelledImage);
        }

        // Add defaults
        if (AppData.getInstance().getSelectedTags().isEmpty()) {
            // Runs only when no tag is selected. The "sight" child is used if the cache has one,
            // otherwise the whole cache root, so exactly one tag is added.
            Set defaultTags = new HashSet();
            PoiTagIndex poiTagCache = AppData.getInstance().getFilterPoiCache();
            PoiTagIndex sightTag = poiTagCache.getChildTag("sight");
            defaultTags.add(sightTag != null ? sightTag : poiTagCache);
            AppData.getInstance().getSelectedTags().addAll(defaultTags);
        }

        // Remove the selected tags from the item list
        for (PoiTagIndex connectedTag : AppData.getInstance().getSelectedTags()) {
            // A selected tag with no matching item gives null, and indexOf then finds nothing
            // unless the list holds a null. Only the first matching entry is removed.
            Object connectedTagItem = itemsByNodeId.get(connectedTag.getDictionaryNodeId());
            int ix = filteredItems.indexOf(connectedTagItem);
            if (ix >= 0 && ix < filteredItems.size()) {
                filteredItems.remove(ix);
            }
        }


        // Could be a word filter
        if (AppData.getInstance().getMapSearchWordFilter() != null && !AppData.getInstance().getMapSearchWordFilter().isEmpty()) {
            // Puts a stored word filter back into the search field. A null or empty filter leaves
            // the field as it is.
            String filterText = AppData.getInstance().getMapSearchWordFilter();
            searchWordText.setText(filterText);
        }

        // The chips and panel are refreshed from the selected set before the filter is queued.
        rebuildSelectedTags();
        updatePanelVisibility();

        scheduleFilter();
    }

    /**
     * Hides the filter and shows the activity's filter button again. The item panel is hidden when
     * no item is selected and shown when one is selected and the panel was not dismissed. If it
     * was dismissed, its state is left alone.
     */
    public final void hideView() {
        setVisibility(GONE);
        if (fastMapActivity != null) {
            fastMapActivity.filterButton.setVisibility(VISIBLE);
            if (fastMapActivity.selectedItem == null) {
                fastMapActivity.itemPanelShown = false;
                fastMapActivity.itemPanel.setVisibility(GONE);
            } else if (!fastMapActivity.itemPanelDismissed) {
                fastMapActivity.itemPanelShown = true;
                fastMapActivity.itemPanel.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Refresh the layout with all the selected tags
     */
    public final void rebuildSelectedTags() {
        // Every chip is built from scratch for each selected tag. fastMapActivity must already be
        // set through setFma, because each chip's delete button reads that activity's resources.
        LinearLayout selected = selectedTagsLayout;
        selected.removeAllViews();

        // Every size below is dp × screen density × margin_mode. For example, with density 3 and
        // mode 1.5, the chip height 60 becomes 270 px.
        float margin_mode = 1;
        if (AGActionBarActivity.layoutSizeMode > 0) {
            margin_mode = (float) 1.5;
        }

        Set set = AppData.getInstance().getSelectedTags();
        for (Object item : set) {
            PoiTagIndex tag = (PoiTagIndex) item;

            // Uses the system display density, not the view context's density.
            float scale = Resources.getSystem().getDisplayMetrics().density;
            RelativeLayout container = new RelativeLayout(getContext());
            container.setPadding((int) (0 * scale * margin_mode), (int) (4 * scale * margin_mode), (int) (4 * scale * margin_mode), (int) (4 * scale * margin_mode));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (60 * scale * margin_mode));
            layoutParams.setMargins((int) (0 * scale * margin_mode), (int) (0 * scale * margin_mode), (int) (4 * scale * margin_mode), (int) (0 * scale * margin_mode));
            container.setLayoutParams(layoutParams);

            LinearLayout box = new LinearLayout(this.getContext());
            box.setGravity(Gravity.CENTER);
            box.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_round_rect, null));
            box.setPadding((int) (4 * scale * margin_mode), (int) (4 * scale * margin_mode), (int) (4 * scale * margin_mode), (int) (4 * scale * margin_mode));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * scale * margin_mode));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            box.setLayoutParams(params);

            // A small indicator at the chip's top-left. It starts hidden and is shown near the end
            // of the loop only when just part of a tag's children is chosen.
            ImageView youTubeIcon = new ImageView(this.getContext());
            youTubeIcon.setImageResource(R.drawable.ic_tag_remove_dispatch);
            RelativeLayout.LayoutParams triIconParams = new RelativeLayout.LayoutParams((int) (12 * scale * margin_mode), (int) (12 * scale * margin_mode));
            triIconParams.setMargins((int) (14 * scale * margin_mode), (int) (7 * scale * margin_mode), 0, 0);
            youTubeIcon.setLayoutParams(triIconParams);
            youTubeIcon.setVisibility(View.INVISIBLE);
            container.addView(youTubeIcon);

            // Only tags with children get the extra button. Its listener receives the container
            // and the indicator so it can change them later.
            if (tag.getChildTags().size() > 0) {

                ImageView imgPlusFolder = new ImageView(this.getContext());
                imgPlusFolder.setImageResource(R.drawable.question);
                imgPlusFolder.setPadding((int) (10 * scale * margin_mode), (int) (10 * scale * margin_mode), (int) (10 * scale * margin_mode), (int) (10 * scale * margin_mode));
                LinearLayout.LayoutParams layoutIconParams = new LinearLayout.LayoutParams((int) (32 * scale * margin_mode), (int) (32 * scale * margin_mode));
                imgPlusFolder.setLayoutParams(layoutIconParams);
                box.addView(imgPlusFolder);

                imgPlusFolder.setOnClickListener(new FilterToggleListener(this, imgPlusFolder, tag, container, youTubeIcon));
            }

            String displayName = null;
            TextView tagTv = new TextView(this.getContext());
            tagTv.setTextColor(getResources().getColor(R.color.pressed_button_bar_icon));
            tagTv.setTextSize(14);
            // 14 sp by default, 18 for layout mode 1 and 20 for mode 2. setTextSize without a unit
            // uses sp.
            if (AGActionBarActivity.layoutSizeMode == 1) {
                tagTv.setTextSize(18);
            }
            if (AGActionBarActivity.layoutSizeMode == 2) {
                tagTv.setTextSize(20);
            }
            tagTv.setMaxLines(2);
            tagTv.setEllipsize(TextUtils.TruncateAt.END);
            tagTv.setTypeface(tagTv.getTypeface(), Typeface.BOLD);

            // The label comes from the dictionary node with the tag's id. A missing id or node
            // falls back to the literal text.
            if(tag.getDictionaryNodeId() != null && AppData.getInstance().getNodeById(tag.getDictionaryNodeId()) != null){
                displayName = AppData.getInstance().getNodeById(tag.getDictionaryNodeId()).getName();
            }
            if (displayName != null) {
                tagTv.setText(displayName);
            } else {
                tagTv.setText("name not defined");
            }

            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * scale * margin_mode));
            // When the child-tag button sits before the text, the left padding is dropped.
            if (tag.getChildTags().size() > 0) {
                tagTv.setPadding(0, 0, (int) (10 * scale * margin_mode), (int) (4 * scale * margin_mode));
            } else {
                tagTv.setPadding((int) (10 * scale * margin_mode), (int) (0 * scale * margin_mode), (int) (10 * scale * margin_mode), (int) (4 * scale * margin_mode));
            }
            tagTv.setLayoutParams(tvParams);
            tagTv.setGravity(Gravity.CENTER);
            box.addView(tagTv);

            container.addView(box);

            ImageView btnDel = new ImageView(this.getContext());
            // The accessibility description is built from the chip text. This needs
            // fastMapActivity to be non-null.
            btnDel.setContentDescription(this.fastMapActivity.getResources().getString(R.string.description_info_card_remove_from_favorites_list, tagTv.getText()));
            btnDel.setImageResource(R.drawable.tag_remove);
            btnDel.setPadding((int) (24 * scale * margin_mode), (int) (0 * scale * margin_mode), (int) (0 * scale * margin_mode), (int) (24 * scale * margin_mode));
            // The box gets a generated id so that the delete button's ALIGN_RIGHT rule can put it
            // on the box's right edge.
            int id = View.generateViewId();
            box.setId(id);
            RelativeLayout.LayoutParams triParams = new RelativeLayout.LayoutParams((int) (48 * scale * margin_mode), (int) (48 * scale * margin_mode));
            triParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
            btnDel.setLayoutParams(triParams);
            btnDel.setOnClickListener(new ClickHandler(6, this, tag));
            container.addView(btnDel);

            // The indicator shows when this tag's stored sub-tag set is smaller than its child
            // list. For example, 2 of 3 children chosen shows it. requireNonNull throws if the map
            // holds a null set for the key.
            if (AppData.getInstance().getSubTagIndexMap().containsKey(tag.getDictionaryNodeId())) {
                Set<PoiTagIndex> subTags = (Set<PoiTagIndex>) AppData.getInstance().getSubTagIndexMap().get(tag.getDictionaryNodeId());
                Objects.requireNonNull(subTags);
                if (subTags.size() < tag.getChildTags().size()) {
                    youTubeIcon.setVisibility(View.VISIBLE);
                    youTubeIcon.bringToFront();
                } else {
                    youTubeIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                youTubeIcon.setVisibility(View.INVISIBLE);
            }

            selected.addView(container);
            selected.invalidate();
        }

        // Scroll to the far right
        ObjectAnimator animator = ObjectAnimator.ofInt(selectedTagsScroll, "scrollX", 9000);
        // 9000 is well past most content widths. HorizontalScrollView limits scrollTo to the real
        // scroll range.
        animator.start();
    }

    /**
     * Collapsed dims the left label, leaves the right at full strength and sets the arrow to 0°.
     * Expanded does the reverse and turns the arrow 180°.
     */
    public final void updateToggleState() {
        if (!expanded) {
            leftToggleLabel.setAlpha(0.5f);
            rightToggleLabel.setAlpha(1.0f);
            toggleArrow.setRotation(0f);
        } else {
            leftToggleLabel.setAlpha(1.0f);
            rightToggleLabel.setAlpha(0.5f);
            toggleArrow.setRotation(180f);
        }
    }

    public TextView getAddress_TV() {
        return addressText;
    }

    public TextView getAddress_TV_2() {
        return addressTextTwo;
    }

    public ImageView getHideFilterButton_Address() {
        return hideFilterButtonAddress;
    }

    public EditText getmSearchWordText_Address() {
        return searchWordTextAddress;
    }

    /**
     * The panel is visible for two or more selected tags, or for one tag that has children. It is
     * gone for a single tag with no children and for an empty set.
     */
    public final void updatePanelVisibility() {
        if (AppData.getInstance().getSelectedTags().size() > 1) {
            filterPanel.setVisibility(VISIBLE);
        } else if (AppData.getInstance().getSelectedTags().size() == 1) {
            PoiTagIndex tag = (PoiTagIndex) AppData.getInstance().getSelectedTags().iterator().next();
            if (!tag.getChildTags().isEmpty()) {
                filterPanel.setVisibility(VISIBLE);
            } else {
                filterPanel.setVisibility(GONE);
            }
        } else {
            filterPanel.setVisibility(GONE);
        }
    }

    public void setEditText(String string) {
        searchWordText.setText(string);
    }

    public void setEditText_Address(String string) {
        searchWordTextAddress.setText(string);
    }

    /**
     * Must be called before loadFilterData or rebuildSelectedTags, which dereference this
     * activity.
     */
    public void setFma(FastMapActivity fma) {
        this.fastMapActivity = fma;
    }

    /**
     * After a detach, a new thread is started. If a handler had existed, it is dropped and a
     * filter is queued right away on the new looper, so the pending result is recomputed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode() || !filterThreadQuit) return;
        filterThread = new HandlerThread("applyFilterTread");
        filterThread.start();
        filterThreadQuit = false;
        if (filterHandler != null) {
            filterHandler = null;
            scheduleFilter();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) return;
        // quitSafely lets messages already due finish and then ends the looper. After that, posts
        // to the old handler are not delivered, so onAttachedToWindow must replace the thread.
        filterThread.quitSafely();
        filterThreadQuit = true;
    }
}
