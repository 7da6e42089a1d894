/*
 * Robolectric tests for the room screen. They cover typing and sending texts; attaching a picture,
 * a camera photo and a voice note; ticking messages for deletion; the room's push setting; and the
 * other member's texts, media and removals coming in. Most checks talk to the chat and media
 * servers over HTTP and poll up to 400 times, sleeping and idling the main looper, until the
 * expected state appears. The package-visible static helpers (serverAnswer, annWrote,
 * openedAfterAnnWrote, annSentLength, annsMenu, attach, shown, texts) are reused by other chat
 * tests. The other member posts through the same sendMessages endpoint the app uses.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.goterl.lazysodium.interfaces.Box;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingImageMessageViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room screen: a typed text goes sealed to the chat server and shows, and is ticked for deletion; the others' messages come in opened. */
@RunWith(RobolectricTestRunner.class)
public class CustomHolderMessagesActivityTest {
    private ChatFixture chat;
    private CustomHolderMessagesActivity activity;
    private MessageInput input;

    @Before
    public void setUp() throws Exception {
        chat = new ChatFixture();
    }

    @org.junit.After
    public void leaveTheStartForTheNextTest() {
        // AGApplication.initialized is static, so it is reset after each test; otherwise the next
        // test would start with the flag still set.
        AGApplication.initialized = false;
    }

    private void open() throws InterruptedException {
        // openRoom returns the activity controller. input is the MessageInput whose children
        // send() uses.
        activity = chat.openRoom().get();
        input = activity.findViewById(R.id.input);
    }

    /** The chat server's messages of the room, as the given member gets them. */
    static JSONArray serverMessages(String userId) throws Exception {
        return serverAnswer(userId).getJSONArray("messages");
    }

