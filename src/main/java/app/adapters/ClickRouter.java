/*
 * Routes click events for many different screens through one View.OnClickListener class. The
 * constructor stores a type code and a target object, and onClick switches on that code, so each
 * code decides both the action taken and the class that target must be cast to. Codes 0 through 28
 * have their own branches, and any other code treats target as a DialogMessages. Most branches
 * read or change fields of the target directly, toggle views or playback, or start and finish
 * activities. The only state they share is held in singletons such as RouteController,
 * PlayerHolder, PoiPlayer, NavigationNotifier and DialogManagerHolder.
 */
package app.adapters;

import adapters.PoiListAdapter;
import app.haptics.MultiTypeListener;

import alerts.DialogMessages;
import app.audio.PlayerHolder;
import androidx.core.content.ContextCompat;
import core.NavigationBuffer;
import app.ui.dialog.DialogManager;
import app.ui.dialog.DialogManagerHolder;
import app.dispatch3.NavigationNotifier;
import app.dispatch3.RouteController;
import app.dispatch3.RouteNavigator;
import events.MapRouteEvent;
import help.HelpBalloonHelper;
import app.hotels.adapters.CityAdapter;
import app.hotels.adapters.CityViewHolder;
import app.hotels.adapters.HotelHeaderViewHolder;
import app.hotels.adapters.HotelInfoAdapter;
import app.hotels.adapters.HotelInfoViewHolder;
import app.hotels.adapters.LabelledImageViewHolder;
import app.hotels.adapters.RouteViewHolder;
import app.hotels.adapters.VisitorViewHolder;
import app.hotels.adapters.VisitorsAdapter;
import app.listeners.CountryRecord;
import app.listeners.FilterToggleListener;
import crashlog.FileLogger;
import app.guide.model.PoiMapItem;
import app.guide.model.RouteBase;
import androidx.core.app.ActivityCompat;
import guide.player.PoiPlayer;
import recording.AudioRecorder;
import app.tasks2.DispatchRunnable;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PoiListBuilder;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DialogClickListener4;
import com.cyrotia.audioguide.ui.activities.ItemListAdapter;
import com.cyrotia.audioguide.ui.activities.ManageData;
import com.cyrotia.audioguide.ui.activities.PlayButtonAnimationListener;
import com.cyrotia.audioguide.ui.activities.RouteInfoFragment;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.RouteDetailActivity;
import com.cyrotia.audioguide.ui.activities.RouteSelectionListener2;
import com.cyrotia.audioguide.ui.activities.SlideShowActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.SlideShowAnimationListener;
import com.cyrotia.audioguide.ui.activities.chat.SlideShowChatActivity;
import com.cyrotia.audioguide.ui.activities.chat.VideoWithSurfaceVwActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoCameraActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPoiViewHolder;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoTakePhotoActivity;
import com.cyrotia.audioguide.ui.activities.hotels.JournalPlaybackActivity;
import com.cyrotia.audioguide.ui.activities.hotels.MyVisitorsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.MyVisitsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowVideoHelpActivity;
import com.cyrotia.audioguide.ui.activities.hotels.VisitorEditActivity;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.SoundRecorder;

import java.util.ArrayList;
import android.util.DisplayMetrics;
import com.cyrotia.audioguide.ui.activities.hotels.HotelServiceItem;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * One immutable listener whose behaviour is fixed when it is built. Every onClick call with the
 * same instance runs the same branch against the same target.
 */
