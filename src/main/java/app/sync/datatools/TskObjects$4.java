/*
 * Captures the Business type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.Business;

final class TskObjects$4 extends TypeToken<Business> {
    public TskObjects$4() {}
}
