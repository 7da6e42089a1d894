/*
 * Captures the nested ObjGr.GROUP type so Gson can deserialize that value.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.ObjGr;

class TskObjects$ObjBoxDeserializer$6 extends TypeToken<ObjGr.GROUP> {
    public TskObjects$ObjBoxDeserializer$6() {}
}
