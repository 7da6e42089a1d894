/*
 * Captures HashMap<String, WebMessage>, type arguments included, so Gson can build that map from
 * JSON.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.WebMessage;

import java.util.HashMap;

final class TskObjects$20 extends TypeToken<HashMap<String, WebMessage>> {
    public TskObjects$20() {}
}
