/*
 * Holds the views of one rss_item card and opens the card's link when it is tapped. The
 * constructor finds the card, title, date, description, image and text container, sizes the card
 * from the adapter's tuning.ratio, and registers itself as the card's click listener. The
 * adapter's bind fills link and the views. onClick uses state on the hosting RssActivity to ignore
 * repeated taps and to choose between WebActivity for media, a Custom Tab, the in-app
 * WebviewActivity and an external ACTION_VIEW intent.
 */
package app.rss;

import com.cyrotia.audioguide.R;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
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

public final class RssItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set on each bind from the entry's link; when it is null or empty, taps do nothing.
     */
    public String link;

    public final CardView card;

    /**
     * The adapter that created this holder; binding reads tuning and the date colour through it.
     */
    public final RssAdapter adapter;

    public final TextView title;

    public final TextView pubDate;

    public final TextView description;

    public final ImageView image;

    public final LinearLayout textContainer;

    public RssItemViewHolder(RssAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.card = (CardView) view.findViewById(R.id.rss_card);
        this.title = (TextView) view.findViewById(R.id.rss_title);
        this.pubDate = (TextView) view.findViewById(R.id.date);
        this.description = (TextView) view.findViewById(R.id.rss_description);
        this.image = (ImageView) view.findViewById(R.id.rss_image);
        this.textContainer = (LinearLayout) view.findViewById(R.id.rss_text_container);
        // The card starts at ratio (the item width) wide and 42% as tall. A ratio (item width) of 600 gives 600×252.
        // Binding may later change the height.
        this.card.getLayoutParams().width = (int) adapter.tuning.ratio;
        this.card.getLayoutParams().height = (int) (adapter.tuning.ratio * 0.42f);
        this.card.setClickable(true);
        this.card.setFocusable(true);
        this.card.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The card must have an RssActivity as its context, or this cast fails. startedAt and the
        // Custom Tabs state live on that activity, so every card shares them.
        RssActivity rssActivity = (RssActivity) view.getContext();
        String url = this.link;
        if (url == null || url.isEmpty()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Ignore repeated taps within a second
        if (now - rssActivity.startedAt > 1000) {
            rssActivity.startedAt = now;
            // A link containing .mp4 or .mp3 anywhere, query string included, opens in
            // WebActivity; every other link goes toward a browser.
            if (!url.contains(".mp4") && !url.contains(".mp3")) {
                if (!rssActivity.useCustomTabs) {
                    rssActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    return;
                }
                CustomTabsSession session = rssActivity.getCustomTabsSession();
                boolean openInBrowser = true;
                // A Custom Tab is tried only when the session, connection and client all exist and
                // mayLaunchUrl returns true. Failing any of these, or an exception while building,
                // leaves openInBrowser true, so the link opens through ACTION_VIEW.
                if (session != null && (rssActivity.customTabsConnection != null)) {
                    if (!url.startsWith("http")) {
                        url = "https://".concat(url);
                    }
                    if (rssActivity.customTabsClient != null ? session.mayLaunchUrl(Uri.parse(url), null, null) : false) {
                        try {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
                            // Setting the top byte forces the toolbar colour opaque, so 0x80336699
                            // becomes 0xFF336699; the secondary toolbar gets the resource colour
                            // unchanged.
                            int toolbarColor = rssActivity.getResources().getColor(R.color.custom_tab_toolbar, rssActivity.getTheme()) | 0xff000000;
                            int secondaryToolbarColor = rssActivity.getResources().getColor(R.color.custom_tab_toolbar, rssActivity.getTheme());
                            builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                                    .setToolbarColor(toolbarColor).setSecondaryToolbarColor(secondaryToolbarColor).build());
                            builder.setShowTitle(true);
                            builder.setUrlBarHidingEnabled(true);
                            builder.setShareState(CustomTabsIntent.SHARE_STATE_ON);
                            // The Home action button sends an immutable PendingIntent with request
                            // code 0 that starts this activity in a new task.
                            Intent homeIntent = new Intent(rssActivity, HotelInfoHotelAndCityEnterActivity.class);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            builder.setActionButton(BitmapFactory.decodeResource(rssActivity.getResources(), R.drawable.ic_custom_tab_home), "Home",
                                    PendingIntent.getActivity(rssActivity, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE));
                            builder.setSecondaryToolbarViews(BottomBarManager.createRemoteViews(rssActivity, rssActivity.getBottomPanelsState()), BottomBarManager.getClickableViewIds(),
                                    BottomBarManager.createClickPendingIntent(rssActivity));
                            builder.setStartAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);
                            builder.setExitAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);
                            CustomTabsIntent tabIntent = builder.build();
                            Uri uri = Uri.parse(url);
                            String packageName = CustomTabsClient.getPackageName(rssActivity, null);
                            if (packageName == null) {
                                // No custom tabs provider available, use the in-app web view
                                Intent webviewIntent = new Intent(rssActivity, WebviewActivity.class);
                                webviewIntent.putExtra("extra.url", uri.toString());
                                rssActivity.startActivity(webviewIntent);
                            } else {
                                // Pinning the intent to the package found above makes that
                                // provider open the tab.
                                tabIntent.intent.setPackage(packageName);
                                tabIntent.launchUrl(rssActivity, uri);
                            }
                            // Reached only after a launch has been started; an exception before
                            // this line keeps the browser fallback.
                            openInBrowser = false;
                        } catch (Exception e) {
                            FileLogger.error("RSSActivity", "Exception!!!", e);
                        }
                    }
                }
                if (openInBrowser) {
                    rssActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
            } else {
                Intent intent = new Intent(rssActivity, WebActivity.class);
                intent.putExtra("key_url", url);
                rssActivity.startActivity(intent);
                // Called right after startActivity, so the enter and exit animations apply to this
                // launch.
                rssActivity.overridePendingTransition(com.cyrotia.audioguide.R.anim.search_result_enter, com.cyrotia.audioguide.R.anim.search_result_exit);
            }
        }
    }
}