public final class ClickRouter implements View.OnClickListener {
    /**
     * Branch selector read by onClick. Codes 0 to 28 pick a named branch, and every other value
     * falls through to the DialogMessages handler at the end of the switch.
     */
    public final int type;
    /**
     * Object the chosen branch works on. Its runtime class must match the type code, for example a
     * PoiListAdapter for 0 or a SlideShowActivity for 13, because each branch casts it without
     * checking and a mismatch throws ClassCastException at click time.
     */
    public final Object target;
    /**
     * Callers pair a target with the code of the branch that knows its class. Neither value is
     * checked here, so a wrong pairing only shows up when the view is clicked.
     */
    public ClickRouter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Each case ends in an explicit return, so exactly one branch runs per click and none
        // falls through into the next.
        switch (type) {
            case 0: {
                // The clicked view's tag holds a POI id as a String. That id is used both as the
                // navigation tag and as the key for the AppData lookup below.
                String itemTag = (String) view.getTag();
                PoiListAdapter handler = (PoiListAdapter) target;
                // Without a listener on the adapter the click does nothing at all: no playback, no
                // tagging and no removal.
                if(handler.listener !=null) {
                    PlayerHolder.instance.play();

                    // A navigator may not be set on the RouteController singleton yet. In that
                    // case tagging is skipped, but the POI is still looked up and removed from the
                    // list further down.
                    RouteNavigator infoView = RouteController.getInstance().navigator;

                    if(infoView!=null) {
                        NavigationBuffer poiTags = infoView.buffer;
                        // Wraps the navigator's buffer and its item list so the tag set can be
                        // reached through holder.buffer. The tag is added to the shared buffer,
                        // not to a copy.
                        PoiListBuilder holder =  new PoiListBuilder(poiTags, (ArrayList) poiTags.items);

                        synchronized (holder) {
                            // The add happens while holding the buffer's monitor, so other code
                            // that synchronizes on the same NavigationBuffer sees a consistent
                            // HashSet. Adding a tag that is already present leaves the set
                            // unchanged.
                            synchronized ((NavigationBuffer) holder.buffer) {
                                ((HashSet) ((NavigationBuffer) holder.buffer).tags).add(itemTag);
                            }
                        }
                    }

                    // Resolves the tag back to its PoiMapItem so the same object can be searched
                    // for in the route screen's adapter.
                    PoiMapItem item = AppData.getInstance().getPoiById(itemTag);

                    // The listener's target is cast to RouteActivity. The POI is removed and the
                    // list refreshed only when the adapter reports a position of zero or more, so
                    // a POI that is not listed causes no change.
                    if (((RouteActivity) ((MultiTypeListener) handler.listener).target).poiAdapter.getPosition(item) >= 0) {
                        ((RouteActivity) ((MultiTypeListener) handler.listener).target).poiAdapter.remove(item);
                        ((RouteActivity) ((MultiTypeListener) handler.listener).target).poiAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }

            case 1: {
                // Delegates completely to the route row holder, passing the clicked view so it can
                // pick the default route.
                RouteViewHolder holder = (RouteViewHolder) target;
                holder.selectDefaultRoute(view);
                return;
            }

            case 2: {
                HotelInfoViewHolder hotelInfoViewHolder = (HotelInfoViewHolder) target;
                // A holder whose row is being removed or rebound reports NO_POSITION. Returning
                // early keeps the index below from being used against the item list.
                int serviceItemPosition = hotelInfoViewHolder.getAdapterPosition();
                if (serviceItemPosition == androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                    return;
                }
                HotelInfoAdapter hotelInfoAdapter = hotelInfoViewHolder.adapter;
                // The adapter's items are cast to a list of HotelServiceItem, and the holder's
                // position indexes straight into it.
                ArrayList<HotelServiceItem> serviceItems = (ArrayList<HotelServiceItem>) hotelInfoAdapter.items;
                // Items whose weatherType is 1 or 4000 ignore the click and are not redrawn.
                if ((serviceItems.get(serviceItemPosition).weatherType != 1) && (serviceItems.get(serviceItemPosition).weatherType != 4000))
                {
                    // toggle between the paired states 50..69 and 100..119
                    int s = 0;
                    // The upper band 100..119 maps down by 50, and the lower band 50..69 maps up
                    // by 50. For example, 105 becomes 55 and a second click turns 55 back into
                    // 105.
                    if ((serviceItems.get(serviceItemPosition).weatherType >= 100) && (serviceItems.get(serviceItemPosition).weatherType < 120))
                    {
                        s = (serviceItems.get(serviceItemPosition).weatherType - 50);
                    } else if ((serviceItems.get(serviceItemPosition).weatherType >= 50) && (serviceItems.get(serviceItemPosition).weatherType < 70))
                    {
                        s = (serviceItems.get(serviceItemPosition).weatherType + 50);
                    }
                    // Any value outside both bands, such as 80, keeps s at its initial 0, so this
                    // line stores 0 for it.
                    serviceItems.get(serviceItemPosition).weatherType = s;
                    // Only the clicked row is rebound, so just that item redraws with its new
                    // weatherType.
                    hotelInfoAdapter.notifyItemChanged(serviceItemPosition);
                }
                return;
            }
            case 3: {
                HotelHeaderViewHolder hotelHeaderViewHolder = (HotelHeaderViewHolder) target;
                // The adapter's resource field is cast to an Animation and played on the clicked
                // view as click feedback before the rows are restyled.
                view.startAnimation((Animation) hotelHeaderViewHolder.adapter.resource);
                HotelInfoAdapter topPanelViewHolderListener = hotelHeaderViewHolder.adapter;
                // s[0] is used as the label text size and s[1] as the icon height in dp. The
                // selected label later gets s[0] + 2.
                float[] s = HotelInfoAdapter.textSizesFor(topPanelViewHolderListener);

                // The tag on the clicked view carries a city id. The loop keeps the first City in
                // the controller's items whose id equals it, and selectedCity stays null when none
                // matches.
                String cityId = (String) view.getTag();
                City selectedCity = null;
                for (City c : (ArrayList<City>) hotelHeaderViewHolder.controller.items) {
                    if (c.getId().equals(cityId)) {
                        selectedCity = c;
                        break;
                    }
                }
                // reset every row to the unselected look before highlighting the clicked one
                if (hotelHeaderViewHolder.infoRow != null) {
                    for (int i = 0; i < hotelHeaderViewHolder.infoRow.getChildCount(); i++) {
                        View infoRowChild = hotelHeaderViewHolder.infoRow.getChildAt(i);
                        ImageView iv = (ImageView) infoRowChild.findViewById(R.id.pay_param_iconIV);
                        // The icon width is the height divided by 0.5, so it is always twice as
                        // wide as it is tall. For example, s[1] = 20 at density 2 gives h = 40 px
                        // and w = 80 px.
                        int w = (int) (s[1] * ((DisplayMetrics) topPanelViewHolderListener.displayMetrics).density / 0.5f);
                        int h = (int) (s[1] * ((DisplayMetrics) topPanelViewHolderListener.displayMetrics).density);
                        iv.setLayoutParams(new LinearLayout.LayoutParams(w, h));
                        iv.invalidate();

                        TextView tv = (TextView) infoRowChild.findViewById(R.id.pay_param_descTV);
                        // Clears any earlier bold selection so only the row clicked this time ends
                        // up bold.
                        tv.setTypeface(null, Typeface.NORMAL);
                        tv.setTextSize(s[0]);
                        tv.invalidate();
                    }
                } else if(hotelHeaderViewHolder.photosRow != null)
                {
                    // The photo layout nests rows inside rows, so each inner child is reset. Its
                    // state icon is hidden rather than resized, and this branch runs only when
                    // there is no infoRow.
                    for (int j = 0; j < hotelHeaderViewHolder.photosRow.getChildCount(); j++){
                        LinearLayout file = (LinearLayout) hotelHeaderViewHolder.photosRow.getChildAt(j);
                        for(int m = 0;m < file.getChildCount(); m++)
                        {
                            View parentLayout2 = file.getChildAt(m);
                            TextView tv = (TextView) parentLayout2.findViewById(R.id.pay_param_descTV);
                            tv.setTypeface(null, Typeface.NORMAL);
                            tv.setTextSize(s[0]);
                            tv.invalidate();
                            ImageView iv = (ImageView) parentLayout2.findViewById(R.id.poi_stateIV);
                            iv.setVisibility(View.GONE);
                        }
                    }
                }

                // Within the clicked view's parent, the first TextView whose toString() contains
                // city_nameTV is made bold and 2 sp larger than the normal size. The loop stops at
                // the first match.
                ViewParent parent = view.getParent();
                View parentLayout = null;
                if (parent != null) {
                    parentLayout = (View) parent;
                    ArrayList<View> views = HotelInfoAdapter.collectViews(parentLayout);
                    for (final View v : views) {
                        if (v instanceof TextView) {
                            if (v.toString().contains("city_nameTV")) {
                                TextView tv = (TextView) v;
                                tv.setTypeface(null, Typeface.BOLD);
                                tv.setTextSize(s[0] + 2);
                                tv.invalidate();
                                break;
                            }
                        }
                    }

                    // One level higher, the first ImageView whose toString() contains
                    // white_contur_IV is shown. This draws the outline around the selected city
                    // after all rows were reset above.
                    ViewParent grandParent = parent.getParent();
                    View grandParentLayout = null;
                    if (grandParent != null) {
                        grandParentLayout = (View) grandParent;
                        ArrayList<View> grandParentViews = HotelInfoAdapter.collectViews(grandParentLayout);
                        for (final View v : grandParentViews) {
                            if (v instanceof ImageView) {
                                if (v.toString().contains("white_contur_IV")) {
                                    ImageView logoIV = (ImageView) v;
                                    logoIV.setVisibility(View.VISIBLE);
                                    logoIV.invalidate();
                                    break;
                                }
                            }
                        }
                    }
                }

                Context ctx = view.getContext();
                // The screen background follows the selected city only when the view's context is
                // that start page activity.
                if (ctx instanceof HotelInfoStartPageActivity) {
                    ((HotelInfoStartPageActivity) ctx).setCityBackground(selectedCity.getLogo());
                }

                // The footer title and the action row's tag are updated only when both the action
                // row and the flag view exist in this layout. The row's tag then holds the chosen
                // city's id.
                if ((hotelHeaderViewHolder.actionRow != null) && (hotelHeaderViewHolder.flag != null)) {
                    String tempName = selectedCity.getName();
                    String tempId = selectedCity.getId();
                    hotelHeaderViewHolder.footerText.setText(tempName);
                    hotelHeaderViewHolder.actionRow.setTag(tempId);
                    // With sizeClass 0, names longer than 24 characters drop from 32 sp to 22 sp.
                    // The flag's width is capped at the screen width minus 60 dp; for example,
                    // 1080 px at density 3 leaves 1080 - 180 = 900 px.
                    if (topPanelViewHolderListener.sizeClass == 0) {
                        float textSize = 32.0f;
                        if (tempName.length() > 24) {
                            textSize = 22.0f;
                        }
                        hotelHeaderViewHolder.footerText.setTextSize(textSize);
                        int maxTextSize = ((DisplayMetrics) topPanelViewHolderListener.displayMetrics).widthPixels;
                        maxTextSize = maxTextSize - (int) (((DisplayMetrics) topPanelViewHolderListener.displayMetrics).density * 40.0f + ((DisplayMetrics) topPanelViewHolderListener.displayMetrics).density * 20.0f);
                        hotelHeaderViewHolder.flag.setMaxWidth(maxTextSize);
                    } else if (topPanelViewHolderListener.sizeClass == 1) {
                        float textSize = 38.0f;
                        if (tempName.length() > 24) {
                            textSize = 28.0f;
                        }
                        hotelHeaderViewHolder.footerText.setTextSize(textSize);
                    }
                }

                // The adapter's host is cast to the start page activity. With no host, the visual
                // selection still happens but no city is opened.
                HotelInfoStartPageActivity hotelInfoStartPageActivity = (HotelInfoStartPageActivity)topPanelViewHolderListener.host;
                if (hotelInfoStartPageActivity != null) {
                    // TAG_ALLOW_OPEN_IMAGE works as a one-shot flag. When it is absent the city is
                    // opened. When it is present this click only clears it, so the next click
                    // opens the city.
                    Object tmp = view.getTag(R.id.TAG_ALLOW_OPEN_IMAGE);
                    if (tmp == null)
                        hotelInfoStartPageActivity.onCityClick(view, null);
                    else
                        view.setTag(R.id.TAG_ALLOW_OPEN_IMAGE, null);
                }
                return;
            }

            case 4: {
                CityViewHolder cityViewHolder = (CityViewHolder) target;
                // The adapter's fade-in animation is played as click feedback. It runs even when
                // no city is selected and the rest of the branch is skipped.
                view.startAnimation(cityViewHolder.adapter.fadeInAnimation);
                CityAdapter listener = cityViewHolder.adapter;
                // Everything after the animation runs only once the adapter has a selectedCity.
                // Before that, clicks on city cells have no other effect.
                if (listener.selectedCity != null) {
                    // Only s[0] is read below, so the matched city name is set to 16 + 2 = 18 sp.
                    float[] s = {
                            16.0f,
                            (listener.metrics.widthPixels - (listener.columns + 3) * 16.0f * listener.metrics.density) / listener.columns
                    };

                    ViewParent parent = view.getParent();
                    View parentLayout = null;
                    if (parent != null) {
                        parentLayout = (View) parent;
                        // This matches on the toString() text in the same way as the hotel header
                        // branch, but it also allows the bold name to wrap to at most three lines.
                        ArrayList<View> views = CityAdapter.getAllChildren(parentLayout);
                        for (final View v : views) {
                            if (v instanceof TextView) {
                                if (v.toString().contains("city_nameTV")) {
                                    TextView tv = (TextView) v;
                                    tv.setTypeface(null, Typeface.BOLD);
                                    tv.setTextSize(s[0] + 2);
                                    tv.setMaxLines(3);
                                    tv.invalidate();
                                    break;
                                }
                            }
                        }
                    }

                    // The same one-shot TAG_ALLOW_OPEN_IMAGE rule applies: an absent tag opens the
                    // city, and a present one is cleared without opening.
                    if (listener.activity != null) {
                        Object tmp = view.getTag(R.id.TAG_ALLOW_OPEN_IMAGE);
                        if (tmp == null)
                            listener.activity.onCityClick(view, null);
                        else
                            view.setTag(R.id.TAG_ALLOW_OPEN_IMAGE, null);
                    }
                }
                return;
            }

            case 5: {
                final LabelledImageViewHolder holder = (LabelledImageViewHolder) target;
                // The adapter's owner is cast to a RouteSelectionListener2. Its owner provides the
                // resources and context for the dialog text.
                final RouteSelectionListener2 listener = (RouteSelectionListener2) holder.adapter.owner;
                final String currentRouteId = holder.item.getId();

                // The click listener is built with code 3, the route owner and the route id.
                // Removing the favourite is left to the dialog's yes handling, and this branch
                // only asks.
                DialogClickListener4 clickListener = new DialogClickListener4(3, listener, currentRouteId);
                DialogManager dialogManager = DialogManagerHolder.instance;

                {
                    // The message is the localized prompt, a space and the favourite route's name.
                    // The route must still be in favourites, because its name is read before the
                    // dialog opens.
                    String citySequence = listener.owner.getResources().getString(R.string.remove_route_from_favorite_dialog_message) + " " + FavoritesHelper.getFavoriteRoute(currentRouteId).getName();
                    String titleText = "";
                    Context ctx = listener.owner.getContext();
                    String yesTitle = ctx.getString(R.string.yes_dialog_button);
                    String noTitle = listener.owner.getContext().getString(R.string.no_dialog_button);

                    // The dialog gets an empty title, yes and no buttons, no second listener and
                    // the app's dialog_layout. It is shown right away.
                    dialogManager.createTwoButtonDialog(ctx, titleText, citySequence, yesTitle, noTitle, clickListener, null, R.layout.dialog_layout).show();
                }
                return;
            }

            case 6: {
                VisitorViewHolder visitorViewHolder = (VisitorViewHolder) target;
                // Nothing happens unless the adapter has the visitors activity as its secondary
                // host.
                MyVisitorsActivity activity = visitorViewHolder.adapter.secondaryHost;
                if (activity != null) {
                    // The visitor is removed first, and then the list gets a new adapter built
                    // from a fresh visitor query. The deleted row disappears because the whole
                    // adapter is replaced, not through a notify call.
                    FootprintHelper.removeVisitor(visitorViewHolder.visitor.getId());
                    // The last argument is the inverse of the activity's editMode, passed along
                    // with the activity in its three roles.
                    activity.visitorList.setAdapter(new VisitorsAdapter(activity, FootprintHelper.getVisitors(), activity, activity, !activity.editMode));
                }
                return;
            }

            case 7: {
                FilterToggleListener toggleListener = (FilterToggleListener) target;
                // Collapses the filter. The arrow goes back to 0 degrees, the results list, search
                // panel and search card are hidden, and the tag list is shown in their place.
                toggleListener.arrow.setRotation(0.0F);
                FilterViewFast filterViewFast = toggleListener.filterView;
                filterViewFast.resultsRecyclerView.setVisibility(View.GONE);
                filterViewFast.searchPanel.setVisibility(View.GONE);
                filterViewFast.searchCard.setVisibility(View.GONE);
                filterViewFast.tagsRecyclerView.setVisibility(View.VISIBLE);
                return;
            }

            case 8: {
                SoundRecorder soundRecorder = (SoundRecorder) target;
                // Recording is switched on only when the recorder exists, and a missing recorder
                // makes the click do nothing. Codes 14 and 20 follow the same pattern on other
                // screens.
                AudioRecorder audioRecorder = soundRecorder.recorder;
                if (audioRecorder != null) {
                    audioRecorder.setRecording(true);
                }
                return;
            }

            case 9: {
                CommonServicesListFragment commonServicesListFragment = (CommonServicesListFragment) target;
                // getActivity() is null when the fragment is detached. The check avoids the cast
                // and panel call in that case, and the attached activity must be an
                // AGActionBarActivity.
                if (commonServicesListFragment.getActivity() != null) {
                    ((AGActionBarActivity) commonServicesListFragment.getActivity()).openServicesPanel();
                }
                return;
            }

            case 10: {
                // The clicked view's id is logged together with a fixed refresh() line. Nothing
                // else changes state.
                int switchId = view.getId();

                ManageData.logDebug("SWT : " + switchId);
                ManageData.logDebug("refresh()");
                return;
            }

            case 11: {
                ItemListAdapter listener = (ItemListAdapter) target;
                listener.labels.get(view);
                return;
            }

            case 12: {
                RouteInfoFragment routeInfoFragment = (RouteInfoFragment) target;
                // The route id from the fragment's route is passed under key_route_id to the hotel
                // route screen.
                Activity activity = routeInfoFragment.getActivity();
                Intent intent = new Intent(activity, HotelInfoRouteActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("key_route_id", ((RouteBase) routeInfoFragment.route).routeId);
                intent.putExtras(bundle);
                routeInfoFragment.startActivity(intent);
                // When the fragment sits in a RouteDetailActivity, that screen is finished, so
                // going back from the new route screen skips it.
                if (routeInfoFragment.getActivity() instanceof RouteDetailActivity) {
                    routeInfoFragment.getActivity().finish();
                }
                {
                    // A MapRouteEvent is dispatched through the RouteController singleton after
                    // the new screen has been requested.
                    RouteController controller = RouteController.getInstance();
                    controller.dispatch(new MapRouteEvent());
                }
                return;
            }

            case 13: {
                SlideShowActivity slideShowActivity = (SlideShowActivity) target;
                // isPlaying() is called on the current slide's video view before its null check,
                // so this branch requires the current slide to have a video view.
                if (slideShowActivity.currentSlide().videoView.isPlaying()) {
                    slideShowActivity.pauseVideo();
                } else if ((slideShowActivity.currentSlide().videoView != null) && (!slideShowActivity.currentSlide().videoView.isPlaying())) {
                    slideShowActivity.currentSlide().videoView.start();
                    slideShowActivity.currentSlide().playing = true;
                    if (slideShowActivity.currentSlide().videoView.getBackground() != null) {
                        slideShowActivity.currentSlide().videoView.getBackground().setAlpha(0);
                    }

                    PoiPlayer.instance.togglePlayback();
                    // The controls are hidden 100 ms later on the activity's handler, while the
                    // slide container fades out. The listener built with mode 0 reacts when that
                    // fade ends.
                    slideShowActivity.handler.postDelayed(slideShowActivity.hideControlsTask, 100L);

                    Animation animation = AnimationUtils.loadAnimation(slideShowActivity, R.anim.fadeout_delayed);
                    slideShowActivity.currentSlide().container.startAnimation(animation);
                    animation.setAnimationListener(new PlayButtonAnimationListener(slideShowActivity, 0));
                }

                return;
            }

            case 14: {
                CustomHolderMessagesActivity messagesActivity = (CustomHolderMessagesActivity) target;
                AudioRecorder audioRecorder = messagesActivity.recorder;
                if (audioRecorder != null) {
                    audioRecorder.setRecording(true);
                }
                return;
            }

            case 15: {
                SlideShowChatActivity slideShowChatActivity = (SlideShowChatActivity) target;
                // The nested test repeats the outer one, so the pause path runs only when the page
                // video is playing. It marks the page as not playing and fades the container with
                // listener mode 1.
                if (slideShowChatActivity.currentPage().videoView.isPlaying()) {
                    if (slideShowChatActivity.currentPage().videoView != null && slideShowChatActivity.currentPage().videoView.isPlaying()) {
                        slideShowChatActivity.currentPage().videoView.pause();
                        slideShowChatActivity.currentPage().playing = false;

                        Animation animation = AnimationUtils.loadAnimation(slideShowChatActivity, R.anim.fadeout_delayed);
                        slideShowChatActivity.currentPage().container.startAnimation(animation);
                        animation.setAnimationListener(new SlideShowAnimationListener(slideShowChatActivity, 1));
                    }
                } else if ((slideShowChatActivity.currentPage().videoView != null && !slideShowChatActivity.currentPage().videoView.isPlaying())) {
                    slideShowChatActivity.currentPage().videoView.start();
                    slideShowChatActivity.currentPage().playing = true;
                    if (slideShowChatActivity.currentPage().videoView.getBackground() != null) {
                        slideShowChatActivity.currentPage().videoView.getBackground().setAlpha(0);
                    }

                    slideShowChatActivity.handler.postDelayed(slideShowChatActivity.seekBarUpdater, 100L);

                    Animation animation = AnimationUtils.loadAnimation(slideShowChatActivity, R.anim.fadeout_delayed);
                    slideShowChatActivity.currentPage().container.startAnimation(animation);
                    animation.setAnimationListener(new SlideShowAnimationListener(slideShowChatActivity, 0));
                }
                return;
            }

            case 16: {
                // The button acts as a record/stop toggle driven by the activity's recording flag.
                // Any exception from either path ends in the catch block below.
                try {
                    VideoWithSurfaceVwActivity videoActivity = (VideoWithSurfaceVwActivity) target;
                    if (videoActivity.recording) {
                            // The stop path stops and releases the recorder, resets the label to
                            // REC and adds this segment's length to elapsedMillis. It then cancels
                            // the timer and returns the recorded duration as RESULT_OK before
                            // finishing.
                            videoActivity.mediaRecorder.stop();
                            videoActivity.releaseMediaRecorder();
                            videoActivity.recordButton.setText("REC");
                            videoActivity.recording = false;

                            videoActivity.elapsedMillis += videoActivity.segmentMillis;

                            Handler handler = videoActivity.handler;
                            DispatchRunnable timerTask = videoActivity.timerTask;
                            // Removing the timer callbacks stops its updates once recording has
                            // ended.
                            handler.removeCallbacks(timerTask);

                            Intent intent = new Intent();
                            intent.putExtra("duration", ((VideoWithSurfaceVwActivity)target).recordedDuration);
                            videoActivity.setResult(Activity.RESULT_OK, intent);
                            videoActivity.finish();

                        } else {
                            // The labelled block releases any held camera and clears the field
                            // before a new recorder is prepared. A second release is avoided
                            // because the field is then null.
                            releaseCameraIfNeeded:
                            {
                                if (videoActivity.camera != null) {
                                    videoActivity.camera.release();
                                    videoActivity.camera = null;
                                }
                            }

                            videoActivity.zoomControls.setVisibility(View.GONE);

                            // Without microphone permission the system prompt is shown with
                            // request code 10 and the branch returns. Recording does not start, so
                            // the user has to tap again after granting.
                            if (ContextCompat.checkSelfPermission(((VideoWithSurfaceVwActivity)target).activity, Manifest.permission.RECORD_AUDIO)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(((VideoWithSurfaceVwActivity)target).activity,
                                        new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                                return;
                            }

                            // If the recorder cannot be prepared, a long toast (duration 1 is
                            // Toast.LENGTH_LONG) is shown and the screen is finished instead of
                            // starting.
                            if (!videoActivity.prepareMediaRecorder2()) {
                                Toast.makeText(((VideoWithSurfaceVwActivity)target),
                                        "Fail in prepareMediaRecorder()!\n - Ended -",
                                        1).show();
                                videoActivity.finish();
                                return;
                            }

                            videoActivity.mediaRecorder.start();
                            videoActivity.recording = true;
                            videoActivity.recordButton.setText("STOP");

                            if (videoActivity.camera != null) {
                                Camera.Parameters params = videoActivity.camera.getParameters();
                                List<String> focusModes = params.getSupportedFocusModes();
                                // Continuous-video focus is preferred, and auto focus is used when
                                // the device does not list it. With neither, the parameters are
                                // written back unchanged.
                                if (focusModes.contains("continuous-video")) {
                                    params.setFocusMode("continuous-video");
                                } else if (focusModes.contains("auto")) {
                                    params.setFocusMode("auto");
                                }

                                videoActivity.camera.setParameters(params);
                            }

                            // The start time uses uptimeMillis. This is the clock that handler
                            // delays are measured in, so it does not jump with wall-clock changes.
                            videoActivity.startTime = SystemClock.uptimeMillis();

                            // A delay of 0 posts the timer task to run as soon as the handler gets
                            // to it, so the elapsed-time display starts at once.
                            videoActivity.handler.postDelayed(videoActivity.timerTask, 0L);
                        }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failed start or stop (a clip stopped right after its start holds no data)
                    // ends the screen without a clip; onPause releases the recorder and the camera.
                    VideoWithSurfaceVwActivity videoActivity = (VideoWithSurfaceVwActivity) target;
                    // The flag is cleared and the timer removed, so a later tap is not read as a
                    // stop, before the failure toast is shown and the screen closes.
                    videoActivity.recording = false;
                    videoActivity.handler.removeCallbacks(videoActivity.timerTask);
                    Toast.makeText(videoActivity, R.string.saving_failed, 1).show();
                    videoActivity.finish();
            }

            return;
            }

            case 17: {
                HotelInfoCameraActivity cameraActivity = (HotelInfoCameraActivity) target;
                // Both the camera screen and the photo screen (code 22) treat this button as a
                // back press, so the activity's own back handling runs.
                cameraActivity.onBackPressed();
                return;
            }

            case 18: {
                HotelInfoPoiViewHolder navigationControls = (HotelInfoPoiViewHolder) target;
                // The audio player takes precedence. When neither player is shown, the click does
                // nothing.
                if (navigationControls.audioPlayer.isShown()) {
                    NavigationNotifier.instance.reset();
                } else if (navigationControls.ttsPlayer.isShown()) {
                    NavigationNotifier.instance.refresh();
                }
                return;
            }

            case 19: {
                HotelInfoPOIBusinessActivity businessActivity = (HotelInfoPOIBusinessActivity) target;
                // The favourite toggle uses the stored state, not the icon. It flips the
                // membership, swaps the icon and shows a toast with the POI title followed by the
                // localized added or removed text.
                if (!FavoritesHelper.isFavorite(businessActivity.poiId)) {
                    FavoritesHelper.addFavorite(businessActivity.poiId);
                    businessActivity.favoriteButton.setImageResource(R.drawable.favorite_on_icon);
                    AGActionBarActivity.showToast(businessActivity.poiItem.poi.getTitle() + " " + businessActivity.getString(R.string.favorite_added));
                } else {
                    FavoritesHelper.removeFavorite(businessActivity.poiId);
                    businessActivity.favoriteButton.setImageResource(R.drawable.favorite_off_icon);
                    AGActionBarActivity.showToast(businessActivity.poiItem.poi.getTitle() + " " + businessActivity.getString(R.string.favorite_removed));
                }
                return;
            }

            case 20: {
                HotelInfoRouteActivity routeActivity = (HotelInfoRouteActivity) target;
                AudioRecorder audioRecorder = routeActivity.audioController;
                if (audioRecorder != null) {
                    audioRecorder.setRecording(true);
                }
                return;
            }

            case 21: {
                HotelInfoStartPageActivity hotelInfoStartPageActivity = (HotelInfoStartPageActivity) target;
                // The class-wide click animation plays first. Everything after it runs inside a
                // try, so a failure is logged and the click does nothing more.
                view.startAnimation(AGActionBarActivity.clickAnimation);
                try {
                    // s comes from the activity's static textSizes(). As in the header branch,
                    // s[0] is the label size and s[1] the icon height, and icons are drawn twice
                    // as wide as they are tall.
                    float[] s = HotelInfoStartPageActivity.textSizes();
                    LinearLayout infoRow = (LinearLayout) hotelInfoStartPageActivity.findViewById(R.id.infoRowLL);
                    if (infoRow != null) {
                        for (int i = 0; i < infoRow.getChildCount(); i++) {
                            View infoRowChild = infoRow.getChildAt(i);
                            ImageView iv = (ImageView) infoRowChild.findViewById(R.id.pay_param_iconIV);
                            int w = (int) (s[1] * AGActionBarActivity.displayMetrics.density / 0.5f);
                            int h = (int) (s[1] * AGActionBarActivity.displayMetrics.density);
                            iv.setLayoutParams(new LinearLayout.LayoutParams(w, h));
                            iv.invalidate();

                            TextView tv = (TextView) infoRowChild.findViewById(R.id.pay_param_descTV);
                            tv.setTypeface(null, Typeface.NORMAL);
                            tv.setTextSize(s[0]);
                            tv.invalidate();

                            // Unlike the header branch, this layout can omit the clock state icon,
                            // so it is hidden only when found.
                            ImageView ivClock = (ImageView) infoRowChild.findViewById(R.id.poi_stateIV);
                            if (ivClock != null) {
                                ivClock.setVisibility(View.GONE);
                            }
                        }
                    }

                    // the tag is "<country key>_<city index>"
                    String[] params = ((String) view.getTag()).split("_");
                    // For example, a tag of fr_2 looks up key fr in countryMap and then item 2 of
                    // that record's list. A missing key throws NullPointerException and a bad
                    // index throws, and both are caught and logged below.
                    CountryRecord cr = (CountryRecord) hotelInfoStartPageActivity.countryMap.get(params[0]);
                    Objects.requireNonNull(cr);
                    City selectedCity = (City) cr.items.get(Integer.parseInt(params[1]));
                    String selectedCityName = selectedCity.getName();

                    String cityId = selectedCity.getId();

                    LinearLayout actionLL = (LinearLayout) hotelInfoStartPageActivity.findViewById(R.id.cityActionLL);
                    if (actionLL != null) {
                        // The action row is shown only when the screen was opened from the menu or
                        // in layout mode 2. In other modes it keeps its current visibility but
                        // still receives the city id as its tag.
                        if ((hotelInfoStartPageActivity.fromMenu) || (AGActionBarActivity.layoutSizeMode == 2)) {
                            actionLL.setVisibility(View.VISIBLE);
                        }
                        actionLL.setTag(cityId);
                        TextView flagTV = (TextView) hotelInfoStartPageActivity.findViewById(R.id.cityTitleTV);
                        if (flagTV != null) {
                            flagTV.setText(selectedCityName);
                            if (AGActionBarActivity.layoutSizeMode == 0) {
                                int maxWidth;
                                float textSize = 32.0f;
                                if (selectedCityName.length() > 24) {
                                    textSize = 22.0f;
                                }
                                // In landscape with layout mode 0, the title may use the screen
                                // width minus 270 dp. For example, 1920 px at density 2 leaves
                                // 1920 - 540 = 1380 px.
                                if (hotelInfoStartPageActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    maxWidth = AGActionBarActivity.displayMetrics.widthPixels;
                                    maxWidth = maxWidth - (int) (AGActionBarActivity.displayMetrics.density * 40.0f + (10.0f * AGActionBarActivity.displayMetrics.density + 220.0f * AGActionBarActivity.displayMetrics.density));
                                    flagTV.setMaxWidth(maxWidth);

                                    float tmpHeight = AGActionBarActivity.displayMetrics.heightPixels;
                                    tmpHeight /= AGActionBarActivity.displayMetrics.density;
                                    // A screen less than 340 dp tall gets smaller titles, 26 sp or
                                    // 20 sp for names over 24 characters. The action row's bottom
                                    // margin is set to 0 only if its layout params carry margins.
                                    if (tmpHeight < 340.0f) {
                                        textSize = 26.0f;
                                        if (selectedCityName.length() > 24) {
                                            textSize = 20.0f;
                                        }

                                        ViewGroup.LayoutParams cityActionLayoutParams = actionLL.getLayoutParams();
                                        if (cityActionLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                                            ViewGroup.MarginLayoutParams margLP = (ViewGroup.MarginLayoutParams) actionLL.getLayoutParams();
                                            margLP.bottomMargin = 0;
                                        }
                                    }
                                }
                                flagTV.setTextSize(textSize);
                            } else if (AGActionBarActivity.layoutSizeMode == 1) {
                                // Layout mode 1 uses 38 sp or 28 sp for long names. In landscape
                                // it caps the title at the width minus 396 dp; for example, 2560
                                // px at density 2 leaves 2560 - 792 = 1768 px.
                                float textSize = 38.0f;
                                if (selectedCityName.length() > 24) {
                                    textSize = 28.0f;
                                }
                                flagTV.setTextSize(textSize);

                                if (hotelInfoStartPageActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    int maxWidth = AGActionBarActivity.displayMetrics.widthPixels;
                                    maxWidth = maxWidth - (int) (AGActionBarActivity.displayMetrics.density * 46.0f + (10.0f * AGActionBarActivity.displayMetrics.density + AGActionBarActivity.displayMetrics.density * 340.0f));

                                    flagTV.setMaxWidth(maxWidth);
                                }
                            }
                        }
                    }

                    // The background is changed before the list is restyled, and it follows the
                    // city resolved from the tag.
                    hotelInfoStartPageActivity.setCityBackground(selectedCity.getLogo());

                    float tmpHeight = AGActionBarActivity.displayMetrics.heightPixels;
                    tmpHeight /= AGActionBarActivity.displayMetrics.density;
                    ViewParent parent = view.getParent();
                    View parentLayout = null;
                    if (parent != null) {
                        parentLayout = (View) parent;
                        ArrayList<View> views = AGActionBarActivity.collectViews(parentLayout);
                        for (final View v : views) {
                            if (v instanceof TextView) {
                                if (v.toString().contains("city_nameTV")) {
                                    TextView tv = (TextView) v;
                                    tv.setTypeface(null, Typeface.BOLD);
                                    // The selected name is always made bold, but it is enlarged by
                                    // 2 sp only on screens at least 340 dp tall, in line with the
                                    // smaller title sizes used on short screens.
                                    if (tmpHeight >= 340.0f)
                                        tv.setTextSize(s[0] + 2);
                                    tv.invalidate();
                                    break;
                                }

                            }
                        }

                        ViewParent grandParent = parent.getParent();
                        View grandParentLayout = null;
                        if (grandParent != null) {
                            grandParentLayout = (View) grandParent;
                            ArrayList<View> grandParentViews = AGActionBarActivity.collectViews(grandParentLayout);
                            for (final View v : grandParentViews) {
                                if (v instanceof ImageView) {
                                    if (v.toString().contains("white_contur_IV")) {
                                        ImageView logoIV = (ImageView) v;
                                        logoIV.setVisibility(View.VISIBLE);
                                        logoIV.invalidate();
                                        break;
                                    }
                                }

                            }
                        }
                    }

                    {
                        // When the one-shot flag is absent, onCityClick receives a new ImageView
                        // tagged with the city id, not the clicked view, whose tag holds the
                        // country and index pair. When the flag is present it is only cleared.
                        Object tmp = view.getTag(R.id.TAG_ALLOW_OPEN_IMAGE);
                        if (tmp == null) {
                            ImageView tmpIV = new ImageView(AGApplication.instance);
                            tmpIV.setTag(cityId);
                            hotelInfoStartPageActivity.onCityClick(tmpIV, null);
                        } else
                            view.setTag(R.id.TAG_ALLOW_OPEN_IMAGE, null);
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", e);
                }
                return;
            }

            case 22: {
                HotelInfoTakePhotoActivity takePhotoActivity = (HotelInfoTakePhotoActivity) target;
                takePhotoActivity.onBackPressed();
                return;
            }

            case 23: {
                JournalPlaybackActivity playbackActivity = (JournalPlaybackActivity) target;
                // Resuming requires a playlist with at least one entry. Otherwise the screen stays
                // paused and nothing is started.
                if (playbackActivity.paused) {
                    if(playbackActivity.playlist != null && playbackActivity.playlist.size() != 0) {
                        playbackActivity.paused = false;
                        playbackActivity.startPlayback();
                    }
                } else {
                    // Pausing only sets the flag and shows the play icon. Stopping the audio is
                    // left to whatever reads paused.
                    playbackActivity.paused = true;
                    playbackActivity.playIcon.setImageResource(R.drawable.ic_play_arrow_white);
                }
                return;
            }

            case 24: {
                MyVisitsActivity activity = (MyVisitsActivity) target;
                int requestCode = MyVisitsActivity.defaultMode;
                // The visitors list is opened with edit_mode_key set to false, so it starts
                // outside edit mode.
                Intent intent = new Intent(activity, MyVisitorsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("edit_mode_key", false);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return;
            }

            case 25: {
                SlideShowCommentActivity activity = (SlideShowCommentActivity) target;
                // The current page's video state picks the action, so a single button pauses a
                // playing video and plays a stopped one.
                if (activity.adapter.getCurrentPageView().videoView.isPlaying()) {
                    activity.pauseVideo();
                    return;
                }
                activity.playVideo();
                return;
            }

            case 26: {
                SlideShowVideoHelpActivity videoHelpActivity = (SlideShowVideoHelpActivity) target;
                // The same play and pause toggle is applied to the current help video page.
                if (videoHelpActivity.currentPageHolder().videoView.isPlaying()) {
                    videoHelpActivity.pauseCurrentVideo();
                } else {
                    videoHelpActivity.playCurrentVideo();
                }
                return;
            }

            case 27: {
                VisitorEditActivity editActivity = (VisitorEditActivity) target;
                // The screen closes only when validateAndSave reports success. On failure the user
                // stays on the form, and the two returns lead to the same end.
                if (VisitorEditActivity.validateAndSave(editActivity)) {
                    editActivity.onBackPressed();
                    return;
                }
                return;
            }

            case 28: {
                HelpBalloonHelper balloonHelper = (HelpBalloonHelper) target;
                // Taps are ignored unless a touch listener and anchor position exist and the
                // balloon is active. The coordinates come from the last touch the helper recorded.
                if(balloonHelper.touchListener == null || balloonHelper.anchorPosition == null || !balloonHelper.active) return;
                // hit-test the close button, the anchor and the two balloon buttons
                int d1 = HelpBalloonHelper.distance(balloonHelper.closeRect.centerX(), balloonHelper.closeRect.centerY(),
                        (int) balloonHelper.touchX, (int) balloonHelper.touchY);
                // Each hit test compares the distance from the touch to a circle's centre with
                // that circle's radius. The close button is checked first, so it wins when the two
                // circles overlap.
                boolean isCloseButtonSelected = d1 <= balloonHelper.closeRadius;

                int d2 = HelpBalloonHelper.distance(balloonHelper.anchorPosition[0], balloonHelper.anchorPosition[1],
                        (int) balloonHelper.touchX, (int) balloonHelper.touchY);
                boolean isAnchorSelected = d2 <= balloonHelper.anchorRadius;

                if (isCloseButtonSelected) {
                    balloonHelper.active = false;
                    balloonHelper.touchListener.dispatchTap(balloonHelper, false);
                } else if(isAnchorSelected) {

                    int x = (int) balloonHelper.touchX;
                    int y = (int) balloonHelper.touchY;

                    // h is the title height plus five spacings plus the body height. For example,
                    // a 40 px title, 100 px body and 8 px spacing give h = 180, so the buttons lie
                    // between by + h and by + h + 3 * bh.
                    int h = balloonHelper.titleView.getHeight() + balloonHelper.spacing
                            + balloonHelper.spacing * 3 + balloonHelper.bodyView.getHeight() + balloonHelper.spacing;

                    int bx = balloonHelper.contentRect.left;
                    int by = balloonHelper.contentRect.top;
                    int bw1 = balloonHelper.buttonRect.width();
                    int bw2 = balloonHelper.secondButtonRect.width();
                    int bh = balloonHelper.buttonRect.height();

                    // Each button's hit area is widened by half of bw1. For example, with bx = 100
                    // and bw1 = 200, the first button covers x between 0 and 400 exclusive, and
                    // the second starts just past 400.
                    int bOffset = (int) (bw1 / 2f);

                    if(x > bx - bOffset && x < bx + bw1 + bOffset
                            && y > by + h && y < by + bh * 3 + h) {
                        balloonHelper.touchListener.dispatchTap(balloonHelper, true);
                    } else if(x > bx + bw1 + bOffset && x < bx + bw1 + bOffset + bw2 + (int) (bw2 / 2f)
                            && y > by + h && y < by + bh * 3 + h) {
                        balloonHelper.touchListener.dispatchTap(balloonHelper, false);
                    }
                } else if(balloonHelper.canHide) {
                    balloonHelper.active = false;
                    balloonHelper.hideBalloon(false);
                }
                return;
            }

            default:
                // Every type code without its own case lands here, so the target must be a
                // DialogMessages.
                DialogMessages dialogMessages = (DialogMessages) target;
                Message messageAnswer = null;
                // The clicked view is compared by identity with the three buttons. The matching
                // button's stored message is copied with Message.obtain, so the template stays
                // unsent and reusable.
                if (view == dialogMessages.positiveButton && dialogMessages.positiveMessage != null)
                    messageAnswer = Message.obtain(dialogMessages.positiveMessage);
                else if (view == dialogMessages.negativeButton && dialogMessages.negativeMessage != null)
                    messageAnswer = Message.obtain(dialogMessages.negativeMessage);
                else if (view == dialogMessages.neutralButton && dialogMessages.neutralMessage != null)
                    messageAnswer = Message.obtain(dialogMessages.neutralMessage);

                // A button with no stored message, or a view that is none of the three, sends no
                // answer message.
                if (messageAnswer != null)
                    messageAnswer.sendToTarget();

                // After any button, a message with what = 1 and the dialog's payload is always
                // sent to the dialog's handler, whichever button was clicked.
                dialogMessages.handler.obtainMessage(1, dialogMessages.payload).sendToTarget();
                return;
        }
    }
}
