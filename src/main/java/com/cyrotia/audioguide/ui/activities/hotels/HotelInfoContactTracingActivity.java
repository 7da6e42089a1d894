/*
 * Runs the contact-tracing screen. On creation it does one of two things. If this screen's key is
 * missing from the stored intro set, it redirects to the health intro screen. Otherwise it shows
 * any earlier confirmation, read from the "contact_tracing" preference as a "millis|CODE" string.
 * onStart starts a background HandlerThread and posts startTask to it. onConfirmClick prunes and
 * reads stored contacts, builds a JSON payload with an eight-letter confirmation code, and posts
 * showResultTask to uiHandler. The confirmed and submitted flags gate the confirm and cancel
 * buttons, and onDestroy tears down the background handler and thread.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import app.monitor.AppState;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerIllnessNotifications;

import callbacks.ActivityCallback;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class HotelInfoContactTracingActivity extends AGActionBarActivity {

	/**
	 * Background handler, created in onStart on handlerThread's looper and cleared in onDestroy;
	 * it is null until onStart has run with the network up, and null again after destruction.
	 */
	public ContactHandler handler;
	/**
	 * Built with only the activity, unlike handler, which gets an explicit looper; onConfirmClick
	 * posts showResultTask on it.
	 */
	public final ContactHandler uiHandler = new ContactHandler(this);
	public final ContactTracingRunnable showResultTask = new ContactTracingRunnable(this, 0);
	public final ContactTracingRunnable startTask = new ContactTracingRunnable(this, 1);
	/**
	 * Written by onConfirmClick; volatile makes each write visible to a reader on any other
	 * thread.
	 */
	public volatile String payload;
	/**
	 * Holds the new confirmation as "millis|CODE", the same shape onCreate splits from the stored
	 * "contact_tracing" preference.
	 */
	public String codeStamp;
	/**
	 * confirmed and submitted both start false; once either is true, onCancelClick does nothing
	 * and onConfirmClick builds no payload.
	 */
	public boolean confirmed = false;
	public boolean submitted = false;
	/**
	 * Raw list of BTContactData from the last confirm, kept after the payload has been built from
	 * it.
	 */
	public List contacts;
	public static final int initialState = 0;
	public HotelInfoContactTracingActivity activity;
	/**
	 * Created in onStart only when null, so repeated onStart calls reuse one thread until
	 * onDestroy clears it.
	 */
	public HandlerThread handlerThread;

	public TextView subtitleView2;
	public TextView confirmLabel;
	public TextView errorText;
	public View reportPanel;
	public TextView cityLabel;
	public ScrollView scrollView;
	public CardView leftCard;
	public CardView rightCard;
	public TextView leftText;
	public TextView rightText;

	public HotelInfoContactTracingActivity() {
		new ActivityCallback(this, 2);
	}

	/**
	 * Reveals the notify panel and styles its label and two buttons; it reads views bound at the
	 * end of onCreate, so it must not run before that. In layout size mode 2 both cards become 180
	 * by 50 dp, for example 360 by 100 px at density 2, with an 8 dp radius. The spacingPx margins
	 * sit on the inner sides, so the gap between the cards is twice spacingPx.
	 */
	public static void showNotifyPanel(HotelInfoContactTracingActivity activity) {

		activity.reportPanel.setVisibility(View.VISIBLE);
		// The label is the localized message followed by a fixed host name.
		String label = activity.getString(R.string.contact_tracing_notify_message) + " tourapp.example";
		activity.cityLabel.setText(label);
		activity.cityLabel.setTextColor(activity.getResources().getColor(R.color.contact_tracing_label));
		activity.leftCard.setCardBackgroundColor(activity.getResources().getColor(R.color.contact_tracing_button_background));
		activity.rightCard.setCardBackgroundColor(activity.getResources().getColor(R.color.contact_tracing_button_background));
		activity.leftText.setTextColor(activity.getResources().getColor(R.color.contact_tracing_button_text));
		activity.rightText.setTextColor(activity.getResources().getColor(R.color.contact_tracing_button_text));

		if (AGActionBarActivity.layoutSizeMode == 2) {
			activity.cityLabel.setTextSize(20);
			activity.leftText.setTextSize(22);
			activity.rightText.setTextSize(22);
			activity.leftCard.setRadius(AGActionBarActivity.displayMetrics.density * 8);
			activity.rightCard.setRadius(AGActionBarActivity.displayMetrics.density * 8);
			int cardWidth = (int) (AGActionBarActivity.displayMetrics.density * 180);
			ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(cardWidth,
					(int) (AGActionBarActivity.displayMetrics.density * 50));
			ViewGroup.MarginLayoutParams params1 = new LinearLayout.LayoutParams(cardWidth,
					(int) (AGActionBarActivity.displayMetrics.density * 50));
			params.setMargins(0, 0, AGActionBarActivity.spacingPx, (int) (AGActionBarActivity.displayMetrics.density * 2));
			params1.setMargins(AGActionBarActivity.spacingPx, 0, 0, (int) (AGActionBarActivity.displayMetrics.density * 2));
			activity.leftCard.setLayoutParams(params);
			activity.rightCard.setLayoutParams(params1);
		}
	}
	
	/**
	 * Appends the given date to the success message in the confirmed text view, looking the view
	 * up on each call rather than keeping a field.
	 */
	public final void showDate(String d) {

		TextView text = (TextView) findViewById(R.id.fragment_info_intro_contact_tracing_txt_confirmed);
		text.setText(getResources()
				.getString(R.string.hotel_info_intro_contacttracing_success_message) + " " + d);
	}

	/**
	 * Spreads code over eight one-character views; code needs at least eight characters or
	 * substring throws StringIndexOutOfBoundsException, and characters past the eighth are not
	 * shown.
	 */
	public final void showCodeDigits(String code) {

		((TextView) findViewById(R.id.code_digit_0)).setText(code.substring(0, 1));
		((TextView) findViewById(R.id.code_digit_1)).setText(code.substring(1, 2));
		((TextView) findViewById(R.id.code_digit_2)).setText(code.substring(2, 3));
		((TextView) findViewById(R.id.code_digit_3)).setText(code.substring(3, 4));
		((TextView) findViewById(R.id.code_digit_4)).setText(code.substring(4, 5));
		((TextView) findViewById(R.id.code_digit_5)).setText(code.substring(5, 6));
		((TextView) findViewById(R.id.code_digit_6)).setText(code.substring(6, 7));
		((TextView) findViewById(R.id.code_digit_7)).setText(code.substring(7, 8));

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Fills the shared static display metrics that showNotifyPanel and
		// HotelInfoContactsActivity read for density and width.
		displayMetrics = getResources().getDisplayMetrics();
		setContentView(R.layout.fragment_info_intro_contact_tracing);

		activity = this;

		final PreferenceStore state = PreferenceStore.instance;
		Set<String> introHealthFiles = ((SharedPreferences) state.preferences)
				.getStringSet("intro_health_files_set", new HashSet<String>());

		String introInfoUrl = "https://tourapp.example/rest/site/onboarding/5ebe78f50c0a36c1df2c609c/";

		// When this key is absent from the stored intro set, the user goes to the intro activity,
		// which receives this key and the intro address as extras. This activity then finishes
		// with no transition animation.
		if (!introHealthFiles.contains(".hotels.HotelInfoContactTracingActivity")) {

			Intent intent = new Intent (this, HotelInfoIntroHealthActivity.class);
			Bundle extras = new Bundle ();
			String clsName = ".hotels.HotelInfoContactTracingActivity";
			extras.putString("activityClassName", clsName);
			extras.putString("url", introInfoUrl);

			intent.putExtras(extras);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			// Returning here skips binding the view fields, so they stay null for this instance.
			return;
		}

		updateToolbarTitle(getResources().getString(R.string.hotel_part_covidtogohome));

		String resStr = ((SharedPreferences) PreferenceStore.instance.preferences).getString("contact_tracing", "");
		
		// A stored value means a confirmation already exists, so the confirm panel is hidden and
		// the result panel shown instead.
		if (!resStr.isEmpty()) {
			LinearLayout confirm = (LinearLayout) findViewById(R.id.confirm_panel);
			confirm.setVisibility(View.GONE);
			LinearLayout result = (LinearLayout) findViewById(R.id.result_panel);
			result.setVisibility(View.VISIBLE);

			// For example "123|ABCDEFGH" gives the digits A to H and the millis 123 parsed as a
			// long; a value without "|" throws ArrayIndexOutOfBoundsException at chunks[1].
			String[] chunks = resStr.split("\\|");
			String strCode = chunks[1];
			showCodeDigits(strCode);
			long stamp_msec = Long.parseLong(chunks[0]);

			// Uses the default locale and time zone, so the same millis can show a different day
			// on different devices.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			String d = fmt.format(new Date(stamp_msec));

			showDate(d);
		}

		ImageView logoView = (ImageView) findViewById(R.id.logo);

		TextView titleView = (TextView) findViewById(R.id.heading);
		TextView subtitleView = (TextView) findViewById(R.id.subtitle);
		// These fields are bound after the result panel logic and are read later by
		// showNotifyPanel, onStart and onReportIllness.
		subtitleView2 = (TextView) findViewById(R.id.subtitle2);
		confirmLabel = (TextView) findViewById(R.id.confirm_label);
		errorText = (TextView) findViewById(R.id.error_text);
		reportPanel = findViewById(R.id.notify_panel);
		cityLabel = (TextView) findViewById(R.id.city_label);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		leftCard = (CardView) findViewById(R.id.confirm_card);
		rightCard = (CardView) findViewById(R.id.cancel_card);
		leftText = (TextView) findViewById(R.id.confirm_txt);
		rightText = (TextView) findViewById(R.id.cancel_txt);
	}

	/**
	 * Opens the intro activity on demand with the same class key and address as the onCreate
	 * redirect, plus isFromButtonClick, and unlike the redirect keeps this activity open.
	 */
	public void showHelp(View view) {

		Intent intent  = new Intent(this, HotelInfoIntroHealthActivity.class);

		Bundle extras = new Bundle();
		String clsName = ".hotels.HotelInfoContactTracingActivity";
		extras.putString("activityClassName", clsName);
		extras.putBoolean ("isFromButtonClick", true);

		String url = "https://tourapp.example/rest/site/onboarding/5ebe78f50c0a36c1df2c609c/";

		extras.putString("url", url);

		intent.putExtras(extras);

		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	@SuppressWarnings("unchecked")
	public void onConfirmClick (View view) {

		// A stored confirmation only sets both flags; nothing is rebuilt or posted.
		String contactStr = ((SharedPreferences) PreferenceStore.instance.preferences).getString("contact_tracing", "");

		if (!contactStr.isEmpty()) {
			confirmed = true;
			submitted = true;
			return;
		}

		// Runs at most once per instance, since submitted is set before the work and never cleared
		// in this class.
		if (!confirmed && !submitted) {

			if (!AppState.isNetworkAvailable()) {

				// Offline, the click only shows a toast and leaves both flags unset, so the user
				// can try again.
				showToast(getResources().getString(R.string.common_network_error));
				return;

			} else {

				// Dims the button and label to 0.3 alpha; nothing in this class restores them.
				view.setAlpha((float)0.3);
				if (confirmLabel != null) {

					confirmLabel.setAlpha((float)0.3);
				}
			}

			submitted = true;

			PushHistoryDB histDb = PushHistoryDB.getInstance();
			int errStamp = 14;

			// Pruning with the argument 14 runs before the fetch that builds the payload.
			histDb.deleteOldBTContacts(errStamp);

			contacts = histDb.fetchAllNotSentToServerContacts();
			StringBuilder contactList = new StringBuilder("{\"userKeys\": [");

			long stamp = System.currentTimeMillis();
			// nextFloat lies in [0, 1), so times 26 truncates to 0..25; for example 0.5 gives 13,
			// which is 'n' and becomes 'N' after upper-casing, so the code is always eight letters
			// A to Z.
			Random random = new SecureRandom();
			StringBuilder sb = new StringBuilder(8);

			for (int i = 0; i < 8; ++i) {
				sb.append((char)('a' + (int)(random.nextFloat()*26)));
			}

			String codeStr = sb.toString().toUpperCase();

			int count = 0;

			// Each contact becomes one object mapping getData1 to getTime as a string, with commas
			// after the first. With keys k1 and k2 the result is {"userKeys":
			// [{"k1":"t1"},{"k2":"t2"}], "confirmCode":"ABCDEFGH"}, and an empty list gives an
			// empty array.
			for (BTContactData contact : (List<BTContactData>)contacts) {

				if (count > 0) {
					contactList.append(",");
				}
				
				contactList.append("{\"");
				contactList.append(contact.getData1());

				contactList.append("\":\"");
				contactList.append(contact.getTime());

				contactList.append("\"}");
				++count;
			}

			codeStamp = stamp + "|" + codeStr;
			String payloadFooter = "], \"confirmCode\":\"" + codeStr + "\"}";

			contactList.append(payloadFooter);

			payload = contactList.toString();

			// The 100 ms post happens after payload and codeStamp are set, so showResultTask sees
			// both.
			uiHandler.postDelayed(showResultTask, 100);
		}
	}

	/**
	 * Shows the help panel and highlights the not-sure card with a lavender background, white text
	 * and a trailing question mark; onCancelClick undoes this styling.
	 */
	public void onReportIllness (View view) {

		if (view == null) return;

		LinearLayout helpPanel = (LinearLayout) findViewById(R.id.help_panel);

		if (helpPanel != null) {

			helpPanel.setVisibility(View.VISIBLE);
		}
		CardView notSureCard = (CardView) findViewById(R.id.not_sure_card);
		notSureCard.setCardBackgroundColor(getResources().getColor(R.color.lavender));
		TextView notSureText = (TextView) findViewById(R.id.not_sure_txt);
		notSureText.setTextColor(getResources().getColor(R.color.white));
		String strNotSure = getString(R.string.hotel_info_intro_contacttracing_intro_part2_label);
		notSureText.setText(strNotSure+"?");
		// Posted to the scroll view's queue, so the task runs after this click handler returns.
		scrollView.post(new ContactTracingRunnable(this, 2));
	}

	/**
	 * Only before any submission: hides the help and result panels and restores the not-sure card
	 * to white with lavender text and the label without the question mark.
	 */
	public void onCancelClick (View view) {

		if (!confirmed && !submitted) {

			LinearLayout helpPanel = (LinearLayout) findViewById(R.id.help_panel);

			if (helpPanel != null) {
				helpPanel.setVisibility(View.GONE);
			}

			LinearLayout resultPanel = (LinearLayout) findViewById(R.id.result_panel);

			if (resultPanel != null) {

				resultPanel.setVisibility(View.GONE);
			}

			CardView notSureCard = (CardView) findViewById(R.id.not_sure_card);
			notSureCard.setCardBackgroundColor(getResources().getColor(R.color.white));
			TextView notSureText = (TextView) findViewById(R.id.not_sure_txt);
			notSureText.setTextColor(getResources().getColor(R.color.lavender));
			notSureText.setText(getString(R.string.hotel_info_intro_contacttracing_intro_part2_label));
		}
	}

	public void latchClick (View view) {

	}

	/////////////////// system callbacks
	
	@Override
	public final void onDestroy() {
		// Each teardown step has its own try, so a failure while removing callbacks still lets the
		// thread quit. Both fields are nulled in finally, so a later onStart builds fresh ones.
		super.onDestroy();

		try {

			if (handler != null) {

				// A null token removes every pending callback and message, including startTask if
				// it has not run yet.
				handler.removeCallbacksAndMessages(null);
			}
		}
		catch (Exception ee) {

			FileLogger.logErrorWithThrowable(HotelInfoContactTracingActivity.class
							.getSimpleName(),
					"Exception!!!", ee);
		} finally {

			handler = null;
		}

		try {

			if (handlerThread != null) {

				handlerThread.quit();
			}
		}
		catch (Exception ee) {

			FileLogger.logErrorWithThrowable(HotelInfoContactTracingActivity.class.getSimpleName(),
				"Exception!!!", ee);
		}
		finally {

			handlerThread = null;
		}
	}

	/**
	 * With the network up and no thread yet, this starts a background thread and posts startTask
	 * on it after 100 ms. Offline, it only sets the error text, so a later onStart with the
	 * network up can still start the thread.
	 */
	@Override
	public final void onStart () {

		super.onStart();

		boolean networkAvailable = AppState.isNetworkAvailable();

		if (networkAvailable) {

			if (handlerThread == null) {

				handlerThread = new HandlerThread(HotelInfoContactTracingActivity.class.getSimpleName());
				handlerThread.start();
				handler = new ContactHandler(this, handlerThread.getLooper());
				handler.postDelayed(startTask, 100);
			}

		} else {

			final Resources resources = getResources();
			String errorMsg = resources.getString(R.string.common_network_error);
			errorText.setText(errorMsg);
		}
	}

	/**
	 * Hides the notify panel and enqueues the illness-notification subscription worker;
	 * onClickNotifyNo only hides the panel.
	 */
	public void onClickNotifyYes (View view) {

		final View notifyView = findViewById(R.id.notify_panel);

		if (notifyView != null) {
			notifyView.setVisibility(View.GONE);
		}

		FirebaseService.enqueueWorker(SubscribeWorkerIllnessNotifications.class);
	}

	public void onClickNotifyNo (View view) {

		final View notifyView = findViewById(R.id.notify_panel);

		if (notifyView != null) {
			notifyView.setVisibility(View.GONE);
		}
	}
}
