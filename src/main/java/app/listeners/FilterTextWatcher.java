/*
 * A TextWatcher shared by several screens: mode decides what type the target is and what
 * afterTextChanged does, while the other two callbacks do nothing. Mode 0 dims or lights
 * FilterViewFast's address icons and resets the stored address when the field is blank. Mode 1
 * recalculates a currency conversion, and mode 2 marks a profile as changed. Modes 3 and 5 start a
 * QuickSearchTask on the first change and afterwards only move a timestamp. Mode 4 refreshes an
 * offer button, and modes 6 and above switch a clear icon.
 */
package app.listeners;

import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.ImageView;

import app.prefs.PreferenceStore;
import app.task.QuickSearchTask;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.CurrencyConverterActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatUserProfileActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoOfferActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIStaticGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.audioguide.ui.components.FilterViewFast;

import java.util.Date;

public final class FilterTextWatcher implements TextWatcher {
    public final int mode;
    /**
     * Each mode casts target to a different class, so a target that does not match its mode throws
     * ClassCastException.
     */
    public final KeyEvent.Callback target;

    public FilterTextWatcher(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    // Per-mode no-op text hooks
    private final void beforeAddressTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onAddressTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforeAmountTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onAmountTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforeProfileTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onProfileTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforeAdvertisementSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onAdvertisementSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforeOfferTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onOfferTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforePoiSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onPoiSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforeServiceSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onServiceSearchChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void beforePartnerTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    private final void onPartnerTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0: {
                ImageView searchIconTwo = null;
                // Because of trim, a field holding only spaces counts as empty and resets the
                // address search.
                if (((FilterViewFast) this.target).searchWordTextAddress.getText().toString().trim().isEmpty()) {
                    FilterViewFast filterView = (FilterViewFast) this.target;
                    // This matches the reset in FilterActionListener's default branch, except that
                    // the search field and the activity's addressQuery are left as they are.
                    filterView.addressText.setText((CharSequence) filterView.getResources().getString(R.string.address));
                    ((FilterViewFast) this.target).addressTextTwo.setText("");
                    ((FilterViewFast) this.target).hideFilterButtonAddress.setAlpha(0.3F);
                    ((FilterViewFast) this.target).searchIconOne.setAlpha(0.3F);
                    searchIconTwo = ((FilterViewFast) this.target).searchIconTwo;
                    searchIconTwo.setAlpha(0.3F);
                    PreferenceStore.instance.setSearchedAddressOnMap("");
                    PreferenceStore.instance.clearAddressesOnMap();
                } else {
                    ((FilterViewFast) this.target).searchIconOne.setAlpha(1F);
                    searchIconTwo = ((FilterViewFast) this.target).searchIconTwo;
                    searchIconTwo.setAlpha(1F);
                }

                break;
            }
            case 1:
                ((CurrencyConverterActivity) this.target).updateConversion();
                break;
            case 2:
                ((ChatUserProfileActivity) this.target).dirty = true;
                break;
            case 3: {
                // Date().getTime() gives wall-clock milliseconds, which are stored as the time of
                // the latest change.
                long now = (new Date()).getTime();
                HotelInfoAdvertisementsGridActivity activity = (HotelInfoAdvertisementsGridActivity) this.target;
                // Start a search on the first change; later changes only move the timestamp
                if (activity.clickGuard.lastClickTime == 0L) {
                    activity.clickGuard.lastClickTime = now;
                    // The task gets the shared clickGuard and the current text. A new task starts
                    // only when lastClickTime is 0 again: a change at 1000 ms starts one and
                    // stores 1000, while a change at 1200 ms only stores 1200.
                    new QuickSearchTask(activity.clickGuard, activity.lastNodeId, activity.filterView.searchField.getText()).execute(new Void[0]);
                } else {
                    activity.clickGuard.lastClickTime = now;
                }
                break;
            }
            case 4: {
                int defaultIndex = HotelInfoOfferActivity.defaultIndex;
                ((HotelInfoOfferActivity) this.target).updateButtonState();
                break;
            }
            case 5: {
                long now = (new Date()).getTime();
                HotelInfoPOIStaticGridActivity activity = (HotelInfoPOIStaticGridActivity) this.target;
                // This uses the same first-change pattern as mode 3, with the searchDebounce guard
                // and searchSource.
                if (activity.searchDebounce.lastClickTime == 0L) {
                    activity.searchDebounce.lastClickTime = now;
                    new QuickSearchTask(activity.searchDebounce, activity.searchSource, activity.searchInput.getText()).execute(new Void[0]);
                } else {
                    activity.searchDebounce.lastClickTime = now;
                }
                break;
            }
            case 6: {
                HotelInfoServicesActivity activity = (HotelInfoServicesActivity) this.target;
                // The clear icon is looked up on every change; GONE for empty text means it also
                // takes no space in the layout.
                ImageView clearIcon = (ImageView) activity.findViewById(R.id.text_action);
                if (activity.searchBox.getText().length() == 0)
                    clearIcon.setVisibility(View.GONE);
                else
                    clearIcon.setVisibility(View.VISIBLE);

                break;
            }
            default: {
                HotelInfoStartPageLoadPartnerActivity activity = (HotelInfoStartPageLoadPartnerActivity) this.target;
                // Any mode above 6 ends up here; the icon shows the clear image while the field
                // has text.
                if (activity.searchField.getText().length() > 0)
                    activity.inputIcon.setImageResource(R.drawable.icon_offer_2_clear);
                else
                    activity.inputIcon.setImageResource(R.drawable.icon_offer_2);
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
