/*
 * Drives the login screen against the stub server: register with e-mail and first name, then log
 * in with an empty password, a wrong password and the right one. Each step is judged by the toast
 * it ends with and by what HotelInfoPreferences then holds. A second test rebuilds the activity
 * and checks the registration form stays shown. The static await helper, which idles the main
 * looper while polling, is also used by other tests in this package.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register by e-mail, then log in against the server; empty fields and a wrong password are refused. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoLoginActivityTest {

    @Before
    public void setUp() {
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        AppData.getInstance().setRegisterMode(false);
        // registerMode is a static field, so it is reset together with AppData's flag to keep one
        // test's mode from leaking into the next.
        HotelInfoLoginActivity.registerMode = false;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 × 20 ms = 30 s, idling the main looper each turn so posted work runs;
        // on timeout it returns quietly and the caller's assertion reports the failure.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen, accepts the terms and picks e-mail login (link 1) or register (link 2). */
    private static HotelInfoLoginActivity form(int link, String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist.
        HotelInfoLoginActivity a = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.termsCheckbox)).setChecked(true);
        a.findViewById(link).performClick();
        ((EditText) a.findViewById(R.id.loginField)).setText(email);
        ((EditText) a.findViewById(R.id.passwordField)).setText(password);
        return a;
    }

    private static void submit(HotelInfoLoginActivity a, int button) throws InterruptedException {
        // Clears earlier toasts so the wait below can end only on the toast from this submit.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void registerThenLogInAndRefusals() throws InterruptedException {
        HotelInfoLoginActivity register = form(R.id.link_label_2, "ann@mail.example", "secret");
        ((EditText) register.findViewById(R.id.edtFirstName)).setText("Ann");
        // The register button is the first child of the registration card.
        View button = ((ViewGroup) register.findViewById(R.id.register_card_view)).getChildAt(0);
        ShadowToast.reset();
        button.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // Only after a successful registration is the first name expected to be stored.
        assertEquals(register.getString(R.string.registration_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", HotelInfoPreferences.getFirstName());

        HotelInfoLoginActivity empty = form(R.id.link_label_1, "ann@mail.example", "");
        submit(empty, R.id.confirm_button);
        assertEquals(empty.getString(R.string.password_not_filled), ShadowToast.getTextOfLatestToast());

        HotelInfoLoginActivity wrong = form(R.id.link_label_1, "ann@mail.example", "guess");
        submit(wrong, R.id.confirm_button);
        assertEquals(wrong.getString(R.string.bad_login_or_password), ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());

        // Clears the stored token, so the check below can pass only on a token written by this
        // login.
        HotelInfoPreferences.storeToken("");
        HotelInfoLoginActivity right = form(R.id.link_label_1, "ann@mail.example", "secret");
        submit(right, R.id.confirm_button);
        assertEquals(right.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(HotelInfoPreferences.getToken().startsWith("t-"));
        assertEquals("ann@mail.example", HotelInfoPreferences.getLogin());
        // A successful login closes the screen, unlike the refused attempts above.
        assertTrue(right.isFinishing());
    }

    @Test
    public void theRegistrationFormStaysAfterRotation() {
        ActivityController<HotelInfoLoginActivity> controller = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup();
        ((CheckBox) controller.get().findViewById(R.id.termsCheckbox)).setChecked(true);
        controller.get().findViewById(R.id.link_label_2).performClick();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.register_card_view).getVisibility());

        // recreate destroys the activity and builds a new one with its saved state, as a rotation
        // does.
        controller.recreate();

        // After recreate the controller holds the new instance, so it has to be fetched again.
        HotelInfoLoginActivity rotated = controller.get();
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.register_card_view).getVisibility());
        // The choice links stay hidden, so the screen is still in registration rather than back at
        // its start.
        assertEquals(View.GONE, rotated.findViewById(R.id.choice_layout).getVisibility());
        controller.destroy();
    }
}
