/*
 * Captures the Contact type so Gson can deserialize JSON into it.
 */
package app.sync.datatools;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.mobile.contact.Contact;

final class TskObjects$7 extends TypeToken<Contact> {
    public TskObjects$7() {}
}
