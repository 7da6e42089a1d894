/*
 * Routes clicks from many screens through one View.OnClickListener: kind picks a branch, and
 * target and data are untyped arguments that each branch casts to the types it needs. The branches
 * forward a chat avatar click, report an image tag, open a POI video, run a snackbar action,
 * confirm a language change, clear all stored notifications, show image info, or save an edit
 * panel's title. Handlers share nothing but static stores such as PreferenceStore, UserDb and
 * FirebaseService.lock, which the notification branches hold while they clear entries.
 */
package app.clicks;

import com.cyrotia.audioguide.R;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.guide.model.PoiMapItem;
import app.hotels.adapters.ImageItemViewHolder;
import app.hotels.adapters.PoiCardViewHolder;
import app.listeners.TagSelectListener;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.ui.dialog.DialogManagerHolder;
import app.util.AppUtils2;
import app.hotels.listeners.NotificationState;

import com.google.android.material.snackbar.Snackbar;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingPdfMessageViewHolder;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DialogClickListener3;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ParamMap;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;
import com.cyrotia.model.Notification;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import crashlog.FileLogger;

public final class ClickHandler implements View.OnClickListener {


    /**
     * Chooses the branch in onClick. Values 0–3 and 6–9 have their own cases, and any other value,
     * 4 and 5 included, reaches the default edit-panel branch.
     */
    public final int kind;
    /**
     * Its type depends on kind, and a wrong pairing fails with ClassCastException only when the
     * view is clicked, not at construction.
     */
    public final Object target;
    public final Object data;

    public ClickHandler(int kind, Object target, Object data) {
        this.kind = kind;

        this.target = target;
        this.data=data;
    }


