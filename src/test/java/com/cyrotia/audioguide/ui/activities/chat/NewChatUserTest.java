package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.StartupActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.goterl.lazysodium.interfaces.Box;
import com.stfalcon.chatkit.messages.MessageInput;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import app.prefs.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user who never chatted starts the app and enters the chat: the chat home makes the identity
 * and sends it, and a text the user writes in a room reaches the chat server sealed.
 * The start page's destination map loads VTM's native library: its class is instrumented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView")
public class NewChatUserTest {

    @After
    public void leaveTheStartForTheNextTest() {
        AGApplication.initialized = false;
    }

    @Test
    public void aNewUserGetsAnIdentityOnEnteringTheChatAndTheirTextReachesTheServerSealed() throws Exception {
        // a later start of the app (notice, permissions and intro behind), with no chat identity yet
        stubserver.ReplacementServer.start();
        AGApplication.lazySodium = ChatSyncTest.sodium();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartupActivity.REQUIRED_PERMISSIONS);
        PreferenceStore.instance.putString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        PreferenceStore.instance.addIntroFile(".hotels.HotelInfoStartPageActivity");
        PreferenceStore.instance.setFirstRun(false);
        HotelInfoPreferences.storeToken("t-new");
        Robolectric.buildActivity(HotelInfoStartPageActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertEquals(null, PreferenceStore.instance.getChatProfileId());

        // the chat home, entered the first time, makes the identity; Ann's room with me follows
        ChatFixture chat = new ChatFixture();
        assertEquals(chat.me.id, PreferenceStore.instance.getChatProfileId());
        byte[] plain = "mine".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = new byte[plain.length + Box.SEALBYTES];
        AGApplication.lazySodium.cryptoBoxSeal(sealed, plain, plain.length, Base64.decode(chat.me.publicKey, Base64.NO_WRAP));
        assertEquals("mine", ChatFixture.open(Base64.encodeToString(sealed, Base64.NO_WRAP), chat.myKeys));
        // the upload sent it: Ann's sync gets my public key
        String myKeyOnServer = null;
        JSONArray users = CustomHolderMessagesActivityTest.serverAnswer(chat.other.id).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(chat.me.id)) {
                myKeyOnServer = users.getJSONObject(i).getString("publicKey");
            }
        }
        assertEquals(chat.me.publicKey, myKeyOnServer);

        // my text in the room reaches the chat server sealed, from me, and opens with the room key
        CustomHolderMessagesActivity room = chat.openRoom().get();
        MessageInput input = room.findViewById(R.id.input);
        ((EditText) input.getChildAt(1)).setText("hello");
        input.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray onServer = new JSONArray();
        for (int i = 0; i < 400 && onServer.length() == 0; i++) {
            Thread.sleep(50);
            onServer = CustomHolderMessagesActivityTest.serverMessages(chat.other.id);
        }
        assertEquals(chat.me.id, onServer.getJSONObject(0).getString("senderId"));
        assertFalse(onServer.getJSONObject(0).getString("content").contains("hello"));
        assertEquals("hello", ChatFixture.open(onServer.getJSONObject(0).getString("content"), chat.roomKeys));
    }
}
