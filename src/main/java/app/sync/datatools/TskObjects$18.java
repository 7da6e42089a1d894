/*
 * Captures the ViewBinding type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;

import model.ViewBinding;

final class TskObjects$18 extends TypeToken<ViewBinding> {
    public TskObjects$18() {}
}
