/*
 * Wraps a possibly null item; isEmpty is fixed at construction.
 */
package com.fenvolia.reactive.rx.util

internal class Shell<T>(val item: T?) {
    val isEmpty = item == null
}
