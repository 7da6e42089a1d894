/*
 * Drives AnimatedIntro2Activity through Robolectric and checks each screen it starts. One test
 * checks the slogan and the portal and back-office web screens, whose URLs depend on the stored
 * user id. Another checks that a pushed chat room opens the chat screen. A third changes the
 * preferences while the screen is stopped and checks that nothing starts when it resumes. The last
 * checks the blocked-notifications dialog, which subscribes the push owners through WorkManager
 * and offers the app's notification settings only once. Each test reads started intents in order
 * from the activity's shadow.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerBatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AnimatedIntro2ActivityTest {

    /**
     * The Robolectric application, used to build intents and to reach system services and
     * WorkManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startedNormally() {
        // Runs before every test, so each activity sees a normal start.
        AppData.getInstance().setNormalStart();
    }

    private AnimatedIntro2Activity open(Intent intent) {
        // setup() takes the activity through create, start and resume before the test looks at it.
        return Robolectric.buildActivity(AnimatedIntro2Activity.class, intent).setup().get();
    }

    @Test
    public void showsTheSloganAndOpensThePortalAndTheBackOffice() {
        // Stored before the activity opens; the back-office URL checked below ends with this id
        // after "u=".
        HotelInfoPreferences.storeUserId("user-5");
        AnimatedIntro2Activity activity = open(new Intent(app, AnimatedIntro2Activity.class));
        assertEquals("CREATE YOUR OWN MULTIFUNCTIONAL APP", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());

        activity.findViewById(R.id.secondaryBanner_CardView).performClick();
        // Each getNextStartedActivity call removes the intent it returns, so the second click's
        // intent is read fresh at the next call.
        Intent portal = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity2.class.getName(), portal.getComponent().getClassName());
        assertEquals("https://portal.example/en/private-3/", portal.getStringExtra("key_url"));
        assertTrue(portal.getBooleanExtra("key_hide_toolbar", false));

        activity.findViewById(R.id.operatingLogoCV).performClick();
        Intent office = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivityBackOffice2.class.getName(), office.getComponent().getClassName());
        assertEquals("https://account.portal.example/v2/#/mob?u=user-5", office.getStringExtra("key_url"));
    }

    @Test
    public void pushedRoomOpensTheChatWhenHotelsHaveChats() {
        ((SharedPreferences) PreferenceStore.instance.preferences).edit().putInt("hotels_with_active_chat_exist", 2).apply();
        AnimatedIntro2Activity activity = open(new Intent(app, AnimatedIntro2Activity.class).putExtra("pushedRoomId", "room7"));

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatStartActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("room7", chat.getStringExtra("pushedRoomId"));
        // The activity drops its pushed room id once the chat has started.
        assertEquals(null, activity.getPushedRoomId());
    }

    @Test
    public void aRegisteredPartnerWhoseRecordLacksTheDestinationOpensNothing() {
        // The controller is kept so the test can drive stop and restart on the same activity.
        ActivityController<AnimatedIntro2Activity> screen = Robolectric.buildActivity(AnimatedIntro2Activity.class,
                new Intent(app, AnimatedIntro2Activity.class)).setup();
        // the user registers a partner in the back office; its stored record ends in an empty field
        screen.pause().stop();
        PreferenceStore.instance.putString("backoffice_login_partner_id", "p9");
        PreferenceStore.instance.putString("loadNewPartnerAfterRegister", "p9");
        PreferenceStore.instance.putJsonMap(java.util.Collections.singletonMap("p9", "Hotel Nine@@img@@a@@b@@c@@"), "partnersData");
        // The restart and resume read the partner values written while the activity was stopped.
        screen.restart().start().resume();

        // null means the resumed screen started no activity for the incomplete partner record.
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void blockedNoticesAreOfferedOnceWithTheSettingsAndPushOwnersSubscribed() throws Exception {
        // the app sets WorkManager up as it starts; subscriptions earlier tests enqueued may still wait on it
        int enqueued = WorkManager.getInstance(app).getWorkInfosByTag(SubscribeWorkerBatch.class.getName()).get().size();
        PreferenceStore.instance.addMustBePushOwner("p1");
        // With notifications switched off, opening the activity shows the dialog and enqueues the
        // subscription batch.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        AnimatedIntro2Activity activity = open(new Intent(app, AnimatedIntro2Activity.class));

        // Exactly one more SubscribeWorkerBatch item is expected for the push owner "p1".
        assertEquals(enqueued + 1, WorkManager.getInstance(app).getWorkInfosByTag(SubscribeWorkerBatch.class.getName()).get().size());
        // the first button, "Settings"
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // The app's own package name is passed in the settings intent's extra.
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // shown once: the next start asks no more
        ShadowDialog.reset();
        open(new Intent(app, AnimatedIntro2Activity.class));
        // No dialog on the second start shows that the offer is remembered.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
