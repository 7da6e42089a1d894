/*
 * Routes clicks from many screens through one View.OnClickListener. The integer action chosen at
 * construction picks a branch in onClick, and that branch casts the untyped payload and target
 * fields to the types it needs. The branches open image info, embed a video page, show a scaled
 * toast, toggle selection badges and filter tags, swap currencies, step camera zoom down,
 * unsubscribe push owners, save or discard a note, and launch a partner start page. Several
 * branches read and write the AppData and PreferenceStore singletons as well as fields of the
 * views and adapters passed in. Each instance must therefore be built with an action, payload and
 * target that belong together.
 */
package app.hotels.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CurrencyConverterActivity;
import com.cyrotia.audioguide.ui.activities.PoiListAdapter;
import com.cyrotia.audioguide.ui.activities.WifiActivity;
import com.cyrotia.audioguide.ui.activities.chat.CameraPreviewView;
import com.cyrotia.audioguide.ui.activities.chat.VideoWithSurfaceVwActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIStaticGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSearchItemsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;
import com.cyrotia.audioguide.ui.components.hotels.LoadPartnerButtonView;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.TagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import androidx.viewbinding.ViewBinding;
import app.listeners.FilterToggleListener;
import app.listeners.TagItemListener;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.util.AppUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The three fields are final, but the objects they refer to are changed freely by the branches
 * below.
 */
public final class ClickHandler implements View.OnClickListener {
    /**
     * Its runtime type depends on action: a String for 0, 1, 2, 4, 10 and 11, a
     * HotelMediaViewHolder for 3, a FilterToggleListener for 5, a FilterViewFast for 6, a
     * CurrencyConverterActivity for 7, a PoiListAdapter for 8, a CameraPreviewView for 9, an
     * EditPanelLight for 12, and a LoadPartnerButtonView for any other value.
     */
    public final Object payload;
    /**
     * Values 0 to 12 each have their own case. Every other value, negative ones included, takes
     * the default partner-launch path.
     */
    public final int action;
    /**
     * Cast separately in each branch, for example to an activity, a view holder, a HashMap of
     * names, a currency list, Camera.Parameters or a Map of partner data.
     */
    public final Object target;

