/*
 * Shows the chat start screen in one of two modes chosen by the hotelIdExtras intent extra. With
 * no hotel id, it lists the hotels in which the local user is active in at least one room. With a
 * hotel id, it lists that hotel's rooms below a fixed create-new-room row. onCreate reads or
 * creates the local chat user, and when online it clears dataReady and posts a background task, so
 * the loadChatList call from onStart returns early until refreshChatList builds the hotel list,
 * sets dataReady and opens a pushed room or shows invitations. Both list builders hold the lock on
 * the activity, and row taps reach onTagClick with the row's id as label.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PreferenceStore;
import app.monitor.AppState;
import app.listeners.DialogClickListener;
import app.ui.dialog.DialogManagerHolder;
import app.dispatch.TaskRunnable;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DialogClickListener2;
import com.cyrotia.audioguide.ui.activities.DialogDismissListener;
import com.cyrotia.audioguide.ui.activities.WebActivityForHtmlCustomNode;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Implements TagClickListener so list rows report taps through onTagClick with the row id as
 * label. The fields are public and are read directly by the static refreshChatList.
 */
public class ChatStartActivity extends ChatCommonParentActivity implements TagClickListener {
    /**
     * Replaced by a new adapter on every list build rather than updated in place.
     */
    public ChatMessageAdapter chatAdapter;
    public RecyclerView chatRecycler;
    public RelativeLayout loadingView;
    /**
     * Set to this in onCreate, passed to the background task, and used as the adapter and intent
     * context in refreshChatList.
     */
    public ChatStartActivity selfActivity;
    /**
     * Static, so every instance of this activity, in hotel mode or room mode, sees the same local
     * user. It is reloaded in onCreate and in each onStart.
     */
    public static ChatUser currentUser;
    /**
     * Loaded in onStart only in room mode. While it is null, direct rooms (likeCount 4) are hidden
     * from the list and createDirectChatRoom does nothing.
     */
    public ArrayList<ChatUser> partnerUsers;
    /**
     * Gates the hotel-list build in loadChatList. It is false while the sync started in onCreate
     * runs, and it is set true by refreshChatList, by onCreate when offline, and by onStop.
     */
    public boolean dataReady;
    public ChatDB chatDb;
    /**
     * Room id from the pushedRoomId extra. refreshChatList opens it once and then clears it, so a
     * later refresh does not open the room again.
     */
    public String pendingRoomId;
    /**
     * Volatile so that writes from onStart and onStop are seen by whichever thread calls
     * refreshChatList, which reads it before taking the lock. It is true between onStop and the
     * next onStart.
     */
    public volatile boolean stopped;
    /**
     * ChatMessageAdapter's row decoration class (1: 28dp margins), row width and side margin (dp).
     */
    public static final int imageLoader = 1;
    public float displayWidth = 360f;
    public float displayHeight = 12f;

