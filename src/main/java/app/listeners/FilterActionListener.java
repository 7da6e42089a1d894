/*
 * Handles clicks on three FilterViewFast buttons, chosen by mode. Mode 0 flips the expanded state
 * and reschedules filtering. Mode 1 clears the search-word field and its filter in AppData. Any
 * other mode resets the address search, both in the view and in PreferenceStore.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.FilterViewFast;

public final class FilterActionListener implements View.OnClickListener {
    public final int mode;
    public final FilterViewFast filterView;

    public FilterActionListener(FilterViewFast filterView, int mode) {
        this.mode = mode;
        this.filterView = filterView;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                FilterViewFast filterView = this.filterView;
                // XOR with true flips expanded; the toggle is then redrawn and filtering is
                // rescheduled with the new state.
                filterView.expanded ^= true;
                filterView.updateToggleState();
                filterView.scheduleFilter();
                break;
            }
            case 1: {
                FilterViewFast filterView = this.filterView;
                filterView.searchWordText.setText("");
                // Alpha 0.3 is the dimmed look that the text watchers also use for an empty field;
                // 1 means the field has text.
                filterView.searchIconThree.setAlpha(0.3F);
                AppData appData = AppData.getInstance();
                String text = "";
                appData.setMapSearchWordFilter(text);
                break;
            }

            default: {
                FilterViewFast filterView = this.filterView;
                FastMapActivity activity = filterView.fastMapActivity;
                // The activity may be null; its addressQuery is cleared only when it is set.
                if (activity != null) {
                    activity.addressQuery = "";
                }

                filterView.searchWordTextAddress.setText("");
                TextView addressText = filterView.addressText;
                // The address label goes back to the default address string rather than being left
                // empty.
                String defaultText = filterView.getResources().getString(R.string.address);
                addressText.setText(defaultText);
                filterView.addressTextTwo.setText("");
                filterView.hideFilterButtonAddress.setAlpha(0.3F);
                filterView.searchIconOne.setAlpha(0.3F);
                filterView.searchIconTwo.setAlpha(0.3F);
                PreferenceStore.instance.setSearchedAddressOnMap("");
                PreferenceStore.instance.clearAddressesOnMap();
            }
        }

    }
}
