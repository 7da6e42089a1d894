/*
 * Captures the Comment type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.Comment;

class TskObjects$ObjBoxDeserializer$4 extends TypeToken<Comment> {
    public TskObjects$ObjBoxDeserializer$4() {}
}
