/*
 * Helpers that move work between the IO scheduler, the main thread and handler-backed schedulers,
 * report failures through DialogRx.handleError, and shape streams over time by buffering,
 * sampling, debouncing or throttling, optionally per key. Most thread hops go through UtilRx
 * (doOnBackgroundThread, doOnMainThread, getMainThread), while the private backgroundThread feeds
 * only a few helpers. The invoke operators and blockingGetOrNull block the calling thread until a
 * result arrives. The coroutine bridges start their block at once and hand its outcome to a
 * subject that is returned immediately.
 */
@file:JvmName("UtilRxKt")

package com.fenvolia.reactive.rx.util

import android.app.Activity
import com.fenvolia.common.HandlerBackground
import com.fenvolia.common.dialogs.DialogProgress
import com.fenvolia.common.isUIThread
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.internal.schedulers.RxThreadFactory
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Read by getBackgroundThread and both observeAndSubscribeInBackground helpers; the other
 * background helpers ask UtilRx.getBackgroundThread instead.
 */
private val backgroundThread = Schedulers.io()

fun getBackgroundThread(): Scheduler {
    return backgroundThread
}

/**
 * Each call builds a new executor, so two calls with the same name give two separate pools whose
 * threads share the name prefix.
 */
fun threadPool(numberThreads: Int, name: String): Scheduler =
    Schedulers.from(Executors.newFixedThreadPool(numberThreads, RxThreadFactory(name)))

/**
 * The cached pool adds threads on demand and reuses idle ones, so its size is unbounded.
 */
fun cachedThreadPool(name: String): Scheduler =
    Schedulers.from(Executors.newCachedThreadPool(RxThreadFactory(name)))

@JvmOverloads
fun Completable.subscribeWithDefaultErrorHandler(runnable: (() -> Unit)? = null) = subscribe({
    runnable?.invoke()
}, {
    DialogRx.handleError(it)
})

@JvmOverloads
fun <T> Single<T>.subscribeWithDefaultErrorHandler(runnable: ((T) -> Unit)? = null) = subscribe({
    runnable?.invoke(it)
}, {
    DialogRx.handleError(it)
})

/**
 * Each item reaches runnable unchanged; an error from the source ends the subscription and is
 * passed to DialogRx.handleError.
 */
fun <T> Observable<T>.subscribeActionFireResultWithDefaultErrorHandler(runnable: (T)->Unit) = flatMap { original ->
        Observable
            .just(original)
            .onErrorResumeNext { throwable: Throwable ->
                DialogRx.handleError(throwable)
                Observable.just(original)
            }
    }
    .subscribe({
    runnable(it)
}, {
    DialogRx.handleError(it)
})

/**
 * Catching Throwable also catches Errors; the failure is reported and swallowed, so the caller
 * cannot tell that runnable failed.
 */
fun doWithDefaultErrorHandler(runnable: ()->Unit) {
    try {
        runnable()
    } catch (e: Throwable) {
        DialogRx.handleError(e)
    }
}

/**
 * Failures are handled inside the background task, so the returned Disposable never carries them.
 */
fun doInBackgroundWithDefaultErrorHandler(runnable: ()->Unit): Disposable = doInBackground {
    doWithDefaultErrorHandler(runnable)
}

/**
 * RxJava 2 Singles cannot emit null, so null here always means that the Single failed.
 */
fun <T> Single<T>.blockingGetOrNull() = try {
    blockingGet()
} catch (e: Throwable) {
    null
}

/**
 * Nothing runs until subscription, and each subscription runs runnable again; any throw becomes
 * onError.
 */
fun completeInBackground(runnable: () -> Unit) =
    Completable.create {
        try {
            runnable()
            it.onComplete()
        } catch (e: Throwable) {
            it.onError(e)
        }
    }.subscribeOn(UtilRx.getBackgroundThread())

fun <T> getInBackground(runnable: () -> Single<T>) = UtilRx.doOnBackgroundThread().flatMap { runnable() }
/**
 * The callable runs on the background scheduler, and observeInBackground keeps delivery of the
 * result there too.
 */
