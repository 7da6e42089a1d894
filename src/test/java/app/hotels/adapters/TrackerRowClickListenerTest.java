/*
 * Checks that one row click listener toggles a row's title between a single line cut off at its
 * end and the full text, and that the holder's expanded flag follows each state.
 */
package app.hotels.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerRowClickListenerTest {

    @Test
    public void aTapOnAVisitRowShowsItsWholeTitleAndASecondTapFoldsItBack() {
        Context context = RuntimeEnvironment.getApplication();
        TrackerViewHolder holder = new TrackerViewHolder(new LinearLayout(context));
        // The holder is built over an empty layout, so a title view is set on it by hand before
        // the listener can change it.
        holder.titleView = new TextView(context);
        TrackerRowClickListener listener = new TrackerRowClickListener(holder, 0);

        // The first tap unfolds the title: no line limit and no ellipsis.
        listener.onClick(holder.titleView);
        assertTrue(holder.expanded);
        assertEquals(Integer.MAX_VALUE, holder.titleView.getMaxLines());
        assertNull(holder.titleView.getEllipsize());

        // A second tap must put back exactly the folded state: one line, cut off at its end.
        listener.onClick(holder.titleView);
        assertFalse(holder.expanded);
        assertEquals(1, holder.titleView.getMaxLines());
        assertEquals(TextUtils.TruncateAt.END, holder.titleView.getEllipsize());
    }
}
