/*
 * Rebuilds an ArgsNotificationInfoExtender from JSON by reading the stored className, loading and
 * checking that class, then letting UtilGson's Gson parse the same object as that subclass.
 */
package com.fenvolia.common8

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.fenvolia.common.UtilGson

import java.lang.reflect.Type

class ArgsNotificationInfoExtenderDeserializer : JsonDeserializer<ArgsNotificationInfoExtender> {
    // The concrete subclass is read from the stored "className" field
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ArgsNotificationInfoExtender? {
        // A null input or a missing className gives null rather than an error.
        val className = json?.asJsonObject?.get("className")?.asString ?: return null
        // initialize=false loads the class without running its static initializers, and an unknown
        // name throws ClassNotFoundException.
        val clazz = Class.forName(className, false, ArgsNotificationInfoExtender::class.java.classLoader)
        if (!ArgsNotificationInfoExtender::class.java.isAssignableFrom(clazz)) {
            throw JsonParseException("Not an ArgsNotificationInfoExtender: $className")
        }
        return UtilGson.getGson().fromJson(json, clazz.asSubclass(ArgsNotificationInfoExtender::class.java))
    }
}
