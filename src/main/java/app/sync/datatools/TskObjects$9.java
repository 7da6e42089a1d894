/*
 * Captures the UserVotes type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.UserVotes;

final class TskObjects$9 extends TypeToken<UserVotes> {
    public TskObjects$9() {}
}
