package app.listeners;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.util.AppUtils2;
import crashlog.FileLogger;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.customtab.BottomBarManager;
import com.cyrotia.audioguide.ui.activities.customtab.WebviewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPdfViewActivity;

public final class InternalBrowserMovementMethod extends LinkMovementMethod
{
	/**
	 * This instance is created lazily without synchronization. caseId and hotelItem live on it, so
	 * every TextView that uses it sees the last values set.
	 */
	public static InternalBrowserMovementMethod instance;
	/**
	 * When this is non-null, hotelItem is true and a hotel id is stored, a generic link tap
	 * records this case together with the URL in the push history.
	 */
	public String caseId;
	public boolean hotelItem;

	public static InternalBrowserMovementMethod sharedInstance() {
		if (instance == null) {
			instance = new InternalBrowserMovementMethod();
		}
		return instance;
	}

	public static void openUrl(String url, Activity activity, Context context) {
		boolean canLaunch = false;
		// The activity must be an AGActionBarActivity, because the cast throws otherwise.
		AGActionBarActivity agActivity = (AGActionBarActivity) activity;
		CustomTabsSession session = agActivity.getCustomTabsSession();
		if (session != null) {
			if (agActivity.customTabsConnection != null) {
				if (!url.startsWith("http")) {
					url = "https://" + url;
				}
				if (agActivity.customTabsClient != null) {
					// When the client is missing or mayLaunchUrl returns false, the tab is skipped
					// and the plain viewer at the end is used.
					canLaunch = session.mayLaunchUrl(Uri.parse(url), null, null);
				}
				if (canLaunch) {
					try {
						CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder(session);
						// ORing with -16777216 (0xFF000000) sets the top byte, which is the alpha
						// channel in Android's ARGB ints, so the toolbar colour is fully opaque.
						int toolbarColor = context.getResources().getColor(R.color.flat_blue_pressed, context.getTheme()) | -16777216;
						int color = context.getResources().getColor(R.color.flat_blue_pressed, context.getTheme());
						customTabsIntentBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
								.setToolbarColor(toolbarColor).setSecondaryToolbarColor(color).build());
						customTabsIntentBuilder.setShowTitle(true);
						customTabsIntentBuilder.setUrlBarHidingEnabled(true);
						customTabsIntentBuilder.setShareState(CustomTabsIntent.SHARE_STATE_ON);
						// PendingIntent requires
						// FLAG_IMMUTABLE on newer Android releases.
						customTabsIntentBuilder.setActionButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.chrome_browser_back_btn), "Home", PendingIntent.getActivity(activity, 0, new Intent(activity, HotelInfoHotelAndCityEnterActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE));
						// The secondary toolbar is built from the activity's bottom panel state,
						// and its clicks come back through BottomBarManager's pending intent.
						customTabsIntentBuilder.setSecondaryToolbarViews(BottomBarManager.createRemoteViews(activity, ((AGActionBarActivity) activity).getBottomPanelsState()), BottomBarManager.getClickableViewIds(), BottomBarManager.createClickPendingIntent(activity));
						customTabsIntentBuilder.setStartAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);
						customTabsIntentBuilder.setExitAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);
						CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
						com.bumptech.glide.ImageInfoAndTabHelpers.addReferrer(activity, customTabsIntent.intent);
						Uri parse = Uri.parse(url);
						String packageName = com.bumptech.glide.ImageInfoAndTabHelpers.customTabsPackage(activity);
						// When no Custom Tabs package is available, the page opens in
						// WebviewActivity and the ACTION_VIEW fallback is skipped.
						if (packageName == null) {
							Intent intent = new Intent(activity, WebviewActivity.class);
							intent.putExtra("extra.url", parse.toString());
							activity.startActivity(intent);
							return;
						}
						customTabsIntent.intent.setPackage(packageName);
						customTabsIntent.launchUrl(activity, parse);
						return;
					} catch (Exception e) {
						// Any failure while building or launching the tab is logged and falls
						// through to the ACTION_VIEW intent.
						FileLogger.logErrorWithThrowable(activity.toString(), "Exception!!!", e);
					}
				}
			}
		}
		Intent intent = new Intent("android.intent.action.VIEW", AppUtils2.parseUri(url));
		context.startActivity(new Intent(intent));
	}

	@Override
	public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			Context context = widget.getContext();
			// The widget's context must be an Activity for this cast. openUrl further needs it to
			// be an AGActionBarActivity.
			Activity activity = (Activity)context;
			int x = (int)event.getX();
			int y = (int)event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			if (link.length != 0)
			{
				URLSpan urlSpan = link[0];
				String url = urlSpan.getURL();

				// tel: is matched without regard to case, while mailto is matched with case and
				// anywhere in the string. Offline, all other links only get a toast and are
				// consumed.
				if (!url.toLowerCase().startsWith("tel:") && !url.contains("mailto") && !AppState.isNetworkAvailable())
				{
					if (context instanceof AGActionBarActivity)
					{
						AGActionBarActivity.showToast(context.getString(R.string.connection_problem_message));
					}

					return true;
				}

				if (url.endsWith(".com") && !url.contains("http") && !url.contains("www") && !url.contains("mailto") && !url.contains("email"))
				{
					url = "www." + url;
				}

				// tel is tested as a substring, so any URL containing it enters this block. The
				// tel: branch below still requires the prefix.
				if (url.contains("http") | url.contains("tel") | url.contains("mailto") | url.contains("email") | url.contains("www"))
				{
					// The embedded browser is checked before the type branches, so a .pdf URL that
					// it accepts opens in WebActivity, not in the PDF viewer.
					if (AppData.useEmbededBrowser(url) && !url.toLowerCase().startsWith("tel:") && !url.contains("mailto") && !url.contains("email"))
					{
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("key_url", url);
						context.startActivity(new Intent(intent));

						return true;
					}

					if (url.toLowerCase().startsWith("tel:"))
					{
						try
						{
							// For example, tel:12345 yields 12345. A bare tel: splits into a
							// single element, so index 1 throws, and the catch shows the
							// invalid-phone toast.
							String phone = url.toLowerCase().split(":")[1];

							if (phone == null || phone.isEmpty())
							{
								AGActionBarActivity.showToast(context.getResources().getString(R.string.invalidPhone));

								return true;
							}
						}
						catch (Exception ex)
						{
							AGActionBarActivity.showToast(context.getResources().getString(R.string.invalidPhone));

							return true;
						}

						try
						{
							// ACTION_DIAL opens the dialer with the number filled in. If no app
							// handles it, the exception shows the dialing-problem toast.
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse(url.toLowerCase()));
							context.startActivity(intent);
						}
						catch (Exception ex)
						{
							AGActionBarActivity.showToast(context.getResources().getString(R.string.dialing_problem_pick_apps_message));

							return true;
						}
					}
					else if (url.toLowerCase().startsWith("mailto:") || url.toLowerCase().startsWith("email:"))
					{
						try
						{
							String userName = url.split(":")[1];

							if (userName == null || !userName.contains("@"))
							{
								AGActionBarActivity.showToast(context.getResources().getString(R.string.invalidPhone));

								return true;
							}
						}
						catch (Exception ex)
						{
							try
							{
								AGActionBarActivity.showToast(context.getResources().getString(R.string.invalidPhone));

								return true;
							}
							catch (Exception ex1)
							{
								AGActionBarActivity.showToast(context.getResources().getString(R.string.mail_not_sent));

								return true;
							}
						}

						try
						{
							String userName = url.split(":")[1];
							String[] recipients = { userName };

							// ACTION_SENDTO with a bare mailto: URI targets email apps. The
							// address is passed in EXTRA_EMAIL as a one-element array.
							final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
							emailIntent.setData(Uri.parse("mailto:"));
							emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

							context.startActivity(emailIntent);
						}
						catch (Exception ex)
						{
							AGActionBarActivity.showToast(context.getResources().getString(R.string.mail_not_sent));

							return true;
						}
					}
					else if (url.toLowerCase().contains(".pdf"))
					{
						try
						{
							Intent intent;
							intent = new Intent(context, HotelInfoPdfViewActivity.class);
							intent.putExtra("urlForPdf", url);
							intent.putExtra("isHotelItem", hotelItem);
							context.startActivity(intent);

							return true;
						}
						catch (Exception ex)
						{
							// If the PDF activity cannot be started, the link opens as a web page
							// instead.
							openUrl(url, activity, context);
							return true;
						}
					}else{

						// Recording the case is best-effort: a failure is logged and the link
						// still opens.
						if(PreferenceStore.instance.getHotelId() != null )
						{
							 if (caseId!= null && hotelItem) {
								 try {
									 PushHistoryDB.getInstance().insertExternalLinkCase(caseId, url);
								 } catch (Exception e) {
									 FileLogger.logErrorWithThrowable("InternalBrowserMovementMethod3", "Exception!!!", e);
								 }
							 }
						}



						openUrl(url, activity, context);

						return true;

					}
				}
				else
				{
					if (context instanceof AGActionBarActivity)
					{
						AGActionBarActivity.showToast(context.getString(R.string.invalidPhone));
					}
				}

				// Every link tap is consumed here, including tel and mail taps that complete their
				// branches.
				return true;
			}
		}

		return super.onTouchEvent(widget, buffer, event);
	}
}
