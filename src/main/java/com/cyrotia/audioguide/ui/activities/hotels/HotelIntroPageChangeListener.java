package com.cyrotia.audioguide.ui.activities.hotels;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.R;

/**
 * Serves three intro screens, chosen by pageKind: 1 updates the arrow images, 0 updates
 * HotelInfoIntroActivity, and any other value updates HotelInfoIntroHealthActivity.
 */
public final class HotelIntroPageChangeListener implements ViewPager.OnPageChangeListener {
   public final int pageKind;
   public final AsyncTaskActivity activity;

   public HotelIntroPageChangeListener(AsyncTaskActivity activity, int kind) {
       this.pageKind = kind;
       this.activity = activity;
   }

   @Override
    public final void onPageSelected(int n) {
       if (pageKind == 1) {
           HotelInfoIntroActivity activity = (HotelInfoIntroActivity) this.activity;
           ImageView imageView = activity.findViewById(R.id.imageViewLeft);
           ImageView imageView2 = activity.findViewById(R.id.imageViewRight);
           // Both arrows are made visible first (0 is VISIBLE), so the checks below only need to
           // hide them. The first page hides the left arrow and the last page hides the right one
           // (8 is GONE). With a single page both are hidden.
           if (imageView != null) {
               imageView.setVisibility(0);
           }
           if (imageView2 != null) {
               imageView2.setVisibility(0);
           }
           if (n == 0 && imageView != null) {
               imageView.setVisibility(8);
           }
           if (n == activity.pagerAdapter.screens.size() - 1 && imageView2 != null) {
               imageView2.setVisibility(8);
           }
       } else if (pageKind == 0) {
           HotelInfoIntroActivity activity = (HotelInfoIntroActivity) this.activity;
           if (n == 0) {
               activity.titleText.setAlpha(0.3f);
           } else {
               activity.titleText.setAlpha(1.0f);
           }
           // The button text is reset to "next" on every page and overwritten only on the last
           // page.
           activity.footerText.setText(activity.getResources().getString(R.string.INTRO_BUTTON_NEXT));
           if (n == activity.pagerAdapter.screens.size() - 1) {
               activity.footerText.setText(activity.getResources().getString(R.string.INTRO_BUTTON_FINISH));
           }
           activity.updateDots(n);
       } else {
           // The activity is cast without a check, so a kind other than 0 or 1 given with any
           // other activity throws ClassCastException.
           final HotelInfoIntroHealthActivity activity = (HotelInfoIntroHealthActivity) this.activity;
           if (n == 0) {
               activity.headerText.setAlpha(0.3f);
           } else {
               activity.headerText.setAlpha(1.0f);
           }
           activity.bodyText.setText(activity.getResources().getString(R.string.INTRO_BUTTON_NEXT));
           if (n == activity.adapter.items.size() - 1) {
               activity.bodyText.setText(activity.getResources().getString(R.string.FINISH));
           }
           activity.buildPageDots(n);
       }
   }

   @Override
    public final void onPageScrollStateChanged(int n) {

   }

   @Override
    public final void onPageScrolled(int n, float f, int n2) {

   }
}
