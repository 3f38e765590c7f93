/*
 * Unchecked exception that carries only a message string.
 */
package com.fenvolia.common8

class ExceptionNotificationInfoMessaging(message: String) : RuntimeException(message)
