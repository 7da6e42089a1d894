/*
 * Routes callbacks from four sources to whatever object target holds: chat attachment and room
 * menu clicks, the end of audio playback, RxJava Observer results, and map gestures and marker
 * taps. The kind field is read only in onError and onNext, where 9 handles an RSS feed and every
 * other value handles intro help pages; the remaining callbacks ignore kind. The MultiTypeListener
 * constructor also registers event handlers on the RouteController singleton, and vibrateIfEnabled
 * reaches a Vibrator through that listener. Map tap handlers either pass the tap to
 * RouteMapFragment.handleMapTap or do their own work: closing or building a preview card, starting
 * a route calculation, or filling the route edit panel.
 */
package app.dispatch3;


import com.cyrotia.audioguide.R;
import app.playback.ImageAction;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import app.audio.AudioFocusManager;
import audio.PlaybackListener;

import app.listeners.ActionClickListener;
import app.listeners.EventDispatcher;
import app.listeners.MapView2;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import widgets.DismissClickListener;
import com.cyrotia.audioguide.ui.activities.RouteMapRunnable;
import com.cyrotia.audioguide.ui.activities.RoutePointSelector;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.RouteMapFragment;
import com.cyrotia.audioguide.ui.activities.SlidingPanelActivity;
import com.cyrotia.audioguide.ui.activities.chat.PermissionOrSettingsClickListener;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomProfileActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomExitListener;
import com.cyrotia.audioguide.ui.activities.chat.MapActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatDialogActionListener;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.JournalPlaybackActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.activities.rss.RssActivity;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.favorites.Point;

import app.hotels.listeners.MenuItemListener;
import app.hotels.listeners.ItemInfo;
import app.hotels.listeners.ListItem;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.ui.dialog.DialogManager;
import app.ui.dialog.DialogManagerHolder;
import app.guide.model.PhotoSet;
import app.guide.model.PoiMapItem;
import crashlog.FileLogger;
import app.haptics.MultiTypeListener;
import app.haptics.VibrationPattern;
import app.rss.RssAdapter;
import app.rss.RssItem;

import events.VoiceEvent;
import events.ListEvent;
import events.NavigationEvent;
import events.InstructionEvent;
import events.ErrorEvent;
import events.XmlHelper;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * One class serves many callback roles: kind chooses the role, and target holds the object that
 * role works on. Methods cast target without checking kind, so calling one meant for another kind
 * throws ClassCastException. The constructors set kinds 0 (speech event listener) and 12
 * (read-only map); the others (2 audio focus, 9 RSS feed, 13 route map, 15 intro help, the chat
 * menu) come through the two-argument constructor. The library kinds that were merged in are kept
 * in CallbackHolder.MergedKinds.txt.
 */
public class CallbackHolder implements PlaybackListener, io.reactivex.Observer<Object>, MapViewListener, MenuItemListener {
    /**
     * Static and volatile, so a holder written here by one thread is visible to reads on other
     * threads.
     */
    public static volatile CallbackHolder instance;
    /**
     * Fixed at construction; onError and onNext branch on it, with 9 taking the RSS path and every
     * other value taking the intro-help path.
     */
    public final int kind;
    /**
     * Never reassigned after construction; the TaggedHolder constructor stores an unmodifiable map
     * here, and the other constructors store the object they are given.
     */
    public final Object target;

