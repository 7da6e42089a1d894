package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search: a word shorter than three letters is refused; the results grid of an empty word is empty. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoSearchTypeSelectActivityTest {

    @Test
    public void aShortSearchWordIsRefusedWithoutANodeOnlyAnyScopeIsOffered() {
        AppData.getInstance().setNormalStart();
        HotelInfoSearchTypeSelectActivity activity =
                Robolectric.buildActivity(HotelInfoSearchTypeSelectActivity.class).setup().get();
        assertTrue(activity.anyRadio.isChecked());
        assertEquals(View.GONE, activity.nodeRadio.getVisibility());

        activity.searchText.setText(" ab ");
        activity.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals(activity.getString(R.string.message_3_chars), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theResultsGridOfAnEmptyWordShowsItsEmptyState() {
        AppData.getInstance().setNormalStart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoSearchItemsGridActivity.class)
                .putExtra("search_word", "");
        HotelInfoSearchItemsGridActivity activity =
                Robolectric.buildActivity(HotelInfoSearchItemsGridActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyText).getVisibility());
        assertEquals(activity.getString(R.string.software_header_search) + ": ", activity.titleView.getText().toString());
        // its Map button opens the map under the search's title
        HotelFixture.find(activity.getWindow().getDecorView(), activity.getString(R.string.map)).performClick();
        assertEquals(activity.titleView.getText().toString(), shadowOf(activity).getNextStartedActivity().getStringExtra("activityTitle"));
        AppData.getInstance().setForceOnlineMap(false);
    }
}
