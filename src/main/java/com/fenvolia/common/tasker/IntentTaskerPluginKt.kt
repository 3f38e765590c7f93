/*
 * Lets JSON objects be filled with set, where null adds no key.
 */
@file:JvmName("IntentTaskerPluginKt")

package com.fenvolia.common.tasker

import org.json.JSONObject

internal fun JSONObject.set(varName: String, value: Any?) {
    putOpt(varName,value)
}
