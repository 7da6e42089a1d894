/*
 * Runs one chat room screen. onCreate loads the room and the local user from ChatDB and finishes
 * at once if either is missing; otherwise it wires the bubble holders, the media launchers and the
 * adapter, then fills the list through refreshChat. Typed text, a shared location or a captured or
 * picked file becomes a ChatEntry that newEntry stores as unsent. sendMediaFile then shows it
 * through showEntry and hands it to ChatUploadTask on a worker thread. loadedIds records which
 * message ids the adapter already shows, so single inserts do not add a row twice. Every onResume
 * starts a MessagePollingTask on a new HandlerThread, and onPause sets stopped and clears
 * openChatId.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.TextView;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Chronometer;
import androidx.core.content.FileProvider;
import app.core.ActionCallback;
import app.dispatch3.CallbackHolder;
import app.hotels.listeners.MenuPopup;
import app.util.AppUtils2;
import recording.AudioRecorder;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingImageMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVoiceMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVideoMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVoiceMessageViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;

/**
 * A chat room: its messages (text, image, voice, video and shared locations) from ChatDB, newest at
 * the bottom, and the input bar. What the user sends is stored as an unsent entry, shown at once
 * and handed to ChatUploadTask; MessagePollingTask brings in the others' messages while the screen
 * runs.
 */
public class CustomHolderMessagesActivity extends ChatMessagesActivity implements MessageInput.InputListener {
    /**
     * Log tag passed to FileLogger when an upload or a playback fails.
     */
    public static final String TAG = "CustomHolderMessagesActivity";
    /**
     * Content type ids registered with MessageHolders. The shared ContentChecker compares its type
     * argument with CONTENT_TYPE_VOICE to choose whether to test the voice or the video field.
     */
    private static final byte CONTENT_TYPE_VOICE = 1;
    private static final byte CONTENT_TYPE_VIDEO = 2;

    /**
     * The file name (without extension) the camera or recorder writes the next capture to.
     */
    public static String capturedFileName;
    /**
     * The room shown now, so a push for it need not notify.
     */
    public static String openChatId;

    /**
     * Read again from ChatDB in refreshChat and updateRoomStatus. Its title is stored as the hotel
     * id of every new entry.
     */
    public ChatRoomData chatRoom;
    /**
     * The row ChatDB returns for a null id. Its id tells the adapter which bubbles are outgoing,
     * and refreshChat uses it to decide which messages to mark read.
     */
    public ChatUser currentUser;
    /**
     * Copied from chatRoom.title in onCreate.
     */
    public String hotelId;
    /**
     * uiActivity and context are both set to this activity in onCreate; appContext is the
     * application context.
     */
    public Activity uiActivity;
    public Context appContext;
    public Context context;
    public MessagesList messagesList;
    public MessageInput messageInput;
    public View processingView;
    public TextView processingText;
    public View loadingView;
    public View jumpButton;
    /**
     * True from onPause until the next onResume.
     */
    public boolean stopped;
    /**
     * Set to true when the attachment button opens the popup.
     */
    public boolean attachmentPickerOpen;
    public androidx.activity.result.ActivityResultLauncher<String> imagePickerLauncher;

