/*
 * Checks that the hotel menu's image page lists only captioned pictures that also have an image,
 * each row showing its caption over its bitmap. The test stores a hotel id, copies a fixture
 * picture into that hotel's storage folder, and places a container with two captions but one media
 * entry in the AppData singleton. It then starts the activity, lays out its list and reads the
 * first row. The container is cleared after each test.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;

import app.monitor.AppState;
import app.prefs.PreferenceStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The menu's image page lists the partner's pictures that have a caption and an image, each under its caption. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoImagesAttributesActivityTest {

    @After
    public void noContainerLeft() {
        // AppData is a process-wide singleton, so the container set by a test would otherwise
        // still be there for the next test run in the same process.
        AppData.getInstance().setContainer(null);
    }

    @Test
    public void eachCaptionedImageIsListedUnderItsCaption() throws Exception {
        AppData.getInstance().setNormalStart();
        // the lobby's thumbnail came with the hotel's content
        PreferenceStore.instance.setHotelId("h-img");
        // The folder name is "hotel_" followed by the id stored just above, under the app's
        // storage path.
        File hotel = new File(AppState.getStoragePath(), "hotel_h-img");
        // Files.copy fails when the target's parent folder is missing, so the folder is made
        // first.
        hotel.mkdirs();
        // REPLACE_EXISTING lets a rerun overwrite a picture left by an earlier run instead of
        // throwing.
        Files.copy(Paths.get(System.getProperty("stubserver.dir"), "data/media.example/pub/paris.jpg"), hotel.toPath().resolve("lobby-thumb.jpg"),
                StandardCopyOption.REPLACE_EXISTING);
        // Two captions but one media entry: "pool" has a caption and no picture, so it must be
        // left out of the page.
        Map<String, String> captions = new HashMap<>();
        captions.put("lobby", "The lobby at night");
        captions.put("pool", "The pool");
        // only the lobby has a picture, in the hotel's media
        AppData.getInstance().setContainer(new AppDataContainer(null, null, null, null, null, null, null, null, null, null, null,
                new HashMap<>(), null, Collections.singletonMap("lobby-tablet.jpg", "https://media.example/pub/paris.jpg"), null,
                null, null, null, null, null, null, null, null, null, null, null, null, captions));

        // as the menu opens it
        HotelInfoImagesAttributesActivity activity = Robolectric.buildActivity(HotelInfoImagesAttributesActivity.class).setup().get();

        // Of the two captions only "lobby" also has an image, so exactly one item is expected.
        assertEquals(1, activity.imageItems.size());
        RecyclerView list = activity.findViewById(R.id.hotels_images_page_recycler_view);
        // A RecyclerView makes no child rows until it is measured and laid out; without these two
        // calls getChildAt(0) below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("The lobby at night", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        // A 96-pixel width shows a real decoded bitmap reached the row; a drawable that is not a
        // BitmapDrawable fails the cast here.
        assertEquals(96, ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());
    }
}
