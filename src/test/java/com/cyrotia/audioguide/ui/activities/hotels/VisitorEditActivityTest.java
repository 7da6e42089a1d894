/*
 * Robolectric tests of the visitor form. The first opens it from the visitor list's add button and
 * submits without a name, which must set an error, keep the form open and store nothing. It then
 * adds a name and submits again, which must store the visitor and close the form. The second opens
 * a stored visitor from the list in edit mode, changes the phone and checks that the same visitor
 * is updated rather than a second one added.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.model.Visitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The visit register's visitor form, opened by the visitors' add button: an empty name is refused, a full form is stored as a visitor. */
@RunWith(RobolectricTestRunner.class)
public class VisitorEditActivityTest {

    @Test
    public void anEmptyNameIsRefusedAndAFullFormIsStored() {
        AppData.getInstance().setNormalStart();
        MyVisitorsActivity visitors = Robolectric.buildActivity(MyVisitorsActivity.class).setup().get();
        // The add button starts the form, whose intent is taken from the list activity just below.
        visitors.fab.performClick();
        VisitorEditActivity activity = Robolectric.buildActivity(VisitorEditActivity.class, shadowOf(visitors).getNextStartedActivity()).setup().get();
        activity.surnameInput.setText("Berg");
        activity.phoneInput.setText("5551234");

        activity.submitCard.performClick();

        // The refusal shows as an error on the name field.
        assertNotNull(activity.nameInput.getError());
        assertFalse(activity.isFinishing());
        // Nothing is stored while the name is empty.
        assertTrue(FootprintHelper.getVisitors().isEmpty());

        activity.nameInput.setText("Anna");
        activity.submitCard.performClick();

        // Anna is the first and only visitor stored.
        Visitor stored = FootprintHelper.getVisitors().get(0);
        assertEquals("Anna", stored.getName());
        assertEquals("Berg", stored.getSurname());
        assertTrue(activity.isFinishing());
        // The form's title is the VISITOR_EDIT_ACTIVITY_TITLE string.
        assertEquals(activity.getString(R.string.VISITOR_EDIT_ACTIVITY_TITLE), activity.titleView.getText().toString());
    }

    @Test
    public void aVisitorOpenedFromTheEditListIsChangedInPlace() {
        AppData.getInstance().setNormalStart();
        Visitor visitor = new Visitor();
        visitor.setName("Ole");
        visitor.setSurname("Lund");
        visitor.setPhone("111");
        FootprintHelper.addVisitor(visitor);
        // edit_mode_key true makes a tap on a visitor's card open the form for that visitor.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), MyVisitorsActivity.class).putExtra("edit_mode_key", true);
        MyVisitorsActivity visitors = Robolectric.buildActivity(MyVisitorsActivity.class, list).setup().get();
        visitors.visitorList.getChildAt(0).findViewById(R.id.card_view).performClick();

        Intent toEdit = shadowOf(visitors).getNextStartedActivity();
        VisitorEditActivity edit = Robolectric.buildActivity(VisitorEditActivity.class, toEdit).setup().get();
        // The form opens filled with the stored visitor's values.
        assertEquals("Lund", edit.surnameInput.getText().toString());
        edit.phoneInput.setText("222");
        edit.submitCard.performClick();

        // Still one visitor, and the lookup by the original id gives the new phone, so the submit
        // changed the stored visitor in place.
        assertEquals(1, FootprintHelper.getVisitors().size());
        assertEquals("222", FootprintHelper.getVisitor(visitor.getId()).getPhone());
    }
}
