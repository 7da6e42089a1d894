/*
 * Updates intro-screen controls whenever a ViewPager page is selected, with pageKind choosing
 * which activity the stored reference is cast to and what changes. Kind 1 shows or hides the left
 * and right arrows of HotelInfoIntroActivity. Kind 0 dims its title on the first page, labels the
 * footer "finish" on the last page and redraws the dots. Any other kind does the same on
 * HotelInfoIntroHealthActivity with its header, body text and adapter items. Scroll callbacks do
 * nothing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.R;

public final class HotelIntroPageChangeListener implements ViewPager.OnPageChangeListener {
   /**
    * pageKind must match the activity actually passed: 0 and 1 need a HotelInfoIntroActivity, any
    * other value a HotelInfoIntroHealthActivity, or the cast throws ClassCastException.
    */
   public final int pageKind;
   public final AsyncTaskActivity activity;

   public HotelIntroPageChangeListener(AsyncTaskActivity activity, int kind) {
       this.pageKind = kind;
       this.activity = activity;
   }

   @Override
    public final void onPageSelected(int position) {
       if (pageKind == 1) {
           HotelInfoIntroActivity activity = (HotelInfoIntroActivity) this.activity;
           ImageView leftArrow = activity.findViewById(R.id.imageViewLeft);
           ImageView rightArrow = activity.findViewById(R.id.imageViewRight);
           // Both arrows are made visible first, so the checks below only need to
           // hide them. The first page hides the left arrow and the last page hides the right one
           // (8 is GONE). With a single page both are hidden.
           if (leftArrow != null) {
               leftArrow.setVisibility(View.VISIBLE);
           }
           if (rightArrow != null) {
               rightArrow.setVisibility(View.VISIBLE);
           }
           if (position == 0 && leftArrow != null) {
               leftArrow.setVisibility(View.GONE);
           }
           if (position == activity.pagerAdapter.screens.size() - 1 && rightArrow != null) {
               rightArrow.setVisibility(View.GONE);
           }
       } else if (pageKind == 0) {
           HotelInfoIntroActivity activity = (HotelInfoIntroActivity) this.activity;
           // The title is drawn at 30% opacity on the first page and fully opaque on every other
           // page.
           if (position == 0) {
               activity.titleText.setAlpha(0.3f);
           } else {
               activity.titleText.setAlpha(1.0f);
           }
           // The footer is reset to "next" first and overwritten only on the last page; with 4
           // screens, position 3 shows "finish" and positions 0 to 2 show "next", even when paging
           // back.
           activity.footerText.setText(activity.getResources().getString(R.string.INTRO_BUTTON_NEXT));
           if (position == activity.pagerAdapter.screens.size() - 1) {
               activity.footerText.setText(activity.getResources().getString(R.string.INTRO_BUTTON_FINISH));
           }
           // The selected position is passed on so the activity can redraw its page dots for it.
           activity.updateDots(position);
       } else {
           final HotelInfoIntroHealthActivity activity = (HotelInfoIntroHealthActivity) this.activity;
           if (position == 0) {
               activity.headerText.setAlpha(0.3f);
           } else {
               activity.headerText.setAlpha(1.0f);
           }
           // Same reset-then-override pattern as kind 0, with the last index taken from
           // adapter.items and the health screen's own finish string.
           activity.bodyText.setText(activity.getResources().getString(R.string.INTRO_BUTTON_NEXT));
           if (position == activity.adapter.items.size() - 1) {
               activity.bodyText.setText(activity.getResources().getString(R.string.FINISH));
           }
           activity.buildPageDots(position);
       }
   }

   @Override
    public final void onPageScrollStateChanged(int state) {

   }

   @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

   }
}
