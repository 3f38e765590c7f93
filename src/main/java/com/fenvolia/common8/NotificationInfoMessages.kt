/*
 * A named list type for the messages of one conversation.
 */
package com.fenvolia.common8

class NotificationInfoMessages: ArrayList<NotificationInfoMessage>()
