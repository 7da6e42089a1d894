/*
 * Robolectric tests of the member history screen, reached from Ann's menu in a chat room.
 * annsHistory opens a room after Ann wrote a given text, picks the history entry and builds the
 * history activity. It then waits until that text appears in the list. The tests check the toolbar
 * title, the lengths shown for Ann's audio and video, and that tapping a voice note, after a yes
 * in the dialog, downloads it, stores it opened and starts the media player on it.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a member's menu in a room: the member's messages across rooms under the member's name, and a voice note among them played. */
@RunWith(RobolectricTestRunner.class)
public class MessagesHistoryActivityTest {
    /**
     * Returns the list whether or not the text showed up; callers assert on it. Each of up to 400
     * rounds sleeps 50 ms, runs the main looper and measures and lays out the list at 1000 by
     * 2000, so the RecyclerView binds rows that arrived meanwhile.
     */
    private static View annsHistory(ChatFixture chat, String text) throws Exception {
        CustomHolderMessagesActivity room = CustomHolderMessagesActivityTest.openedAfterAnnWrote(chat, text);
        CustomHolderMessagesActivityTest.annsMenu(room, R.string.chat_member_history);
        MessagesHistoryActivity history = Robolectric.buildActivity(MessagesHistoryActivity.class, shadowOf(room).getNextStartedActivity()).setup().visible().get();
        View list = history.findViewById(R.id.messagesList);
        for (int i = 0; i < 400 && !texts(list).contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(1000, 2000);
            list.layout(0, 0, 1000, 2000);
        }
        return list;
    }

    @Test
    public void aMembersMessagesAreListed() throws Exception {
        View list = annsHistory(new ChatFixture(), "breakfast at 7");
        // The list's texts are the failure message, so a failing run shows what was listed.
        assertTrue(texts(list), texts(list).contains("breakfast at 7"));
        TextView title = ((MessagesHistoryActivity) list.getContext()).findViewById(R.id.toolbar_title);
        assertEquals("Talking to Ann", title.getText().toString());
    }

    @Test
    public void aVoiceNoteAndAVideoShowTheirLengths() throws Exception {
        ChatFixture chat = new ChatFixture();
        CustomHolderMessagesActivityTest.annSentLength(chat, "AUDIO", 65);
        CustomHolderMessagesActivityTest.annSentLength(chat, "VIDEO", 125);
        View list = annsHistory(chat, "listen and watch");
        // Lengths are given in seconds and shown as minutes:seconds: 65 becomes 01:05 and 125
        // becomes 02:05, each ending its line.
        assertTrue(texts(list), texts(list).contains("01:05\n") && texts(list).contains("02:05\n"));
    }

    @Test
    public void aVoiceNoteIsDownloadedOpenedAndPlayedAfterAsking() throws Exception {
        ChatFixture chat = new ChatFixture();
        // annSent returns the local path where the note will be stored; the history later plays
        // that path.
        String voice = chat.annSent("AUDIO", ".m4a", "a voice".getBytes(StandardCharsets.UTF_8));
        View list = annsHistory(chat, "listen");
        MessagesHistoryActivity history = (MessagesHistoryActivity) list.getContext();
        // Registered before the tap so the shadow player knows a 1000 ms length for exactly that
        // file's URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(history, Uri.parse(voice)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The view for the note is tagged with the message id, which is the file name without
        // ".m4a".
        String id = new File(voice).getName().replace(".m4a", "");
        list.findViewWithTag(id).performClick();
        ArrayList<View> yes = new ArrayList<>();
        // The confirmation dialog's yes button is found by its system text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes, history.getString(android.R.string.yes), View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
        // Polls up to 20 seconds until the download finished and playback recorded a URL.
        for (int i = 0; i < 400 && history.playbackState.get().url == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(voice, history.playbackState.get().url);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(history.mediaPlayer).getState());
        // The file on disk holds the plain bytes Ann sent, so the download was opened before being
        // saved.
        assertEquals("a voice", new String(Files.readAllBytes(new File(voice).toPath()), StandardCharsets.UTF_8));
    }
}
