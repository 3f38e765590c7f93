/*
 * Typed list of notification actions that works wherever an ArrayList is expected.
 */
package com.fenvolia.common8

import java.util.ArrayList

class NotificationInfoActions: ArrayList<NotificationInfoAction>()
