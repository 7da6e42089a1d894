package guide.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.audio.TextNormalizer;
import app.audio.TtsHelper;
import app.guide.model.PoiMapItem;

import com.cyrotia.mtg.model.mobile.Poi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The audio guide reads a POI's text aloud sentence by sentence, pauses and resumes it, and goes on to the next sentence. */
@RunWith(RobolectricTestRunner.class)
public class PoiPlayerTest {

    @Test
    public void readsAPoiAloudAndPauses() {
        TtsHelper.init(RuntimeEnvironment.getApplication());
        Poi poi = new Poi();
        poi.setId("p-bridge");
        poi.setTitle("Pont Neuf");
        poi.setBody("The oldest bridge. It crosses the Seine.");

        PoiPlayer player = PoiPlayer.instance;
        player.play(new PoiMapItem(poi));

        assertEquals(PlayerState.PLAYING, player.state);
        assertEquals(PlaybackSource.TTS, player.currentSource);
        assertEquals("The oldest bridge", shadowOf(TextNormalizer.ttsHelper.engine).getLastSpokenText());

        player.togglePauseOrPlay();
        assertEquals(PlayerState.PAUSED, player.state);
        assertEquals(" ", shadowOf(TextNormalizer.ttsHelper.engine).getLastSpokenText());

        player.togglePauseOrPlay();
        assertEquals(PlayerState.PLAYING, player.state);
        assertEquals("The oldest bridge", shadowOf(TextNormalizer.ttsHelper.engine).getLastSpokenText());

        // The engine ends the sentence: the next one is read
        shadowOf(TextNormalizer.ttsHelper.engine).getUtteranceProgressListener().onDone("s0");
        ShadowLooper.idleMainLooper();
        assertEquals("It crosses the Seine", shadowOf(TextNormalizer.ttsHelper.engine).getLastSpokenText().trim());
    }
}
