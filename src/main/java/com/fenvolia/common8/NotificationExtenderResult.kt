/*
 * Result returned by an extender, with setStyle false by default.
 */
package com.fenvolia.common8

class NotificationExtenderResult(val setStyle: Boolean = false)
