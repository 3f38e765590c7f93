/*
 * Static RxJava helpers for filtering synchronously, switching between the io, computation and
 * Android main schedulers, and shaping emission timing. The filter overloads build an Observable,
 * collect it into a List and block until it completes, so they run on the caller's thread. The
 * thread helpers start from Single.just(EMPTY) or Completable.complete() and move downstream work
 * with observeOn. The Runnable variants subscribe immediately and return the Disposable. The other
 * thread helpers return a source that does nothing until the caller subscribes. getDelayedLast
 * passes the first item through at once and debounces the rest.
 */
package com.fenvolia.reactive.rx.util;

import com.fenvolia.common.action.Func;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class UtilRx {
    /**
     * Dummy item emitted by the thread-switching Singles. The shown helpers ignore its value.
     */
    public static Object EMPTY = new Object();

    public static Function<Long, Integer> LONG_TO_INT() {
        return new Function<Long, Integer>() {
            @Override
            public Integer apply(Long aLong) throws Exception {
                // Keeps only the low 32 bits, so 4294967297L becomes 1.
                return aLong.intValue();
            }
        };
    }

    public static <T, R> List<R> filter(Observable<T> observable, final Class<R> clazz) {
        // Blocks until the source completes, so an endless observable never returns.
        return observable
                .filter(new Predicate<T>() {
                    @Override
                    public boolean test(T o) throws Exception {
                        // Requires an exact class match, so subclasses of clazz are excluded. This
                        // also ensures the unchecked cast below holds.
                        return o.getClass().equals(clazz);
                    }
                })
                .map(new Function<T, R>() {
                    @Override
                    public R apply(T t) throws Exception {
                        return (R) t;
                    }
                })
                .toList().blockingGet();
    }

    public static <T> List<T> filter(Observable<T> observable, Predicate<T> predicate) {
        return observable.filter(predicate).toList().blockingGet();
    }

    public static <T> List<T> filter(T[] array, Predicate<T> predicate) {
        // An empty array or iterable gives an empty list.
        return filter(Observable.fromArray(array), predicate);
    }

    public static <T> List<T> filter(Iterable<T> iterable, Predicate<T> predicate) {
        return filter(Observable.fromIterable(iterable), predicate);
    }

    public static Disposable doOnBackgroundThread(Runnable result) {

        // Subscribes immediately, so result runs on an io thread shortly after the call. Disposing
        // the returned Disposable before then cancels it.
        return Single.just(EMPTY)
                .observeOn(getBackgroundThread())
                .subscribe(o -> result.run());
    }

    public static Disposable doOnComputationThread(Runnable result) {
        return Single.just(EMPTY)
                .observeOn(Schedulers.computation())
                .subscribe(o -> result.run());
    }

    public static Completable background() {
        return Completable.complete().observeOn(getBackgroundThread());
    }

    public static <TReturn> Single<TReturn> background(Func<TReturn> code) {
        // andThen defers the custom Single until background() completes on io, so code.call() runs
        // on an io thread. Exceptions it throws become onError instead of propagating.
        return background().andThen(new Single<TReturn>() {
            @Override
            protected void subscribeActual(SingleObserver<? super TReturn> observer) {
                try {
                    observer.onSuccess(code.call());
                } catch (Exception e) {
                    observer.onError(e);
                }
            }
        });
    }

    public static Completable mainThread() {
        return Completable.complete().observeOn(getMainThread());
    }

    public static Single<Object> doOnBackgroundThread() {
        return Single.just(EMPTY).observeOn(getBackgroundThread());
    }

    public static Observable<Object> doOnBackgroundThreadObservable() {
        return Observable.just(EMPTY).observeOn(getBackgroundThread());
    }

    public static <T> Single<T> doOnBackgroundThread(Single<T> event) {
        return event.observeOn(getBackgroundThread());
    }

    public static Scheduler getBackgroundThread() {
        return Schedulers.io();
    }


    public static Scheduler getMainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static Single<Object> doOnMainThread() {
        // RxStartActivityForResult uses this to move fragment work onto the main thread. observeOn
        // only affects the operators that follow it.
        return Single.just(EMPTY).observeOn(getMainThread());

    }

    public static Disposable doOnMainThread(final Runnable onMainThread) {
        return Single.just(EMPTY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aObject) throws Exception {
                        onMainThread.run();
                    }
                });
    }

    public static <T> Observable<T> getDelayedLast(Observable<T> observable, int ms, TimeUnit timeUnit) {
        return observable
                .publish(new Function<Observable<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(final Observable<T> takeUntil) throws Exception {
                        // publish shares one subscription to the source between both branches.
                        // take(1) emits the first item at once. skip(1).debounce emits a later
                        // item only after ms passes with no newer item. With items at 0, 50 and 80
                        // ms and ms=100, the first is emitted at 0 and the third at about 180.
                        return takeUntil
                                .take(1)
                                .mergeWith(takeUntil
                                        .skip(1)
                                        .debounce(ms, timeUnit));
                    }
                });
    }
}
