/*
 * Captures the Destination type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.Destination;

final class TskObjects$3 extends TypeToken<Destination> {
    public TskObjects$3() {}
}
