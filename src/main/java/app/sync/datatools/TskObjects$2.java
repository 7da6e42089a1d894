/*
 * Captures the SPoi type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.SPoi;

final class TskObjects$2 extends TypeToken<SPoi> {
    public TskObjects$2() {}
}
