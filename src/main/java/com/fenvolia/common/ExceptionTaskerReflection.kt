/*
 * Declares an unchecked exception type that carries only a message.
 */
package com.fenvolia.common

class ExceptionTaskerReflection(message: String) : RuntimeException(message)
