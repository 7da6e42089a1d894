/*
 * Writes a java.sql.Timestamp as a JSON number of its milliseconds since the epoch, the form
 * ResponseDeserializer's kind 0 reads back; a null input gives null.
 */
package app.sync.datatools;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;

public final class TimestampSerializer implements JsonSerializer {
    /** Converts a client-side time type to server-supported format.*/
    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext jsonSerializationContext) {

        Timestamp timestamp = (Timestamp) o;

        if(timestamp == null){
            return null;
        }

        // For example, new Timestamp(1500) becomes 1500.
        return new JsonPrimitive(timestamp.getTime());
    }
}
