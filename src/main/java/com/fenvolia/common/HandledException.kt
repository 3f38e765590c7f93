/*
 * Declares a RuntimeException subclass that holds only a message.
 */
package com.fenvolia.common

class HandledException(message: String) : RuntimeException(message) {
}
