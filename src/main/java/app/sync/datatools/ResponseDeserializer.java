package app.sync.datatools;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.cyrotia.mtg.model.misc.WebResp;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.AbstractMap;

/** Deserializer for timestamps (kind 0) and web responses. */
public final class ResponseDeserializer implements JsonDeserializer {

  /** the type of data to be deserialized*/
  public final int kind;

  /** Creates a deserializer of the given kind. */
  public ResponseDeserializer(int kind) {
    this.kind = kind;
  }

  /** Deserializes the 'element'. */
  @Override
  public Object deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) {
      switch (kind) {
          // Kind 0 reads epoch milliseconds. A non-numeric value is logged and yields null instead
          // of failing the whole parse.
          case 0: {// Timestamp deserializer
              Timestamp timestamp = null;
              try {
                  timestamp = new Timestamp(jsonElement.getAsLong());
              } catch (Exception e) {
                  ObjWatchDatabase.logDebug("WRONG java.sql.Timestamp : json " + jsonElement.getAsString());
              }
              return timestamp;
          }
          // Every other kind treats the element as a JSON object and reads it as a WebResp map.
          default:
           // WebResp related only
           final JsonObject asJsonObject = jsonElement.getAsJsonObject();

                  final AbstractMap webResp = (WebResp) jsonDeserializationContext.deserialize(jsonElement, ObjWatchDatabase.listType);
                  // the field errors come as a generic map
                  if (webResp.get("ferr") != null && webResp.get("ferr") instanceof LinkedTreeMap) {
                      webResp.put("ferr", jsonDeserializationContext.deserialize(asJsonObject.get("ferr"), ObjWatchDatabase.mapType));
                  }
                  return webResp;
      }
  }
}
