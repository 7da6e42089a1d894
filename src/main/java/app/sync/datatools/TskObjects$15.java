/*
 * Captures the AdsAction type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.ads.AdsAction;

final class TskObjects$15 extends TypeToken<AdsAction> {
    public TskObjects$15() {}
}
