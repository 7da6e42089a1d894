/*
 * Checks the routing map picker. It creates one folder ending in "-gh" and one without that suffix
 * under Downloads/graphhopper/maps. The picker lists one name with the "-gh" suffix cut off, and
 * the load button stores the selected name as defaultMapName. The VTM map view is shadowed so the
 * screen can be built without native code.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.oscim.android.MapView;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGLSurfaceView;

/** The routing archives in Downloads/graphhopper/maps are offered by name; the one picked is loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.oscim.android", shadows = HotelInfoGraphHopperActivityTest.MapWithoutNatives.class)
public class HotelInfoGraphHopperActivityTest {

    /** VTM's map view loads its native library, which this host does not have. */
    @Implements(value = MapView.class, isInAndroidSdk = false)
    public static class MapWithoutNatives extends ShadowGLSurfaceView {
        /**
         * The constructor does nothing, so no native setup runs.
         */
        @Implementation
        protected void __constructor__(Context context, AttributeSet attributes) {
        }

        /**
         * Resume and pause of the map view become no-ops, because nothing native was set up to
         * resume or pause.
         */
        @Implementation
        protected void onResume() {
        }

        @Implementation
        protected void onPause() {
        }
    }

    @Test
    public void theArchivesAreOfferedAndThePickedOneIsTaken() {
        // External storage is marked as mounted so the public Downloads directory can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File maps = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "graphhopper/maps");
        new File(maps, "paris_13-gh").mkdirs();
        // notes.txt is created as a directory too, so it is left out because it lacks the "-gh"
        // suffix, not because it is a file.
        new File(maps, "notes.txt").mkdirs();

        HotelInfoGraphHopperActivity activity = Robolectric.buildActivity(HotelInfoGraphHopperActivity.class).setup().get();
        // Only paris_13-gh qualifies, and the picker shows it as paris_13.
        assertEquals(1, activity.mapSpinner.getAdapter().getCount());
        assertEquals("paris_13", activity.mapSpinner.getAdapter().getItem(0));

        // With one entry, that entry is the selection, and loading it sets defaultMapName.
        activity.loadButton.performClick();
        assertEquals("paris_13", activity.defaultMapName);
    }
}
