/*
 * Delivers posted events from one shared PublishSubject to receiver objects whose methods carry
 * EventBusRxSubscription. register scans a receiver's annotated methods in the background, first
 * dropping any earlier registration for that receiver. It then stores one RegistrationReceiver per
 * method in a synchronized list. The init block observes the subject on a background handler. For
 * each event, it invokes every registered method whose single parameter type accepts the event's
 * class, either through doInMain or directly, according to the annotation's ThreadMode. forType
 * and waitFor offer typed views of the same stream to direct Rx consumers.
 */
package com.fenvolia.reactive.rx

import android.util.Log
import com.fenvolia.common.HandlerBackgroundNoMessages
import com.fenvolia.common.getMethodsAndAnnotations
import com.fenvolia.reactive.rx.util.completeInBackground
import com.fenvolia.reactive.rx.util.doInMain
import com.fenvolia.reactive.rx.util.observeAndSubscribeIn
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import java.util.Collections
import java.util.concurrent.TimeUnit

object EventBusRx {
    private val TAG: String get() = "EBRX"

    private val handler = HandlerBackgroundNoMessages("EventBusRx")

    @Suppress("MemberVisibilityCanPrivate")
    val publisher: PublishSubject<Any> by lazy {
        PublishSubject.create<Any>()
    }

    private val registrations =
        Collections.synchronizedList(mutableListOf<RegistrationReceiver>())

    @JvmStatic
    fun register(receiver: Any): Completable = completeInBackground {
        // Earlier registrations are removed first, so registering the same receiver twice does not
        // deliver each event to it twice.
        this.unregister(receiver)
        val methodsAnnotated =
            receiver::class.java.getMethodsAndAnnotations(EventBusRxSubscription::class.java)
        // These throws happen inside the completeInBackground block before apply runs, so a
        // receiver with a bad method registers none of its methods.
        if (methodsAnnotated.isEmpty()) throw RuntimeException("EventBus receiver doesn't have a method with subscription")
        else methodsAnnotated.map {
            if (it.method.parameterTypes.size != 1) throw  RuntimeException("EventBus registered method must have only 1 parameter")
            else RegistrationReceiver(receiver, it.method, it.annotation)
        }.apply {
            synchronized(TAG) {
                registrations += this
            }
        }
    }

    @JvmStatic
    fun unregister(receiver: Any) {
        synchronized(TAG) {
            // Matching is by identity, so a distinct object that is merely equal to the receiver
            // stays registered.
            registrations.removeAll {
                it.receiver === receiver
            }
        }
    }

    @JvmStatic
    fun post(event: Any) {
        // With no observers the event is dropped, since a PublishSubject keeps no history to
        // replay later.
        if (!publisher.hasObservers()) {
            return
        }
        publisher.onNext(event)
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    inline fun <reified T> forType(): Observable<T> = publisher.filter { it is T } as Observable<T>

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    inline fun <reified T> waitFor(timeoutMs: Long? = null): Single<T> {
        // The Single takes the first event that is a T; with a null timeout it waits indefinitely,
        // otherwise it errors after timeoutMs milliseconds.
        return (publisher.filter { it is T } as Observable<T>).firstOrError().run {
            timeoutMs?.let {
                timeout(it, TimeUnit.MILLISECONDS)
            } ?: this
        }
    }

    init {
        publisher.observeAndSubscribeIn(handler)
            // an error is logged and delivered to the receivers as an ErrorReceiver event
            .onErrorResumeNext(Function<Throwable, ObservableSource<out Any>> { throwable ->
                Log.e(TAG, "EventBus error processing registration: $throwable")
                Observable.just(ErrorReceiver(throwable))
            })
            .subscribe { event ->
                synchronized(TAG) { registrations.toTypedArray() }.forEach {
                    val method = it.method
                    val eventType = method.parameterTypes.first()
                    val typeOfEvent = event::class.java
                    // isAssignableFrom lets a method taking a supertype receive subclasses, so a
                    // parameter of type Any would receive every event.
                    if (eventType == typeOfEvent || eventType.isAssignableFrom(typeOfEvent)) {
                        when (it.subscription.thread) {
                            ThreadMode.Main -> {
                                doInMain { method.invoke(it.receiver, event) }
                            }
                            ThreadMode.Background -> {
                                // Exceptions are logged here, so one failing method does not stop
                                // delivery to the remaining receivers.
                                try {
                                    method.invoke(it.receiver, event)
                                } catch (e: Exception) {
                                    Log.e(TAG, "EventBus error delivering event: $e")
                                }
                            }
                            else -> {

                            }
                        }

                    }
                }
            }
    }
}
