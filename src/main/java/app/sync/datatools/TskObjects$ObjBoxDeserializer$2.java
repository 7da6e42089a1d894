/*
 * Captures the nested ObjRq.CMD type so Gson can deserialize that value.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.ObjRq;

class TskObjects$ObjBoxDeserializer$2 extends TypeToken<ObjRq.CMD> {
    public TskObjects$ObjBoxDeserializer$2() {}
}
