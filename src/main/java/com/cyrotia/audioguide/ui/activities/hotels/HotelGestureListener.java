/*
 * Interprets touch gestures on the hotel-and-city screen for one of two image areas, chosen by
 * mode. Mode 0 drives the main image switcher and sets contentShown; any other mode drives the
 * bottom slides and sets flagX. A mostly horizontal fling moves to the next or previous picture,
 * and a single tap dims the area and opens the matching screen. onDown accepts every gesture,
 * while long press, show press and scroll do nothing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.R;

public final class HotelGestureListener implements GestureDetector.OnGestureListener
{
  public final int mode;
  public final HotelInfoHotelAndCityEnterActivity activity;

  public HotelGestureListener(HotelInfoHotelAndCityEnterActivity passedActivity, int mode)
  {
    this.mode = mode;
    activity = passedActivity;
  }

  private void onEventCancel(MotionEvent event)
  {
  }

  private void onEventEnd(MotionEvent event)
  {
  }

  private void onEventMove(MotionEvent event)
  {
  }

  private void onEventStart(MotionEvent event)
  {
  }

  @Override
  public boolean onDown(MotionEvent event)
  {
    // Both modes accept the down event, so the detector reports ACTION_DOWN as handled and the
    // rest of the gesture can reach fling and tap handling.
    switch (mode)
    {
    case 0:
      return true;
    default:
      return true;
    }
  }

  @Override
  public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velX, float velY)
  {
    HotelInfoHotelAndCityEnterActivity hotelActivity = activity;

    switch (mode)
    {
    case 0:
      try
      {
        // velY is reused as a distance, first the vertical travel and then the horizontal offset;
        // a fling that travels more than 250 px vertically is reported as not handled.
        velY = Math.abs(startEvent.getY() - endEvent.getY());

        if (velY > 250)
        {
          return false;
        }

        velY = startEvent.getX() - endEvent.getX();

        // A leftward swipe needs more than 120 px of travel and horizontal speed above 100 px/s;
        // e.g. start x 500, end x 300 and velX -800 gives 200 and 800, so the next image is shown.
        if (velY > 120 && Math.abs(velX) > 100)
        {
          HotelInfoHotelAndCityEnterActivity.showNextImage(hotelActivity);
          hotelActivity.contentShown = true;
        }
        else if (endEvent.getX() - startEvent.getX() > 120 && Math.abs(velX) > 100)
        {
          HotelInfoHotelAndCityEnterActivity.showPreviousImage(hotelActivity);
          hotelActivity.contentShown = true;
        }

        return true;
      }
      catch (Exception e)
      {
      }

      // Exceptions, for example from a null event, are swallowed and the fling still counts as
      // handled.
      return true;
    default:
      try
      {
        velY = Math.abs(startEvent.getY() - endEvent.getY());

        if (velY > 250)
        {
          return false;
        }

        velY = startEvent.getX() - endEvent.getX();

        // Same thresholds as mode 0, applied to the bottom slides.
        if (velY > 120 && Math.abs(velX) > 100)
        {
          hotelActivity.showNextSlide();
          hotelActivity.flagX = true;
        }
        else if (endEvent.getX() - startEvent.getX() > 120 && Math.abs(velX) > 100)
        {
          hotelActivity.showPreviousSlide();
          hotelActivity.flagX = true;
        }

        return true;
      }
      catch (Exception e)
      {
      }
    }

    return true;
  }

  @Override
  public void onLongPress(MotionEvent event)
  {
    switch (mode)
    {
    case 0:
    case 1:
      break;
    }
  }

  @Override
  public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distX, float distY)
  {
    switch (mode)
    {
    case 0:
    case 1:
      return false;
    }

    return false;
  }

  @Override
  public void onShowPress(MotionEvent event)
  {
    switch (mode)
    {
    case 0:
    case 1:
      break;
    }
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event)
  {
    HotelInfoHotelAndCityEnterActivity hotelActivity;

    switch (mode)
    {
    case 0:
      hotelActivity = activity;
      // Dims the main switcher before opening hotel services; when flagH is set, a visible info
      // bar is dimmed to 0.1 and a visible footer bar to 0.5.
      hotelActivity.imageSwitcher.setAlpha(0.5f);

      if (hotelActivity.flagH)
      {
        LinearLayout topBar = hotelActivity.findViewById(R.id.infoBar);
        if (topBar != null && topBar.getVisibility() == View.VISIBLE)
        {
          topBar.setAlpha(0.1f);
        }

        ImageView bottomBar = (ImageView) hotelActivity.findViewById(R.id.footerBar);
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE)
        {
          bottomBar.setAlpha(0.5f);
        }
      }

      hotelActivity.openHotelServices();
      return true;
    default:
      hotelActivity = activity;
      // In the other mode only the bottom switcher is dimmed before the selected destination
      // opens.
      hotelActivity.bottomImageSwitcher.setAlpha(0.5f);
      hotelActivity.openSelectedDestination();
      return true;
    }
  }
}
