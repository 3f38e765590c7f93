/*
 * Extension helpers that gather Tasker variable names and values into collections, each returning
 * its receiver so calls can be chained, plus a converter from input options to id:name strings.
 */
package com.fenvolia.common.tasker.dynamic

import com.fenvolia.common.App
import com.fenvolia.common.tasker.BroadcastReceiverQuery
import com.fenvolia.common.tasker.IntentTaskerActionPlugin
import com.fenvolia.common.tasker.TaskerVariableClass

fun <T: Any?> HashMap<String, String>.addTaskerVars(varNamePrefix: String, obj: T): HashMap<String, String> {
    // A null object adds nothing; a HashMap is copied as is, and anything else goes through
    // getLocalVarAndValues with the prefix.
    if (obj == null) return this
    val varsAndValues =  if(obj is HashMap<*, *>) obj as HashMap<String, String> else IntentTaskerActionPlugin.getLocalVarAndValues(App.getContext(), "$varNamePrefix", obj)
    putAll(varsAndValues)
    return this
}

inline fun <reified T : Any> ArrayList<TaskerVariableClass>.addTaskerVars(varNamePrefix: String, multiple: Boolean = false, onlyAddThese: ArrayList<String>? = null, objectWithVariableName: Any? = null): ArrayList<TaskerVariableClass> {
    return addTaskerVars(varNamePrefix, listOf(T::class.java), multiple, onlyAddThese, objectWithVariableName)
}

fun ArrayList<TaskerVariableClass>.addTaskerVars(varNamePrefix: String, clsses: Collection<Class<*>>, multiple: Boolean = false, onlyAddThese: ArrayList<String>? = null, objectWithVariableName: Any? = null): ArrayList<TaskerVariableClass> {
    for(cls in clsses) {
        val vars =
            BroadcastReceiverQuery.getVars(App.getContext(), "$varNamePrefix", cls, onlyAddThese, true, objectWithVariableName) as ArrayList<TaskerVariableClass>
        // Marks each variable from this class as multiple before adding it; an empty class
        // collection leaves the list unchanged.
        if (multiple) vars.forEach { it.multiple = true }
        addAll(vars)
    }
    return this
}

/**
 * For example, id "a" and name "Apple" become "a:Apple".
 */
fun List<TaskerInputOption>.toOptions() = this.map{"${it.id}:${it.name}"}.toTypedArray()