    /**
     * Builds the list for the current mode and installs a new adapter. Hotel mode gives one row
     * per hotel with a room where the local user is active. Room mode gives the create-new-room
     * row followed by the hotel's rooms that pass the status and key checks. The method is
     * synchronized on the activity, the same lock refreshChatList takes.
     */
    public final synchronized void loadChatList() {
        // SimpleDateFormat instances must not be shared between threads without locking, so each
        // call makes its own; the pattern gives minute precision in row subtitles.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ArrayList<ChatListItem> chatRooms = new ArrayList<>();
        if(pendingInvitationRoomId == null) {                //here we will see the list of chat hotels
            if(!dataReady) {
                return;
            }
            // A hotel is kept only when the room lookup with a null owner id returns at least one
            // room. The loop below runs the same lookup again for each kept hotel.
            ArrayList<ChatParticipantInfo> hotels = chatDb.getAllAllowedHotels();
            ArrayList<ChatParticipantInfo> hotelsFiltered = new ArrayList<>();
            for(ChatParticipantInfo hotel : hotels) {
                ArrayList<ChatRoomData> roomChs = chatDb.getChatRoomsByHotelIdAndOwnerId(hotel.id, null);
                if(!roomChs.isEmpty()) {
                    hotelsFiltered.add(hotel);
                }
            }
            setActionBarTitle(getString(R.string.view_titles_chat_rooms_list));
            CardView separator = (CardView) findViewById(R.id.cardview_separator);
            separator.setVisibility(View.VISIBLE);
            separator.invalidate();
            // Holds the row whose id equals currentUser.adminByHotelId. That row is kept out of
            // the appends in the loop and inserted at index 0 afterwards, so it heads the list.
            ChatListItem lastInvited = null;
            for(ChatParticipantInfo p : hotelsFiltered) {
                try {
                    ArrayList<ChatRoomData> chatRs = chatDb.getChatRoomsByHotelIdAndOwnerId(p.id, null);
                    ChatRoomData chatR = null;
                    // Takes the first non-null room in which the local user is active; a hotel
                    // with no such room gets no row.
                    for(ChatRoomData chatRt : chatRs) {
                        if(chatRt != null) {
                            boolean userActive = chatDb.isUserActiveInRoom(chatRt.roomId, currentUser.id);
                            if(userActive) {
                                chatR = chatRt;
                                break;
                            }
                        }
                    }
                    if(chatR != null) {
                        ChatListItem li = new ChatListItem();
                        li.id = p.id;
                        li.text = p.name;
                        // A hotel timestamp of 0 or less means no messages. Otherwise, with
                        // messages, the subtitle is the formatted timestamp, a newline, the
                        // localized message label and the unread count, so three unread messages
                        // end the subtitle with " 3".
                        if(p.timestamp > 0) {
                            int unreadMessages = 0;
                            int nbrOfMessages = chatDb.getNbrOfMessagesInHotel(p.id);
                            if(nbrOfMessages == 0) {
                                li.subtitle = getString(R.string.item_chat_rooms_list_1_item_no_messages_yet);
                            } else {
                                unreadMessages = chatDb.getUnreadMessagesInHotel(p.id);
                                li.subtitle = fmt.format(p.timestamp) + "\n" + getString(R.string.item_chat_rooms_list_2_item_message_text) + " " + unreadMessages;
                                li.unreadCount = unreadMessages;
                            }
                        } else {
                            li.subtitle = getString(R.string.item_chat_rooms_list_1_item_no_messages_yet);
                        }
                        if((currentUser != null && (currentUser.adminByHotelId != null && currentUser.adminByHotelId.equals(li.id)))) {
                            lastInvited = li;
                            continue;
                        }
                        chatRooms.add(li);
                    }
                } catch(Exception e) {
                    FileLogger.error("ChatStartActivity", "Exception!!!", e);
                }
            }
            if(lastInvited != null) {
                chatRooms.add(0, lastInvited);
            }
            chatAdapter = new ChatMessageAdapter(
                    this, chatRooms,
                    R.layout.chat_start_list_item,
                    imageLoader,
                    displayWidth, displayHeight, pendingInvitationRoomId);
            // A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
            // column, like its parent LinearLayoutManager.
            LinearLayoutManager llm = new GridLayoutManager(this, 1);
            llm.setSmoothScrollbarEnabled(false);
            chatRecycler = (RecyclerView) findViewById(R.id.chat_recycler_view_rooms);
            chatRecycler.setNestedScrollingEnabled(false);
            chatRecycler.setLayoutManager(llm);
            chatRecycler.setAdapter(chatAdapter);
        } else {                                                //here we will see the list of chat rooms
            // Maps room ids to the Base64 private half of each room's key pair, as saved by
            // createDirectChatRoom; the public half is kept in the room's imageUrl.
            Map<String, String> keys = PreferenceStore.instance.getStringMap("cipherKeys");
            ChatParticipantInfo chatH = chatDb.getChatHotelById(pendingInvitationRoomId);
            // The hotel's name fills the placeholder in the localized title format.
            setActionBarTitle(String.format(getString(R.string.view_titles_chat_messages_list), chatH.name));
            // Fixed first row with id newRoom and view type 2; onTagClick matches the same id to
            // start room creation.
            ChatListItem newRoom = new ChatListItem();
            newRoom.viewType = 2;
            newRoom.text = getString(R.string.item_chat_rooms_list_3_item_create_new_room_title);
            newRoom.iconResId = R.drawable.ic_chat_1;
            newRoom.id = "newRoom";
            chatRooms.add(newRoom);
            // Room ids already added, so a room returned twice by getRoomsInfoByHotelId gets only
            // its first row.
            Set<String> membersOfRooms = new HashSet<>();
            ArrayList<String> rooms = chatDb.getRoomsInfoByHotelId(pendingInvitationRoomId);
            for (String roomInfo : rooms) {
                try {
                    // Each entry splits on @@ into the room id, its display name and the
                    // last-message time in milliseconds, where 0 means none. An entry with fewer
                    // parts throws when those parts are read and is skipped by the catch below.
                    String[] roomDetails = roomInfo.split("@@");
                    ChatRoomData chatR = chatDb.getChatRoomById(roomDetails[0]);
                    // Rooms with viewCount 2 are never listed. Rooms with status 0 also need both
                    // a public key in imageUrl and a stored private key.
                    if (chatR == null || chatR.viewCount == 2) {
                        continue;
                    }
                    if(chatR.status == 0 && (chatR.imageUrl == null || keys.get(chatR.roomId) == null)) {
                        continue;
                    }
                    // Direct rooms (likeCount 4, the type createDirectChatRoom makes) are hidden
                    // while partnerUsers is null.
                    if(chatR.likeCount == 4) {
                        if(partnerUsers == null) {
                            continue;
                        }
                    }
                    // Rooms of type 2 and 4 must have a stored private key and pass the
                    // seal-and-open round trip below, otherwise they are left out.
                    if(chatR.likeCount == 2 || chatR.likeCount == 4) {
                        String secondPart = keys.get(chatR.roomId);
                        if(secondPart == null) {
                            continue;
                        }
                        // seal and reopen a random value to check that the stored key pair of the room still matches
                        String messageId = UUID.randomUUID().toString() + System.currentTimeMillis();
                        byte[] messageIdBytes = messageId.getBytes(StandardCharsets.UTF_8);
                        // Invalid Base64 in either key throws here, and the outer catch drops just
                        // this room.
                        byte[] firstIdKey = Base64.decode(chatR.imageUrl, Base64.NO_WRAP);
                        byte[] secondIdKey = Base64.decode(secondPart, Base64.NO_WRAP);
                        // A sealed box adds 48 bytes, an ephemeral public key plus an
                        // authentication tag. A 36-character UUID plus a 13-digit millisecond
                        // count gives 49 bytes, so the buffer holds 97.
                        byte[] encryptedIdBytes = new byte[messageIdBytes.length + 48];
                        boolean resIdEnc = AGActionBarActivity.sodium.cryptoBoxSeal(encryptedIdBytes, messageIdBytes, messageIdBytes.length, firstIdKey);
                        // Starts true so a failed seal also skips the room; it becomes false only
                        // when opening with the stored pair succeeds.
                        boolean resIdDec = true;
                        if(resIdEnc) {
                            byte[] decryptedIdBytes = new byte[messageIdBytes.length];
                            resIdDec = !(AGActionBarActivity.sodium.cryptoBoxSealOpen(decryptedIdBytes, encryptedIdBytes, encryptedIdBytes.length, firstIdKey, secondIdKey));
                        }
                        if(resIdDec) {
                            continue;
                        }
                    }
                    // Set only for template rooms (likeCount 5), to the local copy made from the
                    // template. Its counts and status are then used alongside the template's.
                    ChatRoomData virtualChatRoom = null;
                    int nbrOfMessages;
                    ChatListItem li = new ChatListItem();
                    li.id = roomDetails[0];
                    li.text = roomDetails[1];
                    li.status = chatR.likeCount;
                    String lastMessage = roomDetails[2];
                    // A last-message field of "0" means the room never had a message, so no count
                    // is queried.
                    if (lastMessage.equals("0")) {
                        li.subtitle = getString(R.string.item_chat_rooms_list_1_item_no_messages_yet);
                    } else {
                        try {
                            // If the copy lookup yields null, reading its roomId throws, and the
                            // catch counts the room as having no messages.
                            if(chatR.likeCount == 5) {
                                virtualChatRoom = chatDb.getChatRoomByTemplate(roomDetails[0]);
                                nbrOfMessages = chatDb.getNbrOfMessagesInRoom(virtualChatRoom.roomId);
                            } else {
                                nbrOfMessages = chatDb.getNbrOfMessagesInRoom(roomDetails[0]);
                            }
                        } catch (Exception e){
                            nbrOfMessages = 0;
                            FileLogger.error("ChatStartActivity", "Exception!!!", e);
                        }
                        if (nbrOfMessages == 0) {
                            li.subtitle = getString(R.string.item_chat_rooms_list_1_item_no_messages_yet);
                        } else {
                            // The template's own unread count is read first and is replaced by the
                            // copy's count when a copy exists.
                            int unreadMessages = chatDb.getUnreadMessagesInRoom(roomDetails[0]);
                            if(virtualChatRoom != null) {
                                unreadMessages = chatDb.getUnreadMessagesInRoom(virtualChatRoom.roomId);
                            }
                            // A non-numeric last-message field throws NumberFormatException here,
                            // and the outer catch drops the room.
                            li.subtitle = fmt.format(Long.parseLong(lastMessage)) + "\n" + getString(R.string.item_chat_rooms_list_2_item_message_text) + " " + unreadMessages;
                            li.unreadCount = unreadMessages;
                        }
                    }
                    // Rooms of type 2 show their active member count as a badge.
                    if(chatR.likeCount == 2) {
                        int participantsNbr = 0;
                        participantsNbr = chatDb.getActiveMembersNbr(chatR.roomId);
                        li.status = 2;
                        li.badgeCount = participantsNbr;
                    }
                    // viewCount 1 dims the row and sets the copy's viewCount to 1. Any other
                    // template value sets the copy's to 0. Each write happens only when the copy's
                    // value differs, so the copy follows the template.
                    if(chatR.viewCount == 1) {
                        li.dimmed = true;
                        if((virtualChatRoom != null) && (virtualChatRoom.viewCount != 1)) {
                            chatDb.changeChatRoomStatus(virtualChatRoom.roomId, 1L, "false");
                        }
                    } else {
                        li.dimmed = false;
                        if((virtualChatRoom != null) && (virtualChatRoom.viewCount != 0)) {
                            chatDb.changeChatRoomStatus(virtualChatRoom.roomId, 0L, "false");
                        }
                    }
                    if(!membersOfRooms.contains(roomDetails[0])) {
                        membersOfRooms.add(roomDetails[0]);
                        chatRooms.add(li);
                    }
                } catch (Exception e) {
                    FileLogger.error("ChatStartActivity", "Exception!!!", e);
                }
            }
            chatAdapter = new ChatMessageAdapter(
                    this, chatRooms,
                    R.layout.chat_start_list_item,
                    imageLoader,
                    displayWidth, displayHeight, pendingInvitationRoomId);
            LinearLayoutManager llm = new GridLayoutManager(this, 1);
            llm.setSmoothScrollbarEnabled(false);
            chatRecycler = (RecyclerView) findViewById(R.id.chat_recycler_view_rooms);
            chatRecycler.setNestedScrollingEnabled(false);
            chatRecycler.setLayoutManager(llm);
            chatRecycler.setAdapter(chatAdapter);
        }
    }

