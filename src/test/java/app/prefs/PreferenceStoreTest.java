/*
 * Writes settings through the shared preference store and reads them back through a second store
 * over the same preferences, as after a restart. Both stores see one set of preferences, so a
 * removal made through one is visible through the other.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.cyrotia.audioguide.AGApplication;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void settingsSurviveARestartOfTheStore() {
        // The cast holds only because Robolectric builds the manifest's application class.
        AGApplication app = (AGApplication) RuntimeEnvironment.getApplication();
        // The application sets up the shared store at start.
        assertSame(PreferenceStore.instance, PreferenceStore.getInstance());
        PreferenceStore store = PreferenceStore.instance;
        store.setHotelId("h1");
        // An empty hotel id does not replace a stored one: the restarted store still reads "h1".
        store.setHotelId("");
        store.setDestinationId("d7");
        store.putString("gps_popup_shown", "yes");
        store.addMustBePushOwner("o1");
        store.addMustBePushOwner("o2");
        // The owner set keeps only "o2" after "o1" is removed.
        store.removeMustBePushOwner("o1");
        Map<String, String> map = new HashMap<>();
        map.put("a", "1");
        store.putJsonMap(map, "m");

        // a new store over the same preferences, as after a restart
        PreferenceStore restarted = new PreferenceStore(app);
        assertEquals("h1", restarted.getHotelId());
        assertTrue(restarted.hasHotelId());
        // The city id reads back the destination id stored above.
        assertEquals("d7", restarted.getCityId());
        assertEquals("yes", restarted.getString2("gps_popup_shown"));
        assertEquals(java.util.Collections.singleton("o2"), restarted.getMustBePushOwners());
        assertEquals(map, restarted.getStringMap("m"));
        // No stay id was ever stored, and it reads back as "-1".
        assertEquals("-1", restarted.getStayId());
        // Removing the destination through the second store also clears it for the first, so the
        // plain getter gives null and the "OrEmpty" getter gives "".
        restarted.removeDestinationId();
        assertNull(store.getDestinationId());
        assertEquals("", store.getDestinationIdOrEmpty());
    }
}
