package observers;

import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands the last query this device sent from the web (lastmobileappquery) to the start page, which
 * opens what it names ("C_C_H").
 */
public final class StartupObserver implements Observer<Object> {
    public final HotelInfoStartPageActivity activity;
    public final int kind;

    public StartupObserver(HotelInfoStartPageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object result) {
        activity.handleResponse((ResponseHolder) result, "C_C_H");
    }

    @Override
    public void onError(Throwable e) {
        activity.handleResponse(null, "C_C_H");
    }

    @Override
    public void onComplete() {
    }
}
