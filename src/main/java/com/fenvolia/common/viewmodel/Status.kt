/*
 * Wraps a result as success, error or loading, each optionally carrying data; an error's message
 * defaults to its throwable's message unless one is given.
 */
package com.fenvolia.common.viewmodel

sealed class Status<T> (val data: T? = null,
                        val throwable: Throwable? = null,
                        val message: String? = throwable?.message){
    class Success<T>(data: T?, message: String? = null): Status<T>(data, null, message)
    class Error<T>(throwable: Throwable? = null, message: String? = throwable?.message, data: T? = null): Status<T>(data, throwable, message)
    class Loading<T>(data: T?):Status<T>(data)
}
