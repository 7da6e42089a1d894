package com.cyrotia.audioguide.ui.activities.rss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.rss.RssItemViewHolder;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RssActivityTest {

    /** Opens the feed screen as a partner page's RSS link does, and waits for the list. */
    public static RssActivity openFeed() throws InterruptedException {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssActivity.class)
                .putExtra("rssLink", "api.example/rss/partner-news.xml");
        RssActivity activity = Robolectric.buildActivity(RssActivity.class, intent).setup().get();
        for (int i = 0; i < 400 && activity.adapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // past the screen's one-second tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.recyclerView.measure(1080, 1920);
        activity.recyclerView.layout(0, 0, 1080, 1920);
        return activity;
    }

    @Test
    public void listsTheFeedAndOpensAnAudioItemInTheBrowserScreen() throws Exception {
        RssActivity activity = openFeed();
        RecyclerView list = activity.recyclerView;
        assertEquals(3, list.getChildCount());
        RssItemViewHolder podcast = (RssItemViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("Podcast", podcast.title.getText().toString());

        podcast.card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://media.example/pub/podcast7.mp3", next.getStringExtra("key_url"));
    }
}