    /**
     * Creates a direct room (likeCount 4) for the shown hotel holding the local user and all
     * partners, with a fresh key pair, then opens it. The public half goes in imageUrl and the
     * private half in cipherKeys. It does nothing without partners, and any failure shows a toast
     * and deletes the room record.
     */
    public final void createDirectChatRoom() {
        if(partnerUsers == null) return;
        Map<String, String> keys = PreferenceStore.instance.getStringMap("cipherKeys");
        String[] keysArray;
        ChatRoomData chatRoom = null;
        try {
            keysArray = ChatMessagesActivity.generateKeyPairBase64();
            // A null result or a wrong length means no usable key pair, so nothing is created.
            if(keysArray == null || keysArray.length != 2) {
                showToast(getString(R.string.keys_not_created));
                return;
            }
            long now = System.currentTimeMillis();
            String chatId = UUID.randomUUID().toString();
            // A set, so an id listed twice, or a partner sharing the local user's id, is added
            // once.
            Set<String> chatRoomMembers = new HashSet<>();
            chatRoomMembers.add(currentUser.id);
            for(ChatUser cu : partnerUsers) {
                chatRoomMembers.add(cu.id);
            }
            long res;
            chatRoom = new ChatRoomData();
            chatRoom.roomId = chatId;
            chatRoom.sessionId = "";
            chatRoom.description = "false";
            chatRoom.likeCount = 4;
            chatRoom.status = 1;
            // sessionId ends up as the localized new-room title, replacing the empty value set
            // above.
            chatRoom.sessionId = getString(R.string.new_chat_room_title);
            chatRoom.timestamp = now;
            chatRoom.ownerId = currentUser.id;
            // The title holds the hotel id, which ties the direct room to this hotel.
            chatRoom.title = pendingInvitationRoomId;
            chatRoom.description = "false";
            chatRoom.viewCount = 0;
            chatRoom.imageUrl = keysArray[0];
            res = chatDb.insertChatRoomByMyOwn(chatRoom, chatRoomMembers, keysArray[1]);
            // An insert result of 0 is treated as failure: a toast is shown, the room id is
            // deleted and nothing is opened.
            if(res == 0) {
                showToast(getResources().getString(R.string.chat_create_room_not_ok));
                chatDb.deleteRoom(chatRoom.roomId);
                return;
            }
            // The private key is saved only after the insert succeeds. loadChatList hides type-4
            // rooms that have no stored key, so a room saved without this entry would not appear
            // in the list.
            keys.put(chatId, keysArray[1]);
            PreferenceStore.instance.putJsonMap(keys, "cipherKeys");
            Intent openChatRoom = new Intent(this, CustomHolderMessagesActivity.class);
            openChatRoom.putExtra("roomId", chatId);
            // The same extra is set when onTagClick reopens an existing direct room.
            openChatRoom.putExtra("ignoreStatusInvited", true);
            startActivity(openChatRoom);
        } catch (Exception e) {
            showToast(getResources().getString(R.string.chat_create_room_not_ok));
            FileLogger.error("ChatStartActivity", "Exception!!!", e);
            if (chatRoom != null) {
                chatDb.deleteRoom(chatRoom.roomId);
            }
        }
    }

