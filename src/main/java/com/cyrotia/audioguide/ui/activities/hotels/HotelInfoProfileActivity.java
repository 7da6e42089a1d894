/*
 * Shows and edits the user's hotel profile. First name, last name, nickname and company are loaded
 * from HotelInfoPreferences into the fields, and saving sends them to the server as an AuthForm
 * through an asynchronous request. onSaveClick clears canSave before it starts the task and
 * onPostExecute sets it back, so a second save cannot start while one is running. The edited
 * values are written to local preferences only after a response with a body arrives. A services
 * list fragment sits in a side container, and the back key closes it while it is visible.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.mtg.model.hotel.AuthForm;

import java.io.File;

import crashlog.FileLogger;
import app.monitor.AppState;

public class HotelInfoProfileActivity extends AsyncTaskActivity {

    public EditText firstNameField;
    public EditText lastNameField;
    public EditText nickNameField;
    public EditText companyNameField;
    /**
     * Cleared while a save request is in flight and restored by onPostExecute on every outcome.
     */
    public boolean canSave = true;

    /**
     * Back first hides the services fragment if it is showing; only otherwise does the normal back
     * handling run.
     */
    @Override
    public final void onBackPressed() {
        FrameLayout fragmentContainer = findViewById(R.id.fragment_container);
        if (sideFragment!=null && sideFragment.getView() !=null && sideFragment.getView().getVisibility() == View.VISIBLE && fragmentContainer != null) {
            hideFragment();
        } else {
            super.onBackPressed();
        }
    }

    public void onChangePassPressed(View view) {
        Intent intent = new Intent(HotelInfoProfileActivity.this, HotelInfoNewPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = this.getResources().getDisplayMetrics();
        setContentView(R.layout.activity_hotelinfo_profile);

        // On a fresh start the services fragment is added when a non-empty cache file exists or
        // the network is up. After recreation the fragment manager restores the fragment itself,
        // so it is only found by its tag and linked back to this activity.
        if(savedInstanceState==null) {
            File servicesCacheFile = new File(AppState.getStoragePath()
                    + File.separator + "servicesCache.json");

            if((servicesCacheFile.exists() && servicesCacheFile.length()!=0)
                    || AppState.isNetworkAvailable()) {
                CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
                servicesFragment.cacheFile = servicesCacheFile;
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.add(R.id.fragment_container, sideFragment, "777");
                fragmentTransaction.commit();
            } else {
                // With no cache and no network, the services side panel is disabled for this
                // screen.
                servicesEnabled = false;
            }
        } else {
            // If no fragment carries the tag, the null lookup causes an exception that is
            // swallowed here. sideFragment then stays null, and back falls through to the normal
            // handling.
            try {
                CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
            } catch (Exception e) { }
        }

        updateToolbarTitle(getResources().getString(R.string.profile_info));

        firstNameField = findViewById(R.id.firstName);
        lastNameField = findViewById(R.id.lastName);
        TextView emailField = findViewById(R.id.email);
        Button snButton = findViewById(R.id.snConnect);
        nickNameField = findViewById(R.id.nickName);
        companyNameField = findViewById(R.id.company);

        String firstName = HotelInfoPreferences.getFirstName();
        String lastName = HotelInfoPreferences.getLastName();
        String nickName = HotelInfoPreferences.getProfileName();
        String companyName = HotelInfoPreferences.getCompanyName();
        String userId = HotelInfoPreferences.getUserId();
        String email = HotelInfoPreferences.getLogin();

        firstNameField.setText(firstName);
        lastNameField.setText(lastName);
        nickNameField.setText(nickName);
        companyNameField.setText(companyName);
        // A null email, or one containing "dummy.dm", leaves the field as the layout set it.
        if (email == null || email.contains("dummy.dm")) {

        } else {
            emailField.setText(email);
        }

        String snUser = HotelInfoPreferences.getSnUser();

        // The snConnect button is shown only when no snUser is stored, or when it is blank after
        // trimming.
        if (snUser == null || snUser.trim().isEmpty()) {
            snButton.setVisibility(View.VISIBLE);
        }

        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        // In landscape the profile block is fixed to 480 dp for size modes below 2 and to 800 dp
        // otherwise. At a density of 2.0 that is 960 px or 1600 px.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout profileDataWrapperView = findViewById(R.id.profileWrapper);
            if (layoutSizeMode < 2) {
                profileDataWrapperView.getLayoutParams().width = (int)(480 * displayMetrics.density);
            } else {
                profileDataWrapperView.getLayoutParams().width = (int)(800 * displayMetrics.density);
            }
        }
    }

    /**
     * The outcome is chosen in this order. A non-null but empty response code shows the
     * save_profile toast. Any other non-null code is an error. A body with no code stores the
     * fields. A missing body shows save_profile again. A null holder means the server gave no
     * response.
     */
    @Override
    public final void onPostExecute(Object result, String param) {

        ResponseHolder responseHolder = (ResponseHolder)result;
        canSave = true;

        if (responseHolder != null && responseHolder.getResponseCode() != null && responseHolder.getResponseCode().isEmpty()) {
            showToast(getString(R.string.save_profile));
            return;
        }
        if (responseHolder != null) {

            if (responseHolder.getResponseCode() != null) {
                showToast(getResources().getString(R.string.request_cannot_be_processed));
                return;
            }

            if (responseHolder.getResponse() != null) {
                try {
                    // The values are read from the fields when the response arrives, so edits
                    // typed while the request was running are the ones stored.
                    HotelInfoPreferences.storeFirstName(firstNameField.getText().toString());
                    HotelInfoPreferences.storeLastName(lastNameField.getText().toString());
                    HotelInfoPreferences.storeProfileName(nickNameField.getText().toString());
                    HotelInfoPreferences.storeCompanyName(companyNameField.getText().toString());

                    showToast(getResources().getString(R.string.profile_data_saved_ok));
                } catch (Exception exc) {
                    FileLogger.logErrorWithThrowable("HotelInfoProfileActivity", "Exception!!!", exc);
                    showToast(getResources().getString(R.string.request_cannot_be_processed));
                }
            } else {
                showToast(getString(R.string.save_profile));
            }
        } else {
            showToast(getString(R.string.no_server_response));
        }
    }

    /**
     * Does nothing while a save is pending; without a network it only shows a toast.
     */
    public void onSaveClick(View v) {
        if (canSave) {
            if (AppState.isNetworkAvailable()) {
                try {
                    // The first two constructor arguments are passed as null; only the names,
                    // company and nickname are filled from the fields.
                    AuthForm authForm = new AuthForm(null, null, firstNameField.getText().toString(),
                            lastNameField.getText().toString());
                    authForm.setCompanyName(companyNameField.getText().toString());
                    authForm.setNickName(nickNameField.getText().toString());
                    // Cleared just before the task starts, so a quick second tap cannot start a
                    // second request.
                    canSave = false;
                    executeTask(new HotelRequestTask(10), authForm,"SAVE_PROFILE");
                } catch (Exception exc) {
                    FileLogger.logErrorWithThrowable("HotelInfoProfileActivity", "Exception!!!", exc);
                    showToast(getString(R.string.request_cannot_be_processed));
                }
            } else {
                showToast(getString(R.string.no_connection));
            }
        }
    }
}
