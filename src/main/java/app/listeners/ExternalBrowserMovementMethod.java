/*
 * Replaces the default link handling in a TextView with its own handling of taps on URL spans. On
 * finger-up it maps the touch point to a character offset. If a link sits there, it either shows a
 * connection-problem toast when offline, opens the link in the in-app WebActivity or an external
 * ACTION_VIEW viewer, or ignores it. All other touches go to LinkMovementMethod.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.monitor.AppState;
import app.util.AppUtils2;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;

public final class ExternalBrowserMovementMethod extends LinkMovementMethod
{
	public static final ExternalBrowserMovementMethod instance = new ExternalBrowserMovementMethod();
	/**
	 * This context is shared by every TextView using the instance and must be set before a link is
	 * tapped, because it is used for starting activities and reading strings.
	 */
	public static Context context;

	@Override
	public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();

			// These steps move the point from view coordinates to layout coordinates by removing
			// padding and adding scroll. For example, a tap at x=50 with 16px of left padding and
			// a horizontal scroll of 10px maps to x=44.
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

				// Phone and mail links need no network, so only other links are blocked while
				// offline, and the tap is still consumed.
				if (!url.startsWith("tel:") && !url.contains("mailto") && !AppState.isNetworkAvailable())
				{
					final Context current = context;

					if (current instanceof AGActionBarActivity)
					{
						AGActionBarActivity.showToast(current.getString(R.string.connection_problem_message));
					}

					return true;
				}

				// The non-short-circuit | evaluates every contains call, but the result is the
				// same as with ||.
				if (url.contains("https") | url.contains("tel") | url.contains("mailto") | url.contains("http") | url.contains("www"))
				{
					Intent intent;
					// tel: and mailto links always use ACTION_VIEW, even when the embedded browser
					// would accept them.
					if (AppData.useEmbededBrowser(url) && !url.startsWith("tel:") && !url.contains("mailto"))
					{
						intent = new Intent(context, WebActivity.class);
						intent.putExtra("key_url", url);
					}
					else
					{
						intent = new Intent(Intent.ACTION_VIEW, AppUtils2.parseUri(url));
					}
					
					context.startActivity(new Intent(intent));
				}

				// The tap is consumed even when no marker matched, so such a link does nothing.
				return true;
			}
		}

		return super.onTouchEvent(widget, buffer, event);
	}
}
