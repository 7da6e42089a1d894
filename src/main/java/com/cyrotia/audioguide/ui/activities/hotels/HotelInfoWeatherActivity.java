/*
 * Builds a weather screen from the forecast held in AppData: one row per day from today onward,
 * with three-hourly slots for today and tomorrow, plus an extra row carrying the url. If no
 * forecast is loaded, it opens the url in WebActivity or an external viewer, or shows a connection
 * toast when offline, and then finishes. A side services fragment with tag "777" is added on first
 * creation and reattached after recreation. Back closes that panel first. onDestroy clears the
 * adapter's static back-reference and the stored last page id. addHourForecast turns one hourly
 * index into a row of display strings.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.HotelInfoAdapter;
import app.util.AppUtils2;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.MeteoDaysData;
import com.cyrotia.mtg.model.mobile.MeteoHoursData;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import app.prefs.PreferenceStore;
import app.monitor.AppState;

public class HotelInfoWeatherActivity extends AGActionBarActivity {

    public RecyclerView mRecyclerView;
    public GridLayoutManager mLayoutManager;
    public String url;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_hotel_item_list_activity);

        mRecyclerView = (RecyclerView) findViewById(R.id.list_recycler_view);

        Bundle b = getIntent().getExtras();
        // Needs the launching intent to carry extras. A missing "url" key becomes an empty string,
        // so url is never null afterwards.
        url = b.getString("url", "");

        if (savedInstanceState == null) {
            File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            // && binds tighter than ||, so the panel is added when the cache file exists and is
            // non-empty, or when the network is up. Otherwise servicesEnabled is turned off.
            if (cacheFile.exists() && cacheFile.length() != 0 || AppState.isNetworkAvailable()) {
                CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
                servicesFragment.cacheFile = cacheFile;
                FragmentManager fragMg = getSupportFragmentManager();
                FragmentTransaction ft = fragMg.beginTransaction();
                int fragmentContainerResId = R.id.fragment_container;
                // The tag "777" is how the branch below finds the same fragment after the activity
                // is recreated.
                ft.add(fragmentContainerResId, sideFragment, "777");
                ft.commit();
            } else {
                servicesEnabled = false;
            }
        } else {
            // The fragment manager restores the fragment itself; only parentActivity is
            // re-pointed. If no fragment has the tag, sideFragment becomes null and the resulting
            // exception is swallowed.
            try {
                CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager()
                        .findFragmentByTag("777");
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
            } catch (Exception e) {
            }
        }

        // The name comes from the current destination, then the stored real destination name, then
        // an empty string, so the title always has a value.
        String destinationName = AppData.getInstance().getDestination() != null? AppData.getInstance().getDestination().getName() : PreferenceStore.instance.getRealDestinationName() != null? PreferenceStore.instance.getRealDestinationName() : "";
        updateToolbarTitle(getResources().getString(R.string.app_weather) + " " + destinationName);

        mRecyclerView.setNestedScrollingEnabled(false);

        // One span makes the grid a single-column list.
        mLayoutManager = new GridLayoutManager(this, 1);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Meteo meteo = AppData.getInstance().getMeteo();
        // Without a forecast the activity always finishes, even when url is empty and nothing was
        // opened.
        if (meteo == null) {
            if (!url.isEmpty()) {
                if (AppState.isNetworkAvailable()) {
                    Intent intent;
                    if (AppData.useEmbededBrowser(url)) {
                        intent = new Intent(this, WebActivity.class);
                        intent.putExtra("key_url", url);
                    } else {
                        intent = new Intent(android.content.Intent.ACTION_VIEW, AppUtils2.parseUri(url));
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_in_place);
                } else {
                    Toast toast = Toast.makeText(getBaseContext(), R.string.app_connection_error_detailed,
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            finish();
        } else {
            MeteoDaysData day_meteo = meteo.getData_day();

            List<String> time = day_meteo.getTime();
            List<Date> timeAsDate = day_meteo.getTimeAsDate();
            // "E" gives the short weekday name in the default locale.
            DateFormat sdf = new SimpleDateFormat("E");

            List<HotelServiceItem> items = new ArrayList<HotelServiceItem>();

            // Today at local midnight, used both to skip past days and to compare against the day
            // part of hourly times.
            Calendar todayCal = Calendar.getInstance();
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);
            Date today = todayCal.getTime();

            // Midnight of the following day, matched against the day part of each hourly time for
            // tomorrow's slots.
            Calendar tomorrowCal = Calendar.getInstance();
            tomorrowCal.set(Calendar.HOUR_OF_DAY, 0);
            tomorrowCal.set(Calendar.MINUTE, 0);
            tomorrowCal.set(Calendar.SECOND, 0);
            tomorrowCal.set(Calendar.MILLISECOND, 0);
            tomorrowCal.add(Calendar.DAY_OF_YEAR, 1);
            Date tomorrow = tomorrowCal.getTime();

            MeteoHoursData hour_data = meteo.getData_1h();

            // The current time truncated to the minute. Only today's slots later than this are
            // shown.
            Calendar nowCal = Calendar.getInstance();
            nowCal.set(Calendar.SECOND, 0);
            nowCal.set(Calendar.MILLISECOND, 0);
            Date now = nowCal.getTime();

            Calendar nowMinus3HoursCal = Calendar.getInstance();
            nowMinus3HoursCal.add(Calendar.HOUR_OF_DAY, -3);
            nowMinus3HoursCal.set(Calendar.SECOND, 0);
            nowMinus3HoursCal.set(Calendar.MILLISECOND, 0);
            Date nowMinus3Hours = nowMinus3HoursCal.getTime();

            int dayIndex = 0;
            // dayIndex counts the rows actually added, not i. The first added day is labelled
            // today and the second tomorrow, whatever their list positions.
            for (int i = 0; i < timeAsDate.size(); i++) {
                Date date = timeAsDate.get(i);

                // If the first daily time is already later than today's midnight, the loop stops
                // at once and no day rows are produced.
                if (i == 0 && date.after(today)) {
                    break;
                }

                if (date.before(today)) {
                    continue;
                }

                HotelServiceItem weatherDayItem = new HotelServiceItem();
                weatherDayItem.weatherType = 1;

                String weekDay = sdf.format(date);
                // Forces one capital letter followed by lower case; for example "MON" becomes
                // "Mon". The name must not be empty.
                weekDay = weekDay.substring(0, 1).toUpperCase() + weekDay.substring(1).toLowerCase();
                weatherDayItem.title = weekDay;

                if (dayIndex == 0)
                {
                    weatherDayItem.subtitle = getResources().getString(R.string.app_today);
                }
                else if (dayIndex == 1)
                {
                    weatherDayItem.subtitle = getResources().getString(R.string.app_tomorrow);
                }
                else
                {
                    // Drops the first five characters of the daily time string; for a yyyy-MM-dd
                    // value this leaves MM-dd.
                    weatherDayItem.subtitle = time.get(i).substring(5);
                }

                // Codes not listed below keep "sunny". For example, 9 gives snow, 13 gives fog and
                // 14 gives rain.
                int pictocrode = day_meteo.getPictocode().get(i);
                String icon = "sunny";
                if (pictocrode == 1) {
                    icon = "sunny";
                } else if (pictocrode == 2) {
                    icon = "partly_cloudy";
                } else if (pictocrode == 3) {
                    icon = "cloudy";
                } else if (pictocrode == 4 || pictocrode == 5 || pictocrode == 12 || pictocrode == 13) {
                    icon = "fog";
                } else if (pictocrode == 6 || pictocrode == 7 || pictocrode == 14 || pictocrode == 16) {
                    icon = "rain";
                } else if (pictocrode == 8) {
                    icon = "rain_with_thunder";
                } else if (pictocrode >= 9 && pictocrode <= 11 || pictocrode == 15 || pictocrode == 17) {
                    icon = "snow";
                }
                weatherDayItem.iconName = icon;
                String weather_desc = "w_cd_" + pictocrode;
                // Looks up the string resource named w_cd_ plus the code. getIdentifier returns 0
                // when no such resource exists, and getString(0) then throws.
                weatherDayItem.condition = getString(getResources().getIdentifier(weather_desc, "string", getPackageName()));
                weatherDayItem.iconCode = "w_" + pictocrode;

                int max = day_meteo.getTemperature_max().get(i).intValue();
                int min = day_meteo.getTemperature_min().get(i).intValue();

                // A plus sign is added only for positive values: 5 gives "+5℃", 0 gives "0℃" and
                // -3 gives "-3℃".
                weatherDayItem.maxTemp = (max > 0? "+" : "") + max + "\u2103";
                weatherDayItem.minTemp = (min > 0? "+" : "") + min + "\u2103";
                weatherDayItem.sunHours = day_meteo.getSunHours().get(i);

                // Adding 0.5 before the int cast rounds non-negative amounts half up. For example,
                // 2.5 mm with probability 70 becomes "3 mm, 70%".
                weatherDayItem.precipitation = "" + (int)(day_meteo.getPrecipitation().get(i) + 0.5) + " mm, " + day_meteo.getPrecipitation_probability().get(i) + "%";

                day_meteo.getRelativehumidity_mean().get(i);
                weatherDayItem.humidity = "" + day_meteo.getRelativehumidity_mean().get(i) + "%";
                day_meteo.getSealevelpressure_mean().get(i);
                weatherDayItem.pressure = "" + day_meteo.getSealevelpressure_mean().get(i) + " hPa";

                weatherDayItem.windDirection = day_meteo.getWinddirection().get(i);
                weatherDayItem.windSpeed = "" + day_meteo.getWindspeed_mean().get(i) + " m/s";

                // Each hourly time is parsed twice. SimpleDateFormat.parse reads only as much text
                // as the pattern needs, so the date-only pattern yields local midnight of that
                // day, which can be compared directly with today or tomorrow.
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                SimpleDateFormat sdfDateDay = new SimpleDateFormat("yyyy-MM-dd");

                List<String> timeList = hour_data.getTime();
                // Today: only the three-hour slots still ahead of now
                if (dayIndex == 0)
                {
                    // The scan stops at the first entry of another day after the matching block,
                    // so each day's hourly entries are expected to be contiguous. With now at
                    // 10:30, the slots 11, 14, 17, 20 and 23 are added.
                    weatherDayItem.hourlyGroups = new ArrayList<OfferItemsHolder>();
                    boolean found = false;
                    for (int timeIndex = 0; timeIndex < timeList.size(); timeIndex++)
                    {
                        String time_list_date = timeList.get(timeIndex);
                        Date time_item_date = null;
                        Date time_item_date_day;
                        try
                        {
                            time_item_date = sdfDate.parse(time_list_date);
                            time_item_date_day = sdfDateDay.parse(time_list_date);
                        }
                        catch (Exception e)
                        {
                            // Entries that cannot be parsed are skipped and do not end the scan.
                            continue;
                        }

                        if (time_item_date_day.equals(today))
                        {
                            try
                            {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(time_item_date);
                                int hours = cal.get(Calendar.HOUR_OF_DAY);
                                if (hours == 2 && time_item_date.after(now))
                                    addHourForecast("02", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 5 && time_item_date.after(now))
                                    addHourForecast("05", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 8 && time_item_date.after(now))
                                    addHourForecast("08", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 11 && time_item_date.after(now))
                                    addHourForecast("11", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 14 && time_item_date.after(now))
                                    addHourForecast("14", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 17 && time_item_date.after(now))
                                    addHourForecast("17", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 20 && time_item_date.after(now))
                                    addHourForecast("20", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 23 && time_item_date.after(now))
                                    addHourForecast("23", hour_data, timeIndex, weatherDayItem);
                            }
                            catch (Exception e)
                            {
                            }
                            // found is set for every entry of the day, even when no slot was added
                            // for its hour.
                            found = true;
                        }
                        else
                        {
                            if (found)
                                break;
                        }
                    }
                }

                if (dayIndex == 1)
                {
                    // Tomorrow's row gets all eight slots at 2, 5, 8, 11, 14, 17, 20 and 23, with
                    // no comparison to now.
                    weatherDayItem.hourlyGroups = new ArrayList<OfferItemsHolder>();
                    boolean found = false;
                    for (int timeIndex = 0; timeIndex < timeList.size(); timeIndex++)
                    {
                        String time_list_date = timeList.get(timeIndex);
                        Date time_item_date = null;
                        Date time_item_date_day;
                        try
                        {
                            time_item_date = sdfDate.parse(time_list_date);
                            time_item_date_day = sdfDateDay.parse(time_list_date);
                        }
                        catch (Exception e)
                        {
                            continue;
                        }

                        if (time_item_date_day.equals(tomorrow))
                        {
                            try
                            {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(time_item_date);
                                int hours = cal.get(Calendar.HOUR_OF_DAY);
                                if (hours == 2)
                                    addHourForecast("02", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 5)
                                    addHourForecast("05", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 8)
                                    addHourForecast("08", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 11)
                                    addHourForecast("11", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 14)
                                    addHourForecast("14", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 17)
                                    addHourForecast("17", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 20)
                                    addHourForecast("20", hour_data, timeIndex, weatherDayItem);
                                else if (hours == 23)
                                    addHourForecast("23", hour_data, timeIndex, weatherDayItem);
                            }
                            catch (Exception e)
                            {
                            }
                            found = true;
                        }
                        else
                        {
                            if (found)
                                break;
                        }
                    }
                }

                items.add(weatherDayItem);

                dayIndex++;
            }

            // url was defaulted to an empty string, so only the emptiness test decides whether the
            // url row is appended after the days.
            if (url != null && !url.isEmpty())
            {
                HotelServiceItem alertsItem = new HotelServiceItem();
                alertsItem.weatherType = 1;
                alertsItem.url = url;
                items.add(alertsItem);
            }

            // The base margin is 12 dp, or 18 dp in layout size modes 1 and 2. At density 2 this
            // gives 24 or 36 px.
            float size = 12;
            if (layoutSizeMode == 1 || layoutSizeMode == 2){
                size = 18;
            }
            int sizeClass = (int)(size * displayMetrics.density);

            int currentOrientation = getResources().getConfiguration().orientation;
            if (layoutSizeMode == 0) {
                mRecyclerView.setPadding(sizeClass, 0, sizeClass, sizeClass);
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // On a landscape screen in mode 0, the list is centred in a column as wide as
                    // the screen height minus the margins. Width 1920, height 1080 and sizeClass
                    // 24 give (840 + 48) / 2 = 444 px per side.
                    int s = (int) (displayMetrics.widthPixels - displayMetrics.heightPixels + sizeClass * 2) / 2;
                    mRecyclerView.setPadding(s, 0, s, sizeClass);
                }
            } else if (layoutSizeMode == 1) {
                // Centres a 480 dp column in mode 1 and a 560 dp column in mode 2. Width 1600 at
                // density 2 gives (1600 - 960) / 2 = 320 px per side.
                float rightPadding = (displayMetrics.widthPixels - 480 * displayMetrics.density) / 2;
                mRecyclerView.setPadding((int) rightPadding, 0, (int) rightPadding, sizeClass);
            } else if (layoutSizeMode == 2) {
                float rightPadding = (displayMetrics.widthPixels - 560 * displayMetrics.density) / 2;
                mRecyclerView.setPadding((int) rightPadding, 0, (int) rightPadding, sizeClass);
            }

            HotelInfoAdapter adapter = new HotelInfoAdapter();
            adapter.items = items;
            // A static reference to this activity, cleared in onDestroy only if it still points
            // here.
            HotelInfoAdapter.weatherActivity = this;
            adapter.sizeClass = sizeClass;
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final void onBackPressed() {
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // A visible side panel is hidden instead of leaving, so back takes two presses when the
        // panel is open.
        if (sideFragment != null && sideFragment.getView() != null && sideFragment.getView().getVisibility() == View.VISIBLE
                && fragmentContainer != null) {
            hideFragmentPanel();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_from_bottom);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (HotelInfoAdapter.weatherActivity == this) {
            HotelInfoAdapter.weatherActivity = null;
        }
        // The stored last page id is cleared only when it names this screen.
        if ("class:.hotels.HotelInfoWeatherActivity".equals(PreferenceStore.instance.getLastPageId())) {
            PreferenceStore.instance.setLastPageId(null);
        }
    }

    /**
     * Appends one slot to weatherDayItem.hourlyGroups, which must already exist. The strings are
     * added in this order: hour label, icon name, temperature, wind direction, wind speed,
     * "w_drop", then precipitation with probability.
     */
    public static void addHourForecast(String hour, MeteoHoursData hour_data, int i, HotelServiceItem weatherDayItem) {

        OfferItemsHolder hourItem = new OfferItemsHolder();
        hourItem.items = new ArrayList<>();

        hourItem.items.add(hour);
        int pictocrode = hour_data.getPictocode().get(i);
        String icon;
        // Maps hourly codes onto w_ icon names. Any code not matched, such as 0 or anything above
        // 35, gives w_16.
        if (pictocrode >= 1 && pictocrode <= 3 || pictocrode >= 13 && pictocrode <= 15)
            icon = "w_1";
        else if (pictocrode >= 4 && pictocrode <= 6)
            icon = "w_2";
        else if (pictocrode >= 7 && pictocrode <= 12 || pictocrode >= 19 && pictocrode <= 21)
            icon = "w_3";
        else if (pictocrode == 22)
            icon = "w_4";
        else if (pictocrode >= 16 && pictocrode <= 18)
            icon = "w_5";
        else if (pictocrode == 23)
            icon = "w_6";
        else if (pictocrode >= 27 && pictocrode <= 28)
            icon = "w_8";
        else if (pictocrode == 26 || pictocrode == 29)
            icon = "w_9";
        else if (pictocrode == 25 || pictocrode == 33)
            icon = "w_12";
        else if (pictocrode == 24 || pictocrode == 34)
            icon = "w_13";
        else if (pictocrode == 31)
            icon = "w_14";
        else if (pictocrode == 32)
            icon = "w_15";
        else if (pictocrode == 30)
            icon = "w_30";
        else if (pictocrode == 35)
            icon = "w_35";
        else
            icon = "w_16";
        hourItem.items.add(icon);

        int temp = hour_data.getTemperature().get(i).intValue();
        hourItem.items.add((temp > 0? "+" : "") + temp + "\u2103");

        hourItem.items.add("" + hour_data.getWinddirection().get(i));

        // Adding 0.5 rounds non-negative speeds half up; 3.5 gives 4 m/s.
        int windSpeed = (int)(hour_data.getWindspeed().get(i) + 0.5);
        hourItem.items.add(windSpeed + " m/s");

        hourItem.items.add("w_drop");
        // Precipitation summed over this hour and the two before it
        double precipitation = hour_data.getPrecipitation().get(i);
        // The previous values stay 0 at the start of the list or when a lookup fails, so at index
        // 0 only the current hour counts.
        double precipitationPrevHr = 0;
        double precipitationPrevSecondHr = 0;
        if (i > 0) {
            try {
                precipitationPrevHr = hour_data.getPrecipitation().get(i - 1);
            } catch (Exception e) {
            }
        }
        if (i > 1) {
            try {
                precipitationPrevSecondHr = hour_data.getPrecipitation().get(i - 2);
            } catch (Exception e) {
            }
        }
        // For example, 0.2, 0.4 and 1.0 mm add up to 1.6, which is shown as 2 mm.
        double precipitationTotal = precipitation + precipitationPrevHr + precipitationPrevSecondHr;
        int precipitationValue = (int)(precipitationTotal + 0.5);
        float precipitationProbability = hour_data.getPrecipitation_probability().get(i).intValue();
        float precipitationProbabilityPrevHr = 0;
        float precipitationProbabilityPrevSecondHr = 0;
        if (i > 0) {
            try {
                precipitationProbabilityPrevHr = hour_data.getPrecipitation_probability().get(i - 1).intValue();
            } catch (Exception e) {
            }
        }
        if (i > 1) {
            try {
                precipitationProbabilityPrevSecondHr = hour_data.getPrecipitation_probability().get(i - 2).intValue();
            } catch (Exception e) {
            }
        }
        // The sum is always divided by three, however many values were found. Probabilities 30, 60
        // and 90 give 60, and at index 0 a lone 60 gives 20.
        double precipitationProbabilityAvg = (precipitationProbability + precipitationProbabilityPrevHr + precipitationProbabilityPrevSecondHr) / 3.0F;
        // The cast truncates, so 56.7 becomes 56.
        int precipitationProbabilityInt = (int)(precipitationProbabilityAvg);
        hourItem.items.add("" + precipitationValue + " mm, " + precipitationProbabilityInt + "%");
        weatherDayItem.hourlyGroups.add(hourItem);
    }
}
