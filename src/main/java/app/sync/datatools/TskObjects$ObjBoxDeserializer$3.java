/*
 * Captures the Journal type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.Journal;

class TskObjects$ObjBoxDeserializer$3 extends TypeToken<Journal> {
    public TskObjects$ObjBoxDeserializer$3() {}
}
