/*
 * Pairs one registered receiver with one annotated method and that method's annotation.
 */
package com.fenvolia.reactive.rx

import java.lang.reflect.Method

class RegistrationReceiver(
    val receiver: Any,
    val method: Method,
    val subscription: EventBusRxSubscription
)
