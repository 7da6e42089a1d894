/*
 * A second multi-mode TextWatcher whose extra object depends on mode: the AppData in mode 0, the
 * watched EditText in modes 1 to 3, and a Context otherwise. Mode 0 stores the trimmed search word
 * and delays FilterViewFast's filter by 1.5 s. Modes 1 to 3 show the clear icon only for non-empty
 * text, and mode 2 also records user edits. The default mode drives EditTextDialog's location icon
 * and its POI suggestion list.
 */
package app.listeners;

import android.view.View;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import app.hotels.adapters.LabelledImageAdapter;
import app.utils.GuideUtils;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIStaticGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.hotels.EditTextDialog;

import java.util.ArrayList;

public final class SearchTextWatcher implements TextWatcher {
    public final int mode;
    public final KeyEvent.Callback target;
    /**
     * Its type must match the mode, since each branch casts it differently.
     */
    public final Object extra;


    public SearchTextWatcher(KeyEvent.Callback target, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    // Per-mode no-op text hooks
    private final void beforeSearchWordChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onSearchWordChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforeAdvertisementSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onAdvertisementSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforePoiSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onPoiSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforePartnerSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onPartnerSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforeDialogTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onDialogTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0: {
                FilterViewFast filterView = (FilterViewFast) this.target;
                String searchWord = filterView.searchWordText.getText().toString().trim();
                if (searchWord.isEmpty()) {
                    filterView.searchIconThree.setAlpha(0.3F);
                } else {
                    filterView.searchIconThree.setAlpha(1F);
                }

                AppData appData = (AppData) this.extra;
                // Comparing the trimmed word means that adding a trailing space to "abc" changes
                // nothing, so no new filter run is scheduled.
                if (!searchWord.equals(appData.getMapSearchWordFilter())) {
                    appData.setMapSearchWordFilter(searchWord);
                    Handler mainHandler = filterView.mainHandler;
                    Runnable applyFilter = filterView.applyFilterRunnable;

                    // Apply the filter only once typing pauses
                    mainHandler.removeCallbacks(applyFilter);
                    // Removing before reposting leaves only the last pending run: keystrokes at 0,
                    // 800 and 1200 ms filter once, at 2700 ms.
                    mainHandler.postDelayed(applyFilter, 1500L);
                }

                break;
            }
            case 1: {
                HotelInfoAdvertisementsGridActivity activity = (HotelInfoAdvertisementsGridActivity) this.target;
                ImageView clearIcon = (ImageView) activity.findViewById(R.id.text_action);
                if (((EditText) this.extra).getText().length() == 0)
                    clearIcon.setVisibility(View.GONE);
                else
                    clearIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                HotelInfoPOIStaticGridActivity activity = (HotelInfoPOIStaticGridActivity) this.target;
                // ignoreTextChange lets a change made by the screen itself skip the edited mark;
                // it is reset every time, so it covers only one change.
                if (!activity.ignoreTextChange) {
                    activity.searchEdited = true;
                }
                activity.ignoreTextChange = false;
                ImageView clearIcon = (ImageView) activity.findViewById(R.id.text_action);
                if (((EditText) this.extra).getText().length() == 0)
                    clearIcon.setVisibility(View.GONE);
                else
                    clearIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                HotelInfoPartnersHistoryActivity activity = (HotelInfoPartnersHistoryActivity) this.target;
                ImageView clearIcon = (ImageView) activity.findViewById(R.id.text_action);
                // As in modes 1 and 2, the icon is gone for empty text and visible otherwise.
                if (((EditText) this.extra).getText().length() == 0) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }

                clearIcon.invalidate();
                SystemClock.uptimeMillis();
                boolean reloadNeeded = HotelInfoPartnersHistoryActivity.partnersReloadNeeded;
                break;
            }
            default: {
                EditTextDialog dialog = (EditTextDialog) this.target;
                // The location icon is shown only while the dialog's field has text.
                dialog.locationIcon.setVisibility(editable.length() == 0 ? View.GONE : View.VISIBLE);
                if (dialog.poiSearch) {
                    // Empty text hides the list without calling the filter.
                    if (editable.toString().isEmpty()) {
                        dialog.poiList.setVisibility(View.GONE);
                    } else {
                        // The full list is filtered on each change.
                        dialog.items = GuideUtils.filterPois(editable.toString(), null);
                        ArrayList items = dialog.items;
                        // A null or empty match list hides the list; otherwise a new adapter is
                        // built on every change.
                        if (items != null && !items.isEmpty()) {
                            // In this mode extra must be a Context, which the adapter needs.
                            Context context = (Context) this.extra;
                            LabelledImageAdapter adapter = new LabelledImageAdapter(
                                    context, dialog.items, R.layout.labelled_image_layout, dialog);
                            dialog.poiAdapter = adapter;
                            dialog.poiList.setAdapter(adapter);
                            dialog.poiList.setVisibility(View.VISIBLE);
                        } else {
                            dialog.poiList.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        int mode = this.mode;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int mode = this.mode;
    }
}
