/*
 * Passes no callback, so its Handler ignores messages and only runs posted work.
 */
package com.fenvolia.common

class LazyInvalidatableBackgroundHandlerNoMessages(name: String): LazyInvalidatableBackgroundHandler<Any>(name, null)
