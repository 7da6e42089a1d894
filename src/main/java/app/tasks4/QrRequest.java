package app.tasks4;

import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.concurrent.Callable;

/**
 * One request of the start page and the partner screens, run by a NodeRequestTask: kind 2
 * validates a QR code or partner link (QRData), kind 3 fetches the user's partner history, kind 4
 * registers the device anonymously (DeviceForm), kind 5 confirms a destination (ConfirmDataForm).
 * The caller sets the token first. The result is the request's ResponseHolder.
 */
public final class QrRequest implements Callable<Object> {
    private static final String SERVER = "https://api.tourbook.example/rest/";
    public final Object payload;
    public final int kind;

    public QrRequest(Object payload, int kind) {
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 3:
                return HttpRequestHelper.sendHttpRequest(SERVER + "auth/getDownloadHistory", payload, QRCodeData.class);
            case 4:
                return HttpRequestHelper.sendHttpRequest(SERVER + "auth/registerAnonym", payload, TokenHolder.class);
            default:
                return HttpRequestHelper.sendHttpRequest(SERVER + "qrresolver/validateWithConfirmation", payload,
                        QRResponseDataHolder.class);
        }
    }
}
