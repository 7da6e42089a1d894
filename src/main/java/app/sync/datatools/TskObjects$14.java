/*
 * Captures the AdsNode type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.ads.AdsNode;

final class TskObjects$14 extends TypeToken<AdsNode> {
    public TskObjects$14() {}
}
