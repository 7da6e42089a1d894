/*
 * Drives the animated start screen. onCreate inflates the layout, loads the six animations once
 * and looks up every view; it also shows the partner-web row only when a stored "partnersData" map
 * is non-empty, and shrinks the caption text for Russian on narrow screens. Each onResume hides
 * the captions, panels and color markers, tags the three intro animations with end listeners 0 to
 * 2, and restarts them. On the first resume with network available, it may also ask the user to
 * enable push. onStart offers a partner card while "hidAndCid" is stored and no hotel is chosen;
 * cancelling that dialog is handled by CancelHandler mode 1.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.listeners.DialogButtonListener;
import app.ui.dialog.DialogManagerHolder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerBatch;
import crashlog.FileLogger;

/*
    Start screen with animated images and a caption.
 */

public class AnimatedIntroActivity extends ViewReleasingActivity {

    public static final int INITIAL_STATE = 0;

    /**
     * The three views animated together on every resume; each one can later be brought to the
     * front by its click handler.
     */
    public View view1;
    public View view2;
    public View view3;

    public View caption1;
    public View caption2;
    public TextView captionText;

    /**
     * The six panels, mapped from pnll1 to pnll3 and pnlr1 to pnlr3; onResume hides all of them.
     */
    public View panelA;
    public View panelB;
    public View panelC;
    public View panelD;
    public View panelE;
    public View panelF;

    /**
     * Loaded once in onCreate and reused on every resume. The three view animations get a fresh
     * end listener each time.
     */
    public Animation firstViewAnimation;
    public Animation secondViewAnimation;
    public Animation thirdViewAnimation;
    public Animation fadeOutAnimation;
    public Animation fadeInAnimation;
    /**
     * A single animation shared by the three click handlers. Each click replaces its listener, so
     * the index it carries (3, 4 or 5) belongs to the view clicked last.
     */
    public Animation bringToFrontAnimation;

    /**
     * Color caption markers; both onResume and hideColors set them to GONE.
     */
    public View colorRed;
    public View colorGreen;
    public View colorBlue;

    public AnimatedIntroActivity() {
        super();
    }

    /**
     * Takes a View so it can act as a click handler; the argument is not used.
     */
    public void goToPartnersHistoryActivity(View view) {
        startActivity(new Intent(this, HotelInfoPartnersHistoryActivity.class));
    }

    public void hideColors(View view) {

        colorRed.setVisibility(View.GONE);
        colorGreen.setVisibility(View.GONE);
        colorBlue.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, finishAffinity also closes the activities below this one
        // in the task, so back leaves the app instead of returning to a previous screen.
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro_animated);

        LinearLayout llPartnerWeb = findViewById(R.id.llPartnerWeb);
        // findViewById returns null when the inflated layout has no such view, so the row is only
        // toggled when it exists. It starts hidden and is shown only if the stored partner map has
        // entries.
        if (llPartnerWeb != null) {
            llPartnerWeb.setVisibility(View.GONE);
            if (!PreferenceStore.instance.getStringMap("partnersData").isEmpty()) {
                llPartnerWeb.setVisibility(View.VISIBLE);
            }
        }

        bringToFrontAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_intro_bring_to_front);
        firstViewAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_intro_1);
        secondViewAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_intro_2);
        thirdViewAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_intro_3);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_intro_fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_intro_fade_in);

        view1 = this.findViewById(R.id.view1);
        view2 = this.findViewById(R.id.view2);
        view3 = this.findViewById(R.id.view3);

        panelA = this.findViewById(R.id.pnll1);
        panelB = this.findViewById(R.id.pnll2);
        panelC = this.findViewById(R.id.pnll3);
        panelD = this.findViewById(R.id.pnlr1);
        panelE = this.findViewById(R.id.pnlr2);
        panelF = this.findViewById(R.id.pnlr3);

        caption1 = this.findViewById(R.id.caption1);
        caption2 = this.findViewById(R.id.caption2);
        captionText = this.findViewById(R.id.caption_text);

        colorRed = this.findViewById(R.id.color_caption_red);
        colorGreen = this.findViewById(R.id.color_caption_green);
        colorBlue = this.findViewById(R.id.color_caption_blue);

        String prefLanguage = PreferenceStore.instance.getCurrentLanguage();


        // Only for "ru" is the caption reduced to 22 sp. The screen width is measured in dp and
        // compared with a threshold that depends on orientation.
        if (prefLanguage.equals("ru")) {

            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Width in dp is pixels divided by density. For example, 1080 px at density 3.0 gives
            // 360 dp, which is under 380, so in portrait the text shrinks.
            float widthDevice = (dm.widthPixels / dm.density);

            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:

                    if (widthDevice < 380) {
                        captionText.setTextSize(22);
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:

                    // Landscape uses 800 dp instead. For example, 2340 px at density 3.0 gives 780
                    // dp, which is under 800, so the text shrinks.
                    if (widthDevice < 800) {
                        captionText.setTextSize(22);
                    }
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume returns the screen to its starting look before the animations replay, so
        // coming back to the activity shows the intro from the beginning.
        caption1.setVisibility(View.GONE);
        caption2.setVisibility(View.GONE);
        captionText.setVisibility(View.GONE);

        panelA.setVisibility(View.GONE);
        panelB.setVisibility(View.GONE);
        panelC.setVisibility(View.GONE);
        panelD.setVisibility(View.GONE);
        panelE.setVisibility(View.GONE);
        panelF.setVisibility(View.GONE);

        colorRed.setVisibility(View.GONE);
        colorGreen.setVisibility(View.GONE);
        colorBlue.setVisibility(View.GONE);

        // Each intro animation gets an end listener tagged with its own index, 0, 1 or 2.
        firstViewAnimation.setAnimationListener(new IntroAnimationEndListener(this, 0));
        secondViewAnimation.setAnimationListener(new IntroAnimationEndListener(this, 1));
        thirdViewAnimation.setAnimationListener(new IntroAnimationEndListener(this, 2));

        // All three animations start at once. The click handlers stay inactive until every one of
        // them reports hasEnded.
        view1.startAnimation(firstViewAnimation);
        view2.startAnimation(secondViewAnimation);
        view3.startAnimation(thirdViewAnimation);

        // Runs only while the "is_network_popup_shown" flag is false and the network is available.
        // The flag is set first, so this block runs at most once even when no dialog follows.
        if (!((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("is_network_popup_shown", false)
                && AppState.isNetworkAvailable()) {
            PreferenceStore.instance.markNetworkPopupShown();

            // Only when push owners are pending: a batch subscribe worker is queued first, and
            // then the user may be prompted.
            if (!PreferenceStore.instance.getMustBePushOwners().isEmpty()) {
                FirebaseService.enqueueWorker(SubscribeWorkerBatch.class);
                String channelId = AGApplication.instance.getString(R.string.default_notification_channel_id);
                // The method returns with no dialog when notifications are enabled and the default
                // channel is either missing or not blocked. The prompt appears only when app
                // notifications are off, or when they are on but the channel's importance is
                // IMPORTANCE_NONE.
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel channel = manager.getNotificationChannel(channelId);
                    if (channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                        return;
                    }
                }
                // A two-button dialog with an empty title. The first button is handled by
                // ActionClickListener mode 1, and the second gets a null listener.
                Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(
                        this,
                        "",
                        getString(R.string.message_enable_push),
                        getString(R.string.txt_enable),
                        getString(R.string.txt_disable_nevermore),
                        new ActionClickListener(this, 1),
                        null,
                        R.layout.dialog_confirm
                );
                dialog.show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Offers the partner card only when a "hidAndCid" value is stored and no hotel id has been
        // chosen yet.
        if (PreferenceStore.instance.getString("hidAndCid") != null &&
                PreferenceStore.instance.getHotelId() == null) {

            try {
                // Select partner
                String pMessage = getString(R.string.txt_qs_open_partner_card);
                String pTitle = getString(R.string.label_partner_was_found);

                // The button uses DialogButtonListener 7. Dismissal does nothing. Cancelling goes
                // to CancelHandler mode 1, which parses "hidAndCid" and opens the partner start
                // page.
                Dialog dialog = DialogManagerHolder.instance.createOneButtonDialog(this, pTitle, pMessage, getString(R.string.txt_open), new DialogButtonListener(7));
                dialog.setOnDismissListener(new NoOpDismissListener(2));
                dialog.setOnCancelListener(new CancelHandler(this, 1));
                // Must stay cancelable, because the cancel listener fires only through back or an
                // outside tap.
                dialog.setCancelable(true);
                dialog.show();

            } catch (Exception | Error e) {
                // On any Exception or Error, the stored key is cleared so the prompt is not
                // offered again on the next start.
                PreferenceStore.instance.putString("hidAndCid", null);

                FileLogger.logErrorWithThrowable("WebActivity2", "Exception!!!", e);
            }
        }
    }


    /*
        this method works as OnClick listener for all parts of a view, making it to be first in the stack
     */
    public void view1Click(View vmain) {

        // Clicks are ignored until all three intro animations have ended. The view is then raised
        // in z-order and the shared animation is played with listener index 3.
        if (firstViewAnimation.hasEnded() && secondViewAnimation.hasEnded() && thirdViewAnimation.hasEnded()) {
            view1.bringToFront();
            bringToFrontAnimation.setAnimationListener(new IntroAnimationEndListener(this, 3));
            view1.startAnimation(bringToFrontAnimation);
        }
    }

    public void view2Click(View vmain) {
        if (firstViewAnimation.hasEnded() && secondViewAnimation.hasEnded() && thirdViewAnimation.hasEnded()) {

            // without a user id the view is not brought to front, a message is shown instead
            if (HotelInfoPreferences.getUserId().isEmpty()) {
                Toast.makeText(this, R.string.message_do_not_rotate_magic_key_while_sending_guid_info, Toast.LENGTH_LONG).show();
                return;
            }
            view2.bringToFront();
            // Same as view1Click, but with listener index 4.
            bringToFrontAnimation.setAnimationListener(new IntroAnimationEndListener(this, 4));
            view2.startAnimation(bringToFrontAnimation);
        }
    }

    public void view3Click(View vmain) {
        if (firstViewAnimation.hasEnded() && secondViewAnimation.hasEnded() && thirdViewAnimation.hasEnded()) {
            // without a user id the view is not brought to front, a message is shown instead
            if (HotelInfoPreferences.getUserId().isEmpty()) {
                Toast.makeText(this, R.string.message_do_not_rotate_magic_key_while_sending_guid_info, Toast.LENGTH_LONG).show();
                return;
            }
            view3.bringToFront();
            // Same pattern, with listener index 5.
            bringToFrontAnimation.setAnimationListener(new IntroAnimationEndListener(this, 5));
            view3.startAnimation(bringToFrontAnimation);
        }
    }

}