fun <T> getResultInBackground(runnable: () -> T) = Single.fromCallable { runnable() }.observeInBackground().subscribeOn(UtilRx.getBackgroundThread())
fun <T> Single<T>.getInBackground(runnable: (T) -> Single<T>) = observeInBackground().flatMap { runnable(it) }
fun doInBackground(getter: () -> Unit) = UtilRx.doOnBackgroundThread { getter() }
/**
 * main is queued only after background returns; if background throws, main is never scheduled.
 */
fun doInBackgroundThenInMain(background: () -> Unit, main: () -> Unit): Disposable {
    return doInBackground {
        background()
        doInMain(main)
    }
}

/**
 * Serves as the value doIn emits, because Single.just rejects null.
 */
private val EMPTY: Any = Any()
fun <T> Observable<T>.subscribeInMain() = subscribeOn(UtilRx.getMainThread())
fun <T> Observable<T>.observeAndSubscribeInBackground() = observeInBackground().subscribeOn(backgroundThread)
fun <T> Single<T>.observeInBackground() = observeOn(UtilRx.getBackgroundThread())
fun <T> Observable<T>.observeInBackground() = observeOn(UtilRx.getBackgroundThread())
fun Completable.observeInBackground() = observeOn(UtilRx.getBackgroundThread())
fun <T> Single<T>.observeAndSubscribeInBackground() =
    observeOn(backgroundThread).subscribeOn(backgroundThread)

fun <T> getInMain(runnable: () -> Single<T>) = UtilRx.doOnMainThread().flatMap { runnable() }
/**
 * On the UI thread runnable runs eagerly at call time, even if the Single is never subscribed;
 * from any other thread it runs on the main thread only once subscribed.
 */
fun <T> getResultInMain(runnable: () -> T) = if (isUIThread()) {
    Single.just(runnable())
} else {
    Single.fromCallable { runnable() }
        .observeInMain().subscribeInMain()
}

fun <T> Single<T>.getInMain(runnable: (T) -> Single<T>) =
    observeInMain().flatMap { runnable(it) }

fun doInMain(getter: () -> Unit) = UtilRx.doOnMainThread { getter() }

fun <T> Single<T>.observeInMain() = observeOn(UtilRx.getMainThread())
fun <T> Single<T>.subscribeInMain() = subscribeOn(UtilRx.getMainThread())
fun <T> Observable<T>.observeInMain() = observeOn(UtilRx.getMainThread())

fun handleError(throwable: Throwable) = DialogRx.handleError(throwable)
fun Throwable.handleErrorExtension() = handleError(this)
/**
 * These operators block the caller; the Observable form gathers every item until completion, so it
 * never returns for a stream that does not complete.
 */
operator fun <T> Single<T>.invoke(): T = blockingGet()
operator fun <T> Observable<T>.invoke(): MutableList<T>? = toList().blockingGet()
operator fun Completable.invoke() = blockingAwait()
/**
 * The dialog is shown and finished inside the background callable, and finally closes it even when
 * runnable throws; that error then reaches the Single's subscriber.
 */
fun <T> getInBackgroundPleaseWait(context: Activity, text: String, cancelable: Boolean = false, runnable: () -> T): Single<T> {
    return getResultInBackground {
        val progress = DialogProgress.showPleaseWait(context, text, cancelable)
        try {
            runnable()
        } finally {
            progress.finished()
        }
    }
}

/**
 * Unlike getInBackgroundPleaseWait, errors are reported and swallowed here, and the value from
 * runnable is discarded.
 */
fun <T> doInBackgroundPleaseWait(context: Activity, text: String, cancelable: Boolean = false, runnable: () -> T): Disposable {
    return doInBackground {
        val progress = DialogProgress.showPleaseWait(context, text, cancelable)
        try {
            runnable()
        } catch (e: Throwable) {
            DialogRx.handleError(e)
        } finally {
            progress.finished()
        }
    }
}

