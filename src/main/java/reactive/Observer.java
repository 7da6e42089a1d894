/*
 * Consumer of a stream: gets a subscription handle, each item, an error or completion.
 */
package reactive;

import disposable.ArrowStateHolder;

public interface Observer {

    void onComplete();

    void onError(Throwable throwable);

    void onNext(Object data);

    void onSubscribe(ArrowStateHolder stateHolder);
}
