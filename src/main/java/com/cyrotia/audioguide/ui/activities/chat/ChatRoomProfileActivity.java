/*
 * Shows and edits a chat room's profile: its type label, name, date and custom name, and for types
 * 2 and 4, clickable lists of the owner, members and admins. onCreate needs a local user, a roomId
 * extra and a stored room, and finishes if any is missing; otherwise it fills the fixed fields.
 * onStart rebuilds the people lists from ChatDB on every start and decides whether the name can be
 * edited. Only the owner, matched through room.url, may rename the room. save writes to ChatDB and
 * leaves through the back dispatcher, and cancel just leaves. Tapping a name is handled by
 * ProfileLinkSpan, and openUserProfile opens the user profile screen.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.sqllite.ChatDB;

import app.listeners.InternalBrowserMovementMethod;
import app.monitor.AppState;
import util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ChatRoomProfileActivity extends ChatCommonParentActivity {

    /**
     * Local user's record from the null-id lookup. onStart and save compare its id with room.url
     * to decide ownership.
     */
    public ChatUser currentUser;
    public ChatDB chatDb;
    /**
     * Set in onCreate and read by onStart and save. Calling finish() inside onCreate skips
     * onStart, so onStart only runs once this field is set.
     */
    public ChatRoomData room;
    public EditText nameEditText;
    public EditText customNameEditText;
    /**
     * Room name as it was loaded (room.sessionId). save compares the trimmed field text against it
     * to decide whether a rename is needed.
     */
    public String originalRoomName;


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_chat_room_profile);

        nameEditText = findViewById(R.id.chat_room_profile_name);
        TextView label = findViewById(R.id.fragment_chat_room_profile_description);
        EditText editText = findViewById(R.id.chat_room_profile_date);
        customNameEditText = findViewById(R.id.chat_room_profile_custom_name);

        chatDb = ChatDB.getInstance();

        // Without a local user record there is nothing to compare ownership against, so the screen
        // closes.
        currentUser = chatDb.getChatUserById(null);
        if (currentUser == null) {
            finish();
            return;
        }

        String roomId = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The room to show comes only from the "roomId" extra; a missing bundle or key closes
            // the screen.
            roomId = bundle.getString("roomId", null);
        }

        if (roomId == null) {
            finish();
            return;
        }

        room = chatDb.getChatRoomById(roomId);
        // An unknown room id closes the screen and shows a toast.
        if (room == null) {
            finish();
            showToast(getResources().getString(R.string.fragment_chat_initiate_group_unknown_user));
            return;
        }

        // Clears the inherited servicesEnabled and started flags before the screen is filled.
        servicesEnabled = false;
        started = false;

        // room.title is used as the id for the hotel lookup, and that hotel's name is inserted
        // into the type label.
        ChatParticipantInfo chat24Hotel = chatDb.getChatHotelById(room.title);

        String typeLabel = "";
        // Maps room type to a label resource: 2 is private, 1 premium, 4 county public, 3 public.
        // For example, type 3 formats the public string with the hotel name. Any other value
        // leaves the label empty.
        if (room.likeCount == 2) {
            typeLabel = String.format(getString(R.string.fragment_chat_overview_groupchat_type_private), chat24Hotel.name);
        } else if (room.likeCount == 1) {
            typeLabel = String.format(getString(R.string.fragment_chat_overview_groupchat_type_premium), chat24Hotel.name);
        } else if (room.likeCount == 4) {
            typeLabel = String.format(getString(R.string.fragment_chat_overview_groupchat_type_county_public), chat24Hotel.name);
        } else if (room.likeCount == 3) {
            typeLabel = String.format(getString(R.string.fragment_chat_overview_groupchat_type_public), chat24Hotel.name);
        }
        label.setText(typeLabel);

        // The loaded name is also kept in originalRoomName so save can detect a change.
        originalRoomName = room.sessionId;
        nameEditText.setText(originalRoomName);
        // Shows the room timestamp as year-month-day, in digits only.
        editText.setText((new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)).format(room.timestamp));

        customNameEditText.setText(room.displayName);

        updateToolbarTitle(getResources().getString(R.string.fragment_chat_messages_room_profile));

        // Registered with this activity as lifecycle owner, in the same way as the parent, but
        // with its own argument.
        androidx.fragment.app.FinishOnBackCallback callback = new androidx.fragment.app.FinishOnBackCallback(this, 8);
        getOnBackPressedDispatcher().addCallback(this, callback);

    }


    /**
     * Runs on every start, so member and admin rows are cleared and rebuilt each time. Failures
     * while building the lists are logged and leave whatever rows were already added.
     */
    @Override
    public final void onStart() {
        super.onStart();

        LinearLayout ownerLayout = findViewById(R.id.chat_room_profile_owner_data);

        // room.url holds the owner's user id. It is used for the owner lookup, the activity check
        // and the ownership test at the end.
        String ownerId = room.url;
        ChatUser owner = chatDb.getChatUserById(ownerId);
        // People lists are built only for types 2 and 4 and only when the owner's record exists.
        // Otherwise the admins container is hidden.
        if (owner != null && (room.likeCount == 2 || room.likeCount == 4)) {
            String ownerName = owner.customNickname;
            String nickname = owner.nickname;
            String firstName = owner.firstName;
            String lastName = owner.lastName;
            // Same fallback order as the invitation dialog: custom nickname, nickname, "last,
            // first", first name, then last name.
            if (ownerName == null || ownerName.isEmpty()) {
                if (nickname == null || nickname.isEmpty()) {
                    if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
                        ownerName = StringUtils.concat(lastName, ", ", firstName);
                    } else if (firstName != null && !firstName.isEmpty()) {
                        ownerName = firstName;
                    } else if (lastName != null && !lastName.isEmpty()) {
                        ownerName = lastName;
                    } else {
                        ownerName = nickname;
                    }
                } else {
                    ownerName = nickname;
                }
            }
            // If every name field is empty, the owner is shown with the chat_guest string.
            if (ownerName == null || ownerName.isEmpty()) {
                ownerName = getResources().getString(R.string.chat_guest); // empty nickname (chat guest)
            }
            // Produces "name (owner text)". Only the name part is styled and clickable below.
            String ownerLabel = StringUtils.builder(ownerName, " (").append(getResources().getString(R.string.fragment_chat_room_profile_owner)).append(")").toString();

            try {
                float scale = displayMetrics.density;
                LinearLayout membersLayout = (LinearLayout) findViewById(R.id.chat_room_profile_members);
                // remove all members
                membersLayout.removeAllViews();

                // Status 0 picks the plain members from the "alreadyMembers" entry of the result.
                ArrayList<Integer> statuses = new ArrayList<>();
                statuses.add(0);
                ArrayList<ChatUser> users = (ArrayList<ChatUser>) chatDb.getUsersByRoomId(room.roomId, statuses).get("alreadyMembers");

                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                linearLayout.setVerticalGravity(Gravity.CENTER_VERTICAL); // Vertically center the item(s) inside the container

                // When the context is restricted, the typeface stays null, and setTypeface then
                // uses the default font in bold.
                Typeface typefaceLight = null;
                if (!this.isRestricted()) {
                    TypedValue typedValue = new TypedValue();
                    typefaceLight = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.poppins);
                }

                // the room owner
                TextView memberHeader = new TextView(this);
                // Six dp converted to pixels and truncated. At density 2.75, 6 × 2.75 = 16.5,
                // which becomes 16 px of bottom padding.
                int paddPixel = 0;
                int paddDp = 6;
                float whichDensity = scale;
                int myPaddDp = paddDp;
                float myDipMultiplier = whichDensity;
                int densityMultiplier = (int) (myPaddDp * myDipMultiplier);
                paddPixel = densityMultiplier;
                memberHeader.setPadding(0, 0, 0, paddPixel);
                memberHeader.setTextColor(getResources().getColor(R.color.ghost_white_5));
                memberHeader.setTextSize(18);
                // Larger text when the inherited layoutSizeMode is above 0.
                if(layoutSizeMode > 0){
                    memberHeader.setTextSize(24);
                }
               memberHeader.setTypeface(typefaceLight, Typeface.BOLD);

                SpannableString ownerMember = new SpannableString(ownerLabel);
                // The spans cover only the name. For a 5-character name they cover positions 0 to
                // 5, and the " (owner)" part keeps the plain style.
                int end = ownerName.length();
                // The owner row passes the owner's record and 2. Member rows pass a user id and 0,
                // and admin rows pass a user id and 1.
                ProfileLinkSpan clickableSpan = new ProfileLinkSpan(this, ownerMember, end, memberHeader, owner, 2);
                ownerMember.setSpan(clickableSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ownerMember.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tomato)), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ownerMember.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                memberHeader.setText(ownerMember);
                memberHeader.setLinksClickable(true);
                memberHeader.setMovementMethod(InternalBrowserMovementMethod.sharedInstance());
                // The movement method is one shared instance used by every view that installs it.
                // Its hotelItem and caseId are reset each time a row takes it.
                InternalBrowserMovementMethod.sharedInstance().hotelItem = false;
                InternalBrowserMovementMethod.sharedInstance().caseId = null;
                // The owner row is added only while the owner is still active in the room. Member
                // rows are added either way.
                if (chatDb.isUserActiveInRoom(room.roomId, room.url)) {
                    linearLayout.addView(memberHeader);
                    membersLayout.addView(linearLayout);
                }

                // Each member gets its own row with the same padding, color, size and name
                // fallback as the owner, plus the chat_guest default.
                for (ChatUser member : users) {
                    String memberId = member.id;
                    LinearLayout LLayout = new LinearLayout(this);
                    LLayout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                    LLayout.setVerticalGravity(Gravity.CENTER_VERTICAL); // Vertically center the item(s) inside the container
                    TextView memberEntry = new TextView(this);
                    memberEntry.setPadding(0, 0, 0, paddPixel);
                    memberEntry.setTextColor(getResources().getColor(R.color.ghost_white_5));
                    memberEntry.setTextSize(18);
                    if (layoutSizeMode > 0) {
                        memberEntry.setTextSize(24);
                    }
                   memberEntry.setTypeface(typefaceLight, Typeface.BOLD);
                    String memberName = member.customNickname;
                    String memberNickname = member.nickname;
                    String memberFirstName = member.firstName;
                    String memberLastName = member.lastName;
                    if (memberName == null || memberName.isEmpty()) {
                        if (memberNickname == null || memberNickname.isEmpty()) {
                            if (memberFirstName != null && !memberFirstName.isEmpty() && memberLastName != null && !memberLastName.isEmpty()) {
                                memberName = memberLastName + ", " + memberFirstName;
                            } else if (memberFirstName != null && !memberFirstName.isEmpty()) {
                                memberName = memberFirstName;
                            } else if (memberLastName != null && !memberLastName.isEmpty()) {
                                memberName = memberLastName;
                            } else {
                                memberName = memberNickname;
                            }
                        } else {
                            memberName = memberNickname;
                        }
                    }
                    if (memberName == null || memberName.isEmpty()) {
                        memberName = getResources().getString(R.string.chat_guest); // empty nickname (chat guest)
                    }

                    SpannableString newMember = new SpannableString(memberName);
                    end = memberName.length();
                    clickableSpan = new ProfileLinkSpan(this, newMember, end, memberEntry, memberId, 0);
                    newMember.setSpan(clickableSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    newMember.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tomato)), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    newMember.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                    memberEntry.setText(newMember);
                    memberEntry.setLinksClickable(true);
                    memberEntry.setMovementMethod(InternalBrowserMovementMethod.sharedInstance());
                    InternalBrowserMovementMethod.sharedInstance().hotelItem = false;
                    InternalBrowserMovementMethod.sharedInstance().caseId = null;
                    LLayout.addView(memberEntry);
                    membersLayout.addView(LLayout);

                }

                // Requests a redraw after all member rows are added.
                membersLayout.invalidate();

                // now the admins ... and fill the admins
                LinearLayout adminsLayout = (LinearLayout) findViewById(R.id.chat_room_profile_admins);
                TextView adminsLabelView = (TextView) findViewById(R.id.chat_room_profile_admins_label);
                // remove all admins
                adminsLayout.setVisibility(View.GONE);
                adminsLabelView.setVisibility(View.GONE);
                adminsLayout.removeAllViews();

                statuses = new ArrayList<>();
                // Status 2 selects the admins from the same "alreadyMembers" entry.
                statuses.add(2);
                users = (ArrayList<ChatUser>) chatDb.getUsersByRoomId(room.roomId, statuses).get("alreadyMembers");
                if (users != null && !users.isEmpty()) {
                    adminsLayout.setVisibility(View.VISIBLE);
                    adminsLabelView.setVisibility(View.VISIBLE);

                    for (ChatUser admin : users) {
                        String adminId = admin.id;
                        LinearLayout adminLayout = new LinearLayout(this);
                        adminLayout.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ));
                        adminLayout.setVerticalGravity(Gravity.CENTER_VERTICAL); // Vertically center the item(s) inside the container
                        TextView memberEntry = new TextView(this);
                        memberEntry.setPadding(0, 0, 0, paddPixel);
                        memberEntry.setTextColor(getResources().getColor(R.color.ghost_white_5));
                        memberEntry.setTextSize(18);
                        // Admin names grow to 22 rather than 24 in the larger layout mode.
                        if(layoutSizeMode > 0){
                            memberEntry.setTextSize(22);
                        }
                        memberEntry.setTypeface(typefaceLight, Typeface.BOLD);
                        String adminName = admin.customNickname;
                        String adminNickname = admin.nickname;
                        String adminFirstName = admin.firstName;
                        String adminLastName = admin.lastName;
                        if (adminName == null || adminName.isEmpty()) {
                            if (adminNickname == null || adminNickname.isEmpty()) {
                                if (adminFirstName != null && !adminFirstName.isEmpty() && adminLastName != null && !adminLastName.isEmpty()) {
                                    adminName = adminLastName + ", " + adminFirstName;
                                } else if (adminFirstName != null && !adminFirstName.isEmpty()) {
                                    adminName = adminFirstName;
                                } else if (adminLastName != null && !adminLastName.isEmpty()) {
                                    adminName = adminLastName;
                                } else {
                                    adminName = adminNickname;
                                }
                            } else {
                                adminName = adminNickname;
                            }
                        }
                        if (adminName == null || adminName.isEmpty()) {
                            adminName = getResources().getString(R.string.chat_guest); // empty nickname (chat guest)
                        }

                        SpannableString newMember = new SpannableString(adminName);
                        end = adminName.length();
                        clickableSpan = new ProfileLinkSpan(this, newMember, end, memberEntry, adminId, 1);
                        newMember.setSpan(clickableSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        newMember.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tomato)), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        newMember.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                        memberEntry.setText(newMember);
                        memberEntry.setLinksClickable(true);
                        memberEntry.setMovementMethod(InternalBrowserMovementMethod.sharedInstance());
                        InternalBrowserMovementMethod.sharedInstance().hotelItem = false;
                        InternalBrowserMovementMethod.sharedInstance().caseId = null;
                        adminLayout.addView(memberEntry);
                        adminsLayout.addView(adminLayout);

                    }
                    adminsLayout.invalidate();
                }

            } catch (Exception e) {
                FileLogger.error("ChatRoomProfileActivity", "Exception!!!", e);
            }
        } else {
            // Hides the admins container when no lists are built for this room.
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.chat_room_profile_admins_container);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }
        }

        // Only the owner may rename. For the owner, the owner row is hidden. For everyone else,
        // the name field is disabled and faded and the picture-edit background is removed.
        if (currentUser.id.equals(ownerId)) {
            ownerLayout.setVisibility(View.GONE);
        } else {
            nameEditText.setEnabled(false);
            nameEditText.setAlpha(0.7f);
            ImageView mImageView = (ImageView)findViewById(R.id.chat_room_profile_edit_room_picture);
            if (mImageView != null) {
                mImageView.setBackground(null);
            }
            // Non-owners see the custom name reset to the stored value.
            customNameEditText.setText(room.displayName);
            ownerLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the user profile screen, passing the clicked user id, the room id and the hotel id as
     * the extras chatUserId, chatRoomId and hotelIdExtras.
     */
    public static void openUserProfile(ChatRoomProfileActivity chatRoomProfileActivity, String clickedUserId, String roomId, String hotelId) {
        Intent profileIntent = new Intent(chatRoomProfileActivity, ChatUserProfileActivity.class);

        profileIntent.putExtra("chatUserId", clickedUserId);
        profileIntent.putExtra("chatRoomId", roomId);
        profileIntent.putExtra("hotelIdExtras", hotelId);

        chatRoomProfileActivity.startActivity(profileIntent);
    }

    /**
     * The custom name is always saved, while the room name is saved only by the owner. On success
     * the back dispatcher closes the screen. On any exception the error is logged, a toast is
     * shown and the screen stays open.
     */
    public void save(View view) {
        try {
            // Ownership is tested again here, so an edited name field is ignored for non-owners.
            if (room.url.equals(currentUser.id)) {
                String roomName = nameEditText.getText().toString().trim();
                // A rename happens only when the trimmed text differs from the loaded name, or
                // when no name was loaded. For example, typing " Lobby " over "Lobby" writes
                // nothing.
                if (originalRoomName == null || !originalRoomName.equals(roomName)) {
                    room.sessionId = roomName;
                    // The in-memory room is updated together with the database, and the name is
                    // passed with the flag "false".
                    chatDb.changeChatRoomName(room.roomId, roomName, "false");

                    // The background task starts only when the network is available.
                    if (AppState.isNetworkAvailable()) {
                        ChatCommonParentActivity.startBackgroundThreadAndQuit();
                    }
                }
            }
            // Trimmed and written every time, even when it is empty or unchanged.
            String customName = customNameEditText.getText().toString().trim();
            chatDb.changeChatRoomCustomName(room.roomId, customName);
            // Going through the dispatcher runs the back callback registered in onCreate.
            getOnBackPressedDispatcher().onBackPressed();
        } catch (Exception e) {
            FileLogger.error("ChatRoomProfileActivity", "Exception!!!", e);
            showToast(getResources().getString(R.string.internal_error));
            return;
        }
    }

    /**
     * Leaves without writing anything, through the same back dispatcher as save.
     */
    public void cancel(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

}
