/*
 * Binds rows through the tracker adapter the way a RecyclerView would and checks what each row
 * shows. An adapter made with 0 lists trackers with a subtitle per tracker type and a footer only
 * on the last row. An adapter made with 1 lists visits, with the visitors' names in place of a
 * duration.
 */
package app.hotels.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerVisitAdapterTest {
    /**
     * Robolectric's application supplies the parents for new rows and the string resources the
     * tests compare against.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aRouteTrackerIsListedWithTheRouteSubtitleAndOnlyTheLastRowShowsTheFooter() {
        Tracker route = new Tracker();
        route.setType(Tracker.TYPE.route);
        route.setTitle("Old town walk");
        route.setEnd(0);
        Tracker favourite = new Tracker();
        favourite.setType(Tracker.TYPE.faw);
        favourite.setTitle("Harbour");
        TrackerVisitAdapter adapter = new TrackerVisitAdapter(0);
        // Items are set straight on the field and each row is bound explicitly, so no change
        // notification is needed.
        adapter.items = Arrays.asList(route, favourite);

        TrackerViewHolder first = bind(adapter, 0);
        TrackerViewHolder last = bind(adapter, 1);

        assertEquals("Old town walk", first.titleView.getText().toString());
        assertEquals(context.getString(R.string.tracker_type_route), first.subtitleView.getText().toString());
        assertEquals(context.getString(R.string.tracker_type_favorite_place), last.subtitleView.getText().toString());
        // 8 is View.GONE and 0 is View.VISIBLE: with two items, the first row hides the footer and
        // the last row shows it.
        assertEquals(8, first.footerLayout.getVisibility());
        assertEquals(0, last.footerLayout.getVisibility());
    }

    @Test
    public void aVisitRowNamesItsVisitorsOnePerLine() {
        Visitor anna = new Visitor();
        anna.setName("Anna");
        anna.setSurname("Berg");
        Visitor ben = new Visitor();
        ben.setName("Ben");
        ben.setSurname("Carr");
        // Visitors are given in order, and the row shows them in that order.
        VisitInfo visit = new VisitInfo(1700000000000L, "p1", new ArrayList<>(Arrays.asList(anna, ben)));
        visit.setEventName("Dinner");
        TrackerVisitAdapter adapter = new TrackerVisitAdapter(1);
        adapter.items = new ArrayList<>(Arrays.asList(visit));

        VisitInfoViewHolder holder = bind(adapter, 0);

        assertEquals("Dinner", holder.nameView.getText().toString());
        // The duration view holds one line per visitor, "name surname", joined by a newline with
        // none at the end.
        assertEquals("Anna Berg\nBen Carr", holder.durationView.getText().toString());
    }

    @SuppressWarnings("unchecked")
    private <T extends RecyclerView.ViewHolder> T bind(TrackerVisitAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return (T) holder;
    }
}
