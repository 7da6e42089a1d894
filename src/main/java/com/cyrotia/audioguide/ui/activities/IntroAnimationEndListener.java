package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import animation.AnimationListenerBase;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import java.util.HashMap;
import java.util.Locale;

/**
 * One listener class serves every intro stage; step picks what happens once the animation it is
 * attached to ends.
 */
public final class IntroAnimationEndListener extends AnimationListenerBase {
    public final AnimatedIntroActivity activity;
    public final int step;

    public IntroAnimationEndListener(AnimatedIntroActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int i = this.step;
        // Steps 0 to 2 each make one caption and two panels visible before starting the shared
        // fade-in. A hidden view would not show its fade.
        if (i == 0) {
            AnimatedIntroActivity animatedIntroActivity = this.activity;
            animatedIntroActivity.caption1.setVisibility(View.VISIBLE);
            animatedIntroActivity.panelA.setVisibility(View.VISIBLE);
            animatedIntroActivity.panelD.setVisibility(View.VISIBLE);
            animatedIntroActivity.caption1.startAnimation(animatedIntroActivity.fadeInAnimation);
            animatedIntroActivity.panelA.startAnimation(animatedIntroActivity.fadeInAnimation);
            animatedIntroActivity.panelD.startAnimation(animatedIntroActivity.fadeInAnimation);
        } else if (i == 1) {
            AnimatedIntroActivity animatedIntroActivity2 = this.activity;
            animatedIntroActivity2.caption2.setVisibility(View.VISIBLE);
            animatedIntroActivity2.panelB.setVisibility(View.VISIBLE);
            animatedIntroActivity2.panelE.setVisibility(View.VISIBLE);
            animatedIntroActivity2.caption2.startAnimation(animatedIntroActivity2.fadeInAnimation);
            animatedIntroActivity2.panelB.startAnimation(animatedIntroActivity2.fadeInAnimation);
            animatedIntroActivity2.panelE.startAnimation(animatedIntroActivity2.fadeInAnimation);
        } else if (i == 2) {
            AnimatedIntroActivity animatedIntroActivity3 = this.activity;
            animatedIntroActivity3.captionText.setVisibility(View.VISIBLE);
            animatedIntroActivity3.panelC.setVisibility(View.VISIBLE);
            animatedIntroActivity3.panelF.setVisibility(View.VISIBLE);
            animatedIntroActivity3.captionText.startAnimation(animatedIntroActivity3.fadeInAnimation);
            animatedIntroActivity3.panelC.startAnimation(animatedIntroActivity3.fadeInAnimation);
            animatedIntroActivity3.panelF.startAnimation(animatedIntroActivity3.fadeInAnimation);
        } else if (i == 3) {
            // Steps 3 and up bring the panel, caption and colour overlay in front of their
            // siblings, then show the overlay before the next screen opens.
            AnimatedIntroActivity animatedIntroActivity4 = this.activity;
            animatedIntroActivity4.panelD.bringToFront();
            animatedIntroActivity4.caption1.bringToFront();
            animatedIntroActivity4.colorRed.bringToFront();
            animatedIntroActivity4.colorRed.setVisibility(View.VISIBLE);
            // Only German keeps its own code. Every other locale falls back to "en", so "fr" loads
            // ".../en/".
            String language = Locale.getDefault().getLanguage();
            if (!"de".equals(language)) {
                language = "en";
            }
            HashMap pageParams = new HashMap();
            pageParams.put("key_url", "https://portal.example/" + language + "/");
            pageParams.put("title", "portal.example");
            pageParams.put("key_hide_toolbar", Boolean.TRUE);
            pageParams.put("key_no_zoom", Boolean.TRUE);
            animatedIntroActivity4.openActivityNode(".WebActivity2", pageParams);
            // An enter animation of 0 opens the new screen without its own transition, so only the
            // exit animation plays.
            animatedIntroActivity4.overridePendingTransition(0, R.anim.activity_from_zoom_to_nothing);
        } else if (i == 4) {
            AnimatedIntroActivity animatedIntroActivity5 = this.activity;
            animatedIntroActivity5.panelE.bringToFront();
            animatedIntroActivity5.caption2.bringToFront();
            animatedIntroActivity5.colorGreen.bringToFront();
            animatedIntroActivity5.colorGreen.setVisibility(View.VISIBLE);
            String language = Locale.getDefault().getLanguage();
            if ("ru".equals(language)) {
                language = "ru";
            } else if (!"de".equals(language)) {
                language = "en";
            }
            // The back-office URL carries the user id as the u query parameter.
            String userId = HotelInfoPreferences.getUserId();
            HashMap pageParams = new HashMap();
            pageParams.put("key_url", "https://office.portal.example/v2/#/mob?u=" + userId);
            pageParams.put("key_hide_toolbar", Boolean.TRUE);
            animatedIntroActivity5.openActivityNode(".WebActivityBackOffice2", pageParams);
            animatedIntroActivity5.overridePendingTransition(0, R.anim.activity_from_zoom_to_nothing);
        } else {
            AnimatedIntroActivity animatedIntroActivity6 = this.activity;
            animatedIntroActivity6.panelF.bringToFront();
            animatedIntroActivity6.captionText.bringToFront();
            animatedIntroActivity6.colorBlue.bringToFront();
            animatedIntroActivity6.colorBlue.setVisibility(View.VISIBLE);
            Intent intent = new Intent(animatedIntroActivity6, GotoMgcKotlinActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("hideTopBar", true);
            intent.putExtras(bundle);
            animatedIntroActivity6.startActivity(intent);
            animatedIntroActivity6.overridePendingTransition(0, R.anim.activity_from_zoom_to_nothing);
        }
    }
}
