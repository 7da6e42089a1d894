/*
 * Opens the self-protection menu with its intro marked as seen, taps a topic row by its tag and
 * builds the topic screen from the started intent. The tests then act on the settings or reminders
 * screen. They check both the screen's fields and what it wrote to PushHistoryDB through
 * pushHistoryDb. The Before step resets the normal start and the PushHistoryDB singleton. topic is
 * package-visible and is also used by the pills tests.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;

import app.prefs.PreferenceStore;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Self-protection: the topics open the settings, whose switches and choices are stored; the stored reminders are listed and cleared. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoSelfProtectionMainActivityTest {

    @Before
    public void introSeen() throws Exception {
        AppData.getInstance().setNormalStart();
        // Nulls the static instance field, so no database object from an earlier test carries over
        // into this one.
        java.lang.reflect.Field db = PushHistoryDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** The self-protection menu (its intro seen) opens a topic from its row. */
    static Intent topic(String tag) {
        ((SharedPreferences) PreferenceStore.instance.preferences).edit().putStringSet("intro_health_files_set",
                Collections.singleton(".hotels.HotelInfoSelfProtectionMainActivity")).commit();
        // The intro set names this screen's class. It is written with commit, which returns only
        // after the write, so the menu built next treats the intro as seen and opens on its list.
        HotelInfoSelfProtectionMainActivity main = Robolectric.buildActivity(HotelInfoSelfProtectionMainActivity.class).setup().get();
        // Rows are found by tag inside affinityList, such as settings, reminders or pills.
        main.findViewById(R.id.affinityList).findViewWithTag(tag).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theSettingsTopicStoresASwitch() {
        Intent toSettings = topic("settings");
        HotelInfoSelfProtectionActivity settings = Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class, toSettings).setup().get();
        // One click turns this checkbox on. It is recorded both in activeItems and as param1 on in
        // the database row under the same key.
        settings.checkbox2Image3.performClick();

        assertTrue(settings.activeItems.contains("checkbox2_3"));
        assertEquals("on", settings.pushHistoryDb.getSelfProtectionData("checkbox2_3").getParam1());
        ((Spinner) settings.findViewById(R.id.sp_self_protection_settings_item_3_det_1)).setSelection(3);
        // A Spinner's selection reaches its listener through the main looper, so this idle is
        // needed before the stored value is read. Selecting index 3 stores the string 3.
        ShadowLooper.idleMainLooper();
        assertEquals("3", settings.pushHistoryDb.getSelfProtectionData("item3_det1").getParam1());
    }

    @Test
    public void storedRemindersAreListedAndCleared() throws Exception {
        SelfProtectionData reminder = new SelfProtectionData();
        reminder.setId("r-1");
        reminder.setParam3("2026-12-17 09:30");
        reminder.setParam5("reminder");
        reminder.setParam6("checkbox2_2");
        // Stored before the screen is built, so the reminders list reads it during setup.
        PushHistoryDB.getInstance().insertOrUpdateSelfProtectionItem(reminder);
        HotelInfoSelfProtectionActivity screen = Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class, topic("reminders")).setup().get();
        assertEquals(1, screen.remindersAdapter.getItemCount());
        // The row shows a string resource, not the stored time or key.
        assertEquals(screen.getString(R.string.hotel_info_self_protection_reminders_item_2_det_3_2), ((PillItem) screen.reminders.get(0)).text);

        // A row of the reminders list opens the settings
        RecyclerView list = screen.findViewById(R.id.self_protection_reminders_list);
        // The view holder is created and bound by hand, for position 0 with view type 0, so the
        // click does not depend on the list having laid out its rows.
        PillViewHolder row = (PillViewHolder) screen.remindersAdapter.createViewHolder(list, 0);
        screen.remindersAdapter.bindViewHolder(row, 0);
        row.pillLayout.performClick();
        // Tapping a reminder opens the topic screen again with topic settings.
        assertEquals("settings", shadowOf(screen).getNextStartedActivity().getStringExtra("topic"));

        ViewGroup panel = screen.findViewById(R.id.self_protection_reminders_panel);
        // The panel's first child clears all reminders. Afterwards the adapter, the empty-state
        // text and the database must all agree.
        panel.getChildAt(0).performClick();

        assertEquals(0, screen.remindersAdapter.getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.self_protection_no_reminders_text).getVisibility());
        assertTrue(screen.pushHistoryDb.getReminders(null).isEmpty());
    }

    @Test
    public void contactWarningsSwitchOnOnlyWithBluetoothOn() {
        HotelInfoSelfProtectionActivity settings = Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class, topic("settings")).setup().get();
        // The default adapter is switched off before the first click, so the item must stay off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        settings.item1Image.performClick();
        assertFalse(settings.activeItems.contains("item1"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The same click with the adapter on now turns the item on and stores it.
        settings.item1Image.performClick();
        assertTrue(settings.activeItems.contains("item1"));
        assertEquals("on", settings.pushHistoryDb.getSelfProtectionData("item1").getParam1());
    }

    @Test
    public void aQuestionIconShowsOrHidesItsDescription() {
        HotelInfoSelfProtectionActivity settings = Robolectric.buildActivity(HotelInfoSelfProtectionActivity.class, topic("settings")).setup().get();
        View description = settings.findViewById(R.id.self_protection_item_3_det_title_2);
        // The description starts visible. The first tap hides it while the neighbouring title
        // stays; the second tap shows it again.
        settings.findViewById(R.id.questionIcon3_2).performClick();
        assertEquals(View.GONE, description.getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.self_protection_item_3_det_title_1).getVisibility());
        settings.findViewById(R.id.questionIcon3_2).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
    }
}