    /**
     * Stores both values as given with no checks; a null target fails only when a callback later
     * dereferences it.
     */
    public CallbackHolder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }



    /**
     * Besides storing the listener, registers six handlers with the RouteController singleton, one
     * per event class, so building this holder has a side effect on that singleton.
     */
    public CallbackHolder(MultiTypeListener multiTypeListener) {
        this.kind = 0;
        this.target = multiTypeListener;
        RouteController.getInstance().addListener(XmlHelper.class, new EventDispatcher(9));
        RouteController.getInstance().addListener(NavigationEvent.class, new EventDispatcher(10));
        // The four SpeechEventHandler instances are passed this holder and a distinct index from 0
        // to 3, one per event class; the two EventDispatcher instances get only their own indexes
        // 9 and 10.
        RouteController.getInstance().addListener(VoiceEvent.class, new SpeechEventHandler(this, 0));
        RouteController.getInstance().addListener(InstructionEvent.class, new SpeechEventHandler(this, 1));
        RouteController.getInstance().addListener(ErrorEvent.class, new SpeechEventHandler(this, 2));
        RouteController.getInstance().addListener(ListEvent.class, new SpeechEventHandler(this, 3));
    }

    private final void onStartEmpty() {
    }

    private final void onStopEmpty() {
    }

    private final void onSubscribeEmpty(io.reactivex.disposables.Disposable subscription) {
    }

    private final void onUnsubscribeEmpty(io.reactivex.disposables.Disposable unsubscription) {
    }

    /**
     * Vibrates only when the speech_always preference is false and the vibration preference is
     * true; both default to true, so with neither stored nothing happens. The pattern plays once,
     * because a repeat index of -1 tells Vibrator not to loop. The chain of casts requires
     * holder.target to be a MultiTypeListener whose own target is the Vibrator.
     */
    public static void vibrateIfEnabled(CallbackHolder holder, VibrationPattern pattern) {
        if (!((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("speech_always", true)) {
            MultiTypeListener multiTypeListener = (MultiTypeListener) holder.target;
            // A holder without a listener is skipped quietly instead of failing on the Vibrator
            // cast.
            if (multiTypeListener != null
                    && ((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("vibration", true)) {
                ((Vibrator) multiTypeListener.target).vibrate(pattern.getPattern(), -1);
            }
        }
    }

    /**
     * Copies the tagged HashMap before wrapping it, so later changes to taggedHolder.value do not
     * show through target, and writes through target throw UnsupportedOperationException. The copy
     * is shallow, so the values themselves are shared. taggedHolder.value must be a HashMap, and a
     * null value fails in the HashMap constructor.
     */
    public CallbackHolder(TaggedHolder taggedHolder) {
        this.kind = 12;
        this.target = Collections.unmodifiableMap(new HashMap<>((HashMap) taggedHolder.value));
    }


    /**
     * Handles taps on the chat attachment and room menus, using the item's rating as the action
     * id. Every path returns true, so the click counts as consumed, including ids with no case.
     * Actions that add content (ids 0 to 4, 12 and 13) first refuse when the activity's input is
     * locked, before marking or closing anything; room actions 5 to 8 and action 14 skip that
     * check. Each accepted action sets the item's capacity to the selected color and dismisses the
     * attach popup before doing its work.
     */
    @Override
    public boolean onMenuItemClick(ItemInfo item, View view) {
        int itemId = item.rating;
        // Fetched once for the cases that build dialogs; the other cases do not use it.
        DialogManager dialogManager = DialogManagerHolder.instance;
        switch (itemId) {
            case 0: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                // Returning here leaves the popup open and the item unmarked.
                if (activity.isInputLocked()) {
                    activity.showInputLockedMessage();
                    return true;
                }
                item.capacity = R.color.chat_attach_item_selected;
                activity.attachPopup.window.dismiss();
                // When canSendMessage(false) refuses, the switch breaks and no picker is launched.
                if (activity.canSendMessage(false)) {
                    int sdk = Build.VERSION.SDK_INT;
                    // Below API 33 the image is chosen through the document picker and needs
                    // READ_EXTERNAL_STORAGE; from 33 on, the system photo picker at the end of
                    // this case is used with no permission check.
                    if (sdk < 33) {
                        // checkSelfPermission returns 0 for PERMISSION_GRANTED, so any other value
                        // means the permission is missing.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(activity.context,
                                "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                            // Inside this branch sdk is below 33, so the STORAGE_PERMISSIONS array
                            // is the one requested; request code 12 is distinct from the 11, 4 and
                            // 6 used by the other cases.
                            androidx.core.app.ActivityCompat.requestPermissions(activity,
                                    sdk >= 33 ? CustomHolderMessagesActivity.MEDIA_PERMISSIONS
                                            : CustomHolderMessagesActivity.STORAGE_PERMISSIONS,
                                    12);
                            // The picker is not launched on this tap.
                            break;
                        }
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.setType("image/*");
                        // A launch failure is shown as a toast with the rss_load_error text and
                        // logged instead of propagating.
                        try {
                            activity.imagePickerLauncher.launch("image/*");
                        } catch (Exception e) {
                            androidx.recyclerview.widget.ViewHelpers.showToastAndLog(activity, R.string.rss_load_error,
                                    "CustomHolderMessagesActivity", "Exception!!!", e);
                        }
                        break;
                    }
                    // API 33 and later: the photo picker is limited to images with ImageOnly and
                    // launched through imageMediaLauncher.
                    androidx.activity.result.PickVisualMediaRequest request = new androidx.activity.result.PickVisualMediaRequest.Builder()
                            .setMediaType(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
                    activity.imageMediaLauncher.launch(request);
                }
                break;
            }
            // Same flow as case 0 but for video: request code 11, videoPickerLauncher with the
            // OPEN_DOCUMENT intent below API 33, and the VideoOnly photo picker from 33 on.
            case 1: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                if (activity.isInputLocked()) {
                    activity.showInputLockedMessage();
                    return true;
                }
                item.capacity = R.color.chat_attach_item_selected;
                activity.attachPopup.window.dismiss();
                if (activity.canSendMessage(false)) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk < 33) {
                        if (androidx.core.content.ContextCompat.checkSelfPermission(activity.context,
                                "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                            androidx.core.app.ActivityCompat.requestPermissions(activity,
                                    sdk >= 33 ? CustomHolderMessagesActivity.MEDIA_PERMISSIONS
                                            : CustomHolderMessagesActivity.STORAGE_PERMISSIONS,
                                    11);
                            break;
                        }
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.setType("video/*");
                        try {
                            activity.videoPickerLauncher.launch(intent);
                        } catch (Exception e) {
                            androidx.recyclerview.widget.ViewHelpers.showToastAndLog(activity, R.string.rss_load_error,
                                    "CustomHolderMessagesActivity", "Exception!!!", e);
                        }
                        break;
                    }
                    androidx.activity.result.PickVisualMediaRequest request = new androidx.activity.result.PickVisualMediaRequest.Builder()
                            .setMediaType(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build();
                    activity.videoMediaLauncher.launch(request);
                    return true;
                }
                break;
            }
            // Takes a photo: when the device has a camera, CAMERA permission is requested with
            // code 4 if missing, otherwise capture starts; without a camera a
            // chat_camera_not_available toast is shown.
            case 2: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                if (activity.isInputLocked()) {
                    activity.showInputLockedMessage();
                    return true;
                }
                item.capacity = R.color.chat_attach_item_selected;
                activity.attachPopup.window.dismiss();
                if (activity.canSendMessage(false)) {
                    if (AppState.instance.hasCamera()) {
                        // This case and case 4 use the platform checkSelfPermission and
                        // requestPermissions on the activity, not the compat helpers used for
                        // storage.
                        if (activity.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 4);
                            return true;
                        }
                        activity.startPhotoCapture();
                        return true;
                    }
                    androidx.recyclerview.widget.ViewHelpers.showToast(activity, R.string.chat_camera_not_available);
                    return true;
                }
                break;
            }
            // Records audio; a missing RECORD_AUDIO permission is not requested directly but
            // explained in a one-button dialog with an empty title, whose button is handled by
            // PermissionOrSettingsClickListener with index 0.
            case 3: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                if (activity.isInputLocked()) {
                    activity.showInputLockedMessage();
                    return true;
                }
                item.capacity = R.color.chat_attach_item_selected;
                activity.attachPopup.window.dismiss();
                if (activity.canSendMessage(false)) {
                    if (!activity.hasPermissions(new String[]{"android.permission.RECORD_AUDIO"})) {
                        dialogManager.createStyledOneButtonDialog(activity, "", activity.getString(R.string.chat_record_audio_permission),
                                activity.getString(android.R.string.yes),
                                new PermissionOrSettingsClickListener(activity, 0), R.layout.dialog_yes_no).show();
                        return true;
                    }
                    activity.startAudioRecording();
                    return true;
                }
                break;
            }
            // Records video with the same camera checks as case 2, but with request code 6 and
            // startVideoCapture.
            case 4: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                if (activity.isInputLocked()) {
                    activity.showInputLockedMessage();
                    return true;
                }
                item.capacity = R.color.chat_attach_item_selected;
                activity.attachPopup.window.dismiss();
                if (activity.canSendMessage(false)) {
                    if (AppState.instance.hasCamera()) {
                        if (activity.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 6);
                            return true;
                        }
                        activity.startVideoCapture();
                        return true;
                    }
                    androidx.recyclerview.widget.ViewHelpers.showToast(activity, R.string.chat_camera_not_available);
                    return true;
                }
                break;
            }
            // Opens the room profile screen for the current room id, with no input-lock check.
            case 5: {
                item.capacity = R.color.chat_attach_item_selected;
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                activity.attachPopup.window.dismiss();
                Intent intent = new Intent(activity.context, ChatRoomProfileActivity.class);
                intent.putExtra("roomId", activity.roomId);
                activity.startActivity(intent);
                return true;
            }
            // Asks before deleting the room and picks the question in order: exactly 2 active
            // members gives the private-room text even when the user owns the room; otherwise the
            // owner gets the owner text and anyone else the generic text. For example, 5 members
            // with the current user as owner yields chat_delete_room_owner_question.
            case 6: {
                item.capacity = R.color.chat_attach_item_selected;
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                activity.attachPopup.window.dismiss();
                // Active member count for this room from the chat database; it picks the question
                // text and is also handed to the exit listener.
                int allMembersNbr = activity.chatDb.getActiveMembersNbr(activity.roomId);
                String message = activity.getString(R.string.chat_delete_room_question);
                if (allMembersNbr == 2) {
                    message = activity.getString(R.string.chat_delete_private_room_question);
                } else if (activity.chatRoom.ownerId.equals(activity.currentUser.id)) {
                    message = activity.getString(R.string.chat_delete_room_owner_question);
                }
                // The yes button goes to ChatRoomExitListener with the member count read above; no
                // goes to DismissClickListener(5).
                Dialog dialog = dialogManager.createTwoButtonDialog(activity, null, message,
                        activity.getString(R.string.answer_yes), activity.getString(R.string.answer_no),
                        new ChatRoomExitListener(activity, allMembersNbr), new DismissClickListener(5), R.layout.ag_dialog_buttons);
                // Touching outside leaves the dialog open; the back key is not governed by this
                // setting.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return true;
            }
            // Confirms clearing the history with ChatDialogActionListener index 1; case 8 uses the
            // same dialog layout with index 0 for leaving the room.
            case 7: {
                item.capacity = R.color.chat_attach_item_selected;
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                activity.attachPopup.window.dismiss();
                Dialog dialog = dialogManager.createTwoButtonDialog(activity, null, activity.getString(R.string.chat_clear_history_question),
                        activity.getString(R.string.answer_yes), activity.getString(R.string.answer_no),
                        new ChatDialogActionListener(activity, 1), new DismissClickListener(5), R.layout.ag_dialog_buttons);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return true;
            }
            case 8: {
                item.capacity = R.color.chat_attach_item_selected;
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                activity.attachPopup.window.dismiss();
                Dialog dialog = dialogManager.createTwoButtonDialog(activity, null, activity.getString(R.string.chat_leave_room_question),
                        activity.getString(R.string.answer_yes), activity.getString(R.string.answer_no),
                        new ChatDialogActionListener(activity, 0), new DismissClickListener(5), R.layout.ag_dialog_buttons);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return true;
            }
            // Sends the current position as a GPS: text message, falling back to the last known
            // location; with neither known, a toast is shown and nothing is sent.
            case 12: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                if (activity.isInputLocked()) {
                    activity.showInputLockedMessage();
                    return true;
                }
                item.capacity = R.color.chat_attach_item_selected;
                activity.attachPopup.window.dismiss();
                LatLng location = AppState.instance.getPosition();
                if (location == null) {
                    location = AppState.instance.getLastLocation();
                }
                if (location == null) {
                    androidx.recyclerview.widget.ViewHelpers.showToast(activity, R.string.chat_location_unknown);
                    break;
                }
                double lat = location.getLat();
                double lng = location.getLng();
                String gpsMessage = "GPS:" + lat + "," + lng;
                try {
                    // DecimalFormat keeps at most five fraction digits and drops trailing zeros,
                    // but it uses the default locale's decimal separator, so a comma is turned
                    // into a dot before Double.valueOf parses it. For example 48.1234567 and
                    // 11.50000 become GPS:48.12346,11.5. If formatting or parsing fails, the
                    // unrounded text built above is sent.
                    NumberFormat format = new DecimalFormat("#.#####");
                    gpsMessage = "GPS:" + Double.valueOf(format.format(lat).replace(",", ".")) + ","
                            + Double.valueOf(format.format(lng).replace(",", "."));
                } catch (Exception ignored) {
                }
                activity.onSubmit(gpsMessage);
                break;
            }
            // Opens MapActivity with a chat_gps string extra; when AppState reports the map
            // unavailable, a no-network toast is shown instead.
            case 13: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                if (activity.isInputLocked()) {
                    activity.showInputLockedMessage();
                    return true;
                }
                item.capacity = R.color.chat_attach_item_selected;
                activity.attachPopup.window.dismiss();
                if (!AppState.isMapAvailable()) {
                    androidx.recyclerview.widget.ViewHelpers.showToast(activity, R.string.no_network_toast);
                    return true;
                }
                Intent intent = new Intent(activity, MapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("chat_gps", "");
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return true;
            }
            // Enters message selection for deletion: shows a long custom toast, reveals the delete
            // panel, turns on the checkboxes and resets the selection count and the delete button.
            case 14: {
                item.capacity = R.color.chat_attach_item_selected;
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) this.target;
                activity.attachPopup.window.dismiss();
                // The toast view is inflated from custom_toast and given the same text as
                // makeText, and setView makes that layout the one shown.
                View toastLayout = ((LayoutInflater) activity.getSystemService("layout_inflater"))
                        .inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_container));
                ((TextView) toastLayout.findViewById(R.id.textToast))
                        .setText(activity.getResources().getString(R.string.chat_select_messages_to_delete));
                Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.chat_select_messages_to_delete), Toast.LENGTH_LONG);
                toast.setView(toastLayout);
                toast.show();
                // The panel is sized 3 px taller than the message input, so for example 120 px
                // becomes 123 px; the height is written into the panel's existing LayoutParams
                // object.
                int height = activity.messageInput.getHeight();
                RelativeLayout deletePanel = (RelativeLayout) activity.findViewById(R.id.chat_delete_panel);
                if (deletePanel != null) {
                    deletePanel.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = deletePanel.getLayoutParams();
                    layoutParams.height = height + 3;
                    deletePanel.invalidate();
                }
                if (activity.messagesAdapter != null) {
                    // The checkbox flag is set through a static method of MessageHolders rather
                    // than on this adapter; refreshAll then redraws the rows.
                    MessageHolders.setIsDeleteCheckBoxesShow(true);
                    activity.messagesAdapter.refreshAll();
                    try {
                        // Clears any earlier selection so the count restarts at 0, and the delete
                        // button starts dimmed at half opacity.
                        MessageHolders.getMsgsExtCheckedToDeleteHashSet().clear();
                        TextView selectedCountView = activity.selectedCountView;
                        if (selectedCountView != null) {
                            selectedCountView.setText(" 0");
                            activity.selectedCountView.invalidate();
                        }
                        View deleteButton = activity.deleteButton;
                        if (deleteButton != null) {
                            deleteButton.setAlpha(0.5F);
                            activity.deleteButton.invalidate();
                            return true;
                        }
                    } catch (Exception e) {
                        // A failure in this reset is logged; the panel and checkbox flag set above
                        // stay as they are.
                        FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
                    }
                }
                break;
            }
            default:
                break;
        }
        return true;
    }



    /**
     * Runs when a player finishes; target must be an AudioFocusManager. With queued players, the
     * next one is polled and passed to onPlayerStop, and current switches to hotelListener when
     * isDucked is true for it or when the queue is left empty. For example, with two queued
     * players one remains after the poll, so current changes only if isDucked was true for the
     * polled one. With an empty queue, isDucked is called with null and current becomes
     * stateListener.
     */
    @Override
    public void onPlaybackFinished() {
        AudioFocusManager audioManager = (AudioFocusManager) this.target;
        LinkedList pendingPlayers = audioManager.pendingPlayers;
        if (!pendingPlayers.isEmpty()) {
            ImageAction player = AudioFocusManager.pollPlayer(audioManager);
            boolean playable = AudioFocusManager.isDucked(player);
            com.cyrotia.utils.hotels.HotelCallbackAdapter callback = audioManager.hotelListener;
            // The switch happens before onPlayerStop, so current already holds hotelListener when
            // that call runs.
            if (playable) {
                audioManager.current = callback;
            }
            AudioFocusManager.onPlayerStop(audioManager, player);
            if (pendingPlayers.isEmpty()) {
                audioManager.current = callback;
                return;
            }
            if (AudioFocusManager.isDucked((ImageAction) null) && !pendingPlayers.isEmpty()) {
                pendingPlayers.getFirst();
            }
            return;
        }
        AudioFocusManager.isDucked((ImageAction) null);
        audioManager.current = audioManager.stateListener;
    }




    /**
     * RxJava's terminal signal after the last onNext; both the RSS path and the intro path finish
     * their work inside onNext.
     */
    @Override
    public void onComplete() {
    }

    /**
     * Kind 9 hides the RSS loading layout, if present, and shows the load-error toast; every other
     * kind calls loadIntroFromDb, so target must then be a HotelInfoIntroActivity.
     */
    @Override
    public void onError(Throwable e) {
        switch (this.kind) {
            case 9: {
                RssActivity rssActivity = (RssActivity) this.target;
                View loadingLayout = rssActivity.loadingLayout;
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                AGActionBarActivity.showToast(rssActivity.getResources().getString(R.string.rss_load_error));
                return;
            }
            default:
                ((HotelInfoIntroActivity) this.target).loadIntroFromDb();
                return;
        }
    }

    @Override
    public void onHideMarker(MapView2 mapView, Marker marker) {
    }

    /**
     * A long press on empty map goes through handleMapTap with no marker, and its boolean result
     * is ignored, unlike in onTapMap.
     */
    @Override
    public void onLongPressMap(MapView2 mapView, LatLng latLng) {
        RouteMapFragment.handleMapTap((RouteMapFragment) this.target, latLng, null);
    }

    /**
     * Uses the marker's own point as the tap position and passes the marker along.
     */
    @Override
    public void onLongPressMarker(MapView2 mapView, Marker marker) {
        LatLng point = marker.getPoint();
        RouteMapFragment.handleMapTap((RouteMapFragment) this.target, point, marker);
    }

    /**
     * Runs on each move notification and refreshes the marker icons each time.
     */
    @Override
    public void onMapMove(MapView2 mapView) {
        ((RouteMapFragment) this.target).refreshMarkerIcons();
    }

    /**
     * The rotation angle is not read; a RouteMapRunnable with index 1 is posted to the UI thread
     * only when the activity, its map fragment and that fragment's mapView all exist. Exceptions
     * from this check are swallowed.
     */
    @Override
    public void onMapRotate(MapView2 mapView, float rotation) {
        RouteActivity routeActivity = ((RouteMapFragment) this.target).activity;
        if (routeActivity != null) {
            try {
                RouteMapFragment routeFragment = routeActivity.mapFragment;
                if (routeFragment != null && routeFragment.mapView != null) {
                    routeActivity.runOnUiThread(new RouteMapRunnable(routeActivity, 1));
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Kind 9 expects a List<RssItem> and rebuilds the feed list; every other kind expects a
     * ResponseHolder wrapping a HelpData array for the intro screens.
     */
    @Override
    public void onNext(Object value) {
        switch (this.kind) {
            case 9: {
                RssActivity rssActivity = (RssActivity) this.target;
                for (RssItem rssItem : (List<RssItem>) value) {
                    // Each feed item becomes a map with the keys pubDate, title, link, description
                    // and image_link.
                    HashMap<String, String> hashMap = new HashMap<>();
                    String trim = rssItem.pubDate.trim();
                    // A new SimpleDateFormat is made for each item and parses in English, so day
                    // and month names are read the same way whatever the device locale; the
                    // pattern expects day name, day, month name, year, time and a numeric zone
                    // offset.
                    DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                    try {
                        long time = dateFormat.parse(trim).getTime();
                        // With FORMAT_SHOW_TIME the time of day follows the activity's
                        // date format.
                        String dateTime = DateUtils.formatDateTime(rssActivity.rssActivity, time, DateUtils.FORMAT_SHOW_TIME);
                        // The stored text is the activity's date format, a space, then the time of
                        // day; when parsing fails, the raw trimmed pubDate is kept, so a malformed
                        // date still shows as received.
                        hashMap.put("pubDate", rssActivity.dateFormat.format(Long.valueOf(time)) + " " + dateTime);
                    } catch (Exception unused) {
                        hashMap.put("pubDate", trim);
                    }
                    hashMap.put("title", rssItem.title);
                    hashMap.put("link", rssItem.link);
                    hashMap.put("description", rssItem.description);
                    hashMap.put("image_link", rssItem.imageUrl);
                    // Rows are appended to rssActivity.items, so rows added by earlier calls stay
                    // in the list.
                    rssActivity.items.add(hashMap);
                }
                // A new adapter is created on each call over the whole list, with white parsed
                // from #FFFFFF as its color argument.
                RssAdapter rssAdapter = new RssAdapter(rssActivity.items, rssActivity.gridConfig, Color.parseColor("#FFFFFF"));
                rssActivity.adapter = rssAdapter;
                rssActivity.recyclerView.setAdapter(rssAdapter);
                rssActivity.layoutManager.setSmoothScrollbarEnabled(true);
                rssActivity.recyclerView.setLayoutManager(rssActivity.layoutManager);
                View loadingLayout = rssActivity.loadingLayout;
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                return;
            }
            default: {
                // saveIntroHelp runs only for a non-empty array; an empty one goes straight to the
                // database read below.
                HelpData[] introPages = (HelpData[]) ((ResponseHolder) value).getResponse();
                int length = introPages.length;
                HotelInfoIntroActivity hotelInfoIntroActivity = (HotelInfoIntroActivity) this.target;
                if (length > 0) {
                    HotelInfoIntroActivity.saveIntroHelp(introPages);
                }
                try {
                    // Rows from PushHistoryDB take priority over the response: when any exist they
                    // are copied into an array in order and shown, and the response array,
                    // possibly empty, is shown only when the table has no rows. Any exception is
                    // logged and launchTargetActivity is called instead of showing pages.
                    List<HelpData> offlineHelpData = PushHistoryDB.getInstance().getAllIntroHelpRows();
                    if (!offlineHelpData.isEmpty()) {
                        HelpData[] introPagesResponse = new HelpData[offlineHelpData.size()];
                        for (int i = 0; i < offlineHelpData.size(); i++) {
                            introPagesResponse[i] = offlineHelpData.get(i);
                        }
                        hotelInfoIntroActivity.showIntroPages(introPagesResponse);
                    } else {
                        hotelInfoIntroActivity.showIntroPages(introPages);
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoIntroActivity", "Exception!!!", e);
                    hotelInfoIntroActivity.launchTargetActivity();
                }
                return;
            }
        }
    }

    @Override
    public void onShowMarker(MapView2 mapView, Marker marker) {
    }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable subscription) {
    }

    /**
     * A tap first goes to handleMapTap, and if that returns true nothing else happens. Otherwise a
     * visible preview card is hidden and the tap ends there; only when no card was showing is the
     * selected POI deselected by refreshing its marker, looked up by selectedPoiId, and clearing
     * the selection. The host activity must be a HotelInfoRouteActivity for the card check.
     */
    @Override
    public void onTapMap(MapView2 mapView, LatLng latLng) {
        if (RouteMapFragment.handleMapTap((RouteMapFragment) this.target, latLng, null)) {
            return;
        }
        if (((HotelInfoRouteActivity) ((RouteMapFragment) this.target).getActivity()).previewCard.getVisibility() == View.VISIBLE) {
            ((HotelInfoRouteActivity) ((RouteMapFragment) this.target).getActivity()).previewCard.setVisibility(View.GONE);
            return;
        }
        RouteMapFragment routeMapFragment = (RouteMapFragment) this.target;
        Marker marker = (Marker) routeMapFragment.markersByPoiId.get(routeMapFragment.selectedPoiId);
        ((RouteMapFragment) this.target).refreshMarker(marker);
        ((RouteMapFragment) this.target).selectedPoiId = null;
    }

    /**
     * Decides what a marker tap does: start a route calculation while a route is being set, open
     * or preview a POI, hand off to the position selector, or show edit options for a point of a
     * user route being edited.
     */
    @Override
    public void onTapMarker(MapView2 mapView, Marker marker) {
        // Markers whose related object is an enabled PoiMapItem get no handling at all; everything
        // below runs for other objects, a null object, or a PoiMapItem whose enabled flag is
        // false.
        if (!(marker.getRelatedObject() instanceof PoiMapItem) || !((PoiMapItem) marker.getRelatedObject()).enabled) {
            // Route origin: the distance location from AppData, else the last known location; with
            // neither, route setting is skipped and the tap goes to the per-object handling.
            LatLng readLocation = AppData.getInstance().getDistanceLocation();
            if (readLocation == null) {
                readLocation = AppState.instance.getLastLocation();
            }
            if (readLocation != null) {
                RouteActivity routeActivity = ((RouteMapFragment) this.target).activity;
                // Route setting applies outside JournalPlaybackActivity, while AppData is setting
                // a route and none has been calculated yet; in that case every path ends inside
                // this block.
                if (!(routeActivity instanceof JournalPlaybackActivity) && AppData.getInstance().isSettingRoute() && AppData.getInstance().getCalculatedRoutePath() == null) {
                    LatLng rl = marker.getPoint();
                    // The first route-finding area that holds both the tapped point and the origin
                    // wins, and the route is calculated from origin to tap; if none holds both, a
                    // route_build_failed dialog shows for 5000 ms.
                    for (BoundingBox box : AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values()) {
                        // Each model box is wrapped in the map BoundingBox type, whose contains
                        // does the test.
                        com.cyrotia.audioguide.data.map.BoundingBox area = new com.cyrotia.audioguide.data.map.BoundingBox(box);
                        if (area.contains(rl) && area.contains(readLocation)) {
                            ((RouteMapFragment) this.target).showRouteEndMarker(rl);
                            ((RouteMapFragment) this.target).calculateRoute(readLocation, rl);
                            return;
                        }
                    }
                    RouteMapFragment routeMapFragment = (RouteMapFragment) this.target;
                    RouteActivity activity = routeMapFragment.activity;
                    if (activity != null) {
                        activity.showTimedDialog(5000L, routeMapFragment.getString(R.string.route_build_failed));
                        return;
                    }
                    return;
                }
            }
            // Otherwise the action depends on the related object, and a PoiMapItem whose drawable
            // shares its constant state with the one loaded here is ignored.
            Object relatedObject = marker.getRelatedObject();
            if (relatedObject != null && (relatedObject instanceof PoiMapItem)) {
                if (!((RouteMapFragment) this.target).activity.getResources().getDrawable(R.drawable.blank_placeholder).getConstantState().equals(marker.getDrawable().getConstantState())) {
                    // While a position selector is active, the tap is handled as a map tap at the
                    // marker, marker included, instead of opening the POI.
                    if (AppData.getInstance().getPositionSelector() != null) {
                        RouteMapFragment.handleMapTap((RouteMapFragment) this.target, marker.getPoint(), marker);
                        return;
                    }
                    PoiMapItem curiousPoi = ((RouteMapFragment) this.target).curiousPoi;
                    // With curiousPoi set, only a tap on that same POI acts, by pressing back;
                    // taps on other POIs do nothing.
                    if (curiousPoi == null) {
                        // In favorites mode, a user favorite opens the favorite view before any
                        // other handling.
                        if (AppData.getInstance().isFavoritesMode() && FavoritesHelper.isUserFavorite(((PoiMapItem) relatedObject).poi.getId())) {
                            ((HotelInfoRouteActivity) ((RouteMapFragment) this.target).getActivity()).showFavoritePoi((PoiMapItem) relatedObject);
                            return;
                        }
                        ((RouteMapFragment) this.target).extraText = ((PoiMapItem) relatedObject).poi.getId();
                        PoiViewType type = ((PoiMapItem) relatedObject).poi.getViewType();
                        boolean isUserDefined = ((PoiMapItem) relatedObject).poi.isUserDefined();
                        // Non-user POIs of type web or business open their own activities by
                        // relative class name, with the POI id as the only parameter.
                        if (!isUserDefined && type != null) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("poiId", ((PoiMapItem) relatedObject).poi.getId());
                            if (type.equals(PoiViewType.web)) {
                                ((HotelInfoRouteActivity) ((RouteMapFragment) this.target).getActivity()).openActivityNode(".hotels.HotelInfoPOIHtmlOfflineActivity", hashMap);
                                return;
                            } else if (type.equals(PoiViewType.business)) {
                                ((HotelInfoRouteActivity) ((RouteMapFragment) this.target).getActivity()).openActivityNode(".hotels.HotelInfoPOIBusinessActivity", hashMap);
                                return;
                            }
                        }
                        List<PhotoSet> photoSets = ((PoiMapItem) relatedObject).getPhotoSets();
                        // Non-user POIs with no type, no photo sets, or an audio, picture or
                        // standard type hide the preview card and navigate to the POI. Reaching
                        // the code below therefore means a user-defined POI, or a non-user POI
                        // with photos and a type outside web, business, audio, picture and
                        // standard.
                        if (!isUserDefined && (type == null || photoSets == null || photoSets.isEmpty() || type.equals(PoiViewType.audio) || type.equals(PoiViewType.picture) || type.equals(PoiViewType.standard))) {
                            ((HotelInfoRouteActivity) ((RouteMapFragment) this.target).getActivity()).previewCard.setVisibility(View.GONE);
                            String poiId = ((PoiMapItem) relatedObject).poi.getId();
                            NavigationNotifier.navigateToPoi(poiId);
                            return;
                        }
                        HotelInfoRouteActivity activity = (HotelInfoRouteActivity) ((RouteMapFragment) this.target).getActivity();
                        Poi poi = ((PoiMapItem) relatedObject).poi;
                        // User-defined POIs with any video or audio file open the slideshow at
                        // image 0 with a list holding only this POI; every other POI gets the
                        // preview card.
                        if (poi.isUserDefined() && (!poi.getVideoFiles().isEmpty() || !poi.getAudioFiles().isEmpty())) {
                            Intent intent = new Intent(activity, SlideShowCommentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("KEY_IMAGEINDEX", 0);
                            bundle.putBoolean("slideOpenedFromMap", true);
                            ArrayList<String> poiList = new ArrayList<>();
                            poiList.add(poi.getId());
                            bundle.putStringArrayList("poiList", poiList);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } else {
                            // The card image is the media drawable named by the first photo set's
                            // tabletUrl; a missing drawable or a lookup exception returns without
                            // showing the card.
                            ArrayList<PhotoSet> photoSets2 = (ArrayList) ((PoiMapItem) relatedObject).getPhotoSets();
                            if (!photoSets2.isEmpty()) {
                                PhotoSet photoSet0 = photoSets2.get(0);
                                Drawable drawable;
                                try {
                                    drawable = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(photoSet0.tabletUrl);
                                    if (drawable == null) {
                                        return;
                                    }
                                } catch (Exception unused) {
                                    return;
                                }
                                activity.previewCard.setCardBackgroundColor(activity.getResources().getColor(R.color.preview_card_background));
                                activity.previewCard.setVisibility(View.VISIBLE);
                                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                                float screenWidth = dm.widthPixels;
                                float screenHeight = dm.heightPixels;
                                float density = dm.density;
                                // Image width is 75% of the shorter screen side in pixels, so
                                // portrait and landscape give the same width; for example 1080 by
                                // 1920 gives 810.
                                int imgWidth = screenHeight > screenWidth ? (int) (screenWidth * 0.75f) : (int) (screenHeight * 0.75f);
                                activity.previewImage.getLayoutParams().width = imgWidth;
                                activity.previewImage.setImageDrawable(drawable);
                                String title = poi.getTitle();
                                if (title == null) {
                                    title = "";
                                }
                                if (poi.isUserDefined()) {
                                    // A user-defined POI's id is read as epoch milliseconds and
                                    // shown as a date and time in the default locale, replacing
                                    // its title; the id must parse as a long.
                                    title = new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault()).format(new Date(Long.valueOf(poi.getId()).longValue()));
                                }
                                activity.previewTitle.setText(title);
                                // Title size is 15 sp, or 19 when screenSizeLevel is above 0;
                                // multiplied by density it gives the pixel size used below to
                                // measure the title.
                                float titleTextSize = 15.0f;
                                if (activity.screenSizeLevel > 0) {
                                    titleTextSize = 19.0f;
                                }
                                activity.previewTitle.setTextSize(titleTextSize);
                                activity.inlineIconsLayout.setVisibility(View.GONE);
                                activity.belowIconsLayout.setVisibility(View.GONE);
                                if (!poi.isUserDefined()) {
                                    Paint paint = new Paint();
                                    paint.setTextSize(titleTextSize * density);
                                    // Measured title width plus 30 px, compared with the image
                                    // width to decide where the icons go.
                                    int iTextWidth = 30 + ((int) paint.measureText(title));
                                    activity.inlineIconsLayout.removeAllViews();
                                    activity.inlineIconsLayout.removeAllViewsInLayout();
                                    activity.belowIconsLayout.removeAllViews();
                                    activity.belowIconsLayout.removeAllViewsInLayout();
                                    activity.inlineIconsLayout.setVisibility(View.VISIBLE);
                                    // Icons are square: a twelfth of the image width with a margin
                                    // of a sixth of that, or at screen level 0 an eighth with a
                                    // quarter margin. For imgWidth 810 that gives 67 px with
                                    // margin 11, or 101 px with margin 25.
                                    int imgSize = imgWidth / 12;
                                    int margin = imgSize / 6;
                                    if (activity.screenSizeLevel == 0) {
                                        imgSize = imgWidth / 8;
                                        margin = imgSize / 4;
                                    }
                                    // At most 10 icons: each filter group containing the POI adds
                                    // one, then each of its comment entries containing it adds
                                    // one, stopping once 10 exist. All icons share one
                                    // LayoutParams object and carry their entry's label as tag.
                                    ImageView[] icons = new ImageView[10];
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize, imgSize);
                                    params.leftMargin = margin;
                                    params.bottomMargin = margin;
                                    params.topMargin = margin / 2;
                                    int poiInGroupsNbr = 0;
                                    for (ListItem filter : (List<ListItem>) SlidingPanelActivity.getFilterMenuItems()) {
                                        if (poiInGroupsNbr > 9) {
                                            break;
                                        }
                                        if (filter.items.contains(poi.getId())) {
                                            ImageView imgView = new ImageView(activity);
                                            icons[poiInGroupsNbr] = imgView;
                                            imgView.setImageDrawable(filter.loadImage(imgView, null));
                                            icons[poiInGroupsNbr].setTag(filter.label);
                                            icons[poiInGroupsNbr].setLayoutParams(params);
                                            // Group icons get ActionClickListener index 2; comment
                                            // icons below get index 3.
                                            icons[poiInGroupsNbr].setOnClickListener(new ActionClickListener(activity, 2));
                                            poiInGroupsNbr++;
                                        }
                                        for (ListItem comments : (List<ListItem>) filter.getComments()) {
                                            if (poiInGroupsNbr > 9) {
                                                break;
                                            }
                                            if (comments.items.contains(poi.getId())) {
                                                ImageView iconView = new ImageView(activity);
                                                icons[poiInGroupsNbr] = iconView;
                                                iconView.setImageDrawable(comments.loadImage(iconView, null));
                                                icons[poiInGroupsNbr].setTag(comments.label);
                                                icons[poiInGroupsNbr].setLayoutParams(params);
                                                icons[poiInGroupsNbr].setOnClickListener(new ActionClickListener(activity, 3));
                                                poiInGroupsNbr++;
                                            }
                                        }
                                    }
                                    // Worked through with imgWidth 810, 67 px icons and margin 11:
                                    // 4 icons take 312 px. A 300 px title gives 312 + 330 = 642 <
                                    // 810, so icons sit inline and the title keeps its width. A
                                    // 600 px title gives 942, too wide, but 312 is under 486 (60%
                                    // of 810), so icons stay inline and the title narrows to 810 -
                                    // 312 - 30 = 468. Seven icons (546 px) with that title pass
                                    // neither test and go to the row below.
                                    int poiPartWidth = (imgSize + margin) * poiInGroupsNbr;
                                    if (poiPartWidth + iTextWidth < imgWidth) {
                                        for (int i = 0; i < poiInGroupsNbr; i++) {
                                            activity.inlineIconsLayout.addView(icons[i]);
                                        }
                                        return;
                                    } else if (poiPartWidth < imgWidth * 0.6d) {
                                        activity.previewTitle.getLayoutParams().width = (imgWidth - poiPartWidth) - 30;
                                        for (int i = 0; i < poiInGroupsNbr; i++) {
                                            activity.inlineIconsLayout.addView(icons[i]);
                                        }
                                        return;
                                    } else {
                                        activity.inlineIconsLayout.setVisibility(View.GONE);
                                        activity.belowIconsLayout.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < poiInGroupsNbr; i++) {
                                            activity.belowIconsLayout.addView(icons[i]);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    } else if (relatedObject.equals(curiousPoi)) {
                        ((RouteMapFragment) this.target).getActivity().onBackPressed();
                        return;
                    }
                }
            } else if (relatedObject != null && (relatedObject instanceof Tracker)) {
                // Tracker markers act only while a position selector is active, passing the tap
                // and marker to handleMapTap.
                if (AppData.getInstance().getPositionSelector() != null) {
                    RouteMapFragment.handleMapTap((RouteMapFragment) this.target, marker.getPoint(), marker);
                    return;
                }
            } else if (relatedObject != null && (relatedObject instanceof Point) && AppData.getInstance().getEditedUserRoute() != null) {
                Point routePoint = (Point) relatedObject;
                RouteActivity routeActivity = ((RouteMapFragment) this.target).activity;
                // Clears the previous edit state and options so only this point's entries appear.
                routeActivity.editPanel.clearEdited();
                routeActivity.editPanel.setEditMode(false);
                routeActivity.editPanel.optionsLayout.removeAllViews();
                // Delete point is offered for every point; the RoutePointSelector of each option
                // carries its index from 0 to 4.
                routeActivity.editPanel.addOption(R.drawable.poi_option_overview, R.string.route_point_delete, new RoutePointSelector(routeActivity, routePoint, 0));
                List<Point> points = AppData.getInstance().getEditedUserRoute().getPoints();
                // Move down needs a point that is not last and move up one that is not first, so
                // in a three-point route the first gets down only, the last up only, and a
                // single-point route gets neither.
                int curIndex = points.indexOf(routePoint);
                if (curIndex >= 0 && curIndex < points.size() - 1) {
                    routeActivity.editPanel.addOption(R.drawable.route_point_down_icon, R.string.route_point_move_down, new RoutePointSelector(routeActivity, routePoint, 1));
                }
                if (AppData.getInstance().getEditedUserRoute().getPoints().indexOf(routePoint) >= 1) {
                    routeActivity.editPanel.addOption(R.drawable.route_point_up_icon, R.string.route_point_move_up, new RoutePointSelector(routeActivity, routePoint, 2));
                }
                routeActivity.editPanel.addOption(R.drawable.route_menu_edit, R.string.route_menu_edit, new RoutePointSelector(routeActivity, routePoint, 3));
                routeActivity.editPanel.addOption(R.drawable.route_menu_delete, R.string.route_menu_delete, new RoutePointSelector(routeActivity, routePoint, 4));
                routeActivity.editPanel.showRoutePoint(routePoint);
            }
        }
    }


}
