package com.cyrotia.audioguide.ui.activities.chat;

import android.os.Looper;
import android.view.View;

import com.cyrotia.audioguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivityTest.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a member's menu in a room: the member's messages across rooms. */
@RunWith(RobolectricTestRunner.class)
public class MessagesHistoryActivityTest {
    @Test
    public void aMembersMessagesAreListed() throws Exception {
        ChatFixture chat = new ChatFixture();
        CustomHolderMessagesActivity room = CustomHolderMessagesActivityTest.openedAfterAnnWrote(chat, "breakfast at 7");
        CustomHolderMessagesActivityTest.annsMenu(room, R.string.chat_member_history);
        MessagesHistoryActivity history = Robolectric.buildActivity(MessagesHistoryActivity.class, shadowOf(room).getNextStartedActivity()).setup().visible().get();
        View list = history.findViewById(R.id.messagesList);
        for (int i = 0; i < 100 && !texts(list).contains("breakfast at 7"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(1000, 2000);
            list.layout(0, 0, 1000, 2000);
        }
        assertTrue(texts(list), texts(list).contains("breakfast at 7"));
    }
}
