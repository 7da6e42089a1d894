/*
 * Robolectric tests for my chat profile screen, opened from the chat screen's profile button. They
 * cover saving a blank nickname and then a new one, asking for the camera, and taking and deleting
 * my photo. A nickname change is followed to the chat server by polling the answer the other
 * member would get.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelFixture;

import java.io.File;
import java.nio.file.Files;

import app.prefs.PreferenceStore;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My chat profile from the chat home: a blank nickname is refused, a new one is stored and sent; my photo is asked of the camera and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ChatUserProfileActivityTest {
    /** Taps the chat screen's profile button; my profile's screen. */
    private static ChatUserProfileActivity openMyProfile(ChatStartActivity chat) {
        // The button is found by its visible label. The intent its click started is then used to
        // build and show the profile screen.
        HotelFixture.find(chat.getWindow().getDecorView(), chat.getString(R.string.chat_profile)).performClick();
        return Robolectric.buildActivity(ChatUserProfileActivity.class, shadowOf(chat).getNextStartedActivity()).setup().visible().get();
    }

    @Test
    public void aNewNicknameIsStoredAndSent() throws Exception {
        ChatFixture chat = new ChatFixture();
        // The profile is reached from the home screen, through a tap on "hotel-1" and the chat
        // start screen, then the profile button.
        ChatUserProfileActivity profile = openMyProfile(ChatFixture.startChat(ChatFixture.tap(ChatFixture.home(), "hotel-1")));
        EditText nick = profile.findViewById(R.id.profile_nick);
        assertEquals("Me", nick.getText().toString());

        // A single space counts as blank: the screen stays open and shows a toast naming the
        // nickname field.
        nick.setText(" ");
        profile.findViewById(R.id.chat_profile_save).performClick();
        assertFalse(profile.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(profile.getString(R.string.chat_nickname)));

        nick.setText("Captain");
        profile.findViewById(R.id.chat_profile_save).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("Captain", chat.db.getChatUserById(null).nickname);
        // the changed profile reaches the chat server, and Ann's sync gets it
        String onServer = "";
        // The loop polls for up to 400 rounds of 50 ms, about 20 s, idling the main looper each
        // time so queued work runs. It stops when my user in the other member's answer has the new
        // nickname.
        for (int i = 0; i < 400 && !onServer.equals("Captain"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            JSONArray users = CustomHolderMessagesActivityTest.serverAnswer(chat.other.id).getJSONArray("users");
            for (int j = 0; j < users.length(); j++) {
                if (users.getJSONObject(j).getString("id").equals(chat.me.id)) {
                    onServer = users.getJSONObject(j).optString("nickName");
                }
            }
        }
        assertEquals("Captain", onServer);
        // Once the server has the nickname, my local row is flagged sent.
        assertEquals("true", chat.db.getChatUserById(null).sent);
    }

    @Test
    public void myPhotoIsAskedOfTheCameraAndDeleted() throws Exception {
        new ChatFixture();
        // The camera permission is denied first, so tapping the photo has to request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ChatUserProfileActivity profile = openMyProfile(ChatFixture.home());
        profile.findViewById(R.id.profile_photo).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);

        // the camera app wrote the photo where the screen asked
        File photo = new File(ChatMessagesActivity.CHAT_DIRECTORY, "profile_" + PreferenceStore.instance.getChatProfileId() + ".jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1});
        // A result with request code 5, RESULT_OK and no data is delivered as the camera's answer,
        // after which the delete button shows.
        shadowOf(profile).callOnActivityResult(5, Activity.RESULT_OK, null);
        View delete = profile.findViewById(R.id.delete_photo_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting removes the file and hides the button again.
        assertFalse(photo.exists());
        assertEquals(View.GONE, delete.getVisibility());

        HotelFixture.find(profile.getWindow().getDecorView(), profile.getString(R.string.cancel)).performClick();
        assertTrue(profile.isFinishing());
    }
}
