/*
 * Supplies the child views for the activity's view switcher: each call builds a new ImageView that
 * fills its frame, keeps the picture's aspect ratio and scales it down only when it would not fit.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public final class ImageViewFactory implements ViewSwitcher.ViewFactory
{
  public final HotelInfoHotelAndCityEnterActivity activity;

  public ImageViewFactory(HotelInfoHotelAndCityEnterActivity passedActivity)
  {
    activity = passedActivity;
  }

  @Override
  public View makeView()
  {
    final HotelInfoHotelAndCityEnterActivity hotelActivity = activity;
    ImageView imageView = new ImageView(hotelActivity.getApplicationContext());
    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    imageView.setAdjustViewBounds(true);
    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    return imageView;
  }
}
