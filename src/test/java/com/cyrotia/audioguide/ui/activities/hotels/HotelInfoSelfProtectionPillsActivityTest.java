/*
 * Builds the pills screen from the self-protection menu's pills topic and opens the edit screen
 * from its add button. It then fills a pill's times, note and photo through the screen's own
 * views. The saved row is read back from the edit screen's static pillDb by savedPillId. A freshly
 * built pills screen must list it and reopen it with the same times and note. Two more tests cover
 * a stored pill with thirteen times and a save attempt without any time.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;

import app.monitor.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A new pill reminder gets its times from the dial, a note and a camera photo; the list shows it and reopens it. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoSelfProtectionPillsActivityTest {

    @Test
    public void aNewPillIsStoredWithTimesNoteAndPhoto() throws Exception {
        AppData.getInstance().setNormalStart();
        HotelFixture.forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // A camera feature and the permission are in place, so the photo button starts the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A fresh AppState for the screens to use, since this test builds them without the app's
        // start.
        AppState.instance = new AppState();
        HotelInfoSelfProtectionPillsActivity pills = Robolectric.buildActivity(HotelInfoSelfProtectionPillsActivity.class,
                HotelInfoSelfProtectionMainActivityTest.topic("pills")).setup().get();
        // The count is taken before adding, so the later check holds whatever pills earlier tests
        // left stored.
        int before = pills.pills.size();
        ViewGroup root = (ViewGroup) pills.pillList.getParent();
        // The add button is the view right after pillList in the same parent.
        root.getChildAt(root.indexOfChild(pills.pillList) + 1).performClick();

        Intent toEdit = shadowOf(pills).getNextStartedActivity();
        HotelInfoSelfProtectionPillEditActivity edit = Robolectric.buildActivity(HotelInfoSelfProtectionPillEditActivity.class, toEdit).setup().get();
        edit.findViewById(R.id.time_270_RL).performClick();
        edit.findViewById(R.id.selectInterval2).performClick();
        // These taps on the dial and the interval choice produce the two times 09:00 and 15:00
        // checked below.
        edit.findViewById(R.id.time_90_RL).performClick();
        edit.noteInput.setText("with water");
        ViewGroup form = (ViewGroup) edit.noteInput.getParent();
        // The save button sits just before sideFragment in the form, and the photo button just
        // before the save button.
        int saveAt = form.indexOfChild(edit.findViewById(R.id.sideFragment)) - 1;
        // Saving comes first: it gives the pill its savedPillId, under which the photo is found
        // stored afterwards.
        form.getChildAt(saveAt).performClick();
        form.getChildAt(saveAt - 1).performClick();

        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output Uri the edit screen chose for the photo.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The data intent is null: the picture is expected at EXTRA_OUTPUT, and the stored path
        // must end with that Uri's last segment.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);

        SelfProtectionData stored = HotelInfoSelfProtectionPillEditActivity.pillDb.getSelfProtectionData(edit.savedPillId);
        // The times are joined by a vertical bar in param3, the note is param2, and param5 marks
        // the row as a pill setting.
        assertEquals("09:00|15:00", stored.getParam3());
        assertEquals("with water", stored.getParam2());
        assertEquals("pillsetting", stored.getParam5());
        assertTrue(stored.getParam4().endsWith(photo.getLastPathSegment()));

        // A new pills screen reads the stored rows afresh, including the one just saved.
        pills = Robolectric.buildActivity(HotelInfoSelfProtectionPillsActivity.class).setup().get();
        assertEquals(before + 1, pills.pills.size());
        int row = 0;
        // Finds the new pill's row by id, since its position depends on what else is stored.
        while (!((ServiceSection) pills.pills.get(row)).id.equals(edit.savedPillId)) {
            row++;
        }
        pills.pillList.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.card_view).performClick();
        HotelInfoSelfProtectionPillEditActivity again = Robolectric.buildActivity(HotelInfoSelfProtectionPillEditActivity.class,
                shadowOf(pills).getNextStartedActivity()).setup().get();
        // Reopening splits param3 back into the two times.
        assertEquals(java.util.Arrays.asList("09:00", "15:00"), again.pillState.items);
        assertEquals("with water", again.noteInput.getText().toString());
    }

    @Test
    public void everyStoredTimeOfAPillGetsACard() throws Exception {
        AppData.getInstance().setNormalStart();
        SelfProtectionData many = new SelfProtectionData();
        many.setId("thirteenTimes");
        many.setParam1("on");
        many.setParam3("06:00|07:00|08:00|09:00|10:00|11:00|12:00|13:00|14:00|15:00|16:00|17:00|18:00");
        many.setParam5("pillsetting");
        HotelInfoSelfProtectionPillEditActivity.pillDb.insertOrUpdateSelfProtectionItem(many);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HotelInfoSelfProtectionPillEditActivity.class).putExtra("pillId", "thirteenTimes");
        HotelInfoSelfProtectionPillEditActivity edit = Robolectric.buildActivity(HotelInfoSelfProtectionPillEditActivity.class, open).setup().get();

        int cards = 0;
        // The cards are spread over three rows, and only the total across all three is checked: 13
        // cards for 13 times.
        for (int row : new int[] {R.id.linearLayout, R.id.linearLayout1, R.id.linearLayout2}) {
            cards += ((ViewGroup) edit.findViewById(row)).getChildCount();
        }
        assertEquals(13, cards);
    }

    @Test
    public void aPillWithoutTimesIsNotSaved() {
        AppData.getInstance().setNormalStart();
        HotelInfoSelfProtectionPillEditActivity edit = Robolectric.buildActivity(HotelInfoSelfProtectionPillEditActivity.class).setup().get();
        edit.noteInput.setText("after lunch");
        ViewGroup form = (ViewGroup) edit.noteInput.getParent();
        // The save button, found as in the first test, is clicked with a note but no times.
        form.getChildAt(form.indexOfChild(edit.findViewById(R.id.sideFragment)) - 1).performClick();

        assertEquals(edit.getString(R.string.add_pill_minimum), ShadowToast.getTextOfLatestToast());
        // No id was assigned, so the pill was never saved.
        assertNull(edit.pillState.id);
    }
}
