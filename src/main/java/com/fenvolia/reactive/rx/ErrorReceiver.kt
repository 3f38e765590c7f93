package com.fenvolia.reactive.rx

/**
 * The event EventBusRx delivers to its receivers when processing a registration failed.
 */
class ErrorReceiver(val throwable: Throwable)
