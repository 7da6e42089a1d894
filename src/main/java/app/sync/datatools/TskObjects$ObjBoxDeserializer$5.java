/*
 * Captures the UserVotes type so Gson can deserialize a JSON value into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.UserVotes;

class TskObjects$ObjBoxDeserializer$5 extends TypeToken<UserVotes> {
    public TskObjects$ObjBoxDeserializer$5() {}
}
