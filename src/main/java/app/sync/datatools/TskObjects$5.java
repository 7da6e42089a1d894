/*
 * Captures the Journal type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.Journal;

final class TskObjects$5 extends TypeToken<Journal> {
    public TskObjects$5() {}
}
