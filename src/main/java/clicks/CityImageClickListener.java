package clicks;

import android.view.View;

import app.listeners.CountryRecord;

import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

/**
 * A tap on a city picture of an expanded country: the picture's tag "countryCode_index" names the
 * city, which the start page then opens.
 */
public final class CityImageClickListener implements View.OnClickListener {
    public final HotelInfoStartPageActivity activity;
    public final int kind;

    public CityImageClickListener(HotelInfoStartPageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        int split = tag.lastIndexOf('_');
        CountryRecord record = (CountryRecord) activity.countryMap.get(tag.substring(0, split));
        City city = (City) record.items.get(Integer.parseInt(tag.substring(split + 1)));
        view.startAnimation(com.cyrotia.audioguide.ui.activities.AGActionBarActivity.clickAnimation);
        activity.onCityClick(null, city.getId());
    }
}