    /**
     * Stores the values as given and checks nothing, so a payload or target that does not fit the
     * action only fails with a ClassCastException when the view is clicked.
     */
    public ClickHandler(int action, Object payload, Object target) {
        this.action = action;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Puts the url into payload, which matches the String payload read by actions 0, 1, 4, 10 and
     * 11.
     */
    public ClickHandler(Object target, String url, int action) {
        this.action = action;
        this.target = target;
        this.payload = url;
    }

    @Override
    public void onClick(View v) {
        // the action code chosen at construction decides what payload and target are
        switch (action) {
            // Action 0 hands the URL and the beacon-items grid activity to showImageInfo. Action 4
            // does the same with the search-items grid activity.
            case 0: {
                com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo(
                        (HotelInfoBeaconItemsGridActivity) target,
                        (String) payload);
                break;
            }
            case 1: {
                HotelIntroMenuViewHolder holder =
                        (HotelIntroMenuViewHolder) target;
                String webUrl = (String) payload;

                // The video page is embedded at most once per adapter. videoLoaded is set only
                // after loadUrl, so later clicks do nothing. A click without network shows a toast
                // and leaves the flag false, so the user can tap again.
                if (!holder.adapter.videoLoaded) {
                    if (AppState.isNetworkAvailable()) {
                        // The holder's video layout is emptied first, so the new WebView becomes
                        // its only child.
                        holder.adapter.videoContainer.setVisibility(View.GONE);
                        holder.videoLayout.removeAllViews();
                        holder.adapter.webView =
                                new WebView(holder.adapter.activity);
                        holder.adapter.webView
                                .setBackgroundColor(
                                        Color.BLACK);
                        // Height of a 16:9 frame at full screen width, with the integer division
                        // done first. A width of 1080 gives 1080 / 16 = 67, and 67 * 9 = 603
                        // pixels. The remainder of the division is lost before the multiplication.
                        int vh = holder.adapter.metrics.widthPixels / 16 * 9;
                        ViewGroup.LayoutParams params =
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        vh
                                );
                        holder.adapter.webView.setLayoutParams(params);
                        holder.videoLayout.addView(holder.adapter.webView);
                        holder.adapter.webView.loadUrl(webUrl);
                        // The flag is set as soon as the load has been started, not when the page
                        // finishes loading.
                        holder.adapter.videoLoaded = true;
                    } else {
                        AGActionBarActivity.showToast(
                                holder.adapter.activity.getResources()
                                        .getString(
                                                R.string.no_network_toast
                                        )
                        );
                    }
                }
                break;
            }
            // Action 2 shows the payload text as a long toast in the center of the screen,
            // enlarged to match the current layout size mode.
            case 2: {
                String text = (String) payload;
                PoiCardViewHolder holder = (PoiCardViewHolder) target;
                HotelInfoPOIStaticGridActivity activity =
                        holder.adapter.activity;
                SpannableStringBuilder spannableString =
                        new SpannableStringBuilder(text);
                int ms = AGActionBarActivity.layoutSizeMode;
                float scale;
                // Mode 1 scales the text by 1.3, mode 2 by 1.7, and any other mode keeps it at
                // normal size. For example, text 20 units tall becomes 34 in mode 2.
                if (ms == 1) {
                    scale = 1.3f;
                } else if (ms == 2) {
                    scale = 1.7f;
                } else {
                    scale = 1.0f;
                }
                RelativeSizeSpan rss = new RelativeSizeSpan(scale);
                // The span runs from 0 to the text length, so every character is scaled.
                spannableString.setSpan(rss, 0, text.length(), 0);
                // The toast's context is the application instance.
                Toast toast = Toast.makeText(
                        AGApplication.instance,
                        spannableString,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            break;
            // Action 3 toggles one image id in the owner's items and sets the badge drawable to
            // match. An id that is present is removed and the badge shows the off check. An absent
            // id is added and the badge shows the on check.
            case 3: {
                HotelMediaViewHolder holder = (HotelMediaViewHolder) payload;
                ILabelledImage item = (ILabelledImage) target;
                if (holder.owner.items.contains(item.getId())) {
                    holder.badge.setBackgroundResource(
                            R.drawable.selection_check_off);
                    holder.owner.items.remove(item.getId());
                } else {
                    holder.badge.setBackgroundResource(
                            R.drawable.selection_check_on);
                    holder.owner.items.add(item.getId());
                }
                // The owner's layoutResId object, cast to TagItemListener, is told about the
                // clicked id after the toggle, but only when it is non-null.
                TagItemListener tagItemListener =
                        (TagItemListener) holder.owner.layoutResId;
                if (null != tagItemListener) {
                    tagItemListener.onTagClick(
                            v, item.getId()
                    );
                }
            }
            break;
            case 4: {
                HotelInfoSearchItemsGridActivity searchItemsGridActivity =
                        (HotelInfoSearchItemsGridActivity) target;
                String url = (String) payload;
                com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo(
                        searchItemsGridActivity, url);
            }
            break;
            // Action 5 toggles a tag filter. It first clears the second list's selected names and
            // the tag's sub-tag entry. It then selects or deselects the tag, depending on whether
            // AppData's selected tags already hold it.
            case 5: {
                FilterToggleListener filterToggleListener =
                        (FilterToggleListener) payload;
                FilterViewFast filterViewFast =
                        filterToggleListener.filterView;
                filterViewFast.filterResultsB.selectedNames.clear();
                AppData.getInstance().getSubTagIndexMap()
                        .remove(filterToggleListener
                                .tags.getDictionaryNodeId());
                filterToggleListener.icon
                        .setVisibility(View.INVISIBLE);
                // On selection, the target map's keys become the selected names, the tag is
                // recorded, its chip container is added to the selected-tags layout, and the
                // matching item leaves the filtered list.
                if (!AppData.getInstance().getSelectedTags()
                        .contains(filterToggleListener.tags)) {
                    filterViewFast.filterResultsB.selectedNames
                            .addAll(
                                    ((HashMap) target).keySet()
                            );
                    AppData.getInstance().getSelectedTags()
                            .add(filterToggleListener.tags);
                    ILabelledImage
                            labelledImage =
                            (ILabelledImage) filterViewFast.itemsByNodeId.get(
                                    filterToggleListener.tags.getDictionaryNodeId()
                            );

                    filterViewFast.selectedTagsLayout
                            .addView(filterToggleListener.container);
                    int pos = filterViewFast.filteredItems.indexOf(labelledImage);
                    // indexOf gives -1 when the item is not in the list, for example when no item
                    // maps to this node id. In that case the removal and its notification are
                    // skipped.
                    if (pos >= 0) {
                        filterViewFast.filteredItems.remove(pos);
                        filterViewFast.filterResultsA.notifyItemRemoved(pos);
                    }
                } else {
                    // On deselection, the tag is dropped, its chip is removed and its item is put
                    // back into the filtered list.
                    AppData.getInstance().getSelectedTags()
                            .remove(filterToggleListener.tags);
                    ILabelledImage
                            labelledImage =
                            (ILabelledImage) filterViewFast.itemsByNodeId.get(
                                    filterToggleListener.tags.getDictionaryNodeId()
                            );
                    filterViewFast.selectedTagsLayout
                            .removeView(filterToggleListener.container);
                    // The contains check prevents a duplicate entry. Sorting with itemComparator
                    // before indexOf gives the position to notify: inserting B into the sorted
                    // list [A, C] reports index 1.
                    if (!filterViewFast.filteredItems.contains(labelledImage)) {
                        filterViewFast.filteredItems.add(labelledImage);
                        Collections.sort(
                                filterViewFast.filteredItems,
                                filterViewFast.itemComparator
                        );
                        int pos = filterViewFast.filteredItems.indexOf(labelledImage);
                        filterViewFast.filterResultsA.notifyItemInserted(pos);
                    }
                }
                // These steps run on both paths. The second list is redrawn in full, panel
                // visibility and the tag's selected icon are updated, and filtering is scheduled
                // after all the state changes.
                filterViewFast.filterResultsB.notifyDataSetChanged();
                filterViewFast.updatePanelVisibility();
                FilterViewFast.updateTagSelectedIcon(
                        filterViewFast,
                        filterToggleListener.tags
                );
                filterViewFast.scheduleFilter();
            }
            break;
            // Action 6 removes a selected tag from its chip. target is cast both to PoiTagIndex
            // and to TagIndex, so it must be an instance of both.
            case 6: {
                AppData.getInstance().getSelectedTags()
                        .remove((PoiTagIndex) target);
                AppData.getInstance().getSubTagIndexMap()
                        .remove(((TagIndex) target).getDictionaryNodeId());
                View view = v;

                FilterViewFast filterViewFast =
                        (FilterViewFast) payload;
                // The chip removed is the clicked view's parent, so this handler has to sit on a
                // direct child of the chip in selectedTagsLayout.
                filterViewFast.selectedTagsLayout
                        .removeView((View) view.getParent());

                // If the results list is showing, the filter view switches back to the tag list
                // and hides the search panel and card.
                if (filterViewFast.resultsRecyclerView.getVisibility()
                        == View.VISIBLE) {
                    filterViewFast.resultsRecyclerView
                            .setVisibility(View.GONE);
                    filterViewFast.searchPanel.setVisibility(View.GONE);
                    filterViewFast.searchCard.setVisibility(View.GONE);
                    filterViewFast.tagsRecyclerView
                            .setVisibility(View.VISIBLE);
                }

                ILabelledImage
                        labelledImage =
                        (ILabelledImage) filterViewFast.itemsByNodeId.get(
                                ((TagIndex) target).getDictionaryNodeId()
                        );

                // The item is reinserted the same way as in action 5: it is added only if absent,
                // the list is sorted, and the sorted index is notified.
                if (!filterViewFast.filteredItems.contains(labelledImage)) {
                    filterViewFast.filteredItems.add(labelledImage);
                    Collections.sort(
                            filterViewFast.filteredItems,
                            filterViewFast.itemComparator
                    );
                    int pos = filterViewFast.filteredItems.indexOf(labelledImage);
                    filterViewFast.filterResultsA.notifyItemInserted(pos);
                }

                filterViewFast.updatePanelVisibility();

                filterViewFast.scheduleFilter();
            }
            break;
            // Action 7 swaps the stored from and to currencies, moves both spinners to the new
            // values' positions in the target list, and recalculates. With EUR to USD, the pair
            // becomes USD to EUR and fromSpinner moves to USD's index.
            case 7: {
                String selectedFrom = AppData.getInstance().getSelectedCurrencyFrom();
                String selectedTo = AppData.getInstance().getSelectedCurrencyTo();
                AppData.getInstance().setSelectedCurrencyFrom(selectedTo);
                AppData.getInstance().setSelectedCurrencyTo(selectedFrom);
                CurrencyConverterActivity activity = (CurrencyConverterActivity) payload;
                ArrayList<String> spnrCurr = (ArrayList<String>) target;
                // The positions are read back from AppData after the swap, so posFrom is the index
                // of the former to-currency. A currency missing from the list yields -1.
                int posFrom = spnrCurr.indexOf(AppData.getInstance().getSelectedCurrencyFrom());
                int posTo = spnrCurr.indexOf(AppData.getInstance().getSelectedCurrencyTo());
                activity.fromSpinner.setSelection(posFrom);
                activity.toSpinner.setSelection(posTo);
                activity.updateConversion();
            }
            break;
            case 8: {
                Objects.toString(v);
                PoiListAdapter poiListAdapter =
                        (PoiListAdapter) payload;
                View filter = v;
                if (poiListAdapter.itemsByType.get(filter) != null) {
                    // entries of this map cannot be handled here
                    if (poiListAdapter.itemsByType.get(filter) != null) {
                        throw new ClassCastException();
                    }
                    WifiActivity activity =
                            (WifiActivity) target;
                    activity.toolMode =
                            WifiActivity.ToolMode.WITEST;

                    activity.switchScreen(
                            WifiActivity.Screen.TOOLS
                    );
                } else {
                    Object message = poiListAdapter.itemsById.get(filter);
                    if (null != message) {
                        ViewBinding binding =
                                (ViewBinding) poiListAdapter.itemsByDate.get(filter);
                        message.toString();
                        Objects.toString(binding);
                        throw new ClassCastException();
                    }
                }
            }
            break;
            // Action 9 steps the zoom down by one while not recording. cameraIndex is passed as
            // the zoom level and stops at 0, so from 3 a click sets zoom 2, and at 0 a click does
            // nothing.
            case 9: {
                CameraPreviewView cpv =
                        (CameraPreviewView) payload;
                VideoWithSurfaceVwActivity ya =
                        cpv.activity;

                if (ya.recording) {
                } else if (ya.cameraIndex > 0) {
                    ya.cameraIndex--;
                    Camera.Parameters params =
                            (Camera.Parameters) target;
                    params.setZoom(ya.cameraIndex);
                    // The changed target parameters only take effect once they are applied again
                    // to the preview's camera.
                    cpv.camera.setParameters(params);
                }
            }
            break;
            // Actions 10 and 11 unsubscribe the payload owner id, but only when the network is
            // available. The id is added as disabled, removed from the enabled and must-be
            // entries, and stored as the id to unsubscribe. Then the owner action view is hidden
            // and the unsubscribe work is enqueued. Without network, only a toast appears and
            // nothing is stored. The two cases differ only in the target's activity class.
            case 10: {
                if (AppState.isNetworkAvailable()) {
                    PreferenceStore.instance.addDisPushOwner((String) payload);
                    PreferenceStore.instance.removeEnPushOwner((String) payload);
                    PreferenceStore.instance.removeMustBePushOwner((String) payload);
                    PreferenceStore.instance.setOwnerIdToUnsubscribe((String) payload);
                    ((HotelInfoHotelNotificationView2Activity) target)
                            .ownerActionView.setVisibility(View.GONE);
                    FirebaseService.enqueueUnsubscribe();
                } else {
                    AGActionBarActivity.showToast(
                            ((HotelInfoHotelNotificationView2Activity) target)
                                    .getResources()
                                    .getString(
                                            R.string.no_network_toast));
                }
            }
            break;
            case 11: {
                if (AppState.isNetworkAvailable()) {
                    PreferenceStore.instance.addDisPushOwner((String) payload);
                    PreferenceStore.instance.removeEnPushOwner((String) payload);
                    PreferenceStore.instance.removeMustBePushOwner((String) payload);
                    PreferenceStore.instance.setOwnerIdToUnsubscribe((String) payload);
                    ((HotelInfoHotelNotificationViewActivity) target)
                            .ownerActionView.setVisibility(View.GONE);
                    FirebaseService.enqueueUnsubscribe();
                } else {
                    AGActionBarActivity.showToast(
                            ((HotelInfoHotelNotificationViewActivity) target)
                                    .getResources()
                                    .getString(
                                            R.string.no_network_toast));
                }
            }
            break;
            // Action 12 closes the note editor of a POI grid activity. The context class picks the
            // resource kind: journal for HotelInfoPOIGridActivity and comment for
            // HotelInfoPOICommentsGridActivity. Nothing happens if noteInput is null or the
            // context is any other class.
            case 12: {
                EditPanelLight editPanel =
                        (EditPanelLight) payload;
                if (null != editPanel.noteInput) {
                    Context ctx =
                            (Context) target;
                    if (ctx instanceof HotelInfoPOIGridActivity) {
                        // A panel marked empty whose input is blank or only whitespace is simply
                        // cancelled. Anything else is saved before cancelling, including an
                        // existing note that was cleared to blank.
                        if (editPanel.empty &&
                                editPanel.noteInput.getText()
                                        .toString().trim()
                                        .isEmpty()) {
                            ((HotelInfoPOIGridActivity) ctx)
                                    .cancel(null);
                        } else {
                            // textResourceId is passed first, with an empty third argument and the
                            // type note. Any exception from the write is caught, so cancel still
                            // runs.
                            try {
                                UserDb.getInstance(null)
                                        .insertOrUpdateTextResource(
                                                editPanel
                                                        .textResourceId,
                                                "journal",
                                                "",
                                                editPanel.noteInput
                                                        .getText()
                                                        .toString(),
                                                "note"
                                        );
                            } catch (Exception e) {
                            }
                            ((HotelInfoPOIGridActivity) ctx)
                                    .cancel(null);
                        }
                    } else if (ctx instanceof
                            HotelInfoPOICommentsGridActivity) {
                        if (editPanel.empty &&
                                editPanel.noteInput.getText()
                                        .toString().trim()
                                        .isEmpty()) {
                            ((HotelInfoPOICommentsGridActivity) ctx)
                                    .cancel(null);
                        } else {
                            try {
                                UserDb.getInstance(null)
                                        .insertOrUpdateTextResource(
                                                editPanel.textResourceId,
                                                "comment",
                                                "",
                                                editPanel.noteInput
                                                        .getText()
                                                        .toString(),
                                                "note"
                                        );
                            } catch (Exception e) {
                            }
                            ((HotelInfoPOICommentsGridActivity) ctx)
                                    .cancel(null);
                        }
                    }
                }
            }
            break;
            // Any other action runs the partner-launch branch. When the network is available, it
            // starts the button's click animation and opens the partner start page. Without
            // network, the click does nothing.
            default: {
                if (AppState.isNetworkAvailable()) {
                    LoadPartnerButtonView loadPartnerButtonView = (LoadPartnerButtonView) payload;
                    loadPartnerButtonView.container.startAnimation(AGActionBarActivity.clickAnimation);
                    try {
                        // The mgc entry of the target map is parsed into the data URI of an intent
                        // for HotelInfoStartPageActivity. A target that is not a Map, or an
                        // exception while parsing or starting, shows the partner-open-failed toast
                        // instead.
                        Map<String, String> partnerData = (Map<String, String>) target;
                        Intent partnerLoader = new Intent(loadPartnerButtonView.context, HotelInfoStartPageActivity.class);
                        String masterGuideCode = partnerData.get("mgc");
                        Uri data = AppUtils2.parseUri(masterGuideCode);
                        partnerLoader.setData(data);
                        loadPartnerButtonView.context.startActivity(partnerLoader);
                    } catch (Exception e) {
                        Toast.makeText(loadPartnerButtonView.context, loadPartnerButtonView.context.getString(R.string.partner_open_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
