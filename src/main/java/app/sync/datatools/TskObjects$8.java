/*
 * Captures the NodeTree type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.NodeTree;

final class TskObjects$8 extends TypeToken<NodeTree> {
    public TskObjects$8() {}
}
