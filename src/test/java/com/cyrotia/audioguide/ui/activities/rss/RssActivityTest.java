/*
 * Drives the RSS feed screen from a partner page under Robolectric. openFeed starts
 * ReplacementServer, gives a partner a description holding a feed anchor, and builds the page
 * activity. It then calls the page's WebViewClient by hand for the page-finished event, the
 * JavaScript result and a link tap. The intent that tap starts must name RssActivity and is used
 * to build that screen, which is polled until its adapter exists and then laid out at a fixed
 * size. The test reads the laid-out rows and taps the one at position 2 to check which screen and
 * URL it opens.
 */
package com.cyrotia.audioguide.ui.activities.rss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.ui.activities.PaidPartner;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.WebActivityForHtmlCustomNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;

import app.rss.RssItemViewHolder;
import app.task.EventBus;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RssActivityTest {

    /** A partner page finds its RSS link (link-type "rss") when loaded; a tap on it opens the feed screen, whose list is waited for. */
    public static RssActivity openFeed() throws InterruptedException {
        ReplacementServer.start();
        // The href here is the same address the simulated tap reports further down, so the page
        // has a matching feed link to react to.
        PaidPartner.load(0).setDescription("<a link-type=\"rss\" href=\"api.example/rss/partner-news.xml\">News</a>");
        WebActivityForHtmlCustomNode page = Robolectric.buildActivity(WebActivityForHtmlCustomNode.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivityForHtmlCustomNode.class).putExtra("nodeId", "n1")).setup().get();
        // Calling this client's callbacks directly is what moves the page through its lifecycle
        // here, in the order the activity expects: finished, script result, then tap.
        WebViewClient host = shadowOf(page.webView).getWebViewClient();
        host.onPageFinished(page.webView, null);
        // the page's html, as the WebView hands it back: a JSON string
        String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        // evaluateJavascript hands back a JSON-encoded string, so inner quotes are escaped and the
        // whole is wrapped in quotes; for example, <a link-type="rss"> arrives as "<a
        // link-type=\"rss\">".
        shadowOf(page.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + html.replace("\"", "\\\"") + "\"");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The proxy's handler returns the same Uri for every method, so the client may only read
        // getUrl() from this request; any other call would get a Uri where it expects another
        // type.
        host.shouldOverrideUrlLoading(page.webView, (WebResourceRequest) Proxy.newProxyInstance(RssActivityTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("api.example/rss/partner-news.xml")));
        // getNextStartedActivity pops the intent and returns null if the tap started nothing, in
        // which case the next line fails with a NullPointerException rather than an assertion.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(RssActivity.class.getName(), intent.getComponent().getClassName());
        EventBus.bus.unregister(page);
        RssActivity activity = Robolectric.buildActivity(RssActivity.class, intent).setup().get();
        // Polls for up to 400 × 50 ms = 20 s; the sleep gives the feed loading off the main thread
        // time to progress, and idling runs what it posts back, which is where the adapter gets
        // set. On timeout the loop just ends, and the row count below fails.
        for (int i = 0; i < 400 && activity.adapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // past the screen's one-second tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // These raw ints carry no mode bits, so MeasureSpec reads them as UNSPECIFIED with sizes
        // 1080 and 1920; without measure and layout the RecyclerView has no child views to count.
        activity.recyclerView.measure(1080, 1920);
        activity.recyclerView.layout(0, 0, 1080, 1920);
        return activity;
    }

    @Test
    public void listsTheFeedAndOpensAnAudioItemInTheBrowserScreen() throws Exception {
        RssActivity activity = openFeed();
        RecyclerView list = activity.recyclerView;
        // getChildCount counts only laid-out rows, so 3 means all three feed items were bound
        // inside the 1920-pixel height.
        assertEquals(3, list.getChildCount());
        RssItemViewHolder podcast = (RssItemViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("Podcast", podcast.title.getText().toString());

        // The click only gets through because openFeed has already idled past the tap guard.
        podcast.card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://media.example/pub/podcast7.mp3", next.getStringExtra("key_url"));
    }
}
