/*
 * Passes the destinations-list result to the start page's handleResponse together with this
 * subscriber's tag, so the page can tell which request answered; subscription and completion are
 * ignored.
 */
package subscribers;

import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Hands the destinations list to the start page under the request's tag; a failure as no answer. */
public final class CitiesSubscriber implements Observer<Object> {
    public final HotelInfoStartPageActivity activity;
    public final String tag;

    public CitiesSubscriber(HotelInfoStartPageActivity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object result) {
        activity.handleResponse((ResponseHolder) result, tag);
    }

    @Override
    public void onError(Throwable e) {
        // A failed request reaches the page as a null response under the same tag.
        activity.handleResponse(null, tag);
    }

    @Override
    public void onComplete() {
    }
}
