/*
 * Captures the Comment type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.Comment;

final class TskObjects$6 extends TypeToken<Comment> {
    public TskObjects$6() {}
}