    /** What picking pictures and videos needs: the media permissions from API 33, storage before. */
    public static final String[] MEDIA_PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
    public static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};
    /** The channel chat messages are notified on; set when a room opens. */
    public static String notificationChannelName;

    /** The attachment menu (CallbackHolder handles its items) and the delete bar's count and button. */
    public MenuPopup attachPopup;
    public TextView selectedCountView;
    public View deleteButton;
    /**
     * Photo-picker launcher whose result goes to the same mode 0 handler as imagePickerLauncher.
     */
    public androidx.activity.result.ActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest> imageMediaLauncher;
    /**
     * Photo-picker launcher whose result goes to a mode 4 handler.
     */
    public androidx.activity.result.ActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest> videoMediaLauncher;
    public androidx.activity.result.ActivityResultLauncher<Intent> videoPickerLauncher;
    /**
     * Starts the camera from startPhotoCapture. Its result goes to a mode 2 handler.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> chatPhotoLauncher;
    /**
     * Starts VideoWithSurfaceVwActivity from startVideoCapture. Its result goes to a mode 1
     * handler.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> chatVideoLauncher;
    /** The voice recorder and its panel while a voice message is recorded (ActionCallback ends it). */
    public AudioRecorder recorder;
    /**
     * recordingLayout and recordOverlay hold the same inflated panel. The timer and the stop
     * button are found inside it.
     */
    public View recordingLayout;
    public View recordOverlay;
    public Chronometer recordTimer;
    public View stopRecordButton;
    /**
     * Ids the adapter already shows. HashSet.add returns false for an id that is already present,
     * which is how showEntry skips duplicates.
     */
    public final HashSet<String> loadedIds = new HashSet<>();
    /**
     * One player serves every voice note on this screen. It is reset before each play and released
     * in onDestroy.
     */
    public final android.media.MediaPlayer mediaPlayer = new android.media.MediaPlayer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass is created before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        uiActivity = this;
        // Fills the shared sodium instance from the application's instance if no screen has set it
        // yet.
        if (AGActionBarActivity.sodium == null) AGActionBarActivity.sodium = AGApplication.lazySodium;
        context = this;
        appContext = getApplicationContext();
        roomId = getIntent().getStringExtra("roomId");
        chatDb = ChatDB.getInstance();
        chatRoom = chatDb.getChatRoomById(roomId);
        // ChatDB is asked with a null id; the row it returns becomes the local user.
        currentUser = chatDb.getChatUserById(null);
        // Both rows are required, because later setup reads chatRoom.title and currentUser.id. The
        // return after finish stops any further setup.
        if (chatRoom == null || currentUser == null) {
            AGActionBarActivity.showToast(getString(R.string.chat_no_partner));
            finish();
            return;
        }
        hotelId = chatRoom.title;
        setActionBarTitle(chatDb.calculateChatName(roomId));
        processingView = findViewById(R.id.chat_processing);
        processingText = findViewById(R.id.chat_processing_text);
        // The overlay shown while a file is processed is also the one hidden when it is done.
        loadingView = processingView;
        jumpButton = findViewById(R.id.chat_jump_button);
        messagesList = findViewById(R.id.messagesList);
        messageInput = findViewById(R.id.input);
        // Sent text reaches onSubmit below.
        messageInput.setInputListener(this);
        // The attachment button picks a picture (ChatMediaHandler mode 0 sends it).
        ChatMediaHandler picked = new ChatMediaHandler(this, 0);
        // registerForActivityResult must be called before the activity reaches STARTED, so every
        // launcher is registered here. Each launcher passes its result to a ChatMediaHandler whose
        // number selects how the result is handled.
        imagePickerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.GetContent(), picked::onActivityResult);
        imageMediaLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia(), picked::onActivityResult);
        // Videos from the photo picker go to mode 4.
        videoMediaLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia(), new ChatMediaHandler(this, 4)::onActivityResult);
        videoPickerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ChatMediaHandler(this, 5)::onActivityResult);
        // Camera photos go to mode 2 and recorded videos to mode 1.
        chatPhotoLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ChatMediaHandler(this, 2)::onActivityResult);
        chatVideoLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ChatMediaHandler(this, 1)::onActivityResult);
        notificationChannelName = getString(R.string.chat_notification_channel_name_message);
        // The attachment button opens the attach menu rather than a picker.
        messageInput.setAttachmentsListener(() -> {
            attachmentPickerOpen = true;
            showAttachPopup();
        });

        // One mode 7 handler serves as the avatar and tick-box listener for every holder and as
        // the adapter's third argument.
        ChatMediaHandler media = new ChatMediaHandler(this, 7);
        CustomIncomingTextMessageViewHolder.Payload inText = new CustomIncomingTextMessageViewHolder.Payload();
        inText.avatarClickListener = media;
        inText.checkBoxClickListener = media;
        CustomIncomingImageMessageViewHolder.Payload inImage = new CustomIncomingImageMessageViewHolder.Payload();
        inImage.avatarClickListener = media;
        inImage.checkBoxClickListener = media;
        CustomIncomingVoiceMessageViewHolder.Payload inVoice = new CustomIncomingVoiceMessageViewHolder.Payload();
        inVoice.avatarClickListener = media;
        inVoice.checkBoxClickListener = media;
        CustomIncomingVideoMessageViewHolder.Payload inVideo = new CustomIncomingVideoMessageViewHolder.Payload();
        inVideo.avatarClickListener = media;
        inVideo.checkBoxClickListener = media;
        // A three-dots tap on a text bubble, in either direction, goes to onTextBubbleClick; the
        // outgoing payload reuses the incoming listener.
        inText.msgThreeDotsClickListener = (bubble, message, incoming) -> onTextBubbleClick(message);
        CustomOutcomingTextMessageViewHolder.Payload outText = new CustomOutcomingTextMessageViewHolder.Payload();
        outText.msgThreeDotsClickListener = inText.msgThreeDotsClickListener::onMsgThreeDotsClick;
        CustomOutcomingImageMessageViewHolder.Payload outImage = new CustomOutcomingImageMessageViewHolder.Payload();
        // Voice and video bubbles, in both directions, route their three-dots tap to
        // onMediaBubbleClick.
        inVoice.msgThreeDotsClickListener = (bubble, message, incoming) -> onMediaBubbleClick(bubble, message);
        inVideo.msgThreeDotsClickListener = inVoice.msgThreeDotsClickListener::onMsgThreeDotsClick;
        CustomOutcomingVoiceMessageViewHolder.Payload outVoice = new CustomOutcomingVoiceMessageViewHolder.Payload();
        outVoice.msgThreeDotsClickListener = inVoice.msgThreeDotsClickListener::onMsgThreeDotsClick;
        CustomOutcomingVideoMessageViewHolder.Payload outVideo = new CustomOutcomingVideoMessageViewHolder.Payload();
        outVideo.msgThreeDotsClickListener = inVoice.msgThreeDotsClickListener::onMsgThreeDotsClick;
        // my messages' delete tick boxes go to the same handler as the others'
        outText.checkBoxClickListener = outImage.checkBoxClickListener = outVoice.checkBoxClickListener = outVideo.checkBoxClickListener = media;
        // Text and image use the built-in configs; voice and video are custom content types
        // sharing one checker. For example, a message with a voice set and a null video passes for
        // type 1 (voice) and fails for type 2 (video), so it gets the voice holder.
        MessageHolders holders = new MessageHolders()
                .setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_chat_incoming, inText)
                .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_chat_outcoming, outText)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_chat_incoming, inImage)
                .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_chat_outcoming, outImage)
                .registerContentType(CONTENT_TYPE_VOICE, CustomIncomingVoiceMessageViewHolder.class, inVoice, R.layout.item_chat_incoming,
                        CustomOutcomingVoiceMessageViewHolder.class, outVoice, R.layout.item_chat_outcoming,
                        (MessageHolders.ContentChecker<Message>) (message, type) -> type == CONTENT_TYPE_VOICE ? message.getVoice() != null : message.getVideo() != null)
                .registerContentType(CONTENT_TYPE_VIDEO, CustomIncomingVideoMessageViewHolder.class, inVideo, R.layout.item_chat_incoming,
                        CustomOutcomingVideoMessageViewHolder.class, outVideo, R.layout.item_chat_outcoming,
                        (MessageHolders.ContentChecker<Message>) (message, type) -> type == CONTENT_TYPE_VOICE ? message.getVoice() != null : message.getVideo() != null);
        // The local user's id lets the adapter put own messages in the outgoing layouts.
        messagesAdapter = new MessagesListAdapter<>(currentUser.id, holders, media);
        messagesList.setAdapter(messagesAdapter);
        // The first fill does not scroll.
        refreshChat(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        openChatId = roomId;
        // A location picked on the map comes back as "GPS:lat,lng@@time".
        SharedPreferences prefs = (SharedPreferences) PreferenceStore.instance.primary;
        // The map stores the location under "gps_to_chat".
        String gps = prefs.getString("gps_to_chat", null);
        if (gps != null) {
            // The key is removed before sending, so a later resume does not send the same location
            // again.
            prefs.edit().remove("gps_to_chat").apply();
            // Only the part before "@@" is sent. For example, "GPS:1.5,2.5@@123" becomes
            // "GPS:1.5,2.5", which onSubmit then stores as type GPS.
            onSubmit(gps.split("@@")[0]);
        }
        // The room id plus a random UUID gives each resume a distinct thread name, and that name
        // is also stored as the last chat name.
        String threadName = roomId + "_" + UUID.randomUUID();
        AppData.getInstance().setLastChatName(threadName);
        // A new HandlerThread is started on every resume; the polling task receives both the
        // handler and the thread it runs on.
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.post(new MessagePollingTask(this, handler, thread));
    }

    @Override
    public void onPause() {
        super.onPause();
        stopped = true;
        // Clearing openChatId means the room no longer counts as the one on screen.
        openChatId = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the player cannot be used again.
        mediaPlayer.release();
    }

    /**
     * Sends a text, or a shared location given as "GPS:lat,lng". Blank text is not sent.
     */
    @Override
    public boolean onSubmit(CharSequence input) {
        // Null input is treated as empty text.
        String text = input == null ? "" : input.toString();
        // Text that is empty or only whitespace returns false, so nothing is stored or sent.
        if (text.trim().isEmpty()) {
            return false;
        }
        // Each text gets a random UUID as its id and no duration. Text beginning with "GPS:" is
        // typed GPS, and anything else is typed TEXT.
        ChatEntry entry = newEntry(UUID.randomUUID().toString(), text.startsWith("GPS:") ? "GPS" : "TEXT", text, null);
        // Text takes the same show-then-upload path as media.
        sendMediaFile(entry);
        return true;
    }

    /**
     * Builds an entry for the local user in this room and inserts it into ChatDB before returning
     * it, so showEntry and the upload both work on a stored row. Flags are stored as the strings
     * "true" and "false". The entry starts unsent; mediaSent starts "true" only for TEXT and GPS,
     * which carry no file. read and decrypted start "true" because the message is the user's own.
     */
    private ChatEntry newEntry(String id, String type, String content, String duration) {
        ChatEntry entry = new ChatEntry();
        entry.id = id;
        entry.type = type;
        entry.content = content;
        entry.duration = duration;
        entry.roomId = roomId;
        entry.hotelId = chatRoom.title;
        entry.senderId = currentUser.id;
        entry.dateCreated = System.currentTimeMillis();
        entry.dateReceivedLocal = entry.dateCreated;
        entry.sent = "false";
        entry.mediaSent = "TEXT".equals(type) || "GPS".equals(type) ? "true" : "false";
        entry.read = "true";
        entry.decrypted = "true";
        entry.removed = "false";
        chatDb.insertMessage(entry, false);
        return entry;
    }

    /**
     * Stores a media message whose file, name plus extension, is in CHAT_DIRECTORY.
     */
    public ChatEntry buildMediaEntry(String name, long duration, String type, String extension) {
        // For example, name "abc", duration 0, type VIDEO and extension ".mp4" give an entry with
        // id "abc", content "abc.mp4" and duration "0".
        return newEntry(name, type, name + extension, String.valueOf(duration));
    }

    /**
     * Shows a stored entry and sends it.
     */
    public void sendMediaFile(ChatEntry entry) {
        // The entry is shown before the upload starts, so it appears even while offline.
        showEntry(this, entry);
        ArrayList<ChatEntry> entries = new ArrayList<>();
        entries.add(entry);
        uploadEntries(entries);
    }

    /**
     * Sends the entries (and any other unsent rows) on a background thread.
     */
    public void uploadEntries(ArrayList<ChatEntry> entries) {
        // The upload runs on a plain thread named ChatUpload, off the UI thread. Any exception is
        // only logged, and the caller is not told.
        new Thread(() -> {
            try {
                new ChatUploadTask(entries).call();
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
            }
        }, "ChatUpload").start();
    }

    /**
     * Converts one entry and adds it at the list's newest end with scrolling. An id already in
     * loadedIds is skipped, so a message that polling and sending both deliver appears once.
     */
    public static void showEntry(CustomHolderMessagesActivity activity, ChatEntry entry) {
        for (Message m : activity.toMessages(new ChatEntry[]{entry})) {
            if (activity.loadedIds.add(m.getId())) {
                activity.messagesAdapter.addToStart(m, true);
            }
        }
    }

    /**
     * Turns ChatDB entries into list messages. The sender's name is the custom nickname, then the
     * nickname, or "" when ChatDB has no such user. IMAGE, AUDIO and VIDEO entries point at
     * CHAT_DIRECTORY plus their content, and every other type shows its content as text.
     */
    private ArrayList<Message> toMessages(ChatEntry[] entries) {
        ArrayList<Message> messages = new ArrayList<>();
        for (ChatEntry e : entries) {
            ChatUser sender = chatDb.getChatUserById(e.senderId);
            String name = sender == null ? "" : sender.customNickname != null ? sender.customNickname : sender.nickname;
            Message m = new Message(e.id, new User(e.senderId, name, null, true), null, new Date(e.dateCreated));
            String url = CHAT_DIRECTORY + File.separator + e.content;
            // The duration string is parsed as a double and truncated: "12.7" gives 12 and null
            // gives 0, while text that is not a number throws NumberFormatException.
            int duration = e.duration == null ? 0 : (int) Double.parseDouble(e.duration);
            if ("IMAGE".equals(e.type)) {
                m.setImage(new Message.Image(url));
            } else if ("AUDIO".equals(e.type)) {
                m.setVoice(new Message.Voice(url, duration));
            } else if ("VIDEO".equals(e.type)) {
                m.setVideo(new Message.Video(url, duration));
            } else {
                m.setText(e.content);
            }
            messages.add(m);
        }
        return messages;
    }

    /**
     * Reloads the room's messages from the database; the shown ones are marked read.
     */
    public void refreshChat(boolean scroll) {
        // The adapter and loadedIds are cleared together so they stay in step.
        chatRoom = chatDb.getChatRoomById(roomId);
        messagesAdapter.clear();
        loadedIds.clear();
        ArrayList<ChatEntry> entries = chatDb.getMessagesByRoomId(roomId);
        // Each entry is added at the start, so the entry ChatDB returns last ends up newest at the
        // bottom.
        for (Message m : toMessages(entries.toArray(new ChatEntry[0]))) {
            loadedIds.add(m.getId());
            // Only other users' messages are marked read; own messages are stored as read by
            // newEntry.
            if (!currentUser.id.equals(m.getUser().getId())) {
                chatDb.setMessageIsRead(m.getId(), "true");
            }
            messagesAdapter.addToStart(m, scroll);
        }
    }

    /**
     * Reflects the room's state: an inactive room takes no new messages.
     */
    public void updateRoomStatus(boolean active) {
        chatRoom = chatDb.getChatRoomById(roomId);
        // The input bar is hidden while the room is inactive.
        messageInput.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * The author's menu at the avatar: profile, a private chat, an invitation to my rooms, an
     * audio or video call, the author's messages (PreferenceStore handles the items).
     */
    public void openUserProfile(android.widget.ImageView avatar, String userId) {
        // Icon size grows with layoutSizeMode; for example, mode 2 gives 50 + 20 = 70.
        int size = 50 + layoutSizeMode * 10;
        menuPopup = new MenuPopup(this, layoutSizeMode, true, R.layout.custom_menu_item2, null);
        menuPopup.addResourceItem(0, R.string.chat_profile, R.drawable.ic_person_black_24dp, size, size, 0);
        // On the user's own avatar only the profile item is shown.
        if (!userId.equals(currentUser.id)) {
            menuPopup.addResourceItem(1, R.string.chat_member_private_chat, R.drawable.ic_chat_1, size, size, 0);
            menuPopup.addResourceItem(2, R.string.chat_member_invite, R.drawable.ic_chat_1, size, size, 0);
            menuPopup.addResourceItem(3, R.string.chat_member_audio_call, R.drawable.ic_call_speaker_on, size, size, 0);
            menuPopup.addResourceItem(4, R.string.chat_member_video_call, R.drawable.ic_call_video_on, size, size, 0);
            menuPopup.addResourceItem(99, R.string.chat_member_history, R.drawable.ic_chat_1, size, size, 0);
        }
        // The PreferenceStore listener receives the user's id, mode 0 and that user's row, and
        // acts on the chosen item id.
        menuPopup.itemClickListener = new PreferenceStore(userId, 0, chatDb.getChatUserById(userId), this);
        menuPopup.showAtAnchor(layoutSizeMode, getResources().getConfiguration().orientation, R.color.white_opaque, avatar);
    }

    /**
     * The notification choices changed: the user row is read again and the change is sent.
     */
    public void onNotificationSettingsChanged(Object unused) {
        // The user row is read again so currentUser reflects the new settings before
        // startBackgroundThreadAndQuit runs.
        currentUser = chatDb.getChatUserById(null);
        startBackgroundThreadAndQuit();
    }

    /**
     * A voice note finished playing: its button shows "play" again.
     */
    public void resetPlayButton(android.widget.ImageView playButton, String path) {
        // Only the icon changes.
        playButton.setImageResource(R.drawable.ic_play_circle_chat);
    }

    /**
     * A text bubble was tapped: a shared location ("GPS:lat,lng") is shown on MapActivity's map.
     */
    public void onTextBubbleClick(Message message) {
        // Texts that are null or not locations do nothing.
        if (message.getText() != null && message.getText().startsWith("GPS:")) {
            // The whole "GPS:lat,lng" text is passed as the "chat_gps" extra.
            startActivity(new Intent(this, MapActivity.class).putExtra("chat_gps", message.getText()));
        }
    }

    /**
     * A voice or video bubble was tapped: the file is played, or first downloaded (and opened, in an
     * encrypted room) by MediaDownloadTask2, which then hands it to handleMediaClick.
     */
    public void onMediaBubbleClick(ViewGroup bubble, Message message) {
        // A message with a voice is treated as audio; any other message here is treated as video
        // and must carry one.
        String type = message.getVoice() != null ? "AUDIO" : "VIDEO";
        String filePath = message.getVoice() != null ? message.getVoice().getUrl() : message.getVideo().getUrl();
        // A file that is already on disk is shown at once, with no download.
        if (new File(filePath).exists()) {
            handleMediaClick(this, null, type, this, filePath, bubble, message.getId());
            return;
        }
        // Each download gets its own thread, named by the message id and the current time.
        HandlerThread thread = new HandlerThread(message.getId() + "_" + System.currentTimeMillis());
        thread.start();
        // The room's key is looked up by room id in the "cipherKeys" string map.
        String secret = PreferenceStore.instance.getStringMap("cipherKeys").get(roomId);
        new Handler(thread.getLooper()).post(new MediaDownloadTask2(this, filePath, message.getId(), chatRoom.imageUrl, secret,
                this, null, type, bubble, thread));
    }

    /**
     * Shows a message's media file: a video in SlideShowChatActivity, a voice note played here.
     */
    public static void handleMediaClick(CustomHolderMessagesActivity activity, android.widget.ProgressBar progressBar, String type,
                                        CustomHolderMessagesActivity host, String filePath, android.view.ViewGroup container, String mediaId) {
        // Hides the download's progress bar when one was given.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // A video opens in SlideShowChatActivity with its path as "videoUrl"; nothing plays here.
        if ("VIDEO".equals(type)) {
            host.startActivity(new Intent(host, SlideShowChatActivity.class).putExtra("videoUrl", filePath));
            return;
        }
        try {
            // reset lets a player that has already played take a new source. prepare is
            // synchronous and blocks until the file is ready. Any failure shows a toast and is
            // logged.
            activity.mediaPlayer.reset();
            activity.mediaPlayer.setDataSource(filePath);
            activity.mediaPlayer.prepare();
            activity.mediaPlayer.start();
        } catch (Exception e) {
            AGActionBarActivity.showToast(activity.getString(R.string.ag_err_media_failed));
            FileLogger.logErrorWithThrowable(TAG, "Exception!!!", e);
        }
    }

    public boolean isInputLocked() {
        // Input is locked when the room's viewCount is not 0, or when ChatDB says the local user
        // is not active in the room.
        return chatRoom.viewCount != 0 || !chatDb.isUserActiveInRoom(roomId, currentUser.id);
    }

    public void showInputLockedMessage() {
        AGActionBarActivity.showToast(getString(R.string.chat_room_inactive));
    }

    public void showMessageDialog(String message, String title) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * A converted video (CHAT_DIRECTORY/name.mp4) is sent.
     */
    public void onVideoConverted(String name) {
        // The entry is built and shown on the UI thread, because showEntry changes the adapter.
        // The duration is stored as 0.
        runOnUiThread(() -> sendMediaFile(buildMediaEntry(name, 0, "VIDEO", ".mp4")));
    }

    public static void sendMedia(CustomHolderMessagesActivity activity, View container, String caption, String fileName, String publicKey, String cipherKey, String type) {
        // VIDEO files get ".mp4" and all other types ".m4a"; the duration is stored as 0.
        activity.sendMediaFile(activity.buildMediaEntry(fileName, 0, type, "VIDEO".equals(type) ? ".mp4" : ".m4a"));
    }

    /**
     * Writes the picked or captured picture as CHAT_DIRECTORY/name.jpg.
     */
    public static void saveBitmap(CustomHolderMessagesActivity activity, Bitmap bitmap, String name) throws Exception {
        File dir = new File(CHAT_DIRECTORY);
        // Creates the chat folder if it is missing. The picture is written as JPEG at quality 85,
        // and try-with-resources closes the stream even when compress fails. Errors go to the
        // caller.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
    }

    public static void discardImage(CustomHolderMessagesActivity activity, String name) {
        // Removes the file that saveBitmap writes for the same name.
        new File(CHAT_DIRECTORY, name + ".jpg").delete();
    }

    public static String getMimeType(Uri uri) {
        // The resolver's type is preferred, with the URL's extension as a fallback. For example, a
        // URI ending in ".mp4" with no resolver type gives "video/mp4". An unknown type gives "".
        String type = AGApplication.instance.getContentResolver().getType(uri);
        if (type == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type == null ? "" : type;
    }

    /**
     * Keeps the ids of the messages ticked for deletion.
     */
    public static void onMessageCheckChanged(CustomHolderMessagesActivity activity, CheckBox checkBox, Message message, boolean isIncoming) {
        // The ids go into the static set in MessageHolders, so the ticks are shared across holders
        // and kept by id.
        if (checkBox.isChecked()) {
            MessageHolders.getMsgsExtCheckedToDeleteHashSet().add(message.getId());
        } else {
            MessageHolders.getMsgsExtCheckedToDeleteHashSet().remove(message.getId());
        }
    }


    /** The menu over the input bar: picture, video, photo, voice message, recorded video, a location, the room profile, leaving, ticking messages to delete. */
    public void showAttachPopup() {
        // The item ids are not in display order; CallbackHolder mode 0 acts on the id of the
        // tapped item.
        int size = 50 + layoutSizeMode * 10;
        attachPopup = new MenuPopup(this, layoutSizeMode, true, R.layout.custom_menu_item2, null);
        attachPopup.addResourceItem(0, R.string.chat_attach_picture, R.drawable.picture_placeholder, size, size, 0);
        attachPopup.addResourceItem(1, R.string.chat_attach_video, R.drawable.ic_video, size, size, 0);
        attachPopup.addResourceItem(2, R.string.chat_attach_photo, R.drawable.picture_placeholder, size, size, 0);
        attachPopup.addResourceItem(3, R.string.chat_attach_audio, R.drawable.ic_audio, size, size, 0);
        attachPopup.addResourceItem(4, R.string.chat_attach_record_video, R.drawable.ic_video, size, size, 0);
        attachPopup.addResourceItem(12, R.string.chat_attach_my_location, R.drawable.ic_location_24dp, size, size, 0);
        attachPopup.addResourceItem(13, R.string.chat_attach_map_location, R.drawable.ic_map_white_48dp, size, size, 0);
        attachPopup.addResourceItem(5, R.string.chat_list_profile_now, R.drawable.cmn_settings_dark, size, size, 0);
        attachPopup.addResourceItem(6, R.string.chat_list_edit_delete_channel, R.drawable.edit_delete_icon, size, size, 0);
        attachPopup.addResourceItem(14, R.string.chat_delete_messages, R.drawable.edit_delete_icon, size, size, 0);
        attachPopup.itemClickListener = new CallbackHolder(this, 0);
        attachPopup.showAtAnchor(layoutSizeMode, getResources().getConfiguration().orientation, R.color.white_opaque, messageInput);
    }

    /** Sending needs the network; unless silent, the user is told why not. */
    public boolean canSendMessage(boolean silent) {
        // With a network, this returns true and shows nothing.
        if (AppState.isNetworkAvailable()) {
            return true;
        }
        if (!silent) {
            AGActionBarActivity.showToast(getString(R.string.alert_error_no_connection));
        }
        return false;
    }

    /** A new capture file in the chat folder: CHAT_DIRECTORY/name + suffix, named by capturedFileName. */
    private Uri newCaptureUri(String suffix) {
        // The name is a random UUID followed by the current millis and is kept in capturedFileName
        // for the result handler. The FileProvider authority, package name plus ".fileprovider",
        // must match the provider declared for the app.
        AppUtils2.ensureDirectory(CHAT_DIRECTORY);
        capturedFileName = UUID.randomUUID().toString() + System.currentTimeMillis();
        File file = new File(CHAT_DIRECTORY + File.separator + capturedFileName + suffix);
        return FileProvider.getUriForFile(this, AGApplication.instance.getPackageName() + ".fileprovider", file);
    }

    /** The camera writes the photo to CHAT_DIRECTORY/name-original.jpg; ChatMediaHandler mode 2 sends it. */
    public void startPhotoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write to the content URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, newCaptureUri("-original.jpg"));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        chatPhotoLauncher.launch(intent);
    }

    /** VideoWithSurfaceVwActivity records to CHAT_DIRECTORY/name.mp4; ChatMediaHandler mode 1 sends it. */
    public void startVideoCapture() {
        AppUtils2.ensureDirectory(CHAT_DIRECTORY);
        // VideoWithSurfaceVwActivity receives the new name as "justGeneratedRandomString".
        capturedFileName = UUID.randomUUID().toString() + System.currentTimeMillis();
        chatVideoLauncher.launch(new Intent(this, VideoWithSurfaceVwActivity.class).putExtra("justGeneratedRandomString", capturedFileName));
    }

    /** Shows the recording panel and starts the recorder; ActionCallback names the file and sends it when stopped. */
    public void startAudioRecording() {
        String name = UUID.randomUUID().toString() + System.currentTimeMillis();
        // The panel is inflated without a parent and added to the content root, so it lies over
        // the whole screen.
        recordingLayout = getLayoutInflater().inflate(R.layout.chat_audio_record, null);
        ((ViewGroup) findViewById(android.R.id.content)).addView(recordingLayout);
        recordOverlay = recordingLayout;
        recordTimer = recordingLayout.findViewById(R.id.chat_record_timer);
        stopRecordButton = recordingLayout.findViewById(R.id.chat_record_stop);
        recorder = new AudioRecorder(this, recordingLayout.findViewById(R.id.chat_record_blink),
                recordingLayout.findViewById(R.id.chat_record_icon), null);
        // ActionCallback receives the file name chosen above.
        recorder.listener = new ActionCallback(name, this, false);
        // The stop button ends the recording through setRecording(false).
        stopRecordButton.setOnClickListener(v -> recorder.setRecording(false));
        recorder.start();
    }

    /** After the recording permission was granted from the settings dialog, the recording starts. */
    public void handlePermissionsGranted() {
        startAudioRecording();
    }

    /**
     * The attach menu (CallbackHolder) asks for the camera under 4 (photo) and 6 (video), and below
     * API 33 for storage under 12 (picture) and 11 (video); once granted, what was picked goes on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass handles the result first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, or a first result other than granted
        // (0) does nothing; only the first permission is checked.
        if (grantResults.length == 0 || grantResults[0] != 0) {
            return;
        }
        switch (requestCode) {
            case 4:
                startPhotoCapture();
                break;
            case 6:
                startVideoCapture();
                break;
            case 11:
                // Picks any video through the document picker; mode 5 handles the result.
                videoPickerLauncher.launch(new Intent("android.intent.action.OPEN_DOCUMENT").setType("video/*"));
                break;
            case 12:
                imagePickerLauncher.launch("image/*");
                break;
        }
    }
}
