/*
 * Immutable holder for a shortcut's id, intent, labels, optional icon string and rank.
 */
package com.fenvolia.common

import android.content.Intent

class DynamicShortcut(val id: String, val intent: Intent, val label: String, val icon: String?, val rank: Int, val longLabel: String? = null)
