/*
 * Captures the WebResp type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.WebResp;

final class SqlightDb$1 extends TypeToken<WebResp> {
    public SqlightDb$1() {}
}
