package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.model.Visitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The visit register's visitor form: an empty name is refused, a full form is stored as a visitor. */
@RunWith(RobolectricTestRunner.class)
public class VisitorEditActivityTest {

    @Test
    public void anEmptyNameIsRefusedAndAFullFormIsStored() {
        AppData.getInstance().setNormalStart();
        VisitorEditActivity activity = Robolectric.buildActivity(VisitorEditActivity.class).setup().get();
        activity.surnameInput.setText("Berg");
        activity.phoneInput.setText("5551234");

        activity.submitCard.performClick();

        assertNotNull(activity.nameInput.getError());
        assertFalse(activity.isFinishing());
        assertTrue(FootprintHelper.getVisitors().isEmpty());

        activity.nameInput.setText("Anna");
        activity.submitCard.performClick();

        Visitor stored = FootprintHelper.getVisitors().get(0);
        assertEquals("Anna", stored.getName());
        assertEquals("Berg", stored.getSurname());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.VISITOR_EDIT_ACTIVITY_TITLE), activity.titleView.getText().toString());
    }
}
