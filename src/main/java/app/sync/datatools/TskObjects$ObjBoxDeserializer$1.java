/*
 * Captures the String type so Gson can deserialize a JSON value into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;

class TskObjects$ObjBoxDeserializer$1 extends TypeToken<String> {
    public TskObjects$ObjBoxDeserializer$1() {}
}
