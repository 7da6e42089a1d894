/*
 * Checks the screen shown when the back office cannot open in a browser: its message starts with
 * the missing-browser text, the jsLoading view is visible, and close finishes the activity.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityBackOffice2FailedTest {

    @Test
    public void explainsThatTheBrowserIsMissingAndCloses() {
        ActivityController<WebActivityBackOffice2Failed> controller =
                Robolectric.buildActivity(WebActivityBackOffice2Failed.class).setup();
        WebActivityBackOffice2Failed activity = controller.get();
        TextView message = activity.findViewById(R.id.resolved_address);
        assertTrue(message.getText().toString().startsWith("Chrome browser not found"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jsLoading).getVisibility());
        // close is called directly with a null View and still finishes the activity, so it must
        // not depend on its argument.
        activity.close(null);
        assertTrue(activity.isFinishing());
    }
}
