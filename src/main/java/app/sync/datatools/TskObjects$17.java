/*
 * Captures the UserIdentification type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.user.UserIdentification;

final class TskObjects$17 extends TypeToken<UserIdentification> {
    public TskObjects$17() {}
}
