package app.request;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.concurrent.Callable;

/**
 * One piece of background work for an observer: kind 0 calls a Callable and hands its result
 * (null included) to onNext, kind 1 runs a Runnable; then onComplete, or onError when the work
 * threw. The work runs on the subscribeOn scheduler and the observer is told on the observeOn
 * scheduler (each on the calling thread when not set).
 */
public final class NodeRequestTask<T> {

    final Object work;
    final int kind;
    Scheduler workScheduler;
    Scheduler resultScheduler;

    public NodeRequestTask(Object work, int kind) {
        this.work = work;
        this.kind = kind;
    }

    public NodeRequestTask<T> subscribeOn(Scheduler scheduler) {
        this.workScheduler = scheduler;
        return this;
    }

    public NodeRequestTask<T> observeOn(Scheduler scheduler) {
        this.resultScheduler = scheduler;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void subscribe(final Observer<? super T> observer) {
        final Disposable disposable = Disposables.empty();
        observer.onSubscribe(disposable);
        Runnable task = () -> {
            T result = null;
            Throwable failure = null;
            try {
                if (kind == 0) {
                    result = ((Callable<T>) work).call();
                } else {
                    ((Runnable) work).run();
                }
            } catch (Throwable e) {
                failure = e;
            }
            final T value = result;
            final Throwable error = failure;
            Runnable delivery = () -> {
                if (disposable.isDisposed()) {
                    return;
                }
                if (error != null) {
                    observer.onError(error);
                    return;
                }
                if (kind == 0) {
                    observer.onNext(value);
                }
                observer.onComplete();
            };
            if (resultScheduler != null) {
                resultScheduler.scheduleDirect(delivery);
            } else {
                delivery.run();
            }
        };
        if (workScheduler != null) {
            workScheduler.scheduleDirect(task);
        } else {
            task.run();
        }
    }
}
