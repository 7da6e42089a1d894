/*
 * Resets the stored hotel selection when the city dialog is dismissed and restarts the app at the
 * start page. It clears cached app data, removes the hotel keys from shared preferences and the
 * preference store, and zeroes the notification update counter. It then launches the start page
 * and closes the current activity stack.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.mtg.model.misc.Language;

import app.prefs.PreferenceStore;

public final class CityDialogDismissListener implements DialogInterface.OnDismissListener
{
  public final HotelInfoHotelAndCityEnterActivity hotelActivity;

  public CityDialogDismissListener(HotelInfoHotelAndCityEnterActivity passedActivity)
  {
    hotelActivity = passedActivity;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    final HotelInfoHotelAndCityEnterActivity activity = hotelActivity;
    // Forget the selected hotel and return to the start page
    HotelInfoStartPageLoadMultiCityActivity.clearCachedAppData(true);
    ((SharedPreferences) PreferenceStore.instance.preferences).edit().remove("hotelId").apply();
    ((SharedPreferences) PreferenceStore.instance.preferences).edit().remove("hotelCityId").apply();
    PreferenceStore.instance.setHotelId(null);
    PreferenceStore.instance.setHotelCityId(null);
    PreferenceStore.instance.setHotelName("");
    PreferenceStore.instance.setHotelLanguage(Language.en.toString());
    FirebaseService.notificationUpdateCount.set(0);
    Intent intent = new Intent(activity, HotelInfoStartPageActivity.class);
    // CLEAR_TOP reuses an existing start page in the task and finishes whatever is stacked above
    // it.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
    // startActivity runs first, so the start page is already requested when this activity and
    // those below it with the same affinity are finished.
    activity.finishAffinity();
  }
}