    /**
     * Shows a two-button dialog with the create-room text. onTagClick shows it for new and direct
     * rooms when the local user has no nickname. The confirm listener gets this activity and code
     * 3, and dismissal is reported through DialogDismissListener(1).
     */
    public final void showCreateRoomDialog() {
        ChatDialogActionListener listener = new ChatDialogActionListener(this, 3);
        DialogClickListener2 listener2 = new DialogClickListener2(3);
        Dialog dial = DialogManagerHolder.instance.createTwoButtonDialog(
                this,
                "",
                getString(R.string.create_room_dialog_text),
                getString(android.R.string.yes),
                getString(R.string.cancel),
                listener,
                listener2,
                R.layout.dialog_alert);
        dial.setOnDismissListener(new DialogDismissListener(1));
        dial.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = this.getResources().getDisplayMetrics();
        setContentView(R.layout.activity_chat_start);
        // servicesEnabled and started are declared outside this class and are reset for each new
        // instance.
        servicesEnabled = false;
        partnerUsers = null;
        pendingRoomId = null;
        started = false;
        chatDb = ChatDB.getInstance();
        selfActivity = this;
        parentActivity = this;
        loadingView = (RelativeLayout) findViewById(R.id.loading_view);
        // Hidden until the online hotel-mode branch below starts a background load.
        loadingView.setVisibility(View.GONE);
        Bundle args = getIntent().getExtras();
        if(args != null) {
            // hotelIdExtras selects room mode for that hotel; pushedRoomId names a room to open
            // once the hotel list is ready.
            pendingInvitationRoomId = args.getString("hotelIdExtras", null);
            pendingRoomId = args.getString("pushedRoomId", null);
        }
        CardView separator = (CardView) findViewById(R.id.cardview_separator);
        // Stays hidden in room mode; only the hotel-list builds make it visible.
        separator.setVisibility(View.GONE);
        // Falls back to the application's lazySodium instance when none is set yet.
        if(sodium==null) {
            sodium= AGApplication.lazySodium;
        }
        // The local user is read with a null id, the same way onStart and onTagClick read it. A new
        // user's first entry makes the chat identity: a key pair, a new profile id and the local
        // user, which the sync's upload then sends. Without a key pair there is no local user.
        currentUser = chatDb.getChatUserById(null);
        // A key pair is generated only when no local user exists; if generation returns null,
        // currentUser stays null.
        String[] myKeys = currentUser == null ? ChatMessagesActivity.generateKeyPairBase64() : null;
        if(myKeys != null) {
            currentUser = new ChatUser();
            currentUser.id = UUID.randomUUID().toString();
            currentUser.publicKey = myKeys[0];
            currentUser.dateCreated = System.currentTimeMillis();
            // The private half is kept in preferences under chat_my_private_key, while the public
            // half goes on the user record.
            PreferenceStore.instance.putString("chat_my_private_key", myKeys[1]);
            PreferenceStore.instance.setChatProfileId(currentUser.id);
            chatDb.setMe(currentUser);
        }
        // Only hotel mode loads data here; room mode builds its list in onStart without waiting
        // for dataReady.
        if(pendingInvitationRoomId == null) {
            if (!AppState.isNetworkAvailable()) {
                // Offline, the list is built from local data right away. Without a local user the
                // chat cannot be used, so the activity closes.
                dataReady = true;
                if(currentUser == null) {
                    showToast(getString(R.string.chat_login_required));
                    finish();
                }
            } else {
                // With dataReady false, the loadChatList call in onStart returns early and leaves
                // the hotel list to the background task.
                dataReady = false;
                loadingView.setVisibility(View.VISIBLE);
                try {
                    FirebaseService.cancelNotifications(5551, "");
                    // Each creation starts its own HandlerThread, named uniquely with a random
                    // UUID. The task runs on that thread's looper and is given the thread itself.
                    HandlerThread sendAndCheckMessagesThread = new HandlerThread(UUID.randomUUID() + "sendAndGetChatData");
                    sendAndCheckMessagesThread.start();
                    Handler sendAndGetChatMessagesHandler = new Handler(sendAndCheckMessagesThread.getLooper());
                    Runnable sendAndGetChatMessages = new TaskRunnable(18, selfActivity, sendAndCheckMessagesThread);
                    sendAndGetChatMessagesHandler.post(sendAndGetChatMessages);
                } catch (Exception e) {
                    // A failure to start the task is only logged, and dataReady then stays false
                    // until onStop.
                    FileLogger.error("ChatStartActivity", "Exception!!!", e);
                }
            }
        }
        // Registering with the activity as lifecycle owner removes the callback when the activity
        // is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new androidx.fragment.app.FinishOnBackCallback(this, 9));
    }

