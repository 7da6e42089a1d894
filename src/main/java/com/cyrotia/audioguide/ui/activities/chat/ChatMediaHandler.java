/*
 * Routes the results of chat attachment pickers and capture screens, avatar taps, message check
 * box taps and image requests from the chat list back to the owning chat activity. The mode fixed
 * at construction decides which onActivityResult branch runs, so each launcher needs its own
 * instance. Picked or captured images go to an ImageLoadTask and picked audio or video to a
 * FileUploadTask, each posted to a fresh HandlerThread so the work stays off the UI thread, while
 * a captured video is sent directly. The branches clear the owner's attachmentPickerOpen flag once
 * a result is handled, and oversized files are reported through an ErrorDialogTask run on the UI
 * thread.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingImageMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVoiceMessageViewHolder;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;
import java.util.UUID;

import app.prefs.PreferenceStore;
import app.monitor.AppState;

/**
 * Handles chat attachment results, avatar and check box clicks and image loading.
 */
public final class ChatMediaHandler implements androidx.activity.result.ActivityResultCallback<Object>, CustomIncomingTextMessageViewHolder.OnAvatarClickListener, CustomIncomingTextMessageViewHolder.OnCheckBoxClickListener,
        CustomIncomingImageMessageViewHolder.OnAvatarClickListener, CustomIncomingVoiceMessageViewHolder.OnAvatarClickListener, CustomIncomingVideoMessageViewHolder.OnAvatarClickListener, ImageLoader {

    /**
     * Selects the onActivityResult branch: 0 and 4 expect a Uri result and 1, 2, 3 and 5 an
     * ActivityResult, while any other value falls to the pdf check; avatar clicks behave the same
     * for every value.
     */
    public final int mode;

    /**
     * Typed as ChatMessagesActivity because loadImage reads only its chatDb, roomId and resources,
     * while the other callbacks cast it to CustomHolderMessagesActivity.
     */
    public final ChatMessagesActivity owner;

    /**
     * One instance serves a single mode. onActivityResult and onAvatarClick cast owner to
     * CustomHolderMessagesActivity, so owner must be one for those callbacks.
     */
    public ChatMediaHandler(ChatMessagesActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onActivityResult(Object result) {
        // The cast of result happens before any try block, so a result whose type does not match
        // the mode throws ClassCastException out of this callback.
        switch (mode) {
            case 0: {
                Uri uri = (Uri) result;
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                // attachmentPickerOpen is reset after this block, whether or not a Uri
                // arrived.
                if (uri != null) {
                    try {
                        // A random UUID with the current millisecond time appended gives each
                        // background thread a distinct name, and the same name is handed to the
                        // task.
                        String name = UUID.randomUUID().toString() + System.currentTimeMillis();
                        HandlerThread handlerThread = new HandlerThread(name);
                        handlerThread.start();
                        // ImageLoadTask mode 1 posts a status update and loads the Uri as a bitmap
                        // with Glide; the started thread is passed along with it.
                        new Handler(handlerThread.getLooper()).post(new ImageLoadTask(chatH, uri, handlerThread, name, 1));

                    } catch (Exception e) {
                        androidx.recyclerview.widget.ViewHelpers.showToastAndLog(chatH, R.string.bt_general_error, "CustomHolderMessagesActivity", "Exception!!!", e);
                    }

                }
                chatH.attachmentPickerOpen = false;
                break;
            }
            case 1: {
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                ActivityResult activityResult = (ActivityResult) result;
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                // -1 is Activity.RESULT_OK; any other code, including a user cancel, shows the
                // canceled toast instead.
                if (activityResult.getResultCode() == -1) {
                    // capturedFileName is a static field that must be set before the capture is
                    // launched; without it there is no file to locate and only the general error
                    // toast is shown.
                    if (CustomHolderMessagesActivity.capturedFileName != null) {
                        try {
                            // The captured video is sent straight away on the calling thread, with
                            // no size check and no HandlerThread, unlike a picked video in case 5.
                            chatH.sendMediaFile(chatH.buildMediaEntry(CustomHolderMessagesActivity.capturedFileName, 0, "VIDEO", ".mp4"));
                        } catch (Exception e) {
                            androidx.recyclerview.widget.ViewHelpers.showToastAndLog(chatH, R.string.bt_general_error, "CustomHolderMessagesActivity", "Exception!!!", e);
                        }
                    } else {
                        androidx.recyclerview.widget.ViewHelpers.showToast(chatH, R.string.bt_general_error);
                    }
                } else {
                    androidx.recyclerview.widget.ViewHelpers.showToast(chatH, R.string.bt_general_canceled);
                }
                chatH.attachmentPickerOpen = false;
                break;
            }
            case 2: {
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                ActivityResult activityResult = (ActivityResult) result;
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                if (activityResult.getResultCode() == -1) {
                    if (CustomHolderMessagesActivity.capturedFileName != null) {
                        try {
                            String name = CustomHolderMessagesActivity.capturedFileName;
                            // The photo is read back from CHAT_DIRECTORY under the captured name
                            // plus a -original.jpg suffix, so the name abc gives
                            // CHAT_DIRECTORY/abc-original.jpg; here the thread is named after the
                            // captured name rather than a UUID.
                            final String fileName = ChatMessagesActivity.CHAT_DIRECTORY + File.separator + name + "-original.jpg";
                            HandlerThread handlerThread = new HandlerThread(name);
                            handlerThread.start();
                            new Handler(handlerThread.getLooper()).post(new ImageLoadTask(chatH, Uri.fromFile(new File(fileName)), handlerThread, name, 1));
                        } catch (Exception e) {
                            androidx.recyclerview.widget.ViewHelpers.showToastAndLog(chatH, R.string.bt_general_error, "CustomHolderMessagesActivity", "Exception!!!", e);
                        }
                    } else {
                        androidx.recyclerview.widget.ViewHelpers.showToast(chatH, R.string.bt_general_error);
                    }
                } else {
                    androidx.recyclerview.widget.ViewHelpers.showToast(chatH, R.string.bt_general_canceled);
                }
                chatH.attachmentPickerOpen = false;
                break;
            }
            case 3: {
                ActivityResult activityResult = (ActivityResult) result;
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                if (activityResult.getResultCode() == -1) {
                    try {
                        // If the returned intent is null, calling getData on it throws
                        // NullPointerException, which the catch below turns into the general error
                        // toast.
                        Uri uri = activityResult.getData().getData();
                        // Only mime types containing "image" are accepted. The early return resets
                        // attachmentPickerOpen first.
                        if (!CustomHolderMessagesActivity.getMimeType(uri).contains("image")) {
                            AGActionBarActivity.showToast(chatH.getString(R.string.bt_general_wrong_file_format));
                            chatH.attachmentPickerOpen = false;
                            return;
                        }
                        String name = UUID.randomUUID().toString() + System.currentTimeMillis();
                        HandlerThread handlerThread = new HandlerThread(name);
                        handlerThread.start();
                        // Gallery images use ImageLoadTask mode 0, which passes a different status
                        // and listener mode on than the camera and case 0 images do.
                        new Handler(handlerThread.getLooper()).post(new ImageLoadTask(chatH, uri, handlerThread, name, 0));

                    } catch (Exception e) {
                        androidx.recyclerview.widget.ViewHelpers.showToastAndLog(chatH, R.string.bt_general_error, "CustomHolderMessagesActivity", "Exception!!!", e);
                    }

                } else {
                    androidx.recyclerview.widget.ViewHelpers.showToast(chatH, R.string.bt_general_canceled);
                }
                chatH.attachmentPickerOpen = false;
                break;
            }
            case 4: {
                Uri uri = (Uri) result;
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                if (uri != null) {
                    try {
                        // The Uri is turned into a file path so the file's existence and byte
                        // length can be checked before anything is uploaded.
                        String path = ChatMessagesActivity.getPathFromUri(chatH, uri);
                        File file = new File(path);
                        if (!file.exists()) {
                            AGActionBarActivity.showToast(chatH.getResources().getString(R.string.bt_general_audio_select_error));
                            chatH.attachmentPickerOpen = false;
                            return;
                        }
                        // 52428800 bytes is 50 × 1024 × 1024. A 60,000,000-byte file exceeds it,
                        // and the message is formatted with 60,000,000 / 1,048,576 ≈ 57.2,
                        // truncated to 57, next to the fixed limit 50.
                        if (file.length() > 52428800L) {
                            String text = chatH.getResources().getString(R.string.bt_general_file_too_large);
                            final String errorMessage = String.format(text, ((int) (file.length() / 1.048576E06F)) + "", "50");
                            // The dialog is posted to the UI thread; ErrorDialogTask mode 1
                            // chooses the fixed text shown with the message.
                            chatH.runOnUiThread(new ErrorDialogTask(chatH, errorMessage, 1));
                        } else {
                            String name = UUID.randomUUID().toString() + System.currentTimeMillis();
                            HandlerThread handlerThread = new HandlerThread(name);
                            handlerThread.start();
                            // FileUploadTask mode 1 takes the audio file, while the video branch
                            // below uses mode 0 for the same kind of upload.
                            new Handler(handlerThread.getLooper()).post(new FileUploadTask(chatH, name, file, handlerThread, 1));
                        }
                    } catch (Exception e) {
                        androidx.recyclerview.widget.ViewHelpers.showToastAndLog(chatH, R.string.bt_general_error, "CustomHolderMessagesActivity", "Exception!!!", e);
                    }

                }
                // As in the ActivityResult branches, the flag is reset whether or not a Uri
                // arrived.
                chatH.attachmentPickerOpen = false;
                break;
            }
            case 5: {
                ActivityResult activityResult = (ActivityResult) result;
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                if (activityResult.getResultCode() == -1) {
                    try {
                        Uri uri = activityResult.getData().getData();
                        // Same checks as the audio branch: the mime type must contain "video", the
                        // file must exist and it must fit the 50-unit limit. Each early return
                        // resets the flag first.
                        if (!CustomHolderMessagesActivity.getMimeType(uri).contains("video")) {
                            AGActionBarActivity.showToast(chatH.getString(R.string.bt_general_wrong_file_format_video));
                            chatH.attachmentPickerOpen = false;
                            return;
                        }
                        String path = ChatMessagesActivity.getPathFromUri(chatH, uri);
                        File saveFile = new File(path);
                        if (!saveFile.exists()) {
                            AGActionBarActivity.showToast(chatH.getResources().getString(R.string.bt_general_audio_select_error));
                            chatH.attachmentPickerOpen = false;
                            return;
                        }
                        if (saveFile.length() > 52428800L) {
                            String text = chatH.getResources().getString(R.string.bt_general_file_too_large);
                            final String errorMessage = String.format(text, ((int) (saveFile.length() / 1.048576E06F)) + "", "50");
                            // Mode 0 selects the video text in ErrorDialogTask.
                            chatH.runOnUiThread(new ErrorDialogTask(chatH, errorMessage, 0));
                        } else {
                            String name = UUID.randomUUID().toString() + System.currentTimeMillis();
                            HandlerThread handlerThread = new HandlerThread(name);
                            handlerThread.start();
                            new Handler(handlerThread.getLooper()).post(new FileUploadTask(chatH, name, saveFile, handlerThread, 0));
                        }
                    } catch (Exception e) {
                        androidx.recyclerview.widget.ViewHelpers.showToastAndLog(chatH, R.string.bt_general_error, "CustomHolderMessagesActivity", "Exception!!!", e);
                    }
                } else {
                    androidx.recyclerview.widget.ViewHelpers.showToast(chatH, R.string.bt_general_canceled);
                }
                chatH.attachmentPickerOpen = false;
                break;
            }
            default: {
                ActivityResult activityResult = (ActivityResult) result;
                final String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                if (activityResult.getResultCode() == -1) {
                    try {
                        Uri uri = activityResult.getData().getData();
                        // Modes outside 0 to 5 accept only mime types containing pdf and show a
                        // toast either way; nothing is loaded or uploaded.
                        if (!CustomHolderMessagesActivity.getMimeType(uri).contains("pdf")) {
                            AGActionBarActivity.showToast("uuuuuuuuuuuuuuuuuu");
                            return;
                        }
                        AGActionBarActivity.showToast("iiiiiiiiiiiiiiiii");
                    } catch (Exception e) {
                        androidx.recyclerview.widget.ViewHelpers.showToastAndLog(chatH, R.string.bt_general_error, "CustomHolderMessagesActivity", "Exception!!!", e);
                    }
                } else {
                    androidx.recyclerview.widget.ViewHelpers.showToast(chatH, R.string.bt_general_canceled);
                }
                chatH.attachmentPickerOpen = false;

            }
        }
    }

    /**
     * Chooses the image source from mode and url: fixed drawables or remote urls for decoration
     * modes, and for message images a local file first, then a background download. A null url
     * leaves the view untouched.
     */
    @Override
    public void loadImage(ImageView imageView, String url, Object payload, String mode, String payload2) {
        ChatMessagesActivity chatH = owner;
        if (url != null) {
            // A null mode is handled like "message". arrowUp shows a fixed drawable whatever the
            // url, avatar and empty load the url with their own placeholder, and any other mode
            // returns without touching the view.
            if (mode != null && !mode.equals("message")) {
                if (mode.equals("arrowUp")) {
                    com.bumptech.glide.Glide.with(chatH).load(R.drawable.arrow_round_upward_occurred).centerCrop().into(imageView);
                    return;
                } else if (mode.equals("avatar")) {
                    com.bumptech.glide.Glide.with(chatH).load(url).centerCrop().placeholder(R.drawable.default_avatar).into(imageView);
                    return;
                } else if (mode.equals("empty")) {
                    com.bumptech.glide.Glide.with(chatH).load(url).centerCrop().placeholder(R.drawable.default_bg).into(imageView);
                    return;
                } else {
                    return;
                }
            }
            // For message images the url is first tried as a local file path; an existing file is
            // shown directly with no room, key or network lookup.
            File file = new File(url);
            if (file.exists()) {
                com.bumptech.glide.Glide.with(chatH).as(Drawable.class).load(file).into(imageView);
                return;
            }
            ChatRoomData chatRoom = chatH.chatDb.getChatRoomById(chatH.roomId);
            // The room's cipher key comes from the stored cipherKeys map under the room id and is
            // null when no key is stored.
            String cipherKey = (String) PreferenceStore.instance.getStringMap("cipherKeys").get(chatH.roomId);
            Resources resources = chatH.getResources();
            // The default image is set before the network and key checks, so the view shows it
            // even when no download follows.
            imageView.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.default_image, null));
            String imageUrl = chatRoom.imageUrl;
            String roomId = chatH.roomId;
            ChatDB chatDb = chatH.chatDb;
            int status = chatRoom.status;
            if (!AppState.isNetworkAvailable()) {
                return;
            }
            // Rooms with status 0 need both an image url and a cipher key before a fetch starts;
            // rooms with any other status go ahead without them.
            if (status == 0 && (imageUrl == null || cipherKey == null)) {
                return;
            }

            HandlerThread handlerThread = new HandlerThread("HandlerThread_random_" + UUID.randomUUID().toString());
            handlerThread.start();
            // ChatImageLoadTask gets its own freshly named thread plus the view, keys, room id and
            // database, so the fetch runs off the UI thread.
            new Handler(handlerThread.getLooper()).post(new ChatImageLoadTask(handlerThread, url, chatH, imageView, payload2, imageUrl, cipherKey, roomId, chatDb));
        }
    }


    @Override
    public void onAvatarClick(ImageView imageView, String userId) {
        // Every mode opens the same user profile. The mode only changes behaviour in onActivityResult.
        switch (mode) {
            case 7: {
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                // Every branch casts owner, so avatar taps need a CustomHolderMessagesActivity
                // owner whatever the mode.
                chatH.openUserProfile(imageView, userId);
                break;
            }
            case 9: {
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                chatH.openUserProfile(imageView, userId);
                break;
            }
            case 10: {
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                chatH.openUserProfile(imageView, userId);
                break;

            }
            default: {
                CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                chatH.openUserProfile(imageView, userId);
            }
        }
    }

    @Override
    public void onCheckBoxClick(CheckBox checkBox, Message message, boolean isCheckedLocal) {
        // Check box taps are forwarded with the owner to a static helper on
        // CustomHolderMessagesActivity, whatever the mode.
        CustomHolderMessagesActivity chatH = (CustomHolderMessagesActivity) owner;
        CustomHolderMessagesActivity.onMessageCheckChanged(chatH, checkBox, message, isCheckedLocal);
    }

}
