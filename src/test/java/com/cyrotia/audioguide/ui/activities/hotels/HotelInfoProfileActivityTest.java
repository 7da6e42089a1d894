/*
 * Tests the profile screen, and the password change it leads to, against the stub server, whose
 * AccountRoutes holds the known account. setUp stores that login and a name in
 * HotelInfoPreferences before building the screen, so the fields start filled. Each request ends
 * in a toast, and toastAfterClick uses that toast to wait for the result, polling until it
 * appears.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.task.EventBus;
import stubserver.AccountRoutes;
import stubserver.ReplacementServer;

/** The logged-in user's profile: the name is saved on the server and kept; the password is changed from it. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoProfileActivityTest {

    /**
     * Built again in each setUp, so each test starts from a new screen.
     */
    private HotelInfoProfileActivity profile;

    @Before
    public void setUp() {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // as a login of the server's known account stores it
        HotelInfoPreferences.storeLogin("bob.guest@mail.example");
        HotelInfoPreferences.storeFirstName("Bob");
        HotelInfoPreferences.storeLastName("Guest");
        profile = Robolectric.buildActivity(HotelInfoProfileActivity.class).setup().get();
    }

    /** Clicks the button and waits for the toast of the request it starts. */
    static String toastAfterClick(android.app.Activity a, int button) throws InterruptedException {
        // Clears earlier toasts so an old one cannot end the wait at once.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        // Polls for up to 1500 × 20 ms, which is 30 s, idling the main looper so the request's
        // result can post its toast.
        for (int i = 0; i < 1500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theEditedNameIsSavedAndKept() throws InterruptedException {
        assertEquals("Bob", profile.firstNameField.getText().toString());
        // The email field shows the stored login.
        assertEquals("bob.guest@mail.example", ((android.widget.TextView) profile.findViewById(R.id.email)).getText().toString());
        profile.firstNameField.setText("Robert");
        profile.nickNameField.setText("rob");
        // The success toast comes after the server accepts the save. The first name and the
        // nickname field's value are then kept locally.
        assertEquals(profile.getString(R.string.profile_data_saved_ok), toastAfterClick(profile, R.id.profile_save));
        assertEquals("Robert", HotelInfoPreferences.getFirstName());
        assertEquals("rob", HotelInfoPreferences.getProfileName());
        // Unregistering from EventBus keeps this screen from receiving events during later tests.
        EventBus.bus.unregister(profile);
    }

    @Test
    public void thePasswordIsChangedFromTheProfile() throws Exception {
        profile.findViewById(R.id.profile_change_password).performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        HotelInfoNewPasswordActivity change = Robolectric.buildActivity(HotelInfoNewPasswordActivity.class, started).setup().get();
        // With the password field empty, the button only shows password_not_filled, and the screen
        // stays open.
        assertEquals(change.getString(R.string.password_not_filled), toastAfterClick(change, R.id.set_password_button));

        ((EditText) change.findViewById(R.id.passwordField)).setText("seaside");
        assertEquals(change.getString(R.string.password_changed_success), toastAfterClick(change, R.id.set_password_button));
        // The stub server's account now holds the new password, so the change did reach the
        // server.
        assertEquals("seaside", AccountRoutes.accounts.get("bob.guest@mail.example").getString("password"));
        // After a successful change the password screen finishes.
        assertTrue(change.isFinishing());
        EventBus.bus.unregister(profile);
        EventBus.bus.unregister(change);
    }
}