/**
 * Each window of the given number of seconds keeps the last item per key; empty windows are
 * dropped. Example: window [a1, b1, a2] keyed by letter emits a2 then b1, since Kotlin groupBy
 * keeps keys in first-seen order.
 */
fun <T> Observable<T>.lastEachXSeconds(seconds: Long, groupBy: (T) -> Any) =
    buffer(seconds, TimeUnit.SECONDS)
            .filter { it.isNotEmpty() }
            .map {
                it.groupBy {
                    groupBy(it)
                }
            }
            .flatMap {
                Observable.fromIterable(it.values)
            }
            .map {
                it.last()
            }

/**
 * reified T allows the is-check, so the later cast cannot fail.
 */
inline fun <reified T> Observable<*>.filterType(): Observable<T> =
    filter { it is T }.map { it as T }

fun <T> Single<T>.timeoutTasker(input: TaskerDynamicInput): Single<T> {
    // taskerTimeout is read as milliseconds; once it passes without a result, the Single fails
    // with TimeoutException.
    return timeout(input.taskerIntent.taskerTimeout.toLong(), TimeUnit.MILLISECONDS)
}

fun <T> Observable<T>.delayedLast(delay: Int = 1, timeUnit: TimeUnit = TimeUnit.SECONDS) =
    UtilRx.getDelayedLast(this, delay, timeUnit)

/**
 * Each key is debounced on its own, so a burst on one key never holds back items of another key.
 */
fun <T, TKey> Observable<T>.groupedDebounce(value: Int, timeUnit: TimeUnit, groupKeyGetter: (T) -> TKey): Observable<T> =
    this@groupedDebounce
        .groupBy { groupKeyGetter(it) }
        .flatMap {
            it.debounce(value.toLong(), timeUnit)
        }

inline fun <reified T> Collection<Single<T>>.zip(): Single<List<T>> =
    Single.zip(this) {
        it.map { it as T }
    }

/**
 * The timer fires once after delay, and takeUntil then completes the stream.
 */
fun <T> Observable<T>.takeUntilTime(delay: Long, timeUnit: TimeUnit = TimeUnit.MILLISECONDS) =
    takeUntil(Observable.timer(delay, timeUnit))

/**
 * publish shares one source subscription between both branches. Example with 300 ms: items at 0,
 * 100 and 200 ms give the first item at once, then the 200 ms item at the 300 ms tick.
 */
fun <T> Observable<T>.firstAndSampleRest(value: Int, timeUnit: TimeUnit) =
    publish {
        it.take(1).mergeWith(it.skip(1).sample(value.toLong(), timeUnit))
    }
/**
 * After the first item, an item passes only once value time units pass with no newer item.
 */
fun <T> Observable<T>.firstAndDebouncedRest(value: Int, timeUnit: TimeUnit) =
    publish {
        it.take(1).mergeWith(it.skip(1).debounce(value.toLong(), timeUnit))
    }

fun <T, TKey> Observable<T>.groupedSample(value: Int, timeUnit: TimeUnit, groupKeyGetter : (T) -> TKey) =
    this@groupedSample
        .groupBy { groupKeyGetter(it) }
        .flatMap {
            it.sample(value.toLong(), timeUnit)
        }

/**
 * Within each key, only the first item of every window passes, and later items in that window are
 * dropped.
 */
fun <T, TKey> Observable<T>.groupedThrottleFirst(value: Int, timeUnit: TimeUnit, groupKeyGetter : (T) -> TKey) =
    this@groupedThrottleFirst
        .groupBy { groupKeyGetter(it) }
        .flatMap {
            it.throttleFirst(value.toLong(), timeUnit)
        }

/**
 * Getters, so each read returns the thread that is running at that moment.
 */
val currentThread get() = Thread.currentThread()
val currentThreadName get() = currentThread.name

/**
 * Emitting EMPTY and observing it on scheduler is just a way to run getter on that scheduler.
 */
fun doIn(scheduler: Scheduler, getter: () -> Unit) =
    Single.just(EMPTY).observeOn(scheduler).subscribe { _ -> getter() }
