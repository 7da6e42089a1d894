/*
 * Robolectric tests that open the partner-loading screen from a web link for partner p_grand
 * against the stub server, then idle the main looper until the answer has been handled. In the
 * first test the screen is expected to store the partner's hotel and city, finish, and start the
 * hotel-and-city screen; when the test first stores destination d-lake, a dialog naming Rome is
 * expected instead, and the stored destination must stay as it was.
 */
package app.haptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.hotels.HotelFixture;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.PreferenceStore;
import stubserver.ReplacementServer;

/** MultiTypeListener as the RxJava observer of the partner QR request (io.reactivex.Observer). */
@RunWith(RobolectricTestRunner.class)
public class MultiTypeListenerTest {

    private static HotelInfoStartPageLoadPartnerActivity openGrandHotelLink() throws Exception {
        ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // Asking after a scan stays on and no earlier answer is kept, so a switch prompt can
        // appear instead of being skipped or answered in advance.
        AppData.getInstance().setSkipAskingAfterScan(false);
        AppData.getInstance().setAnswerYesOrNo(null);
        // Token and user id are stored before the activity is built, since setup() runs its
        // creation at once.
        HotelInfoPreferences.storeToken("token-7");
        HotelInfoPreferences.storeUserId("user-7");
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadPartnerActivity.class)
                .putExtra("heightOfWelcomeLL", 0).putExtra("unifiedIdFromWebLink", "p_grand");
        return Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class, link).setup().get();
    }

    @Test
    public void aPartnerLinkSwitchesToItsHotelAndCity() throws Exception {
        HotelInfoStartPageLoadPartnerActivity activity = openGrandHotelLink();

        // the server's answer reaches the observer on the main thread
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertEquals("h-grand", PreferenceStore.instance.getHotelId());
        // Only the start of the d-rome entry is checked: the city name followed by its separator.
        assertTrue(PreferenceStore.instance.getStringMap("citiesData").get("d-rome").startsWith("Rome@@"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("hotelContentAutoStart", false));
    }

    @Test
    public void aPartnerLinkInAnotherCityAsksToSwitchNamingItsCity() throws Exception {
        // Storing another destination first makes the partner's city differ from the current one.
        PreferenceStore.instance.setDestinationId("d-lake");
        openGrandHotelLink();
        String shown = "";
        for (int i = 0; i < 400 && !shown.contains("Switch to this hotel"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // Each round reads all texts in the newest dialog's view tree, or an empty string
            // while no dialog is shown.
            shown = ShadowDialog.getLatestDialog() == null ? "" : HotelFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        assertTrue(shown, shown.contains("Switch to this hotel at Rome?"));
        // The stored destination stays d-lake because the prompt is never answered.
        assertEquals("d-lake", PreferenceStore.instance.getDestinationId());
    }
}
