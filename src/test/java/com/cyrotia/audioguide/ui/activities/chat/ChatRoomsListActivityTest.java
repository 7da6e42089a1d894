/*
 * A single test adds to the chat fixture a second private room, Dinner, whose only member is me,
 * storing its private key under cipherKeys as the fixture's room is stored. It then opens Trip
 * after Ann wrote, picks the invite entry from Ann's member menu, and chooses Dinner. The
 * invitation is checked in the local database and among the messages the replacement server holds
 * for Ann.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import app.prefs.PreferenceStore;

import static com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a member's menu in a room: my other private rooms are offered and the member is invited to one. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomsListActivityTest {
    @Test
    public void aMemberIsInvitedToAnotherOfMyRooms() throws Exception {
        ChatFixture chat = new ChatFixture();
        // Index 0 of the new pair becomes the room's imageUrl. Index 1 goes to the database and to
        // cipherKeys, as in the fixture.
        String[] keys = ChatMessagesActivity.generateKeyPairBase64();
        ChatRoomData dinner = new ChatRoomData();
        dinner.roomId = "room-" + UUID.randomUUID();
        dinner.sessionId = "Dinner";
        dinner.ownerId = chat.me.id;
        dinner.title = "hotel-1";
        dinner.imageUrl = keys[0];
        dinner.likeCount = 2;
        // Ann is not yet in Dinner, so she can be invited to it.
        chat.db.insertChatRoomByMyOwn(dinner, Collections.singleton(chat.me.id), keys[1]);
        // The whole stored map is read, extended, and written back, so Trip's key stays in it.
        Map<String, String> cipherKeys = PreferenceStore.instance.getStringMap("cipherKeys");
        cipherKeys.put(dinner.roomId, keys[1]);
        PreferenceStore.instance.putJsonMap(cipherKeys, "cipherKeys");

        CustomHolderMessagesActivity room = CustomHolderMessagesActivityTest.openedAfterAnnWrote(chat, "hi");
        CustomHolderMessagesActivityTest.annsMenu(room, R.string.chat_member_invite);
        Intent intent = shadowOf(room).getNextStartedActivity();
        ChatRoomsListActivity list = Robolectric.buildActivity(ChatRoomsListActivity.class, intent).setup().visible().get();
        View rows = list.findViewById(R.id.listview);
        // Measuring and laying out at 1000 by 2000 creates the rows that texts and findViewWithTag
        // look through.
        rows.measure(1000, 2000);
        rows.layout(0, 0, 1000, 2000);
        assertTrue(texts(rows), texts(rows).contains("Dinner"));
        // Trip, which Ann already belongs to, is not offered.
        assertTrue(texts(rows).indexOf("Trip") < 0);

        // Each row is tagged with its room id.
        rows.findViewWithTag(dinner.roomId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> send = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(send, list.getString(R.string.st_send), View.FIND_VIEWS_WITH_TEXT);
        send.get(0).performClick();
        // After send, Ann's status in Dinner is 2 locally, and the list screen finishes.
        assertEquals(2, chat.db.getRoomUserStatus(dinner.roomId, chat.other.id));
        assertTrue(list.isFinishing());
        // the invitation and the greeting reach Ann through the chat server
        JSONArray onServer = new JSONArray();
        // Polls up to 400 times at 50 ms. Each round drops the messages of other rooms, such as
        // Trip's "hi", walking backwards so a removal never shifts an index still to be checked.
        // The loop ends in the first round that leaves any Dinner message.
        for (int i = 0; i < 400 && onServer.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            onServer = CustomHolderMessagesActivityTest.serverMessages(chat.other.id);
            for (int j = onServer.length() - 1; j >= 0; j--) {
                if (!onServer.getJSONObject(j).getString("roomId").equals(dinner.roomId)) {
                    onServer.remove(j);
                }
            }
        }
        // That first round must hold exactly one Dinner message.
        assertEquals(1, onServer.length());
    }
}
