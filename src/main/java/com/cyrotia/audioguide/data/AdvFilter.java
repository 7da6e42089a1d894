/*
 * Selects advertisement campaign IDs to display and names the screen that shows them. apply()
 * stores the incoming attributes. getFilteredList() then turns their "filters" and "params"
 * entries into a FilterParameters, tests each advertisement with filterAdv(), and collects the
 * campaign IDs that pass. apply() must run before the inherited getters return anything useful.
 */
package com.cyrotia.audioguide.data;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;

import com.cyrotia.mtg.model.hotel.FilterParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdvFilter extends BasicFilter implements IFilter {

    private static final String TAG = AdvFilter.class.getSimpleName();

    /**
     * The tag check runs first, and an empty tag list passes every ad. After that an ad passes
     * only if a "type" parameter exists and that parameter's string contains the ad's type as a
     * substring, so a filter with no "type" key passes nothing. For example, a type parameter
     * "hotel,spa" accepts an ad of type "spa".
     */
    private boolean filterAdv(final AdvertisementItem adv, FilterParameters params) {
        boolean bResult = params.getTags().isEmpty() ? true : filterByTag(adv, params);
        if (bResult) {
            bResult = params.getParams().containsKey("type");
            if (bResult) {
                bResult = adv.type != null && params.getParams().get("type").contains(adv.type);
            }
        }
        return bResult;
    }

    /**
     * This is a prefix match: an ad passes if any of its tag keys starts with any requested tag,
     * so tag "food" matches key "food.cafe". A null tag list is replaced on the ad itself with an
     * empty list, which then matches nothing.
     */
    private boolean filterByTag(final AdvertisementItem adv, FilterParameters params) {
        for (final String s : params.getTags()) {
            if (adv.tagKeys == null) {
                adv.tagKeys = new ArrayList<>();
            }

            for (String s2 : adv.tagKeys) {
                if (s2.startsWith(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ArrayList<String> getFilteredList() {
        ArrayList<String> arrayList = new ArrayList<>();
        AdvertisementManager.getInstance();
        List <AdvertisementItem> elist = AdvertisementManager.advertisements;
        FilterParameters params = new FilterParameters();
        if (inputParams.containsKey("filters")) {
            params.setTags((List)inputParams.get("filters"));
        }
        if (inputParams.containsKey("params")) {
            params.setParams((Map<String, String>) inputParams.get("params"));
        }

        for (final AdvertisementItem adv : elist) {
            if (!filterAdv(adv, params)) continue;
            arrayList.add(adv.campaignId);
        }
        return arrayList;
    }

    @Override
    public void apply(Map<String, Object> fromAttrs) {
        inputParams = fromAttrs;
        ArrayList<String> filteredList = getFilteredList();
        // The result lands in the shared params map under "advList", replacing any list from an
        // earlier apply() call.
        params.put("advList", filteredList);
        if (fromAttrs.containsKey("activity")) {
            activityToStart = getActivityByName((String)fromAttrs.get("activity"));
        }
        else {
            activityToStart = ".hotels.HotelInfoAdvertisementsGridActivity";
        }
    }

}
