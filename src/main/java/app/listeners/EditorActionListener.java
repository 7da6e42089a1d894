/*
 * Handles keyboard editor actions for text fields on several screens, picking the screen by an
 * action code fixed at construction. The target is stored as a KeyEvent.Callback, and each case
 * casts it to the type that code expects, so a target of the wrong type throws ClassCastException
 * on the first editor action. Most cases react to a single action id, search or done. They return
 * true to tell the TextView the action was consumed, and false lets its default handling run.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSearchTypeSelectActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.VisitorEditActivity;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.audioguide.ui.components.hotels.EditTextDialog;

import crashlog.FileLogger;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    /**
     * This field is typed as the common supertype so that one class can serve activities, a panel
     * and a dialog.
     */
    public final KeyEvent.Callback target;

    public final int action;

    public EditorActionListener(KeyEvent.Callback callback, int action) {
        this.action = action;
        this.target = callback;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        switch (this.action) {
            case 0: {
                // The key test is an Enter key-down.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A null event comes from soft-keyboard actions and counts as unshifted.
                    // Shift+Enter skips the rename and returns false, so the TextView handles that
                    // key itself.
                    if (event == null || !event.isShiftPressed()) {
                        RouteEditorPanel.renameRoute((RouteEditorPanel) this.target);
                        return true;
                    }
                }
                return false;
            }
            case 1: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((HotelInfoAdvertisementsGridActivity) this.target).searchAds(textView);
                    return true;
                }
                // This case breaks instead of returning and reaches the final return false, which
                // has the same effect as the other cases.
                break;
            }
            case 2: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((HotelInfoPartnersHistoryActivity) this.target).searchPartners(textView);
                    return true;
                }
                return false;
            }
            case 3: {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((HotelInfoSearchTypeSelectActivity) this.target).searchPois(null);
                    return true;
                }
                return false;
            }
            case 4: {
                HotelInfoStartPageLoadPartnerActivity startPagePartnerActivity = (HotelInfoStartPageLoadPartnerActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A failure while clearing focus or hiding the keyboard is only logged, so the
                    // search below still runs.
                    try {
                        startPagePartnerActivity.searchField.clearFocus();
                        ((InputMethodManager) startPagePartnerActivity.getSystemService("input_method")).hideSoftInputFromWindow(startPagePartnerActivity.searchField.getWindowToken(), 0);
                    } catch (Exception ex) {
                        FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", ex);
                    }
                    startPagePartnerActivity.onClickSearchGlass(null);
                    return true;
                }
                return false;
            }
            case 5: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    VisitorEditActivity visitorEditActivity = (VisitorEditActivity) this.target;
                    // The screen closes only when validation and saving succeed. True is returned
                    // either way, so a failed validation leaves the user on the form.
                    if (VisitorEditActivity.validateAndSave(visitorEditActivity)) {
                        visitorEditActivity.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
            default: {
                // Any code other than 0 to 5 targets an EditTextDialog and reacts only to this
                // action id.
                if (actionId == 66) {
                    ((EditTextDialog) this.target).onConfirm(textView);
                    return true;
                }
                return false;
            }
        }
        // This line is reached only from case 1 when the action is not done.
        return false;
    }
}
