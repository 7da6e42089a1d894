/*
 * Delivers one start-page request's result to the page's handleResponse under the tag given at
 * construction; subscription, completion and the disposable are ignored.
 */
package subscribers;

import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Hands a start-page request's answer to the page under the request's tag; a failure as no answer. */
public final class TaggedSubscriber implements Observer<Object> {
    public final HotelInfoStartPageActivity activity;
    public final String tag;
    public final int kind;

    public TaggedSubscriber(HotelInfoStartPageActivity activity, String tag, int kind) {
        this.activity = activity;
        this.tag = tag;
        this.kind = kind;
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
        // On error the page gets null with the same tag, so it must treat a null response as a
        // failed request.
        activity.handleResponse(null, tag);
    }

    @Override
    public void onComplete() {
    }
}
