/*
 * Writes debug text to the activity log under the plugin query category.
 */
@file:JvmName("IntentServiceQueryKt")

package com.fenvolia.common.tasker

import com.fenvolia.log.ActivityLogTabs

private const val PLUGIN_QUERY_CATEGORY = "Plugin Query"


internal fun logDebug(log: String) {
    ActivityLogTabs.insertLog(log, true, PLUGIN_QUERY_CATEGORY)
}