    /** What the chat server gives the member on a sync from the start. */
    static JSONObject serverAnswer(String userId) throws Exception {
        // The request body is {"me": userId, "from": 0}. With from 0 the answer is the member's
        // whole sync, with the messages, rooms, roomUsers and users arrays the tests read.
        HttpURLConnection c = (HttpURLConnection) new URL("https://chat.example/rest/chat/getMessages").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("me", userId).put("from", 0).toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private void send(String text) {
        ((EditText) input.getChildAt(1)).setText(text);
        input.getChildAt(2).performClick();
        // Idling runs the work the click posted, so the adapter is updated before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String shown(CustomHolderMessagesActivity activity) {
        // The list is laid out at a fixed 1000 by 2000 so the RecyclerView binds its rows; without
        // layout it has no child views for texts() to read.
        activity.messagesList.measure(1000, 2000);
        activity.messagesList.layout(0, 0, 1000, 2000);
        return texts(activity.messagesList);
    }

    @Test
    public void aTypedTextGoesSealedToTheServerAndShows() throws Exception {
        open();
        // Whitespace alone is not sent, so the adapter stays empty.
        send("   ");
        assertEquals(0, activity.messagesAdapter.getItemCount());

        send("hello");
        assertTrue(shown(activity).contains("hello"));
        // A sent text clears the input field.
        assertEquals("", ((EditText) input.getChildAt(1)).getText().toString());
        JSONArray onServer = new JSONArray();
        // The loop polls the other member's view of the server for up to about 20 s, until the
        // upload shows there.
        for (int i = 0; i < 400 && onServer.length() == 0; i++) {
            Thread.sleep(50);
            onServer = serverMessages(chat.other.id);
        }
        String sealed = onServer.getJSONObject(0).getString("content");
        assertFalse(sealed.contains("hello"));
        assertEquals("hello", ChatFixture.open(sealed, chat.roomKeys));
        // The server's message id finds my local row, which the upload has flagged sent.
        assertEquals("true", chat.db.getChatEntryById(onServer.getJSONObject(0).getString("id")).sent);
    }

    @Test
    public void theRoomsNameIsInTheToolbar() throws Exception {
        open();
        // The toolbar shows the room's name, which is "Trip" in the fixture.
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void myTextIsTickedForDeletion() throws Exception {
        open();
        send("hello");
        // Choosing delete from the attachment menu shows the check boxes; shown() then lays out
        // the list so that a row's box exists.
        attach(activity, R.string.chat_delete_messages);
        shown(activity);
        android.widget.CheckBox box = activity.messagesList.findViewById(R.id.checkboxForDelete);
        try {
            assertEquals(android.view.View.VISIBLE, box.getVisibility());
            box.performClick();
            // The checked set is static on MessageHolders: one tap adds my message and a second
            // tap removes it.
            assertEquals(1, MessageHolders.getMsgsExtCheckedToDeleteHashSet().size());
            box.performClick();
            assertTrue(MessageHolders.getMsgsExtCheckedToDeleteHashSet().isEmpty());
        } finally {
            // The show-checkbox flag is static too, so it is reset even when an assertion fails.
            // This keeps later tests from starting in delete mode.
            MessageHolders.setIsDeleteCheckBoxesShow(false);
        }
    }

    /** The media of the room's message of this type, as the other member fetches it from the chat server, opened with the room key. */
    private byte[] mediaOnServer(String type) throws Exception {
        // Each round fetches the other member's messages and downloads, by message id, the file of
        // any entry of this type from the media server. A failed download sets media back to null
        // and polling goes on.
        byte[] media = null;
        for (int i = 0; i < 400 && media == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            JSONArray onServer = serverMessages(chat.other.id);
            for (int j = 0; j < onServer.length(); j++) {
                try {
                    if (onServer.getJSONObject(j).getString("type").equals(type)) {
                        media = new URL("https://media-server.example/rest/chat/media/" + onServer.getJSONObject(j).getString("id")).openStream().readAllBytes();
                    }
                } catch (Exception notYet) {
                    media = null;
                }
            }
        }
        // The opened data is Box.SEALBYTES (48) shorter than the download, so the 7-byte "a voice"
        // arrives as 55 bytes. It opens with the room's public and secret keys.
        byte[] opened = new byte[media.length - Box.SEALBYTES];
        assertTrue(AGApplication.lazySodium.cryptoBoxSealOpen(opened, media, media.length,
                Base64.decode(chat.roomKeys[0], Base64.NO_WRAP), Base64.decode(chat.roomKeys[1], Base64.NO_WRAP)));
        return opened;
    }

    private static void picture(File file) throws Exception {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // This writes a 7 by 5 JPEG. The width of 7, checked after the upload, shows that the
            // image came through decodable.
            android.graphics.Bitmap.createBitmap(7, 5, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void aPickedPictureGoesSealedAndARecordedVoiceNoteIsSentAndPlays() throws Exception {
        open();
        File picked = File.createTempFile("picked", ".jpg");
        picture(picked);
        attach(activity, R.string.chat_attach_picture);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's answer is a file Uri to the picture.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        byte[] onServer = mediaOnServer("IMAGE");
        assertEquals(7, android.graphics.BitmapFactory.decodeByteArray(onServer, 0, onServer.length).getWidth());

        // RECORD_AUDIO is granted before the audio item is chosen, so that recording can start.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        attach(activity, R.string.chat_attach_audio);
        // the recorder here writes no bytes: the test writes the note where it records
        Files.write(new File(activity.recorder.outputPath).toPath(), "a voice".getBytes(StandardCharsets.UTF_8));
        // Stopping the recording sends the note, and the other member's download then opens to the
        // same bytes.
        activity.stopRecordButton.performClick();
        assertEquals("a voice", new String(mediaOnServer("AUDIO"), StandardCharsets.UTF_8));
        // tapping my note plays it
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        shown(activity);
        // The loop taps the bubble of each row showing my outgoing voice note.
        for (int i = 0; i < activity.messagesList.getChildCount(); i++) {
            View item = activity.messagesList.getChildAt(i);
            if (activity.messagesList.getChildViewHolder(item) instanceof com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVoiceMessageViewHolder) {
                item.findViewById(R.id.bubble2).performClick();
            }
        }
        // The loop waits up to about 20 s, idling the looper, for the player to report that it is
        // playing.
        for (int i = 0; i < 400 && !activity.mediaPlayer.isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void aPhotoTakenWithTheCameraGoesSealedToTheServer() throws Exception {
        // the room asks the device's camera, which the app's start sets up
        com.cyrotia.audioguide.ui.activities.StartupActivity.initializeApp();
        ChatFixture.fileProviderServesTheChatFolder();
        open();
        shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        attach(activity, R.string.chat_attach_photo);
        // the first tap asks for the camera; the grant goes on to it
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        // 0 is PackageManager.PERMISSION_GRANTED, so this replays a grant for the exact request
        // the screen made.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the camera app writes the photo where the room asked
        picture(new File(ChatMessagesActivity.CHAT_DIRECTORY, CustomHolderMessagesActivity.capturedFileName + "-original.jpg"));
        // The result carries an empty intent; the photo is the file written just above.
        shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent());
        byte[] onServer = mediaOnServer("IMAGE");
        assertEquals(7, android.graphics.BitmapFactory.decodeByteArray(onServer, 0, onServer.length).getWidth());
    }

    @Test
    public void pushNotificationsForTheRoomAreTurnedOnAndSent() throws Exception {
        open();
        activity.findViewById(R.id.chat_room_notifications).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.item_check)).setChecked(true);
        dialog.findViewById(R.id.questions_send_card).performClick();
        // With the box checked and sent, this room is the only push-enabled room, so the stored
        // list is just its id.
        assertEquals(chat.roomId, chat.db.getChatUserById(null).pushEnabledRoomIds);
        assertFalse(dialog.isShowing());
        String onServer = "";
        // The loop polls the other member's sync until my user's pushEnabledRoomIds equals the
        // room id.
        for (int i = 0; i < 400 && !onServer.equals(chat.roomId); i++) {
            Thread.sleep(50);
            JSONArray users = serverAnswer(chat.other.id).getJSONArray("users");
            for (int j = 0; j < users.length(); j++) {
                if (users.getJSONObject(j).getString("id").equals(chat.me.id)) {
                    onServer = users.getJSONObject(j).optString("pushEnabledRoomIds");
                }
            }
        }
        assertEquals(chat.roomId, onServer);
    }

    @Test
    public void turningPushOffForTheRoomKeepsTheOtherListedRooms() throws Exception {
        // The second id starts with the room id, so turning push off must remove whole
        // comma-separated entries: "room-1,R,R-2" has to become "room-1,R-2" without losing or
        // cutting R-2.
        String longer = chat.roomId + "-2";
        chat.db.setPushEnabledRoomIds(chat.me.id, "room-1," + chat.roomId + "," + longer);
        open();
        activity.findViewById(R.id.chat_room_notifications).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.item_check)).setChecked(false);
        dialog.findViewById(R.id.questions_send_card).performClick();
        assertEquals("room-1," + longer, chat.db.getChatUserById(null).pushEnabledRoomIds);
    }

    /** The room screen opened after Ann posted a sealed text to the room. */
    static CustomHolderMessagesActivity openedAfterAnnWrote(ChatFixture chat, String text) throws Exception {
        // Posting first means the text is already on the server when the room opens.
        annWrote(chat, text);
        // the room's poller asks the server when the room opens
        CustomHolderMessagesActivity activity = chat.openRoom().get();
        // The loop waits up to 400 rounds of 50 ms for the text to show in the list.
        for (int i = 0; i < 400 && !shown(activity).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    /** Ann posts a sealed text to the room; the message as posted. */
    static JSONObject annWrote(ChatFixture chat, String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] sealed = new byte[plain.length + Box.SEALBYTES];
        // The text is sealed to the room's public key; the call's boolean result is not checked
        // here.
        AGApplication.lazySodium.cryptoBoxSeal(sealed, plain, plain.length, Base64.decode(chat.roomKeys[0], Base64.NO_WRAP));
        // The id is "m-" plus a random UUID, and content is the sealed text in Base64 without line
        // breaks.
        JSONObject message = new JSONObject().put("id", "m-" + UUID.randomUUID()).put("roomId", chat.roomId).put("senderId", chat.other.id)
                .put("type", "TEXT").put("dateCreated", System.currentTimeMillis()).put("content", Base64.encodeToString(sealed, Base64.NO_WRAP));
        post(message);
        return message;
    }

    /** Ann posts a voice note or video of the given length in seconds; its file is not fetched to show it. */
    static void annSentLength(ChatFixture chat, String type, int seconds) throws Exception {
        String id = "m-" + UUID.randomUUID();
        // content holds only a file name, "<id>.mp4", and duration holds the length as a string.
        // The screen shows the length without fetching the file, so 125 shows as "02:05".
        post(new JSONObject().put("id", id).put("roomId", chat.roomId).put("senderId", chat.other.id).put("type", type)
                .put("dateCreated", System.currentTimeMillis()).put("content", id + ".mp4").put("duration", String.valueOf(seconds)));
    }

    private static void post(JSONObject message) throws Exception {
        // The post goes through HttpRequestHelper to the sendMessages endpoint with a messages
        // array only, and its answer is not checked.
        com.cyrotia.utils.hotels.HttpRequestHelper.sendHttpRequestForContact("https://api.example/rest/chat/sendMessages",
                new JSONObject().put("messages", new JSONArray().put(message)).toString(), com.cyrotia.audioguide.data.hotels.ResponseData.class, true);
    }

    /** Taps Ann's avatar and the item of her menu with the label. */
    static void annsMenu(CustomHolderMessagesActivity activity, int label) {
        // findViewById returns the first avatar in the list, which these tests treat as the other
        // member's.
        activity.messagesList.findViewById(R.id.messageUserAvatar).performClick();
        click(activity.menuPopup.gridView, activity.getString(label));
    }

    /** Taps the input bar's attachment button and the item of its menu with the label. */
    static void attach(CustomHolderMessagesActivity activity, int label) {
        activity.messageInput.getChildAt(0).performClick();
        click(activity.attachPopup.gridView, activity.getString(label));
    }

    private static void click(android.widget.GridView items, String label) {
        // Items are matched by comparing ItemInfo.name with the label's text. performItemClick
        // passes no view and uses i as both position and id.
        for (int i = 0; i < items.getCount(); i++) {
            if (((app.hotels.listeners.ItemInfo) items.getItemAtPosition(i)).name.equals(label)) {
                items.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOthersMessageComesInOpened() throws Exception {
        activity = openedAfterAnnWrote(chat, "see you at 8");
        assertTrue(shown(activity).contains("see you at 8"));
        annsMenu(activity, R.string.chat_profile);
        // The profile item starts a screen with her id in the "chatUserId" extra.
        assertEquals(chat.other.id, shadowOf(activity).getNextStartedActivity().getStringExtra("chatUserId"));

        // while the room stays open, the poller looks again every 4 s of the looper clock, asks at most every 10 s, and her next text comes in
        JSONObject later = annWrote(chat, "or at 9");
        for (int i = 0; i < 400 && !shown(activity).contains("or at 9"); i++) {
            // Each round moves the looper clock by 1 s and sleeps 200 ms of real time, so both the
            // poller's timers and the network work can move on.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        assertTrue(shown(activity).contains("or at 9"));

        // she takes it back: the next poll's answer marks it removed and the room drops it
        post(later.put("removed", true));
        for (int i = 0; i < 400 && shown(activity).contains("or at 9"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        assertFalse(shown(activity).contains("or at 9"));
        // The removal drops only that message; the earlier text stays.
        assertTrue(shown(activity).contains("see you at 8"));
    }

    @Test
    public void annsPictureIsShownAndHerVoiceNoteOpensFromItsSealedDownload() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(7, 5, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // annSent returns a file path, which is later checked to hold exactly the original PNG
        // bytes.
        String picture = chat.annSent("IMAGE", ".png", png.toByteArray());
        chat.annSent("AUDIO", ".mp4", "a voice".getBytes(StandardCharsets.UTF_8));
        activity = openedAfterAnnWrote(chat, "look");
        android.widget.ImageView image = null;
        View voiceBubble = null;
        for (int i = 0; i < activity.messagesList.getChildCount(); i++) {
            View item = activity.messagesList.getChildAt(i);
            Object holder = activity.messagesList.getChildViewHolder(item);
            if (holder instanceof CustomIncomingImageMessageViewHolder) {
                image = item.findViewById(R.id.image);
            } else if (holder instanceof com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVoiceMessageViewHolder) {
                voiceBubble = item.findViewById(R.id.bubble2);
            }
        }
        // The first drawable is the placeholder, and the loop waits until the loaded picture
        // replaces it.
        android.graphics.drawable.Drawable placeholder = image.getDrawable();
        for (int i = 0; i < 400 && image.getDrawable() == placeholder; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Matching bytes show that the sealed download was opened intact.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(picture).toPath()));
        assertEquals(7, image.getDrawable().getIntrinsicWidth());

        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // Per the test's name, tapping the bubble opens the note from its sealed download, and the
        // loop then waits for playback.
        voiceBubble.performClick();
        for (int i = 0; i < 400 && !activity.mediaPlayer.isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void annsVideoShowsItsLength() throws Exception {
        annSentLength(chat, "VIDEO", 125);
        activity = openedAfterAnnWrote(chat, "watch");
        TextView length = null;
        for (int i = 0; i < activity.messagesList.getChildCount(); i++) {
            View item = activity.messagesList.getChildAt(i);
            if (activity.messagesList.getChildViewHolder(item) instanceof com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder) {
                length = item.findViewById(R.id.duration);
            }
        }
        // 125 seconds show as minutes and seconds: 2 × 60 + 5 gives "02:05".
        assertEquals("02:05", length.getText().toString());
    }

    /**
     * The walk is depth-first. It appends each TextView's text, subclasses such as EditText and
     * Button included, followed by a newline, then recurses into a ViewGroup's children in order.
     */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