    /**
     * Rebuilds the hotel list like the hotel branch of loadChatList but without the dataReady
     * check, then sets dataReady. In hotel mode it then opens a pushed room or shows invitations.
     * When the activity is stopped, only the pushed room is opened. The loading view is hidden at
     * the end.
     */
    public static void refreshChatList(ChatStartActivity self) {
        if (!self.stopped) {
            synchronized (self) {
                CardView separator = (CardView) self.findViewById(R.id.cardview_separator);
                // Without the separator in the current layout, no list is built.
                if (separator != null) {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    ArrayList<ChatListItem> chatRooms = new ArrayList<>();
                    ArrayList<ChatParticipantInfo> hotels = self.chatDb.getAllAllowedHotels();
                    ArrayList<ChatParticipantInfo> hotelsFiltered = new ArrayList<>();
                    for (ChatParticipantInfo hotel : hotels) {
                        ArrayList<ChatRoomData> roomChs = self.chatDb.getChatRoomsByHotelIdAndOwnerId(hotel.id, null);
                        if (!roomChs.isEmpty()) {
                            hotelsFiltered.add(hotel);
                        }
                    }
                    separator.setVisibility(View.VISIBLE);
                    separator.invalidate();
                    ChatListItem lastInvited = null;
                    for (ChatParticipantInfo p : hotelsFiltered) {
                        try {
                            ArrayList<ChatRoomData> chatRs = self.chatDb.getChatRoomsByHotelIdAndOwnerId(p.id, null);
                            ChatRoomData chatR = null;
                            for (ChatRoomData chatRt : chatRs) {
                                if (chatRt != null) {
                                    boolean userActive = self.chatDb.isUserActiveInRoom(chatRt.roomId, currentUser.id);
                                    if (userActive) {
                                        chatR = chatRt;
                                        break;
                                    }
                                }
                            }
                            if (chatR != null) {
                                ChatListItem li = new ChatListItem();
                                li.id = p.id;
                                li.text = p.name;
                                if (p.timestamp > 0) {
                                    int unreadMessages = 0;
                                    int nbrOfMessages = self.chatDb.getNbrOfMessagesInHotel(p.id);
                                    if (nbrOfMessages == 0) {
                                        li.subtitle = self.getString(R.string.item_chat_rooms_list_1_item_no_messages_yet);
                                    } else {
                                        unreadMessages = self.chatDb.getUnreadMessagesInHotel(p.id);
                                        li.subtitle = fmt.format(p.timestamp) + "\n" + self.getString(R.string.item_chat_rooms_list_2_item_message_text) + " " + unreadMessages;
                                        li.unreadCount = unreadMessages;
                                    }
                                } else {
                                    li.subtitle = self.getString(R.string.item_chat_rooms_list_1_item_no_messages_yet);
                                }
                                if ((currentUser != null && (currentUser.adminByHotelId != null && currentUser.adminByHotelId.equals(li.id)))) {
                                    lastInvited = li;
                                    continue;
                                }
                                chatRooms.add(li);
                            }
                        } catch (Exception e) {
                            FileLogger.error("ChatStartActivity", "Exception!!!", e);
                        }
                    }
                    if (lastInvited != null) {
                        chatRooms.add(0, lastInvited);
                    }
                    self.setActionBarTitle(self.getString(R.string.view_titles_chat_rooms_list));
                    self.chatAdapter = new ChatMessageAdapter(
                            self.selfActivity, chatRooms,
                            R.layout.chat_start_list_item,
                            imageLoader,
                            self.displayWidth, self.displayHeight, self.pendingInvitationRoomId);
                    LinearLayoutManager llm = new GridLayoutManager(self, 1);
                    llm.setSmoothScrollbarEnabled(false);
                    self.chatRecycler = (RecyclerView) self.findViewById(R.id.chat_recycler_view_rooms);
                    self.chatRecycler.setNestedScrollingEnabled(false);
                    self.chatRecycler.setLayoutManager(llm);
                    self.chatRecycler.setAdapter(self.chatAdapter);
                    // Marks data ready so later loadChatList calls, such as the one from onStart,
                    // build the list themselves.
                    self.dataReady = true;
                    if (self.pendingInvitationRoomId == null) {
                        // A pushed room takes precedence over invitations; it is opened once and
                        // then cleared.
                        if (self.pendingRoomId != null) {
                            Intent chatRoomIntent = new Intent(self.selfActivity, CustomHolderMessagesActivity.class);
                            chatRoomIntent.putExtra("roomId", self.pendingRoomId);
                            self.startActivity(chatRoomIntent);
                            self.pendingRoomId = null;
                        } else {
                            // With no pushed room, the result of getRoomUsersMeInvited is passed
                            // to showInvitations together with the database.
                            ArrayList<HotelChatUser> invitations = self.chatDb.getRoomUsersMeInvited();
                            self.showInvitations(invitations, self.chatDb);
                        }
                    }
                }
            }
        } else {
            // While stopped, the list is not rebuilt, but a pushed room is still opened and
            // cleared; unlike the branch above, this also runs in room mode.
            if(self.pendingRoomId != null) {
                Intent chatRoomIntent = new Intent(self.selfActivity, CustomHolderMessagesActivity.class);
                chatRoomIntent.putExtra("roomId", self.pendingRoomId);
                self.startActivity(chatRoomIntent);
                self.pendingRoomId = null;
            }
        }
        if(self.loadingView!=null) {
            self.loadingView.setVisibility(View.GONE);
            self.loadingView.invalidate();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        PreferenceStore.instance.setLastPageId("class:.chat.ChatStartActivity");
    }

    @Override
    public final void onStart() {
        super.onStart();
        stopped = false;
        currentUser = chatDb.getChatUserById(null);
        if(pendingInvitationRoomId != null) {
            partnerUsers = chatDb.getChatUserAsPartnerByHotelId(pendingInvitationRoomId);
        }
        loadChatList();
    }

    @Override
    public final void onStop() {
        super.onStop();
        dataReady = true;
        stopped = true;
    }

    /**
     * Opens the profile screen and, in room mode, passes the hotel id along under the same extra
     * name.
     */
    public void openMyProfile (View v){
        Intent intent = new Intent(this, ChatUserProfileActivity.class);
        if(pendingInvitationRoomId != null) {
            intent.putExtra("hotelIdExtras", pendingInvitationRoomId);
        }
        startActivity(intent);
    }

    @Override
    public final void onTagClick(View v, String label) {
        if (v != null && label != null) {
            if(pendingInvitationRoomId == null) {                //from this page we could go only in the list of chat rooms
                Intent i = new Intent(this, ChatStartActivity.class);
                i.putExtra("hotelIdExtras", label);
                startActivity(i);
                return;
            }
            // With a nickname set, a confirm dialog (listener code 13, callback code 11) is shown
            // that an outside touch cannot cancel; without a nickname, showCreateRoomDialog is
            // shown instead.
            if(label.equals("newRoom")) {
                if(pendingInvitationRoomId != null) {
                    if(currentUser.nickname != null && !currentUser.nickname.trim().isEmpty()) {
                        DialogClickListener dialogClickListener = new DialogClickListener(this, 13);
                        DialogClickListener2 dialogCallback = new DialogClickListener2(11);
                        Dialog dial = DialogManagerHolder.instance.createTwoButtonDialog(
                                this,
                                getString(R.string.item_chat_rooms_list_3_item_create_new_room_title),
                                getString(R.string.view_titles_change_nick_not_ok_prefs),
                                getString(R.string.yes),
                                getString(R.string.no),
                                dialogClickListener,
                                dialogCallback,
                                R.layout.dialog_alert);
                        dial.setCanceledOnTouchOutside(false);
                        dial.show();
                    } else {
                        showCreateRoomDialog();
                    }
                }
            } else if(label.equals("directMessageToPartner")) {
                // A direct chat needs partners for this hotel. An existing direct room is reused;
                // otherwise createDirectChatRoom makes one.
                if(pendingInvitationRoomId != null && partnerUsers != null) {
                    if (currentUser.nickname != null && !currentUser.nickname.trim().isEmpty()) {
                        try {
                            String chatRoomId = chatDb.getChatRoomIdForDirectPartner(pendingInvitationRoomId);
                            if (chatRoomId == null) {
                                createDirectChatRoom();
                            } else {
                                Intent openChatRoom = new Intent(this, CustomHolderMessagesActivity.class);
                                openChatRoom.putExtra("roomId", chatRoomId);
                                openChatRoom.putExtra("ignoreStatusInvited", true);
                                startActivity(openChatRoom);
                            }
                        } catch (Exception e) {
                            FileLogger.error("ChatStartActivity", "Exception!!!", e);
                        }
                    } else {
                        showCreateRoomDialog();
                    }
                } else {
                    showToast(getResources().getString(R.string.chat_no_partner));
                }
            } else {
                // Any other label is a room id, and rooms that are not templates (likeCount 5)
                // open directly.
                ChatRoomData chatR = chatDb.getChatRoomById(label);
                if(chatR != null) {
                    if(chatR.likeCount != 5) {
                        Intent openChatRoom = new Intent(this, CustomHolderMessagesActivity.class);
                        openChatRoom.putExtra("roomId", label);
                        startActivity(openChatRoom);
                    } else {
                        // A template opens through a local copy with likeCount 6. When a copy
                        // exists, its name and viewCount are brought in line with the template's
                        // before it opens.
                        ChatRoomData cR = chatDb.getChatRoomByTemplate(chatR.roomId);
                        if(cR != null && cR.likeCount == 6) {
                            String beforeText = cR.sessionId;
                            String newText = chatR.sessionId;
                            if(newText != null && !newText.equals(beforeText)) {
                                chatDb.changeChatRoomName(cR.roomId, newText, "false");
                            }
                            if(cR.viewCount != chatR.viewCount) {
                                chatDb.changeChatRoomStatus(cR.roomId, chatR.viewCount, "false");
                            }
                            // The welcome entry id is welcomeMessage_ followed by the copy's room
                            // id. A changed text is written and un-removed, an unchanged text
                            // marked removed is un-removed, and a null welcome text deletes any
                            // existing entry.
                            String welcomeMessage = chatDb.getWelcomeMessageByRoomId(chatR.roomId);
                            if(welcomeMessage != null) {
                                ChatEntry cE = chatDb.getChatEntryByIdAnyRemove("welcomeMessage_" + cR.roomId);
                                if(cE == null) {
                                    WebActivityForHtmlCustomNode.insertWelcomeMessage(cR, chatDb, welcomeMessage);
                                } else {
                                    if(!welcomeMessage.equals(cE.content)) {
                                        chatDb.setMessageContent("welcomeMessage_" + cR.roomId, welcomeMessage);
                                        chatDb.setMessageIsRemoved("welcomeMessage_" + cR.roomId, "false", "false");
                                    } else {
                                        if(cE.removed != null) {
                                            if(cE.removed.equals("true")) {
                                                chatDb.setMessageIsRemoved("welcomeMessage_" + cR.roomId, "false", "false");
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A failed deletion is only logged, and the room still opens.
                                try {
                                    if(chatDb.getChatEntryById("welcomeMessage_" + cR.roomId) != null) {
                                        chatDb.deleteMessage("welcomeMessage_" + cR.roomId);
                                    }
                                } catch(Exception e) {
                                    FileLogger.error("ChatStartActivity", "Exception!!!", e);
                                }
                            }
                            Intent openChatRoom = new Intent(this, CustomHolderMessagesActivity.class);
                            openChatRoom.putExtra("roomId", cR.roomId);
                            startActivity(openChatRoom);
                        } else {
                            // With no copy yet, one is inserted with likeCount 6. It takes the
                            // template's name, status, title and viewCount, the local user as
                            // owner, and the template id in subtitle. Then its welcome message is
                            // added and it is opened.
                            long res;
                            ChatRoomData newChatRoom = null;
                            try {
                                long now = System.currentTimeMillis();
                                String chatId = UUID.randomUUID().toString();
                                // The local user is read fresh from the database here rather than
                                // taken from the static currentUser.
                                ChatUser me = chatDb.getChatUserById(null);
                                newChatRoom = new ChatRoomData();
                                newChatRoom.roomId = chatId;
                                newChatRoom.sessionId = chatR.sessionId;
                                newChatRoom.description = "false";
                                newChatRoom.status = chatR.status;
                                newChatRoom.timestamp = now;
                                newChatRoom.ownerId = me.id;
                                newChatRoom.title = chatR.title;
                                newChatRoom.description = "false";
                                newChatRoom.viewCount = chatR.viewCount;
                                newChatRoom.likeCount = 6;
                                newChatRoom.subtitle = chatR.roomId;
                                res = chatDb.insertTypeSixChatRoom(newChatRoom);
                                // An insert result of 0 counts as failure: a toast is shown, the
                                // room id is deleted and nothing opens.
                                if(res == 0) {
                                    showToast(getResources().getString(R.string.chat_create_room_not_ok));
                                    chatDb.deleteRoom(newChatRoom.roomId);
                                    return;
                                } else {
                                    String welcomeMessage = chatDb.getWelcomeMessageByRoomId(chatR.roomId);
                                    // A text that is empty or contains the substring null anywhere
                                    // is not inserted, and an entry that already exists is not
                                    // inserted a second time.
                                    if (welcomeMessage != null && !welcomeMessage.isEmpty() && !welcomeMessage.contains("null")) {
                                        try {
                                            if(chatDb.getChatEntryById("welcomeMessage_" + chatId) == null) {
                                                WebActivityForHtmlCustomNode.insertWelcomeMessage(newChatRoom, chatDb, welcomeMessage);
                                            }
                                        } catch (Exception e) {
                                            FileLogger.error("ChatStartActivity", "Exception!!!", e);
                                        }
                                    }
                                    Intent openChatRoom = new Intent(this, CustomHolderMessagesActivity.class);
                                    openChatRoom.putExtra("roomId", chatId);
                                    startActivity(openChatRoom);
                                }
                            } catch (Exception e) {
                                // Any failure while building the copy shows a toast and deletes
                                // the copy's room id if the object was created.
                                showToast(getResources().getString(R.string.chat_create_room_not_ok));
                                FileLogger.error("ChatStartActivity", "Exception!!!", e);
                                if (newChatRoom != null) {
                                    chatDb.deleteRoom(newChatRoom.roomId);
                                }
                            }
                        }
                    }
                } else {
                    // A room id with no stored room shows the no-partner toast.
                    showToast(getResources().getString(R.string.chat_no_partner));
                    return;
                }
            }
        }
    }
}
