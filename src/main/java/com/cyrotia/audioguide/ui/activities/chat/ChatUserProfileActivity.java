/*
 * Shows one chat user's profile. It lets the local user edit their own details, notification
 * choice and photo, and lets them set a custom nickname for anyone else. onCreate reads the user,
 * current user and optional room from ChatDB via intent extras, then builds either an editable
 * form (own profile, or no user id given) or a read-only one. onStart rebuilds the list of room
 * cards from ChatDB, filtered by room fields and a stored key map, and tapping a card opens that
 * room through onClick. save writes the edits back to ChatDB and may start a background sync. The
 * photo runs startPhoto, the camera permission, launchImageCapture and then onActivityResult, all
 * sharing one file path built from the chat profile id.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.sqllite.ChatDB;

import app.monitor.AppState;
import app.util.AppUtils2;
import app.dispatch3.TaggedHolder;
import app.hotels.listeners.MenuPopup;
import app.prefs.PreferenceStore;
import util.StringUtils;
import app.listeners.FilterTextWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *
 *   Chat Activity
 *
 */
public class ChatUserProfileActivity extends ChatCommonParentActivity implements View.OnClickListener {

    private static final String TAG = "ChatUserProfileActivity";	//logging tag

    public static final int gFlag = 0;

    /**
     * Set to this in onCreate and used as the Context for FileProvider and Glide, so it is null
     * until onCreate runs.
     */
    public ChatUserProfileActivity activity;

    /**
     * chatUser is the profile being shown. currentUser is the local user, loaded with a null id.
     * chatRoom is set only when a "chatRoomId" extra was passed.
     */
    public ChatUser chatUser = null;
    public ChatUser currentUser = null;
    public ChatRoomData chatRoom = null;

    /**
     * Comes from the "hotelIdExtras" extra. In onStart, when no room was given and the profile is
     * the user's own, it limits the cards to this hotel; if null, every allowed hotel is listed.
     */
    public String hotelId = null;

    public TextView progressView = null;
    public ChatDB chatDB = null;
    public ImageView photoView = null;
    public ImageButton deletePhotoButton = null;
    public EditText firstNameField = null;
    public EditText lastNameField = null;
    public EditText nicknameField = null;
    public EditText companyField = null;
    public EditText emailField = null;
    public TextView statusText = null;
    public LinearLayout emailLayout = null;
    public EditText customNicknameField = null;

    public MenuPopup popupMenu = null;

    /**
     * save writes the text fields only while this is true. onStart resets it to false on every
     * start.
     */
    public boolean dirty = false;
    /**
     * The current user's push setting as it was when onCreate built the editable form. save
     * compares the icon tags against it to tell whether the choice changed.
     */
    public boolean pushEnabled = false;

    /**
     * In the editable form each icon's tag holds the drawable id it shows, so save can read the
     * state without inspecting the image.
     */
    public ImageView enableIcon = null;
    public ImageView disableIcon = null;

    /**
     * One watcher shared by every editable text field. It is attached only in the editable form,
     * and only after the fields are filled.
     */
    public final FilterTextWatcher listener = new FilterTextWatcher(this, 2);

    public final void launchImageCapture() {
        String filename = "profile_" + PreferenceStore.instance.getChatProfileId();
        // The photo is named after the chat profile. deletePhoto() and
        // onActivityResult() rebuild the same path, so all three refer to one file.
        File photo = new File(ChatMessagesActivity.CHAT_DIRECTORY + File.separator + filename + ".jpg");
        // A content URI from FileProvider is needed to hand the file to another app. The authority
        // built here must match the provider declared for this package, or getUriForFile throws.
        Uri p = FileProvider.getUriForFile(activity, AGApplication.instance.getPackageName() + ".fileprovider", photo);
        Intent cintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cintent.putExtra(MediaStore.EXTRA_OUTPUT, p);
        // Request code 5 is the one onActivityResult checks before loading the new photo.
        startActivityForResult(cintent, 5);
    }

