package androidx.emoji2.text;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.monitor.AppState;
import crashlog.FileLogger;
import events.Event2;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An app event with only a kind (the app's own class, named as the code imports it): 19 a
 * download finished, 20 an audio file played to its end, 21 the text-to-speech engine finished
 * starting, 22 the play button was pressed. Kind 5 marks the audio player view in the player's
 * list of visible views. Kind 9 observes the reload of the scanned cities in a new language and
 * writes the answer to the start page's places cache (placesCache.json); a failure leaves the cache.
 */
public final class KindEvent extends Event2 implements Observer<Object> {

    public final int kind;

    public KindEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public void onNext(Object result) {
        ResponseHolder holder = (ResponseHolder) result;
        if (holder.getResponseCode() != null || holder.getResponse() == null) {
            return;
        }
        synchronized (AppData.CITIES_MONITOR) {
            File cache = new File(AppState.getStoragePath(), "placesCache.json");
            File temp = new File(AppState.getStoragePath(), "placesCache.json.tmp");
            try {
                String json = new Gson().toJson(holder.getResponse());
                try (FileWriter writer = new FileWriter(temp)) {
                    writer.write(json);
                }
                if (!temp.renameTo(cache)) {
                    throw new IOException("Could not replace placesCache.json");
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoStartPageLoadMultiCityActivity", "Exception!!!", e);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
