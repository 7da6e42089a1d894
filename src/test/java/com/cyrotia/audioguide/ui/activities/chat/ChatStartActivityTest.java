package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat home: hotels with chats after a sync, a hotel's rooms, a room opened; a pushed room opens at once. */
@RunWith(RobolectricTestRunner.class)
public class ChatStartActivityTest {
    private ChatFixture chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatFixture();
    }

    private static ChatStartActivity start(Intent intent) throws InterruptedException {
        ChatStartActivity activity = Robolectric.buildActivity(ChatStartActivity.class, intent).setup().visible().get();
        // online, the list waits for the sync with the chat server
        for (int i = 0; i < 400 && !activity.dataReady; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static void click(ChatStartActivity activity, String tag) {
        activity.chatRecycler.measure(1000, 2000);
        activity.chatRecycler.layout(0, 0, 1000, 2000);
        View row = activity.chatRecycler.findViewWithTag(tag);
        row.performClick();
    }

    @Test
    public void aHotelsRoomsAreListedAndARoomOpens() throws Exception {
        ChatStartActivity home = start(new Intent(RuntimeEnvironment.getApplication(), ChatStartActivity.class));
        assertTrue(texts(home.chatRecycler), texts(home.chatRecycler).contains("Harbour Hotel"));
        click(home, "hotel-1");
        Intent hotel = shadowOf(home).getNextStartedActivity();
        assertEquals("hotel-1", hotel.getStringExtra("hotelIdExtras"));

        ChatStartActivity rooms = start(hotel);
        assertTrue(texts(rooms.chatRecycler), texts(rooms.chatRecycler).contains("Trip"));
        click(rooms, chat.roomId);
        Intent room = shadowOf(rooms).getNextStartedActivity();
        assertEquals(CustomHolderMessagesActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(chat.roomId, room.getStringExtra("roomId"));
    }

    @Test
    public void aNewRoomIsMineAndOpens() throws Exception {
        ChatStartActivity rooms = start(new Intent(RuntimeEnvironment.getApplication(), ChatStartActivity.class).putExtra("hotelIdExtras", "hotel-1"));
        click(rooms, "newRoom");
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
    public void aPushedRoomOpensOnceTheListIsBuilt() throws Exception {
        ChatStartActivity home = start(new Intent(RuntimeEnvironment.getApplication(), ChatStartActivity.class).putExtra("pushedRoomId", chat.roomId));
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(chat.roomId, room.getStringExtra("roomId"));
    }
}
