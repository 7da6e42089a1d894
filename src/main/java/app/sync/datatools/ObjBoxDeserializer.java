/*
 * Builds one ObjBox from a JSON object by walking its entries and passing each recognised key to
 * the matching setter, converting the value through the Gson context with the Type tokens prepared
 * in the constructor. The "payload" entry is set aside during the walk and converted only
 * afterwards, because its target type comes from the "type" field, which may come before or after
 * it in the JSON. That type string becomes a class through ObjBox.classByType, and the class
 * becomes a Type through HttpJob.typeByClass. A failing entry is logged and skipped, so a partly
 * filled ObjBox is still returned.
 */
package app.sync.datatools;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.Comment;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.mtg.model.misc.UserVotes;

import java.lang.reflect.Type;
import java.util.Map;

/** A deserializer for the {@link ObjBox ObjBox} objects. */
public final class ObjBoxDeserializer implements JsonDeserializer {

  /** The parent task. */
  public final HttpJob task;

  /** Types used to deserialize the fields. */
  public final Type stringType;
  public final Type cmdType;
  public final Type groupType;
  public final Type journalType;
  public final Type commentType;
  public final Type userVotesType;

  /** Creates a deserializer. */
  public ObjBoxDeserializer(HttpJob task) {
    // The tokens are built once per deserializer, so each deserialize call reuses them; the
    // anonymous TypeToken subclasses keep the full declared type.
    this.task = task;
    stringType = new TypeToken<String>() {}.getType();
    cmdType = new TypeToken<ObjRq.CMD>() {}.getType();
    journalType = new TypeToken<Journal>() {}.getType();
    commentType = new TypeToken<Comment>() {}.getType();
    userVotesType = new TypeToken<UserVotes>() {}.getType();
    groupType = new TypeToken<ObjGr.GROUP>() {}.getType();

  }

  /** Converts one element of the {@link ObjBox array} into the {@link ObjBox object}. */
  @Override
  public Object deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) {

    // prepare the object to deserialize
    ObjBox objBox = new ObjBox();

    // payload data
    Map.Entry<String, JsonElement> vEndp = null;

    // data from 'fields'
    for (final Map.Entry<String, JsonElement> field : jsonElement.getAsJsonObject().entrySet()) {

      // Each entry has its own try, so a value of the wrong shape, such as text under "status",
      // loses only that field and the loop goes on with the next key.
      try {

        // Keys are matched exactly and case-sensitively; a key that fits no branch is dropped
        // without a log line.
        if (field.getKey().equals("stamp")) {
          // reads the 'stamp'
          objBox.setStamp((Long) jsonDeserializationContext.deserialize(field.getValue(), long.class));
        } else if (field.getKey().equals("id")) {
          // reads the 'id'
          objBox.setId(jsonDeserializationContext.deserialize(field.getValue(), stringType));

          // Converts the id a second time only to put it in the log.
          Log.d("TskObjects", "OBX : id : " + jsonDeserializationContext.deserialize(field.getValue(), stringType));

        } else if (field.getKey().equals("extId")) {
          // reads the 'extId'
          objBox.setExtId(jsonDeserializationContext.deserialize(field.getValue(), stringType));
        } else if (field.getKey().equals("type")) {
          // reads the 'type'
          objBox.setType(jsonDeserializationContext.deserialize(field.getValue(),stringType));

          Log.d("TskObjects", "OBX : type : " + jsonDeserializationContext.deserialize(field.getValue(), stringType));

        } else if (field.getKey().equals("status")) {
          // reads the 'status'
          objBox.setStatus((Integer) jsonDeserializationContext.deserialize(field.getValue(), int.class));
        } else if (field.getKey().equals("error")) {
          // reads the 'error'
          objBox.setError(jsonDeserializationContext.deserialize(field.getValue(),stringType));
        } else if (field.getKey().equals("cmd")) {
          // reads the 'cmd'
          objBox.setCmd(jsonDeserializationContext.deserialize(field.getValue(),cmdType));
        } else if (field.getKey().equals("prnType")) {
          // reads the 'prnType'
          objBox.setPrnType(jsonDeserializationContext.deserialize(field.getValue(), stringType));
        } else if (field.getKey().equals("prnId")) {
          // reads the 'prnId'
          objBox.setPrnId(jsonDeserializationContext.deserialize(field.getValue(),stringType));
        } else if (field.getKey().equals("journal")) {
          // reads the 'journal'
          objBox.setJournal(jsonDeserializationContext.deserialize(field.getValue(), journalType));
        } else if (field.getKey().equals("comment")) {
          // reads the 'comment'
          objBox.setComment(jsonDeserializationContext.deserialize(field.getValue(),commentType));
        } else if (field.getKey().equals("userVotes")){
          // reads the 'userVotes'
          objBox.setUserVotes(jsonDeserializationContext.deserialize(field.getValue(),userVotesType));
        } else if (field.getKey().equals("group")) {
          // reads the 'group'
          objBox.setGroup(jsonDeserializationContext.deserialize(field.getValue(),groupType));
        } else if (field.getKey().equals("groupId")) {
          // reads the 'groupId'
          objBox.setGroupId(jsonDeserializationContext.deserialize(field.getValue(), stringType));
        }  else if (field.getKey().equals("payload")) {
          // keeps the payload until the type is known
          vEndp = field;
        }
      } catch (Exception ex){
        // The setter for the failing entry is never reached, so that ObjBox field keeps the value
        // a new ObjBox starts with.
        Log.d("TskObjects", ex.getMessage());
        ex.printStackTrace();
      }
    }

    // Both parts are needed: a payload without a "type" entry, or a type without a payload, leaves
    // the payload unset. For {"payload":{...},"type":"X"} the payload is held during the loop and
    // converted here once X is known.
    if ( vEndp != null && objBox.getType() != null) {

      Class<?> cls = ObjBox.classByType(objBox.getType());

      final Type endpoint = (Type) HttpJob.typeByClass.get(cls);

      // When the type has no class or the class has no registered Type, the payload stays unset
      // and nothing is logged.
      if (cls != null && endpoint != null) {
        objBox.setPayload(
            jsonDeserializationContext.deserialize(vEndp.getValue(), endpoint)
        );
      }
    }

    // Even when every entry failed, an ObjBox is returned rather than null.
    return objBox;
  }
}
