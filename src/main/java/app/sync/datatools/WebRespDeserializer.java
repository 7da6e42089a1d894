/*
 * Builds a WebResp map from a JSON object, one entry per key. Six known keys are converted to
 * fixed types held in HttpJob's static Type fields, so their values arrive as typed objects; every
 * other key gets the value type of the map type Gson asked for. Entries are put in the order the
 * JsonObject gives them.
 */
package app.sync.datatools;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Types;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserIdentification;
import com.cyrotia.mtg.model.misc.WebResp;

import java.lang.reflect.Type;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import wifi.WiTicket;

/** Converts the server response into objects. */
public final class WebRespDeserializer implements JsonDeserializer {

  /** The parent task. */
  public final HttpJob task;

  /** Creates a deserializer. */
  public WebRespDeserializer(HttpJob task) {

    this.task = task;
  }

  /** Deserializes the 'element'. */
  @Override
  public Object deserialize(JsonElement jsonElement, Type type, final JsonDeserializationContext jsonDeserializationContext) {

    // key and value types of the target map
    Type[] keyAndValueTypes = $Gson$Types.getMapKeyAndValueTypes(type, $Gson$Types.getRawType(type));

    // prepares a map
    AbstractMap map = new WebResp();

    // entries by pairs
    for (Map.Entry<String, JsonElement> pair : jsonElement.getAsJsonObject().entrySet()) {

      Log.d("TskObjects", "WRP :" + pair.getKey());

      // Each known key is stored under its own name, so callers read, for example,
      // map.get("dataBox") as a DataBox.
      if (pair.getKey().equals("dataBox")) {

        // data container
        DataBox object = jsonDeserializationContext.deserialize(pair.getValue(), HttpJob.dataBoxType);

        map.put(pair.getKey(), object);

      } else if (pair.getKey().equals("userIdentification")) {

        UserIdentification object = jsonDeserializationContext.deserialize(pair.getValue(), HttpJob.userIdentificationType);

        map.put(pair.getKey(), object);
      } else if (pair.getKey().equals("wiTicket")) {

        WiTicket object = jsonDeserializationContext.deserialize(pair.getValue(), HttpJob.wiTicketType);

        map.put(pair.getKey(), object);
      } else if (pair.getKey().equals("user")) {

        User user = jsonDeserializationContext.deserialize(pair.getValue(), HttpJob.userType);

        map.put(pair.getKey(), user);
      } else if (pair.getKey().equals("ferr")) {

        // the field errors
        Map<String, String> ferr = jsonDeserializationContext.deserialize(pair.getValue(), HttpJob.ferrType);

        // Typed through HttpJob.ferrType, so the field errors come back as a typed map rather than
        // Gson's generic map.
        map.put(pair.getKey(), ferr);
      } else if (pair.getKey().equals("messages")) {

        List<String> messages = jsonDeserializationContext.deserialize(pair.getValue(), HttpJob.messagesType);

        map.put(pair.getKey(), messages);
      } else {

        // any other value gets the map's value type
        final Object value = jsonDeserializationContext.deserialize(pair.getValue(), keyAndValueTypes[1]);

        // keyAndValueTypes[1] is the map's value type; when the requested type carries no type
        // arguments, Gson yields Object and such values come back in its generic forms, such as
        // LinkedTreeMap or Double.
        map.put(pair.getKey(), value);
      }
    }

    // An empty JSON object yields an empty WebResp; input that is not a JSON object makes
    // getAsJsonObject throw before any entry is read.
    return map;
  }
}
