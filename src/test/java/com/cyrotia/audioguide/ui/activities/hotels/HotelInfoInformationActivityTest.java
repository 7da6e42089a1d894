/*
 * Checks the page for an INFO node: its title, its description rendered from HTML, and a button
 * per attachment whose click starts the PDF viewer. The node is put in place by
 * HotelFixture.destination as a JSON map keyed by node id. The activity is then started with that
 * id as its "nodeId" extra, and the intent it starts is read back from Robolectric's shadow.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrotia.audioguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An INFO node's page shows its title and text, lists its attached documents, and one opens in the PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoInformationActivityTest {

    @Test
    public void infoPageShowsTextAndOpensItsDocument() {
        // The map key "n7" must match the "nodeId" extra passed below, or the page finds no node.
        HotelFixture.destination(null, "{\"n7\":{\"id\":\"n7\",\"name\":\"Spa\",\"type\":\"INFO\","
                + "\"description\":\"<b>Open</b> 8 to 20\",\"attachments\":[{\"name\":\"Price list\",\"fileMain\":\"prices.pdf\"}]}}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoInformationActivity.class)
                .putExtra("nodeId", "n7");
        HotelInfoInformationActivity activity =
                Robolectric.buildActivity(HotelInfoInformationActivity.class, intent).setup().get();

        assertEquals("Spa", ((TextView) activity.findViewById(R.id.information_title)).getText().toString());
        // The description is rendered as HTML, so the bold tags drop out and only their text
        // remains; trim keeps surrounding whitespace from the rendering out of the comparison.
        assertEquals("Open 8 to 20", activity.descriptionView.getText().toString().trim());
        // The node has one attachment, so its button is the first child of the documents
        // container.
        Button document = (Button) ((ViewGroup) activity.findViewById(R.id.information_documents)).getChildAt(0);
        assertEquals("Price list", document.getText().toString());
        document.performClick();
        // Robolectric records intents started by the activity; this returns the one the button
        // click started.
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoPdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        // Only the file name is checked, so the URL's leading part is free to change.
        assertTrue(pdf.getStringExtra("urlForPdf").endsWith("prices.pdf"));
    }
}
