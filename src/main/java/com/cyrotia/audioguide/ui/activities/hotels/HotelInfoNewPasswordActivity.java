/*
 * Sets a new password for the login stored in HotelInfoPreferences. onSetPassPressed checks the
 * network and that the field is not empty, clears canSubmit and runs the request with an AuthForm.
 * onPostExecute re-enables submission. It treats a non-null response with a null code as success
 * and leaves the screen; anything else shows a failure toast. Back presses are ignored while the
 * request runs.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.AuthForm;
import app.monitor.AppState;


public class HotelInfoNewPasswordActivity extends AsyncTaskActivity {

    public EditText passwordField;
    public boolean canSubmit = true;

    @Override
    public final void onBackPressed() {
        if(!canSubmit) return;
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_hotel_info_new_password);
        servicesEnabled = false;
        updateToolbarTitle(getResources().getString(R.string.restore_password_header));
        passwordField = findViewById(R.id.passwordField);

        // In landscape, layoutSizeMode 0 or 1 gives the container 480 dp and larger modes 800 dp.
        // For example, 480 dp at density 2.0 is 960 px.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout w = findViewById(R.id.new_password_container);
            if(AGActionBarActivity.layoutSizeMode < 2) {
                w.getLayoutParams().width = (int)(480 * displayMetrics.density);
            } else {
                w.getLayoutParams().width = (int)(800 * displayMetrics.density);
            }
        }
    }

    public void onSetPassPressed(View v) {
        if(!canSubmit) return;

        if(!AppState.isNetworkAvailable()) {
            AGActionBarActivity.showToast(getString(R.string.offline));
            return;
        }

        // Only emptiness is checked here, so even a one-character password is sent.
        if(passwordField==null || passwordField.getText().toString().isEmpty()) {
            AGActionBarActivity.showToast(getString(R.string.password_not_filled));
            return;
        } else {
            String pass = passwordField.getText().toString();

            AuthForm authForm = new AuthForm(HotelInfoPreferences.getLogin(), pass);

            canSubmit = false;
            // The task runs with a null action tag.
            executeTask(new HotelRequestTask(6), authForm, null);
        }
    }

    @Override
    public final void onPostExecute(Object data) {
        ResponseHolder responseHolder = (ResponseHolder) data;

        canSubmit = true;

        // Success needs a non-null holder with a null code. A null holder or any code counts as
        // failure and keeps the screen open.
        if(responseHolder != null && responseHolder.getResponseCode()==null) {
            AGActionBarActivity.showToast(getString(R.string.password_changed_success));
            super.onBackPressed();
            return;
        } else {
            AGActionBarActivity.showToast(getString(R.string.password_changing_unclear_fail));
        }
    }

}
