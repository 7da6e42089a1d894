/*
 * Runs one background job chosen by the integer code given at construction. The jobs are toasts
 * reporting a photo save result, a questionnaire download, a partner-session sync, a
 * download-history request, an app data refresh, or, for any unmatched code including 2, a query
 * to a QR resolver endpoint. Request exceptions in the history and resolver branches are written
 * to the file log instead of leaving run.
 */
package app.tasks5;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.services.PictureTakenReceiver;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivityBackOffice;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.PreferenceStore;

import crashlog.FileLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackgroundActionTask implements Runnable {

    public final int action;

    public BackgroundActionTask(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Object lock = PictureTakenReceiver.lock;
                AGActionBarActivity.showToast(AGApplication.instance.getResources().getString(R.string.saving_failed));
                break;
            case 1:
                lock = PictureTakenReceiver.lock;
                AGActionBarActivity.showToast(AGApplication.instance.getResources().getString(R.string.photo_saved));
                break;
            case 3:
                QuestionsHelper.loadQuestionnaireFromServer();
                break;
            case 4:
                WebActivityBackOffice.syncPartnerSession();
                break;
            case 5:
                int count = WebActivityBackOffice.initialCount;

                try {
                    // The stored token is handed to the request helper before sending; the request
                    // body is a one-entry map holding the current language.
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    Map<String, String> map = new HashMap<>();
                    map.put("language", PreferenceStore.instance.getCurrentLanguage());
                    ResponseHolder qrResult = HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/getDownloadHistory", map, QRCodeData.class);
                    // Proceeds only when the holder, its response and that response's partner
                    // history are all non-null, so the list read below cannot hit a null.
                    if (qrResult != null && qrResult.getResponse() != null && ((QRCodeData) qrResult.getResponse()).getDownloadPartnerHistory() != null) {

                        List<DownloadPartnerInfo> history = ((QRCodeData) qrResult.getResponse()).getDownloadPartnerHistory();
                        QRResponseDataHolder qrDataHolder = new QRResponseDataHolder();
                        qrDataHolder.setDownloadPartnerHistory(history);
                        AGActionBarActivity.createEmptyMap();
                    }
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("WebActivityBackOffice", "Exception!!!", ex);
                } catch (Error ex) {
                    FileLogger.logErrorWithThrowable("WebActivityBackOffice", "Exception!!!", ex);
                }
                break;
            case 6:
                boolean cityEntryEnabled = HotelInfoHotelAndCityEnterActivity.cityEntryEnabled;
                // Actions 6 and 7 make the same refresh call.
                JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
                break;
            case 7:
                JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
                break;
            // Every code not listed, including 2, lands here and sends an empty body to the
            // resolver; the fourth argument selects a different overload of the request helper,
            // and only Exception is caught.
            default:
                try {
                    HttpRequestHelper.sendHttpRequest("https://api.example/rest/qrresolver/lastmobileappquery", "", QRResponseDataHolder.class, false);
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", ex);
                }
                break;
        }
    }

}
