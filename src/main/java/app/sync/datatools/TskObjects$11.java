/*
 * Captures the GridItemClickCallback type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;

import model.GridItemClickCallback;

final class TskObjects$11 extends TypeToken<GridItemClickCallback> {
    public TskObjects$11() {}
}
