/*
 * Contract that fills a variable-name-to-value map from a typed input.
 */
package com.fenvolia.common.tasker.dynamic

interface ITaskerDynamicOutput<TInput: TaskerDynamicInput>{
    fun fillLocalVarsAndValues(input: TInput, varsAndValues: HashMap<String, String>)
}
