/*
 * Requests the download history as the back office screen's kind-1 loader and turns the partner
 * list into one text. It sends the stored hotel token and the current language. Any Exception is
 * caught, so call returns a TextHolder instead of throwing.
 */
package loaders;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.TextHolder;
import com.cyrotia.audioguide.ui.activities.WebActivityBackOffice2;
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.HashMap;
import java.util.concurrent.Callable;

import app.prefs.PreferenceStore;
import crashlog.FileLogger;

/**
 * Kind 1: reads the partner apps of the user's download history for the back office. The text is
 * their ids joined by ",", "empty" when there are none, or "error" when the server gave no answer.
 */
public final class PartnerLoadCallable implements Callable<TextHolder> {
    public final WebActivityBackOffice2 activity;
    public final int kind;

    public PartnerLoadCallable(WebActivityBackOffice2 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public TextHolder call() {
        TextHolder holder = new TextHolder();
        // Starts as the failure text, so every early return and any caught exception yield
        // "error".
        holder.text = "error";
        try {
            // The stored token is set before the request is sent.
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("language", PreferenceStore.instance.getCurrentLanguage());
            ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest(
                    "https://tours-backend.example/rest/auth/getDownloadHistory", requestData, QRCodeData.class);
            if (responseHolder == null || responseHolder.getResponse() == null)
                return holder;
            StringBuilder ids = new StringBuilder();
            QRCodeData data = (QRCodeData) responseHolder.getResponse();
            if (data.getDownloadPartnerHistory() != null) {
                for (DownloadPartnerInfo partner : data.getDownloadPartnerHistory()) {
                    // Entries without a hotel id are skipped, and a comma goes only between ids,
                    // so A, null, B gives "A,B".
                    if (partner.getHotelId() == null)
                        continue;
                    if (ids.length() > 0)
                        ids.append(",");
                    ids.append(partner.getHotelId());
                }
            }
            // A response whose list is missing or holds no ids gives "empty", not "error".
            holder.text = ids.length() == 0 ? "empty" : ids.toString();
        } catch (Exception e) {
            // The exception is logged and swallowed; the caller sees only "error".
            FileLogger.logErrorWithThrowable("WebActivityBackOffice2", "Exception!!!", e);
        }
        return holder;
    }
}
