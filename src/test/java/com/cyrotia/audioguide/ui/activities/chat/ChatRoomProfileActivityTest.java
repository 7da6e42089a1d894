/*
 * Each test builds a ChatFixture with my identity, Ann, and the private room Trip in hotel-1. It
 * then opens that room's screen through the chat home and waits for the room's poller thread to
 * finish its first fetch. Menu entries are chosen through CustomHolderMessagesActivityTest.attach.
 * Results are checked twice: in the local chat database, and on the replacement chat server, which
 * onServer polls until the expected field appears.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.Looper;
import android.view.View;

import com.cyrotia.audioguide.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the room's menu: the owner renames the room in its profile, and leaves it. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomProfileActivityTest {
    /**
     * Both fields are rebuilt for every test in setUp.
     */
    private ChatFixture chat;
    private CustomHolderMessagesActivity room;

    @Before
    public void setUp() throws Exception {
        chat = new ChatFixture();
        room = chat.openRoom().get();
        // the room's poller fetches at once and stores the server's room users: let that end before the test changes them
        Thread poller = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals(com.cyrotia.audioguide.data.AppData.getInstance().getLastChatName())).findFirst().get();
        // The poller is the thread named by AppData's last chat name and is cast to HandlerThread.
        // A countDown posted to its looper runs only after the work already queued there, so the
        // open latch means the first fetch has ended. get() throws if no thread has that name.
        java.util.concurrent.CountDownLatch polled = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(((android.os.HandlerThread) poller).getLooper()).post(polled::countDown);
        // Gives the poller 20 seconds. If the latch never opens, the setup fails.
        assertTrue(polled.await(20, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** The room as the chat server has it, once it holds the expected value under the key. */
    private JSONObject onServer(String array, String key, String expected) throws Exception {
        // Rounds of 50 ms, at most 400 (about 20 seconds), idle the main looper and fetch the
        // server's answer for Ann's id under the named array. Each round keeps the last item for
        // this room whose userId is not Ann's, matching on id or, when id is absent, roomId; in
        // roomUsers this picks my row. If the value never matches, the last match or null is
        // returned.
        JSONObject found = null;
        for (int i = 0; i < 400 && (found == null || !found.optString(key).equals(expected)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            JSONArray items = CustomHolderMessagesActivityTest.serverAnswer(chat.other.id).getJSONArray(array);
            for (int j = 0; j < items.length(); j++) {
                if (items.getJSONObject(j).optString("id", items.getJSONObject(j).optString("roomId")).equals(chat.roomId)
                        && !items.getJSONObject(j).optString("userId").equals(chat.other.id)) {
                    found = items.getJSONObject(j);
                }
            }
        }
        return found;
    }

    /**
     * Clicks the first view that renders the given text. If none does, get(0) throws.
     */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void theOwnerRenamesTheRoom() throws Exception {
        // The profile entry of the room's menu starts the room profile, whose intent is read on
        // the next line.
        CustomHolderMessagesActivityTest.attach(room, R.string.chat_list_profile_now);
        ChatRoomProfileActivity profile = Robolectric.buildActivity(ChatRoomProfileActivity.class, shadowOf(room).getNextStartedActivity()).setup().visible().get();
        // The name field shows the fixture's sessionId "Trip", not the room's title hotel-1.
        assertEquals("Trip", profile.nameEditText.getText().toString());
        assertTrue(texts(profile.findViewById(R.id.chat_room_profile_members)).contains("Ann"));

        profile.nameEditText.setText("Trip to Rome");
        click(profile.getWindow().getDecorView(), profile.getString(R.string.chat_profile_save));
        assertTrue(profile.isFinishing());
        // Saving finishes the profile and writes the new name into the local sessionId. The server
        // keeps it as "name" in its rooms array and is polled for it.
        assertEquals("Trip to Rome", chat.db.getChatRoomById(chat.roomId).sessionId);
        assertEquals("Trip to Rome", onServer("rooms", "name", "Trip to Rome").getString("name"));
    }

    @Test
    public void leavingTheRoomGoesBackToTheChatHome() throws Exception {
        // The delete entry opens a confirmation dialog instead of acting at once.
        CustomHolderMessagesActivityTest.attach(room, R.string.chat_list_edit_delete_channel);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains(room.getString(R.string.chat_delete_private_room_question)));
        click(dialog, room.getString(R.string.answer_yes));
        assertTrue(room.isFinishing());
        assertEquals(ChatStartActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        // Leaving sets my room-user status to 1 locally. The server's roomUsers row for me holds
        // the same status as the string "1".
        assertEquals(1, chat.db.getRoomUserStatus(chat.roomId, chat.me.id));
        assertEquals("1", onServer("roomUsers", "status", "1").getString("status"));
    }
}
