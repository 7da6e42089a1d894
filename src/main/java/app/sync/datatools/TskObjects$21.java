/*
 * Captures ArrayList<WebMessage>, element type included, so Gson can build that list from JSON.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.WebMessage;

import java.util.ArrayList;

final class TskObjects$21 extends TypeToken<ArrayList<WebMessage>> {
    public TskObjects$21() {}
}
