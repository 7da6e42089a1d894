package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A POI's video and audio become slides; the counter follows the page shown. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

    @Test
    public void showsAPoisSlides() {
        Poi poi = new Poi();
        poi.setId("p-bridge");
        poi.setTitle("Pont Neuf");
        VideoFile video = new VideoFile();
        video.setUrl("bridge.mp4");
        AudioFile audio = new AudioFile();
        audio.setUrl("bridge.mp3");
        poi.setVideoFiles(Arrays.asList(video));
        poi.setAudioFiles(Arrays.asList(audio));
        JsonDoc doc = new JsonDoc("1");
        doc.pois.put(poi.getId(), poi);
        AppData.getInstance().setDestination(new DestinationDAO(doc));
        StartupActivity.initializeApp();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideShowActivity.class)
                .putExtra("KEY_IMAGEINDEX", 1).putExtra("KEY_POI_ID", "p-bridge")
                .putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList("p-bridge")));
        SlideShowActivity slides = Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();

        assertFalse(slides.isFinishing());
        assertEquals(2, ((ViewPager) slides.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("2/2", slides.pageCounter.getText().toString());
        assertEquals("Pont Neuf", ((TextView) slides.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
