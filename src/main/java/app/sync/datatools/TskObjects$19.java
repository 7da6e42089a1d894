/*
 * Captures the User type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.user.User;

final class TskObjects$19 extends TypeToken<User> {
    public TskObjects$19() {}
}
