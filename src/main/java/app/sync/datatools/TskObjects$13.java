/*
 * Captures the AdsCampaign type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.ads.AdsCampaign;

final class TskObjects$13 extends TypeToken<AdsCampaign> {
    public TskObjects$13() {}
}
