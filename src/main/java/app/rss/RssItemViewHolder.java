package app.rss;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.customtab.BottomBarManager;
import com.cyrotia.audioguide.ui.activities.customtab.WebviewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.rss.RssActivity;

import crashlog.FileLogger;
import q.l_2;
import q.o_2;

/**
 * One feed card. link is set by the adapter on bind, and a tap opens it.
 */
public final class RssItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public String link;

    public final CardView card;

    public final RssAdapter adapter;

    public final TextView title;

    public final TextView pubDate;

    public final TextView description;

    public final ImageView image;

    public final LinearLayout textContainer;

    public RssItemViewHolder(RssAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.card = (CardView) view.findViewById(2131362124);
        this.title = (TextView) view.findViewById(2131363866);
        this.pubDate = (TextView) view.findViewById(2131362327);
        this.description = (TextView) view.findViewById(2131362345);
        this.image = (ImageView) view.findViewById(2131362799);
        this.textContainer = (LinearLayout) view.findViewById(2131363973);
        // The card starts at itemWidth wide and 42% as tall. An itemWidth of 600 gives 600×252.
        // Binding may later change the height.
        this.card.getLayoutParams().width = (int) adapter.tuning.itemWidth;
        this.card.getLayoutParams().height = (int) (adapter.tuning.itemWidth * 0.42f);
        this.card.setClickable(true);
        this.card.setFocusable(true);
        this.card.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RssActivity rssActivity = (RssActivity) view.getContext();
        String str = this.link;
        // A card without a link ignores taps.
        if (str == null || str.isEmpty()) {
            return;
        }
        long jElapsedRealtime = SystemClock.elapsedRealtime();
        // Ignore repeated taps within a second
        if (jElapsedRealtime - rssActivity.startedAt > 1000) {
            // The timestamp lives on the activity, so the one-second guard covers taps on all
            // cards, not just this one.
            rssActivity.startedAt = jElapsedRealtime;
            // A link containing ".mp4" or ".mp3" anywhere, including in its query, opens in
            // WebActivity. Every other link goes to custom tabs or the browser.
            if (!str.contains(".mp4") && !str.contains(".mp3")) {
                if (!rssActivity.useCustomTabs) {
                    rssActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
                    return;
                }
                o_2 session = rssActivity.getCustomTabsSession();
                boolean openInBrowser = true;
                if (session != null && rssActivity.customTabsBound) {
                    if (!str.startsWith("http")) {
                        str = "https://".concat(str);
                    }
                    // A null client or a failed check falls through to the browser below.
                    if (rssActivity.customTabsClient != null ? session.a(Uri.parse(str)) : false) {
                        try {
                            l_2 builder = new l_2();
                            // OR-ing 0xff000000 forces the toolbar colour fully opaque, so
                            // 0x00336699 becomes 0xff336699. The secondary colour keeps its own
                            // alpha.
                            int toolbarColor = rssActivity.getResources().getColor(2131099736, rssActivity.getTheme()) | 0xff000000;
                            int secondaryToolbarColor = rssActivity.getResources().getColor(2131099736, rssActivity.getTheme());
                            Bundle colors = new Bundle();
                            colors.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                            colors.putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", secondaryToolbarColor);
                            builder.e = colors;
                            builder.f();
                            builder.g();
                            builder.i();
                            Intent homeIntent = new Intent(rssActivity, HotelInfoHotelAndCityEnterActivity.class);
                            homeIntent.setFlags(268435456);
                            builder.b(BitmapFactory.decodeResource(rssActivity.getResources(), 2131231197),
                                    PendingIntent.getActivity(rssActivity, 0, homeIntent, 67108864));
                            builder.d(BottomBarManager.createRemoteViews(rssActivity, rssActivity.getBottomBarState()), BottomBarManager.getClickableIds(),
                                    BottomBarManager.createPendingIntent(rssActivity));
                            builder.h(AGApplication.customTabsOption);
                            builder.c(AGApplication.customTabsOption);
                            com.bumptech.glide.d_2.c(rssActivity, (Intent) builder.a().a);
                            E0.c_2 tabIntent = builder.a();
                            Uri uri = Uri.parse(str);
                            String packageName = com.bumptech.glide.d_2.j(rssActivity);
                            if (packageName == null) {
                                // No custom tabs provider available, use the in-app web view
                                Intent webviewIntent = new Intent(rssActivity, WebviewActivity.class);
                                webviewIntent.putExtra("extra.url", uri.toString());
                                rssActivity.startActivity(webviewIntent);
                            } else {
                                ((Intent) tabIntent.a).setPackage(packageName);
                                tabIntent.i(rssActivity, uri);
                            }
                            // This is cleared only after a tab or web view was launched. An
                            // exception before this point falls back to the browser with the
                            // prefixed link.
                            openInBrowser = false;
                        } catch (Exception e) {
                            FileLogger.error("RSSActivity", "Exception!!!", e);
                        }
                    }
                }
                // Reached when custom tabs are not bound, there is no session, the check fails, or
                // launching threw.
                if (openInBrowser) {
                    rssActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
                }
            } else {
                Intent intent = new Intent(rssActivity, WebActivity.class);
                intent.putExtra("key_url", str);
                rssActivity.startActivity(intent);
                rssActivity.overridePendingTransition(2130772021, 2130772027);
            }
        }
    }
}
