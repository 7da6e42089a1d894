/*
 * Runs RSS fetch tasks against feeds that ReplacementServer answers and checks the items they
 * parse. The tests cover how link and image are chosen from guid and enclosures, attributes spread
 * over several lines, and a missing feed.
 */
package app.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RssFetchTaskTest {

    @Before
    public void startServer() {
        // Started before each test, so every feed address below is answered by it.
        ReplacementServer.start();
    }

    @Test
    public void feedFromTheServerBecomesItems() throws Exception {
        // The address has no scheme and is still fetched; call() returns a plain Object, which is
        // cast to a list here.
        List<?> items = (List<?>) new RssFetchTask("api.example/rss/partner-news.xml", 0).call();
        assertEquals(3, items.size());
        RssItem first = (RssItem) items.get(0);
        assertEquals("Spa opens at nine", first.title);
        assertEquals("https://portal.example/news/spa", first.link);
        assertEquals("New opening hours", first.description);
        assertEquals("https://media.example/pub/spa.jpg", first.imageUrl);
        // no link: a permalink guid stands in, and an image enclosure gives the picture
        RssItem second = (RssItem) items.get(1);
        assertEquals("https://portal.example/news/concert", second.link);
        assertEquals("https://media.example/pub/concert.jpg", second.imageUrl);
        // a guid that is no permalink is skipped for the audio enclosure; that is no picture
        RssItem third = (RssItem) items.get(2);
        assertEquals("https://media.example/pub/podcast7.mp3", third.link);
        assertNull(third.imageUrl);
    }

    @Test
    public void aFeedWithItsAttributesOnSeveralLinesIsRead() throws Exception {
        // This feed writes its attributes across several lines, and its one item must still be
        // read.
        List<?> items = (List<?>) new RssFetchTask("api.example/rss/city-events.xml", 0).call();
        assertEquals(1, items.size());
        assertEquals("Night market", ((RssItem) items.get(0)).title);
    }

    @Test
    public void missingFeedGivesNoItems() throws Exception {
        // A feed that is not there gives an empty list instead of an exception.
        assertTrue(((List<?>) new RssFetchTask("https://api.example/rss/none.xml", 0).call()).isEmpty());
    }
}
