/*
 * Goes from the login screen's password link to the recovery screen and sends three addresses. For
 * a known address, the success text is toasted and AccountRoutes records a mail. An unknown
 * address gets the failure text, and an empty one gets the empty-login text. Both screens are then
 * unregistered from the static EventBus.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.task.EventBus;
import stubserver.AccountRoutes;
import stubserver.ReplacementServer;

/** From the login screen, a new password is asked for a known e-mail; an unknown one is refused. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoForgotPasswordActivityTest {

    /**
     * This sets the address field, then delegates to HotelInfoProfileActivityTest.toastAfterClick,
     * which taps the send button and returns the text of the toast that follows.
     */
    private static String send(HotelInfoForgotPasswordActivity a, String email) throws InterruptedException {
        ((EditText) a.findViewById(R.id.hotels_forgot_password_login)).setText(email);
        return HotelInfoProfileActivityTest.toastAfterClick(a, R.id.hotels_forgot_password_send);
    }

    @Test
    public void aNewPasswordIsMailedToAKnownAccountOnly() throws InterruptedException {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        HotelInfoLoginActivity login = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup().get();
        // The recovery screen is reached through the login screen's link, so the test also checks
        // which activity that link starts.
        login.findViewById(R.id.remember_password_text).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(HotelInfoForgotPasswordActivity.class.getName(), started.getComponent().getClassName());

        HotelInfoForgotPasswordActivity forgot = Robolectric.buildActivity(HotelInfoForgotPasswordActivity.class, started).setup().get();
        assertEquals(forgot.getString(R.string.hotels_pass_recovery_success), send(forgot, "bob.guest@mail.example"));
        // passwordMails is the stub server's record of the addresses mailed, so this proves the
        // request reached the server with this address.
        assertTrue(AccountRoutes.passwordMails.contains("bob.guest@mail.example"));
        assertEquals(forgot.getString(R.string.hotels_pass_recovery_fail), send(forgot, "nobody@mail.example"));
        // An empty address yields its own message, different from the unknown-account one.
        assertEquals(forgot.getString(R.string.hotels_login_is_empty), send(forgot, ""));
        // EventBus.bus is static, so a screen still registered after the test would keep receiving
        // events in later tests.
        EventBus.bus.unregister(login);
        EventBus.bus.unregister(forgot);
    }
}
