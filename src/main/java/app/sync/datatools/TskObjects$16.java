/*
 * Captures the DataBox type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.DataBox;

final class TskObjects$16 extends TypeToken<DataBox> {
    public TskObjects$16() {}
}
