/*
 * Captures the UserCoupon type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.UserCoupon;

final class TskObjects$12 extends TypeToken<UserCoupon> {
    public TskObjects$12() {}
}
