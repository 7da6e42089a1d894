package app.sync.datatools;

import android.os.Handler;

import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.user.UserIdentification;
import com.cyrotia.mtg.model.misc.WebResp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import wifi.Agreement;
import wifi.WiTicket;

/**
 * A job of HTTP requests to the sync server. Each answer is read into the request's response (a
 * WebResp) and its "dataBox" into the request's data.
 */
public final class HttpJob extends BaseTask {

    public static final Type dataBoxType = new TskObjects$16().getType();
    public static final Type userIdentificationType = new TypeToken<UserIdentification>() { }.getType();
    public static final Type wiTicketType = new TypeToken<WiTicket>() { }.getType();
    public static final Type userType = new TskObjects$19().getType();
    public static final Type ferrType = new TskObjects$20().getType();
    public static final Type messagesType = new TskObjects$21().getType();

    /** The payload type of each class ObjBox.classByType names. */
    public static final HashMap<Class<?>, Type> typeByClass = new HashMap<>();

    static {
        Type[] types = {new TskObjects$1().getType(), new TskObjects$2().getType(), new TskObjects$3().getType(),
                new TskObjects$4().getType(), new TskObjects$5().getType(), new TskObjects$6().getType(),
                new TskObjects$7().getType(), new TskObjects$8().getType(), new TskObjects$9().getType(),
                new TskObjects$10().getType(), new TskObjects$11().getType(), new TskObjects$12().getType(),
                new TskObjects$13().getType(), new TskObjects$14().getType(), new TskObjects$15().getType()};
        for (Type type : types) {
            typeByClass.put((Class<?>) type, type);
        }
        typeByClass.put(Agreement.class, Agreement.class);
        typeByClass.put(WiTicket.class, wiTicketType);
    }

    /** The Content-Type of the posted body; JSON when unset. */
    public String contentType;
    /** Set for jobs whose failures are not shown to the user. */
    public boolean silent;

    public HttpJob(int what, Handler handler) {
        super(what, handler);
    }

    /**
     * Reads one answer: the WebResp into request.response, its "dataBox" into request.data, whose
     * objects go into ObjWatchDatabase.
     */
    public void handleResponse(HttpRequest request, InputStream in) {
        Gson gson = ObjWatchDatabase.createGsonBuilder()
                .registerTypeAdapter(ObjBox.class, new ObjBoxDeserializer(this))
                .registerTypeAdapter(WebResp.class, new WebRespDeserializer(this))
                .create();
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        WebResp response = gson.fromJson(reader, WebResp.class);
        request.response = response;
        if (response != null && response.get("dataBox") != null) {
            request.data = (DataBox) response.get("dataBox");
            // the answered objects are kept: pulled ones stored, pushed ones given their new stamps
            ObjWatchDatabase.instance.putObjects(request.data.getObjects(), false);
        }
    }
}
