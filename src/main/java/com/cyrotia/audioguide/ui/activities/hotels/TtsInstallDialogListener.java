/*
 * Binds a dialog button to an action on the hotel-and-city activity, picked by the mode fixed at
 * construction; the pressed button index is not read.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button listener: mode 0 opens the notification settings, any other
 * mode opens Google TTS in Google Play.
 */
public final class TtsInstallDialogListener implements DialogInterface.OnClickListener
{
  public final int mode;
  public final HotelInfoHotelAndCityEnterActivity activity;

  public TtsInstallDialogListener(HotelInfoHotelAndCityEnterActivity passedActivity, final int dialogMode)
  {
    mode = dialogMode;
    activity = passedActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    switch (mode)
    {
    case 0:
      activity.openNotificationSettings(activity);
      break;
    default:
      final HotelInfoHotelAndCityEnterActivity hotelActivity = activity;

      try
      {
        // With no app to handle the market scheme, startActivityForResult throws
        // ActivityNotFoundException, which is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.android.tts"));
        // Request code 103 identifies this launch when the activity receives its result.
        hotelActivity.startActivityForResult(intent, 103);
      }
      catch (ActivityNotFoundException e)
      {
        crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelAndCityEnterActivity", "Failed ti install Google TTS from Google Play", e);
      }

      break;
    }
  }
}
