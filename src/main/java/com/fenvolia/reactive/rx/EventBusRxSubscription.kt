/*
 * Marks a receiver method for EventBusRx, with runtime retention so reflection can find it.
 */
package com.fenvolia.reactive.rx

@Retention(AnnotationRetention.RUNTIME)
annotation class EventBusRxSubscription(val thread:ThreadMode=ThreadMode.Main)