    @Override
    public void onClick(View view) {

        switch (kind) {
            case 0:
// Kind 0: target is the PDF message holder's Payload and data is the Message, and the static
// handler gets both plus the clicked view.
CustomIncomingPdfMessageViewHolder.notifyAvatarClick((CustomIncomingPdfMessageViewHolder.Payload) target, (Message) data, view);
                break;

            case 1:

// Kind 1: target is an ImageItemViewHolder and data is an ILabelledImage. When the adapter holds
// no TagSelectListener the click is dropped; otherwise the image id is reported with the view.
ImageItemViewHolder v=(ImageItemViewHolder) target;
                TagSelectListener listener = v.adapter.data;
                if (listener != null) {
                    listener.onTagClick(view, ((ILabelledImage)data).getId());
                }
                break;

            case 2:
PoiCardViewHolder holder=(PoiCardViewHolder) target;
                holder.getClass();

                // Kind 2: target is a PoiCardViewHolder and data is the PoiMapItem whose poi
                // supplies the video URL.
                PoiMapItem item = (PoiMapItem) data;
                String videoUrl = item.poi.getVideoUrl();
                // When the adapter's useGlide flag is false only a toast is shown and nothing
                // starts; otherwise the view is dimmed to 30% opacity before playback starts.
                if (!holder.adapter.useGlide) {
                    AGActionBarActivity.showToast(holder.adapter.activity.getResources().getString(R.string.video_unavailable));
                } else {
                    // Play the video clip...
                    view.setAlpha(0.3f);
                    Intent intent = null;
                    // AppData.useEmbededBrowser picks between the in-app WebActivity, which gets
                    // the URL under key_url, and a plain ACTION_VIEW intent that lets the system
                    // choose an app for the parsed URI.
                    if (AppData.useEmbededBrowser(videoUrl)) {
                        intent = new Intent(holder.adapter.activity, WebActivity.class);
                        intent.putExtra("key_url", videoUrl);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, AppUtils2.parseUri(videoUrl));
                    }
                    holder.adapter.activity.startActivity(intent);
                }
                break;


            // Kind 3: data must be a View.OnClickListener and target a Snackbar, and the listener
            // gets the same view that was clicked.
            case 3:

                // The snackbar's action: the listener runs, then the snackbar closes.
                ((View.OnClickListener) data).onClick(view);
                ((Snackbar) target).dismiss();
                break;


            case 6:

                boolean cityEntryEnabled = HotelInfoHotelAndCityEnterActivity.cityEntryEnabled;
                // Kind 6: target is the hotel-and-city entry activity and data is the TextView
                // holding the chosen language.
                HotelInfoHotelAndCityEnterActivity context=(HotelInfoHotelAndCityEnterActivity)target;


                context.getClass();

                // The network check comes first; offline, a toast appears and no dialog opens.
                if (AppState.isNetworkAvailable()) {
                    // The text is lowercased before it reaches DialogClickListener3, so a label
                    // such as English is passed on as english.
                    String text = ((TextView) data).getText().toString().toLowerCase();
                    DialogManagerHolder.instance.createThreeButtonDialog(context, R.string.language_change_title, R.string.language_change_message, R.string.answer_yes, R.string.answer_no, new DialogClickListener3(0, context, text)).show();
                } else {
                    AGActionBarActivity.showToast(context.getResources().getString(R.string.no_network_toast));
                }

                break;
            case 7:

                // Kinds 7 and 8 clear every stored notification the same way and differ only in
                // the activity class, the flag read afterwards and the log tag. Data is the
                // PushHistoryDB that records each cleared entry.
                HotelInfoHotelNotificationView2Activity context2=(HotelInfoHotelNotificationView2Activity) target;
                PushHistoryDB pushHistoryDB=(PushHistoryDB)data;

                context2.getClass();
                // The loop runs under FirebaseService.lock on an array copy of the stored set, so
                // removing entries from PreferenceStore inside the loop does not change what is
                // being iterated.
                synchronized (FirebaseService.lock) {

                    Object[] messages=PreferenceStore.instance.getNotificationsSet().toArray();

                    for (Object message : messages) {
                        try {
                            String messageString = (String)message;
                            PreferenceStore.instance.removeNotification(messageString);
                            // The posted system notification is cancelled using the string's
                            // hashCode as the id, together with the string itself.
                            FirebaseService.cancelNotifications(messageString.hashCode(), messageString);
                            // A history record is written as an unread NotificationState whose
                            // Notification carries only the id, with hotelId set to the current
                            // time in milliseconds.
                            Notification n = new Notification();
                            n.setId(messageString);
                            NotificationState state = new NotificationState(0);
                            state.hotelId = System.currentTimeMillis();
                            state.read = false;
                            state.notification = n;
                            pushHistoryDB.updateHotelNotificationAndImageUrls(state);
                        } catch (Exception ex) {
                            // A failure on one entry is logged and the loop moves on, so the other
                            // entries are still cleared.
                            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", ex);
                        }
                    }
                }
                // The screen is left only after the lock is released: with returnBackOnClose it
                // goes back through the dispatcher, and otherwise goHome is called.
                if (context2.returnBackOnClose) {
                    context2.getOnBackPressedDispatcher().onBackPressed();
                } else {
                   context2.goHome(null);
                }
                break;
            case 8:

                HotelInfoHotelNotificationViewActivity context3=(HotelInfoHotelNotificationViewActivity)target;
                PushHistoryDB pushHistoryDB2=(PushHistoryDB)data;

                context3.getClass();
                synchronized (FirebaseService.lock) {
                    // cancel all notifications


                    Object[] messages=PreferenceStore.instance.getNotificationsSet().toArray();

                    for (Object message : messages) {
                        try {
                            String messageString = (String)message;
                            PreferenceStore.instance.removeNotification(messageString);
                            FirebaseService.cancelNotifications(messageString.hashCode(), messageString);
                            Notification n = new Notification();
                            n.setId(messageString);
                            NotificationState state = new NotificationState(0);
                            state.hotelId = System.currentTimeMillis();
                            state.read = false;
                            state.notification = n;
                            pushHistoryDB2.updateHotelNotificationAndImageUrls(state);
                        } catch (Exception ex) {
                            FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity", "Exception!!!", ex);
                        }
                    }
                }
                // Same exit rule, driven by closeReturnsBack, but it goes back through
                // onBackPressed on the activity itself.
                if (context3.closeReturnsBack) {
                    context3.onBackPressed();
                } else {
                    context3.goHome(null);
                }
                break;

            case 9:
                ParamMap c=HotelInfoInformationActivity.htmlEntities;

                // Kind 9: target is the information activity and data is a string that
                // showImageInfo displays for it.
                HotelInfoInformationActivity activity=(HotelInfoInformationActivity)target;
                activity.getClass();
                String str=(String)data;
                com.bumptech.glide.ImageInfoAndTabHelpers.showImageInfo(activity, str);
                break;

            default:
                int tmp=EditPanelLight.DEFAULT_MODE;
                // Default: target is the EditPanelLight and data is the Context that opened it.
                // The grid class of that context decides where the title is saved.
                EditPanelLight editPanelLight= (EditPanelLight)target;
                Context activity2=(Context)data;
                EditText panelEditText = editPanelLight.titleInput;

                if (activity2 instanceof HotelInfoPOIGridActivity) {
                    // Only a panel flagged empty whose text is blank after trimming closes without
                    // saving. For example, "  " trims to "" and is dropped, while a panel not
                    // flagged empty is saved even with blank text.
                    if (editPanelLight.empty && panelEditText.getText().toString().trim().isEmpty()) {
                        ((HotelInfoPOIGridActivity) activity2).cancel(null);
                    } else {
                        try {
                            // The POI grid saves a "journal" resource and the comments grid a
                            // "comment" resource. Mode is the list position of the edited item.
                            // Any failure while saving or refreshing is logged, and the panel
                            // still closes.
                            UserDb.getInstance(null).insertOrUpdateTextResource(editPanelLight.textResourceId,
                                    "journal",panelEditText.getText().toString(),"", "title");

                            HotelInfoPOIGridActivity activity3=(HotelInfoPOIGridActivity)activity2;
                            // The panel's mode is the index into pois. The title is set on that
                            // PoiMapItem and notifyItemChanged redraws only that row, so a mode
                            // outside the list throws and the error is logged.
                            int mode=editPanelLight.mode;
                            String text=panelEditText.getText().toString();

                            ((PoiMapItem)activity3.pois.get(mode)).poi.setTitle(text);
                            activity3.adapter.notifyItemChanged(mode);

                        } catch (Exception ex) {
                            FileLogger.logErrorWithThrowable("HotelInfoPOIGridActivity", "Exception!!!", ex);
                        }
                        ((HotelInfoPOIGridActivity) activity2).cancel(null);
                    }

                } else if (activity2 instanceof HotelInfoPOICommentsGridActivity) {
                    // Same save rule for the comments grid, which writes a "comment" resource and
                    // updates userPois through commentsAdapter.
                    if (editPanelLight.empty && panelEditText.getText().toString().trim().isEmpty()) {
                        ((HotelInfoPOICommentsGridActivity) activity2).cancel(null);
                    } else {
                        try {
                            UserDb.getInstance(null).insertOrUpdateTextResource(editPanelLight.textResourceId,
                                    "comment",panelEditText.getText().toString(),"", "title");

                            HotelInfoPOICommentsGridActivity activity3=(HotelInfoPOICommentsGridActivity)activity2;
                            int mode=editPanelLight.mode;

                            String text=panelEditText.getText().toString();

                            ((PoiMapItem)activity3.userPois.get(mode)).poi.setTitle(text);
                            activity3.commentsAdapter.notifyItemChanged(mode);

                        } catch (Exception ex) {
                            FileLogger.logErrorWithThrowable("HotelInfoPOICommentsGridActivity", "Exception!!!", ex);
                        }
                        ((HotelInfoPOICommentsGridActivity) activity2).cancel(null);
                    }
                } else if (activity2 instanceof CustomHolderMessagesActivity) {

                }


                        // Any other Context, CustomHolderMessagesActivity included, gets no
                        // action.
                        break;
        }

    }



}
