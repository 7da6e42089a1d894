package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.StartupActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.goterl.lazysodium.interfaces.Box;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.UUID;

import app.prefs.PreferenceStore;

import static com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat home: hotels with chats after a sync, a hotel's rooms, a room opened; a room's link opens it at once. */
@RunWith(RobolectricTestRunner.class)
public class ChatStartActivityTest {
    private ChatFixture chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatFixture();
    }

    @After
    public void leaveTheStartForTheNextTest() {
        AGApplication.initialized = false;
    }

    @Test
    public void aHotelsRoomsAreListedAndARoomOpens() throws Exception {
        ChatStartActivity home = ChatFixture.home();
        assertTrue(texts(home.chatRecycler), texts(home.chatRecycler).contains("Harbour Hotel"));
        Intent hotel = ChatFixture.tap(home, "hotel-1");
        assertEquals("hotel-1", hotel.getStringExtra("hotelIdExtras"));

        ChatStartActivity rooms = ChatFixture.startChat(hotel);
        assertTrue(texts(rooms.chatRecycler), texts(rooms.chatRecycler).contains("Trip"));
        Intent room = ChatFixture.tap(rooms, chat.roomId);
        assertEquals(CustomHolderMessagesActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(chat.roomId, room.getStringExtra("roomId"));
    }

    @Test
    public void theHomeShowsAHotelsLastMessageTimeAndUnreadCount() throws Exception {
        long sent = CustomHolderMessagesActivityTest.annWrote(chat, "see you at 8").getLong("dateCreated");
        ChatStartActivity home = ChatFixture.home();
        String hotel = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(sent) + "\n"
                + home.getString(com.cyrotia.audioguide.R.string.item_chat_rooms_list_2_item_message_text) + " 1";
        assertTrue(texts(home.chatRecycler), texts(home.chatRecycler).contains(hotel));
        assertEquals(home.getString(com.cyrotia.audioguide.R.string.view_titles_chat_rooms_list),
                ((android.widget.TextView) home.findViewById(com.cyrotia.audioguide.R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aNewRoomIsMineAndOpens() throws Exception {
        ChatStartActivity rooms = ChatFixture.startChat(ChatFixture.tap(ChatFixture.home(), "hotel-1"));
        ChatFixture.tap(rooms, "newRoom");
        java.util.ArrayList<View> yes = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes, rooms.getString(com.cyrotia.audioguide.R.string.yes), View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
        String roomId = shadowOf(rooms).getNextStartedActivity().getStringExtra("roomId");
        ChatRoomData created = chat.db.getChatRoomById(roomId);
        assertEquals(chat.me.id, created.ownerId);
        assertEquals("hotel-1", created.title);
        assertEquals(0, chat.db.getRoomUserStatus(roomId, chat.me.id));
        assertTrue(app.prefs.PreferenceStore.instance.getStringMap("cipherKeys").containsKey(roomId));
    }

    @Test
    public void aRoomsLinkOpensTheRoomOnceTheListIsBuilt() throws Exception {
        // a later start (signed in, notice, permissions and intro behind) is handed the room's link
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartupActivity.REQUIRED_PERMISSIONS);
        PreferenceStore.instance.putString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        PreferenceStore.instance.addIntroFile(".hotels.HotelInfoStartPageActivity");
        HotelInfoPreferences.storeToken("t-chat");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/mobileapp?chatRoomId_" + chat.roomId));
        HotelInfoStartPageActivity page = Robolectric.buildActivity(HotelInfoStartPageActivity.class, link).setup().get();
        ChatStartActivity home = ChatFixture.startChat(shadowOf(page).getNextStartedActivity());
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(chat.roomId, room.getStringExtra("roomId"));
    }

    /** Ann's device posts her room with me invited (status 2), its key sealed to the given public key; the room's id. */
    private String annInvites(String name, String sealedTo) throws Exception {
        String[] keys = ChatMessagesActivity.generateKeyPairBase64();
        byte[] key = Base64.decode(keys[1], Base64.NO_WRAP);
        byte[] sealed = new byte[key.length + Box.SEALBYTES];
        AGApplication.lazySodium.cryptoBoxSeal(sealed, key, key.length, Base64.decode(sealedTo, Base64.NO_WRAP));
        String roomId = "room-" + UUID.randomUUID();
        JSONObject post = new JSONObject()
                .put("rooms", new JSONArray().put(new JSONObject().put("id", roomId).put("name", name).put("ownerId", chat.other.id)
                        .put("hotelId", "hotel-1").put("publicKey", keys[0]).put("type", 2).put("status", 0).put("noSecure", 0)))
                .put("roomUsers", new JSONArray().put(new JSONObject().put("roomId", roomId).put("userId", chat.me.id).put("hotelId", "hotel-1")
                        .put("status", 2).put("roomPrivateKey", Base64.encodeToString(sealed, Base64.NO_WRAP))));
        HttpRequestHelper.sendHttpRequestForContact("https://api.example/rest/chat/sendMessages", post.toString(), ResponseData.class, true);
        return roomId;
    }

    private static void press(String label) {
        ArrayList<View> buttons = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    @Test
    public void annsInvitationIsOfferedAndAcceptingOpensHerRoom() throws Exception {
        String roomId = annInvites("Party", chat.myKeys[0]);
        ChatStartActivity home = ChatFixture.home();
        press("Accept");
        assertEquals(0, chat.db.getRoomUserStatus(roomId, chat.me.id));
        assertEquals(roomId, shadowOf(home).getNextStartedActivity().getStringExtra("roomId"));
        // the acceptance reaches the chat server
        String onServer = "2";
        for (int i = 0; i < 400 && !onServer.equals("0"); i++) {
            Thread.sleep(50);
            JSONArray members = CustomHolderMessagesActivityTest.serverAnswer(chat.me.id).getJSONArray("roomUsers");
            for (int j = 0; j < members.length(); j++) {
                if (members.getJSONObject(j).getString("roomId").equals(roomId) && members.getJSONObject(j).getString("userId").equals(chat.me.id)) {
                    onServer = members.getJSONObject(j).optString("status");
                }
            }
        }
        assertEquals("0", onServer);
    }

    @Test
    public void anInvitationWhoseKeyIsNotMineIsSkippedAndADeclinedOneIsRejected() throws Exception {
        String sealedToAnn = annInvites("Secret", chat.otherKeys[0]);
        String party = annInvites("Party", chat.myKeys[0]);
        ChatStartActivity home = ChatFixture.home();
        android.app.Dialog offered = ShadowDialog.getLatestDialog();
        assertTrue(texts(offered.getWindow().getDecorView()).contains("Ann invited you to the room Party"));
        press("Decline");
        assertEquals(3, chat.db.getRoomUserStatus(party, chat.me.id));
        assertEquals(2, chat.db.getRoomUserStatus(sealedToAnn, chat.me.id));
        assertSame(offered, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