    /**
     * Goes through the back dispatcher so the callback registered in onCreate handles it exactly
     * like a back press.
     */
    public void cancel(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void deletePhoto(View v) {

        try {

            String filename = "profile_" + PreferenceStore.instance.getChatProfileId();

            File photo = new File(ChatMessagesActivity.CHAT_DIRECTORY + File.separator + filename + ".jpg");
            if (photo.exists()) {
                photo.delete();
            }

            Drawable drawable = getResources().getDrawable(R.drawable.cmn_avatar);
            photoView.setImageDrawable(drawable);
            deletePhotoButton.setVisibility(View.GONE);

        } catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.alert_error_general));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            String filename = "profile_" + PreferenceStore.instance.getChatProfileId();

            Glide.with(activity).load(ChatMessagesActivity.CHAT_DIRECTORY + File.separator + filename + ".jpg").centerCrop().into(photoView);

            deletePhotoButton.setVisibility(View.VISIBLE);

            return;
        }
        // A cancelled capture stays silent. Any other result that is not OK shows the general
        // error, for example requestCode 5 with a custom failure code.
        if( resultCode != Activity.RESULT_CANCELED)
            showToast( getResources().getString( R.string.alert_error_general));
    }

    @Override
    public void onClick(View v) {

        try {

            CardView innerV = (CardView) v.findViewById(R.id.cardview);
            String chatRoomId = (String) innerV.getTag();

            Intent intent = new Intent(this, CustomHolderMessagesActivity.class);
            intent.putExtra("roomId", chatRoomId);

            startActivity(intent);
        } catch (Exception e) {
            FileLogger.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.alert_error_general));
        }

    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_user_profile);

        activity = this;

        photoView = (ImageView) findViewById(R.id.profile_photo);
        deletePhotoButton = (ImageButton) findViewById(R.id.delete_photo_button);
        progressView = (TextView) findViewById(R.id.phone_progress);

        if (deletePhotoButton != null) {
            deletePhotoButton.setVisibility(View.GONE);
        }

        firstNameField = (EditText) findViewById(R.id.profile_firstname);
        lastNameField = (EditText) findViewById(R.id.profile_lastname);

        nicknameField = (EditText) findViewById(R.id.profile_nick);
        companyField = (EditText) findViewById(R.id.profile_mobile);

        emailField = (EditText) findViewById(R.id.profile_email);
        emailLayout = (LinearLayout) findViewById(R.id.profile_email_layut);
        statusText = (TextView) findViewById(R.id.profile_info_status);

        customNicknameField = (EditText) findViewById(R.id.profile_custom_nick);

        LinearLayout enableNotificationsLayout = (LinearLayout) findViewById(R.id.chat_enable_notifications);
        LinearLayout disableNotificationsLayout = (LinearLayout) findViewById(R.id.chat_disable_notifications);

        enableIcon = (ImageView) findViewById(R.id.enable_icon);
        disableIcon = (ImageView) findViewById(R.id.disable_icon);

        chatDB = ChatDB.getInstance();
        String chatUserId = null;
        String chatRoomId = null;
        hotelId = null;

        // All three extras are optional. Without extras the screen shows the local user's own
        // profile with no room.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chatUserId = extras.getString("chatUserId", null);
            chatRoomId = extras.getString("chatRoomId", null);
            hotelId = extras.getString("hotelIdExtras", null);
        }

        if (chatRoomId != null) {
            chatRoom = chatDB.getChatRoomById(chatRoomId);
        }

        // Both fields belong to the parent activity and start cleared for this screen.
        servicesEnabled = false;
        started = false;

        // Stays true (editable) unless the loaded user is someone other than the local user.
        boolean requiresUpdate = true;

        // By default the disable-notifications layout shows and the enable layout is hidden. For
        // another user's profile the two are swapped below.
        enableNotificationsLayout.setVisibility(View.GONE);
        disableNotificationsLayout.setVisibility(View.VISIBLE);

        // A null id asks ChatDB for the local user, the same call used for currentUser further
        // down.
        if (chatUserId == null) {
            chatUser = chatDB.getChatUserById(null);


            String label = getResources().getString(R.string.chat_profile);
            updateToolbarTitle(label);

            TextView tmp = (TextView) findViewById(R.id.profile_info_disabled_blue_title);
            if (tmp != null) {
                tmp.setVisibility(View.VISIBLE);
            }
        } else {
            chatUser = chatDB.getChatUserById(chatUserId);

            if (chatUser != null) {

                // The me flag is stored as a string, so only the exact value "true" counts as the
                // local user. null or any other value takes the read-only path.
                if (!"true".equals(chatUser.me)) {

                    enableNotificationsLayout.setVisibility(View.VISIBLE);
                    disableNotificationsLayout.setVisibility(View.GONE);

                    nicknameField.setEnabled(false);
                    nicknameField.setAlpha(0.7f);

                    ImageView tmp = (ImageView) findViewById(R.id.custom_image_id);
                    if (tmp != null) {
                        tmp.setBackground(null);
                    }

                    customNicknameField.setText(chatUser.customNickname);

                    String label = getResources().getString(R.string.chat_disabled_user_profile);
                    updateToolbarTitle(label);

                    // For a user with an adminByHotelId whose sent value is null or empty, both
                    // the rll_id block and the hotel card list are hidden.
                    if (chatUser.adminByHotelId != null) {

                        if (chatUser.sent == null || chatUser.sent.isEmpty()) {
                            RelativeLayout tmp1 = (RelativeLayout) findViewById(R.id.rll_id);
                            if (tmp1 != null) {
                                tmp1.setVisibility(View.GONE);
                            }
                            LinearLayout tmp2 = (LinearLayout) findViewById(R.id.hotel_cards_layout);
                            if (tmp2 != null) {
                                tmp2.setVisibility(View.GONE);
                            }
                        }

                    }

                    requiresUpdate = false;

                } else {
                    String label = getResources().getString(R.string.chat_profile);
                    updateToolbarTitle(label);
                }
            }
        }

        currentUser = chatDB.getChatUserById(null);

        // This also covers an id that was given but not found in ChatDB. Returning right after
        // finish keeps the code below from touching a null user.
        if (chatUser == null || currentUser == null) {
            finish();

            showToast(getResources().getString(R.string.alert_profile_load_error));
            return;
        }

        if (requiresUpdate) {

            // Only the string "true" enables push, so null or "false" shows the disable option as
            // checked.
            pushEnabled = (currentUser.pushEnabled != null && currentUser.pushEnabled.equals("true"));
            // Image and tag are set as a pair. For example, with push on, enableIcon shows and
            // tags blue_check_on, and disableIcon shows and tags radiobutton_off_2.
            if (pushEnabled) {
                enableIcon.setImageResource(R.drawable.blue_check_on);
                disableIcon.setImageResource(R.drawable.radiobutton_off_2);

                enableIcon.setTag(R.drawable.blue_check_on);
                disableIcon.setTag(R.drawable.radiobutton_off_2);
            } else {
                enableIcon.setImageResource(R.drawable.radiobutton_off_2);
                disableIcon.setImageResource(R.drawable.blue_check_on);

                enableIcon.setTag(R.drawable.radiobutton_off_2);
                disableIcon.setTag(R.drawable.blue_check_on);
            }

            enableIcon.setOnClickListener(new ChatIconToggleListener(this, 0));
            disableIcon.setOnClickListener(new ChatIconToggleListener(this, 1));

            // Each field is filled before the shared watcher is attached, so loading the stored
            // values does not reach the watcher.
            if (chatUser.nickname != null) {
                nicknameField.setText(chatUser.nickname);
            }

            nicknameField.addTextChangedListener(listener);

            if (chatUser.firstName != null) {
                firstNameField.setText(chatUser.firstName);
            }
            firstNameField.addTextChangedListener(listener);

            if (chatUser.lastName != null) {
                lastNameField.setText(chatUser.lastName);
            }
            lastNameField.addTextChangedListener(listener);

            if (chatUser.company != null) {
                companyField.setText(chatUser.company);
            }
            companyField.addTextChangedListener(listener);

            // The email field is shown and watched only when its layout exists in the inflated
            // layout.
            if (emailLayout != null) {
                emailLayout.setVisibility(View.VISIBLE);

                if (chatUser.email != null) {
                    emailField.setText(chatUser.email);
                }
                emailField.addTextChangedListener(listener);
            }

            // The overflow dots are hidden in the editable form, so showMenu is reachable only
            // from the read-only form.
            ImageView tmp1 = (ImageView) findViewById(R.id.profile_dots);
            if (tmp1 != null) {
                tmp1.setVisibility(View.GONE);
            }

        } else {

            // A field is dimmed only when it has a value, but it is disabled either way.
            if (chatUser.nickname != null) {
                nicknameField.setText(chatUser.nickname);
                nicknameField.setAlpha(0.7f);
            }

            nicknameField.setEnabled(false);

            if (chatUser.firstName != null) {
                firstNameField.setText(chatUser.firstName);
                firstNameField.setAlpha(0.7f);
            }

            firstNameField.setEnabled(false);

            if (chatUser.lastName != null) {
                lastNameField.setText(chatUser.lastName);
                lastNameField.setAlpha(0.7f);
            }
            lastNameField.setEnabled(false);

            if (chatUser.company != null) {
                companyField.setText(chatUser.company);
                companyField.setAlpha(0.7f);
            }
            companyField.setEnabled(false);

            ImageView tmp1 = (ImageView) findViewById(R.id.info_name_id);
            if (tmp1 != null) {
                tmp1.setBackground(null);
            }

            tmp1 = (ImageView) findViewById(R.id.info_mobile_id);
            if (tmp1 != null) {
                tmp1.setBackground(null);
            }

            tmp1 = (ImageView) findViewById(R.id.info_mail_id);
            if (tmp1 != null) {
                tmp1.setBackground(null);
            }

            // In the read-only form the status line gets the disabled-user message in place of its
            // layout text.
            if (statusText != null) {
                statusText.setText(getResources().getString(R.string.chat_disabled_user_message));
            }
        }

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        OnBackPressedCallback callback = new androidx.fragment.app.FinishOnBackCallback(this, 10);
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }


    @Override
    public final void onStart() {
        super.onStart();

        // Runs again when the activity returns from the camera or another screen, so edits typed
        // before leaving stop counting as dirty.
        dirty = false;

        // Hidden first and shown again as soon as one card is added, so it is visible only when at
        // least one room passed the filters.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        // Room ids map to entries stored under "cipherKeys". A room with no entry here is left out
        // of the list.
        HashMap keys = PreferenceStore.instance.getStringMap("cipherKeys");

        if (chatRoom != null && chatRoom.title != null) {

            try {

                LinearLayout cardsLayout = (LinearLayout) findViewById(R.id.hotel_cards_layout);
                // Cleared first because onStart runs on every return to the screen. Without this
                // the cards would be added again each time.
                cardsLayout.removeAllViews();

                int hotelCardPadding = getResources().getDimensionPixelSize(R.dimen.poi_layout_padding);
                LayoutInflater layoutInflater = getLayoutInflater();

                ArrayList<ChatRoomData> roomsList = chatDB.getChatRoomsByMemberId(chatUser.id, chatRoom.title);
                // Filter shared by all three branches. It skips rooms whose description is "true",
                // rooms with likeCount 1, 3, 5 or 6, rooms with no imageUrl, rooms with no key
                // entry, and likeCount 4 rooms whose title has no partner user in ChatDB.
                for (ChatRoomData chtr : roomsList) {
                    if ("true".equals(chtr.description)) {
                        continue;
                    }

                    if (chtr.likeCount == 1 || chtr.likeCount == 3 || chtr.likeCount == 6) {
                        continue;
                    }

                    if (chtr.likeCount == 5 || chtr.imageUrl == null) {
                        continue;
                    }

                    if (keys.get(chtr.roomId) == null) {
                        continue;
                    }

                    if (chtr.likeCount == 4) {

                        if (chatDB.getChatUserAsPartnerByHotelId(chtr.title) == null) {
                            continue;
                        }
                    }

                    // Inflated without a parent and added to cardsLayout below.
                    View rowView = (View) layoutInflater.inflate(R.layout.chat_hotel_card_item, null);

                    CardView cv = (CardView) rowView.findViewById(R.id.cardview);
                    // The room id tag is what onClick reads to open this room.
                    cv.setTag(chtr.roomId);

                    TextView roomTitle = (TextView) rowView.findViewById(R.id.room_title);
                    TextView roomNote = (TextView) rowView.findViewById(R.id.room_note);

                    String userRoomTitle = chatDB.calculateChatName(chtr.roomId);

                    roomTitle.setText(userRoomTitle);

                    // Looked up with the room's title for every card, so each card in this branch
                    // shows the same hotel name.
                    ChatParticipantInfo hotel = chatDB.getChatHotelById(chatRoom.title);

                    roomNote.setText(hotel.name);

                    rowView.setOnClickListener(this);

                    cardsLayout.addView(rowView);

                    // An empty horizontal view, hotelCardPadding tall and full width, spaces each
                    // card from the next.
                    LinearLayout layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, hotelCardPadding);
                    layout.setLayoutParams(params1);

                    cardsLayout.addView(layout);

                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                // An exception stops the loop, but the cards already added stay on screen.
                FileLogger.error(TAG, "Exception!!!", e);
            }
        } else if (currentUser.id.equals(chatUser.id)) {

            if (hotelId != null) {

                try {
                    LinearLayout cardsLayout = (LinearLayout) findViewById(R.id.hotel_cards_layout);
                    cardsLayout.removeAllViews();

                    int hotelCardPadding = getResources().getDimensionPixelSize(R.dimen.poi_layout_padding);
                    LayoutInflater layoutInflater = getLayoutInflater();

                    ArrayList<ChatRoomData> roomsList = chatDB.getChatRoomsByMemberId(chatUser.id, hotelId);
                    for (ChatRoomData chtr : roomsList) {
                        if ("true".equals(chtr.description)) {
                            continue;
                        }

                        if (chtr.likeCount == 1 || chtr.likeCount == 3 || chtr.likeCount == 6) {
                            continue;
                        }

                        if (chtr.likeCount == 5 || chtr.imageUrl == null) {
                            continue;
                        }

                        if (keys.get(chtr.roomId) == null) {
                            continue;
                        }

                        if (chtr.likeCount == 4) {

                            if (chatDB.getChatUserAsPartnerByHotelId(chtr.title) == null) {
                                continue;
                            }

                        }

                        View rowView = (View) layoutInflater.inflate(R.layout.chat_hotel_card_item, null);

                        CardView cv = (CardView) rowView.findViewById(R.id.cardview);
                        cv.setTag(chtr.roomId);

                        TextView roomTitle = (TextView) rowView.findViewById(R.id.room_title);
                        TextView roomNote = (TextView) rowView.findViewById(R.id.room_note);

                        String userRoomTitle = chatDB.calculateChatName(chtr.roomId);
                        // An empty computed name falls back to the default room name.
                        if (userRoomTitle.isEmpty()) {
                            userRoomTitle = getString(R.string.chat_room_default_name);
                        }

                        roomTitle.setText(userRoomTitle);

                        ChatParticipantInfo hotel = chatDB.getChatHotelById(hotelId);

                        roomNote.setText(hotel.name);

                        // For a likeCount 4 room in the hotel the current user administers, the
                        // title names the room's owner. It uses their custom nickname, else their
                        // nickname, else "last, first", else whichever name exists. For example,
                        // with blank nicknames, first "Ana" and last "Lee", the label becomes
                        // "Lee, Ana", shown after chat_supportmail in single quotes.
                        if (chtr.likeCount == 4 && currentUser.adminByHotelId != null && currentUser.adminByHotelId.equals(chtr.title)) {
                            ChatUser user1 = chatDB.getChatUserById(chtr.ownerId);

                            String label = user1.customNickname;
                            String nick = user1.nickname;
                            String firstname = user1.firstName;
                            String lastname = user1.lastName;

                            if (label == null || label.trim().isEmpty()) {
                                if (nick == null || nick.isEmpty()) {
                                    if (firstname != null && !firstname.isEmpty()
                                            && lastname != null && !lastname.isEmpty()) {
                                        label = lastname + ", " + firstname;
                                    } else if (firstname != null && !firstname.isEmpty()) {
                                        label = firstname;
                                    } else if (lastname != null && !lastname.isEmpty()) {
                                        label = lastname;
                                    } else {
                                        // Here nick is null or empty, so the check below replaces
                                        // it with the placeholder label.
                                        label = nick;
                                    }
                                } else {
                                    label = nick;
                                }
                            }

                            if (label == null || label.trim().isEmpty()) {
                                label = getString(R.string.chat_supportmail) + " '" + getString(R.string.chat_supportmail_label) + "'";
                            } else {
                                label = getString(R.string.chat_supportmail) + " '" + label + "'";
                            }

                            roomTitle.setText(label);
                        } else if (chtr.likeCount == 4 && chtr.ownerId.equals(currentUser.id)) {
                            roomTitle.setText(getString(R.string.chat_supportmail_new));
                        }

                        rowView.setOnClickListener(this);

                        cardsLayout.addView(rowView);

                        LinearLayout layout = new LinearLayout(this);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, hotelCardPadding);
                        layout.setLayoutParams(params1);

                        cardsLayout.addView(layout);

                        if (progressView != null) {
                            progressView.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                    FileLogger.error(TAG, "Exception!!!", e);
                }
            } else {
                LinearLayout cardsLayout = (LinearLayout) findViewById(R.id.hotel_cards_layout);
                cardsLayout.removeAllViews();

                int hotelCardPadding = getResources().getDimensionPixelSize(R.dimen.poi_layout_padding);

                LayoutInflater layoutInflater = getLayoutInflater();

                // Each allowed hotel is queried separately, and its own name becomes the note on
                // its cards.
                ArrayList<ChatParticipantInfo> allowedHotels = chatDB.getAllAllowedHotels();

                for (ChatParticipantInfo p : allowedHotels) {

                    ArrayList<ChatRoomData> roomsList = chatDB.getChatRoomsByMemberId(chatUser.id, p.id);

                    for (ChatRoomData chtr : roomsList) {
                        if ("true".equals(chtr.description)) {
                            continue;
                        }

                        if (chtr.likeCount == 1 || chtr.likeCount == 3 || chtr.likeCount == 6) {
                            continue;
                        }

                        if (chtr.likeCount == 5 || chtr.imageUrl == null) {
                            continue;
                        }

                        if (keys.get(chtr.roomId) == null) {
                            continue;
                        }

                        if (chtr.likeCount == 4) {

                            if (chatDB.getChatUserAsPartnerByHotelId(chtr.title) == null) {
                                continue;
                            }

                        }

                        View rowView = (View) layoutInflater.inflate(R.layout.chat_hotel_card_item, null);

                        CardView cv = (CardView) rowView.findViewById(R.id.cardview);
                        cv.setTag(chtr.roomId);

                        TextView roomTitle = (TextView) rowView.findViewById(R.id.room_title);
                        TextView roomNote = (TextView) rowView.findViewById(R.id.room_note);

                        String userRoomTitle = chatDB.calculateChatName(chtr.roomId);
                        // In this branch a null or blank name also falls back to the default.
                        if (userRoomTitle == null || userRoomTitle.trim().isEmpty()) {
                            userRoomTitle = AGApplication.instance.getResources().getString(R.string.chat_room_default_name);
                        }

                        roomTitle.setText(userRoomTitle);

                        roomNote.setText(p.name);

                        if (chtr.likeCount == 4 && currentUser.adminByHotelId != null && currentUser.adminByHotelId.equals(chtr.title)) {
                            ChatUser user1 = chatDB.getChatUserById(chtr.ownerId);

                            String label = user1.customNickname;
                            String nick = user1.nickname;
                            String firstname = user1.firstName;
                            String lastname = user1.lastName;

                            if (label == null || label.trim().isEmpty()) {
                                if (nick == null || nick.isEmpty()) {
                                    if (firstname != null && !firstname.isEmpty()
                                            && lastname != null && !lastname.isEmpty()) {
                                        label = StringUtils.concat(lastname, ", ", firstname);
                                    } else if (firstname != null && !firstname.isEmpty()) {
                                        label = firstname;
                                    } else if (lastname != null && !lastname.isEmpty()) {
                                        label = lastname;
                                    } else {
                                        label = nick;
                                    }
                                } else {
                                    label = nick;
                                }
                            }

                            if (label == null || label.trim().isEmpty()) {
                                label = getString(R.string.chat_supportmail) + " '" + getString(R.string.chat_supportmail_label) + "'";
                            } else {
                                label = getString(R.string.chat_supportmail) + " '" + label + "'";
                            }

                            roomTitle.setText(label);
                        } else if (chtr.likeCount == 4 && chtr.ownerId.equals(currentUser.id)) {
                            roomTitle.setText(getString(R.string.chat_supportmail_new));
                        }

                        rowView.setOnClickListener(this);

                        cardsLayout.addView(rowView);

                        LinearLayout layout = new LinearLayout(this);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, hotelCardPadding);
                        layout.setLayoutParams(params1);

                        cardsLayout.addView(layout);

                        if (progressView != null) {
                            progressView.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }

        }
    }

    /**
     * On the user's own profile it saves the notification change and the edited fields, then may
     * sync. On another user's profile it saves only the custom nickname. The screen closes unless
     * the email was rejected.
     */
    public void save(View v) {
        try {
        // updated decides whether the screen closes. It turns false only on an invalid email. sync
        // decides whether the background sync starts.
        boolean updated = true;
        boolean sync = false;

        if ("true".equals(chatUser.me)) {

            boolean enableNotifications = false;

            // Checks the icon that was checked at load. If its tag is now radiobutton_off_2, the
            // user switched the choice. A missing tag becomes 0, which equals no resource id, so
            // it counts as unchanged.
            if (pushEnabled) {
                Integer tag = (Integer) enableIcon.getTag();
                if (tag == null) tag = 0;
                enableNotifications = false;
                if (tag == R.drawable.radiobutton_off_2) {
                    enableNotifications = true;
                }
            } else {
                Integer tag = (Integer) disableIcon.getTag();
                if (tag == null) tag = 0;
                enableNotifications = false;
                if (tag == R.drawable.radiobutton_off_2) {
                    enableNotifications = true;
                }
            }

            // Nothing is written when neither the fields nor the notification choice changed.
            if (dirty || enableNotifications) {

                String text = nicknameField.getText().toString().trim();
                // A nickname is required even when only the notification choice changed. The
                // message is formatted with the nickname label.
                if (text.isEmpty()) {

                    String buff = String.format(getString(R.string.chat_profile_validation_msg), getString(R.string.chat_nickname));
                    showToast(buff);
                    return;
                }

                // Flips the stored setting. If push was off it is set to "true". If it was on, the
                // room id list is cleared and push is set to "false".
                if (enableNotifications) {

                    if (!pushEnabled) {
                        chatDB.setPushEnabled(chatUser.id, "true", "false");
                    } else {
                        chatDB.setPushEnabledRoomIds(chatUser.id, "");
                        chatDB.setPushEnabled(chatUser.id, "false", "false");
                    }
                }

                // Each value is trimmed and written both to chatUser and to ChatDB. These writes
                // happen before the email is checked, so they persist even if the email is
                // rejected.
                if (dirty) {
                    chatUser.nickname = text;
                    chatDB.changeUserNickname(chatUser.id, text);

                    text = firstNameField.getText().toString().trim();
                    chatUser.firstName = text;
                    chatDB.changeUserFirstname(chatUser.id, text, "false");

                    text = lastNameField.getText().toString().trim();
                    chatUser.lastName = text;
                    chatDB.changeUserLastname(chatUser.id, text, "false");

                    text = companyField.getText().toString().trim();
                    chatUser.company = text;
                    chatDB.changeUserCompany(chatUser.id, text, "false");

                    text = emailField.getText().toString().trim();
                    // An empty email is stored as empty and accepted. A non-empty one must match
                    // the pattern.
                    if (!text.isEmpty()) {

                        final String emailValidator = "^(?=.{1,64}@)[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*@"
                                + "[^-][A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

                        Pattern mPattern = Pattern.compile(emailValidator);
                        Matcher m = mPattern.matcher(text);

                        if (m.matches()) {

                            chatUser.email = text;
                            chatDB.changeUserEmail(chatUser.id, text, "false");

                            sync = true;
                        } else {
                            showToast(getResources().getString(R.string.chat_validation_error));
                            updated = false;
                        }
                    } else {
                        chatUser.email = text;
                        chatDB.changeUserEmail(chatUser.id, text, "false");

                        sync = true;
                    }

                    // The stored language follows the device locale and is written only when it
                    // differs.
                    String language = chatUser.language;
                    String languageAfter = Locale.getDefault().getLanguage();

                    if (!languageAfter.equals(language)) {
                        chatUser.language = languageAfter;
                        chatDB.changeUserLanguage(chatUser.id, languageAfter, "false");
                    }
                } else {
                    // Only the notification choice changed, and that is synced too.
                    sync = true;
                }
            }

            // Without a network nothing is started, and the changes stay in ChatDB only.
            if (sync && AppState.isNetworkAvailable()) {

                startBackgroundThreadAndQuit();
            }
        } else {

            // The custom nickname is saved even when empty, which clears a previous one.
            String text = customNicknameField.getText().toString().trim();
            chatUser.customNickname = text;
            chatDB.changeUserCustomNickname(chatUser.id, text);
        }

        // Closes through the back dispatcher, the same way cancel does.
        if (updated) {

            getOnBackPressedDispatcher().onBackPressed();
        }
        } catch (Exception e) {
            FileLogger.error( TAG, "Exception!!!", e);
            showToast( getResources().getString( R.string.alert_error_general));
        }

    }

    /**
     * Builds the popup anchored to the tapped view. The first item is always present, and the
     * second is added only when the check below allows it.
     */
    public void showMenu(View v) {

        try {

            ImageView tmp = (ImageView) findViewById(R.id.profile_dots);
            if (tmp != null)
                tmp.setImageResource(R.drawable.menu_dots);

            tmp.invalidate();

            boolean valid = false;

            // The second menu item appears only on another user's profile opened from a room. At
            // least one of the current user's private rooms in this hotel must not already list
            // that user as active or invited.
            if (!currentUser.id.equals(chatUser.id) && chatRoom != null) {

                ArrayList<ChatRoomData> privateRooms = chatDB.getPrivateChatRoomsByHotelIdAndOwnerId(chatRoom.title, currentUser.id);
                if (!privateRooms.isEmpty()) {

                    // A plain contains test on the returned string decides membership for each
                    // private room id.
                    String roomIdsWithUserActiveOrInvited = chatDB.getRoomIdsUserActiveOrInvited(chatUser.id);

                    // the user can be added if at least one private room does not contain him yet
                    for (ChatRoomData c : privateRooms) {
                        if (!roomIdsWithUserActiveOrInvited.contains(c.roomId)) {
                            valid = true;
                            break;
                        }
                    }
                }

            }

            // Icon width and height grow by 10 per layoutSizeMode step. For example, mode 2 gives
            // 70.
            int scale = 50 + (layoutSizeMode * 10);
            popupMenu = new MenuPopup(this, layoutSizeMode, true, R.layout.custom_menu_item2, tmp);

            popupMenu.addResourceItem(0, R.string.chat_list_profile_now, R.drawable.cmn_settings_dark, scale, scale, 0);
            if (valid) {
                popupMenu.addResourceItem(1, R.string.chat_list_edit_delete_channel, R.drawable.edit_delete_icon, scale, scale, 0);
            }

            // Item ids 0 and 1 passed to addResourceItem are what the click listener receives.
            popupMenu.itemClickListener = new TaggedHolder(this, 14);

            popupMenu.showAtAnchor(layoutSizeMode, getResources().getConfiguration().orientation,
                    R.style.PopupAnimation, v);

        } catch (Exception e) {
            FileLogger.error( TAG, "Exception!!!", e);
            showToast( getResources().getString( R.string.alert_error_general));
        }
    }

    /**
     * Requires a network first and creates the chat directory before asking for the camera. That
     * way the photo path exists when launchImageCapture runs, either directly or after the
     * permission result.
     */
    public void startPhoto(View v) {

        if (!AppState.isNetworkAvailable()) {

            showToast(getResources().getString(R.string.alert_error_no_connection));

            return;
        }

        AppUtils2.ensureDirectory(ChatMessagesActivity.CHAT_DIRECTORY);

        // If the permission is missing, the request is made with code 4 and the method returns.
        // onRequestPermissionsResult then continues the capture.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
            return;
        }

        launchImageCapture();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchImageCapture();
                } else {
                    showToast(getResources().getString(R.string.alert_error_no_permission));
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Records this screen as the last page, under its class key.
        PreferenceStore.instance.setLastPageId("class:.chat.ChatUserProfileActivity");
    }
}
