/*
 * Unchecked exception that carries only a message string.
 */
package com.fenvolia.common.ads

class ExceptionConsent(message: String): RuntimeException(message)
