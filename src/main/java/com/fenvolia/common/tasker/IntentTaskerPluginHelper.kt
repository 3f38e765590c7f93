/*
 * Turns an object's Tasker variables into JSON text. A single object becomes a JSON object, and an
 * ArrayList becomes a JSON array with one object per element. Each variable is kept only if
 * shouldAdd accepts it for the onlyAddThese filter.
 */
package com.fenvolia.common.tasker

import android.content.Context
import com.fenvolia.common.tryOrNull
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

class IntentTaskerPluginHelper {
    companion object {
        @JvmStatic
        fun <T> getLocalVarAndValuesJSON(getLocalVarAndValuesArgs: IntentTaskerPlugin.GetLocalVarAndValuesArgs<T>): String? {
            // A missing context or a missing value gives null instead of JSON.
            val context = getLocalVarAndValuesArgs.context ?: return null
            val lastUpdate = getLocalVarAndValuesArgs.lastUpdate ?: return null
            val prefix = getLocalVarAndValuesArgs.prefix
            val onlyAddThese = getLocalVarAndValuesArgs.onlyAddThese
            val objectWithVariableName = getLocalVarAndValuesArgs.objectWithVariableName
            // Only ArrayList and its subclasses take the array path. Any other collection is
            // treated as one object. A list of two items yields text like [{...},{...}].
            return if (!ArrayList::class.java.isAssignableFrom(lastUpdate.javaClass)) {
                getSingleObject(context, prefix, objectWithVariableName, onlyAddThese, lastUpdate).toString()
            } else (
                    (lastUpdate as ArrayList<Any>)
                            .fold(JSONArray()) { acc, current ->
                                getSingleObject(context, prefix, objectWithVariableName, onlyAddThese, current)
                                        .apply { acc.put(this) }
                                acc
                            }
                    ).toString()
        }

        /**
         * Builds one JSON object from the variable descriptions found for current, keyed by each
         * variable's original name.
         */
        private fun <T> getSingleObject(context: Context, prefix: String?, objectWithVariableName: Any?, onlyAddThese: ArrayList<String>?, current: T): JSONObject {
            return JSONObject().apply {
                BroadcastReceiverQuery.getTaskerVariableClasses(context, prefix, current, false, objectWithVariableName).forEach { variableClass ->
                    try {
                        // An IllegalArgumentException raised while handling one variable skips
                        // only that variable.
                        val name = variableClass.originalName
                        if (IntentTaskerPlugin.shouldAdd(name, onlyAddThese, variableClass.isMultiple)) {
                            if (variableClass.isMultiple)
                                set(name, variableClass.getValueArray(current))
                            else {
                                val value = variableClass.getValue(current)
                                // JSON-flagged text is parsed as an array first, then as an
                                // object. If both fail the value is null and set adds no key.
                                val json: Any? = if (variableClass.isJson) {
                                    tryOrNull { JSONArray(value) } ?: tryOrNull { JSONObject(value) }
                                } else
                                    value
                                set(name, json)
                            }
                        }
                    } catch (ignored: IllegalArgumentException) {
                    }
                }
            }
        }
    }
}
