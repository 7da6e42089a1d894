/*
 * Checks PoiPlayer.instance, a shared player that @Before resets, across three kinds of POI. A
 * text body is split into sentences spoken through the TTS engine reached via
 * TextNormalizer.ttsHelper; pause and resume are toggled, and an onDone callback moves to the next
 * sentence. An audio-file POI plays through MediaPlayerHolder until ShadowMediaPlayer reports its
 * end. A file that fails to load, or a POI with neither audio nor text, leaves the player FREE.
 */
package guide.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.audio.TextNormalizer;
import app.audio.TtsHelper;
import app.guide.model.PoiMapItem;

import com.cyrotia.model.AudioFile;
import com.cyrotia.mtg.model.mobile.Poi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The audio guide reads a POI's text aloud sentence by sentence, pauses and resumes it, and goes on to the next sentence. */
@RunWith(RobolectricTestRunner.class)
public class PoiPlayerTest {

    @Before
    public void freeThePlayer() {
        // TtsHelper is set up before the reset, so each test starts with an engine the shadow can
        // inspect and with no POI left from the previous test.
        TtsHelper.init(RuntimeEnvironment.getApplication());
        PoiPlayer.instance.reset();
    }

    @Test
    public void readsAPoiAloudAndPauses() {
        Poi poi = new Poi();
        poi.setId("p-bridge");
        poi.setTitle("Pont Neuf");
        // Two sentences; each is spoken without its closing period, as the assertions below show.
        poi.setBody("The oldest bridge. It crosses the Seine.");

        PoiPlayer player = PoiPlayer.instance;
        player.play(new PoiMapItem(poi));

        assertEquals(PlayerState.PLAYING, player.state);
        assertEquals(PlaybackSource.TTS, player.currentSource);
        assertEquals("The oldest bridge", shadowOf(TextNormalizer.ttsHelper.engine).getLastSpokenText());

        player.togglePauseOrPlay();
        assertEquals(PlayerState.PAUSED, player.state);
        // Pausing leaves a single space as the last spoken text, so the sentence is no longer
        // being read.
        assertEquals(" ", shadowOf(TextNormalizer.ttsHelper.engine).getLastSpokenText());

        player.togglePauseOrPlay();
        assertEquals(PlayerState.PLAYING, player.state);
        // Resuming speaks the whole current sentence again from its start.
        assertEquals("The oldest bridge", shadowOf(TextNormalizer.ttsHelper.engine).getLastSpokenText());

        // The engine ends the sentence: the next one is read
        shadowOf(TextNormalizer.ttsHelper.engine).getUtteranceProgressListener().onDone("s0");
        ShadowLooper.idleMainLooper();
        // trim() drops any spacing left from splitting after ". ".
        assertEquals("It crosses the Seine", shadowOf(TextNormalizer.ttsHelper.engine).getLastSpokenText().trim());
    }

    @Test
    public void playsAPoisAudioFileToItsEnd() {
        String url = "https://audioguide.example/pub/bridge.mp3";
        // MediaInfo(1000, 0) gives the file a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Poi poi = poiWithAudio("p-bridge", url);

        PoiPlayer player = PoiPlayer.instance;
        player.play(new PoiMapItem(poi));
        ShadowLooper.idleMainLooper();
        assertEquals(PlaybackSource.MEDIA, player.currentSource);
        assertTrue(MediaPlayerHolder.instance.isPlaying());

        // Two seconds is past the 1000 ms duration, so completion fires and, with no later file,
        // the player becomes FREE.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("the last file ended", PlayerState.FREE, player.state);
    }

    @Test
    public void aPoiThatCannotBePlayedFreesThePlayer() {
        String url = "https://audioguide.example/pub/unreachable.mp3";
        // Setting this data source throws the IOException, which is the failure the player must
        // recover from.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        Poi poi = poiWithAudio("p-gate", url);

        PoiPlayer player = PoiPlayer.instance;
        player.play(new PoiMapItem(poi));
        ShadowLooper.idleMainLooper();
        assertEquals("the file could not be loaded", PlayerState.FREE, player.state);

        // A POI with a title only: no audio and no text to read
        Poi untold = new Poi();
        untold.setId("p-wall");
        untold.setTitle("Old wall");
        player.play(new PoiMapItem(untold));
        ShadowLooper.idleMainLooper();
        assertEquals("nothing to play", PlayerState.FREE, player.state);
    }

    private static Poi poiWithAudio(String id, String url) {
        Poi poi = new Poi();
        poi.setId(id);
        AudioFile audio = new AudioFile();
        audio.setUrl(url);
        poi.setAudioFiles(Collections.singletonList(audio));
        return poi;
    }
}