fun doIn(scheduler: Scheduler, runnable: Runnable) = doIn(scheduler) { runnable.run() }
fun doIn(handler: HandlerBackground<*>, getter: () -> Unit) = doIn(handler.scheduler, getter)
fun doIn(handler: HandlerBackground<*>, runnable: Runnable) = doIn(handler.scheduler, runnable)

fun <T> Observable<T>.observeIn(handler: HandlerBackground<*>) = observeOn(handler.scheduler)
fun <T> Observable<T>.subscribeIn(handler: HandlerBackground<*>) = subscribeOn(handler.scheduler)
fun <T> Observable<T>.observeAndSubscribeIn(handler: HandlerBackground<*>) =
    observeIn(handler).subscribeIn(handler)


fun <T> SingleSubject<T>.onErrorIfHasObservers(error: String) =
    onErrorIfHasObservers(RuntimeException(error))

/**
 * With no observers the error is dropped instead of being stored for later subscribers.
 */
fun <T> SingleSubject<T>.onErrorIfHasObservers(error: Throwable) {
    if (!hasObservers()) return
    onError(error)
}

/**
 * merge subscribes to every Single, so the iterable yields results in completion order, not source
 * order, and blocks while it waits.
 */
fun <T> Iterable<Single<T>>.blockingGet() = Single.merge(this).blockingIterable()

fun <T> Single<T>.retryWithDelay(
    times: Int,
    delay: Long,
    unit: TimeUnit,
    onRetry: ((Int) -> Unit)? = null
): Single<T> {
    // The counter belongs to this call and not to each subscription, so subscribing to the
    // returned Single again continues the count. Example with times=2: failures one and two call
    // onRetry(1) and onRetry(2) and wait delay, then the third failure is emitted.
    var retryCount = 0
    return retryWhen { attempts ->
        attempts
            .flatMap {
                retryCount++
                if (retryCount > times) {
                    Flowable.error(it)
                } else {
                    onRetry?.invoke(retryCount)
                    Flowable.timer(delay, unit)
                }
            }
    }
}

/**
 * Same as buffer, but windows that collected nothing are skipped.
 */
fun <T> Observable<T>.bufferWhenAvailable(value: Long, timeUnit: TimeUnit) =
    buffer(value, timeUnit)
        .filter { it.any() }

/**
 * launch starts the block immediately, whether or not anyone subscribes; the subject keeps the
 * outcome for late subscribers, and cancellation arrives as onError.
 */
fun CoroutineScope.launchCompletable(block: suspend () -> Unit) : Completable {
    val completableSubject = CompletableSubject.create()
    launch {
        try {
            block()
            completableSubject.onComplete()
        } catch (e: Throwable) {
            completableSubject.onError(e)
        }
    }
    return completableSubject
}

/**
 * T is bounded by Any because onSuccess rejects null.
 */
fun <T : Any> CoroutineScope.launchSingle(block: suspend () -> T) : Single<T> {
    val singleSubject = SingleSubject.create<T>()
    launch {
        try {
            val result = block()
            singleSubject.onSuccess(result)
        } catch (e: Throwable) {
            singleSubject.onError(e)
        }
    }
    return singleSubject
}

/**
 * Each mapped value is wrapped in Shell, values whose Shell reports isEmpty are skipped, and the
 * first one left is emitted; if none remain, firstOrError fails with NoSuchElementException.
 */
fun <T, R> Observable<T>.mapFirstOrError(mapper : (T) -> R) = this
    .map { Shell(mapper(it)) }
    .filter { !it.isEmpty }
    .map {
        @Suppress("UNCHECKED_CAST")
        it.item as R
    }
    .firstOrError()

fun <T> PublishSubject<T>.onErrorIfHasObservers(error: String) =
    onErrorIfHasObservers(RuntimeException(error))

fun <T> PublishSubject<T>.onErrorIfHasObservers(error: Throwable) {
    if (!hasObservers()) return
    onError(error)
}
