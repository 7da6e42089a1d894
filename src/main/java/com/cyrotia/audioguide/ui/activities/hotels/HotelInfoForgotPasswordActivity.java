/*
 * Shows a form where the user enters a login to request password recovery; the field is pre-filled
 * from the stored hotel login, and typed text is kept across recreation through the saved instance
 * state. A side services fragment is attached only when a non-empty services cache file exists or
 * the network is up. The canSubmit flag ties the steps together: onGetPassPressed clears it before
 * starting the task, and onPostExecute sets it again and shows the outcome, so taps and back
 * presses are ignored while a request is running.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.mtg.model.hotel.AuthForm;


import java.io.File;
import app.prefs.PreferenceStore;
import app.monitor.AppState;

public class HotelInfoForgotPasswordActivity extends AsyncTaskActivity {

	/**
	 * Cleared when a request starts and set again in onPostExecute; while false, onGetPassPressed
	 * returns at once and back is ignored unless the side panel is open.
	 */
	public boolean canSubmit = true;
	public EditText loginField;


	@Override
	public void onDestroy() {
		super.onDestroy();
		PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoForgotPasswordActivity");
	}

	@Override
	public void onBackPressed() {
		FrameLayout layout = (FrameLayout)findViewById(R.id.maincontent_fragment_holder);
		// Back first closes a visible side services panel; otherwise, while a request is pending,
		// it does nothing so the screen stays until the result arrives.
		if (sideFragment != null && sideFragment.getView() != null && sideFragment.getView().getVisibility() == View.VISIBLE &&
				layout != null) {
			hideFragmentPanel();
		}
		else if (!canSubmit) {
			return;
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get screen
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		setContentView(R.layout.hotels_password_forgotten_page);

		if (savedInstanceState == null) {
			//we create a new fragment and attach it to the current activity
			final File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
			// The services panel is built only if a non-empty cache file exists or the network is
			// available; otherwise servicesEnabled is switched off.
			if ((cacheFile.exists() && cacheFile.length() != 0) || AppState.isNetworkAvailable()) {
				sideFragment = new CommonServicesListFragment();

				((CommonServicesListFragment)sideFragment).parentActivity = this;
				((CommonServicesListFragment)sideFragment).cacheFile = cacheFile;

				FragmentManager manager = getSupportFragmentManager();
				manager.beginTransaction().add(R.id.maincontent_fragment_holder, sideFragment, "777").commit();
			}
			else {
				servicesEnabled = false;
			}
		}
		else {
			try {
				// If no fragment has tag "777", the cast yields null, the field access throws, and
				// the empty catch leaves sideFragment null.
				sideFragment = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
				((CommonServicesListFragment)sideFragment).parentActivity = this;

			} catch (Exception ex) {
			}
		}

		updateToolbarTitle(getResources().getString(R.string.hotels_password_forgot));

		CardView formLayout = (CardView) findViewById(R.id.hotels_forgot_password_layout);

		loginField = (EditText) findViewById(R.id.hotels_forgot_password_login);
		loginField.setText(HotelInfoPreferences.getLogin());

		// The stored login is set first, so on recreation the text saved in onSaveInstanceState
		// replaces it and the user's edits survive a rotation.
		if (savedInstanceState != null) {

			final String login = savedInstanceState.getString("loginKey", "");
			loginField.setText(login);
		}

		int orientation = getResources().getConfiguration().orientation;

		// Widths follow screen height. Example: height 1080 px at density 3 gives 360 dp, which is
		// not below the 360 dp threshold, so the form is 0.7 × 1080 = 756 px and the container is
		// 1.1 × 1080 = 1188 px.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(layoutSizeMode == 0) {

				ViewGroup.LayoutParams containerLayoutParams = ((LinearLayout)findViewById(R.id.hotels_internal_layout)).getLayoutParams();
				containerLayoutParams.width = (int) ((float) metrics.heightPixels * 1.1f);

				if (metrics.heightPixels < (int) ((float) 360 * metrics.density)) {
					formLayout.getLayoutParams().width = (int) ((float) metrics.heightPixels * 1.f);
				} else {
					formLayout.getLayoutParams().width = (int) ((float) metrics.heightPixels * 0.7f);

				}
			}
			else if(layoutSizeMode == 1) {
				// In mode 1 only the container is widened; the form keeps its layout width.
				ViewGroup.LayoutParams containerLayoutParams = ((LinearLayout)findViewById(R.id.hotels_internal_layout)).getLayoutParams();
				containerLayoutParams.width = (int) ((float) metrics.heightPixels * 1.1f);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Read back in onCreate under the same key.
		savedInstanceState.putString("loginKey", loginField.getText().toString());
	}

	public void onGetPassPressed(View v) {
		if (!canSubmit) {
			return;
		}

		if (!AppState.isNetworkAvailable()) {
			showToast(getString(R.string.hotels_no_network));
			return;
		}

		if (loginField == null || loginField.getText().toString().isEmpty()) {
			showToast(getString(R.string.hotels_login_is_empty));
			return;
		}

		String login  = loginField.getText().toString();
		// Only the login comes from the user; the phone sent with the form is a fixed string.
		String phone = "0000000000";
		AuthForm form = new AuthForm(login, phone);

		// Set before the task starts, so a second tap during the request returns early.
		canSubmit = false;

		HotelRequestTask taskType = new HotelRequestTask(0);

		executeTask(taskType, form, null);
	}


	@Override
	public void onPostExecute(Object param) {

		ResponseHolder holder = (ResponseHolder)param;

		// Reset before any toast, so the user can retry after a failure.
		canSubmit = true;

		if (holder != null) {
			// Success is signalled by a null response code; a non-null code or a null holder both
			// count as failure.
			if (holder.getResponseCode() == null) {
				showToast(getString(R.string.hotels_pass_recovery_success));
			}
			else {
				showToast(getString(R.string.hotels_pass_recovery_fail));
			}
		}
		else {
			showToast(getString(R.string.hotels_pass_recovery_fail));
		}

	}

}
