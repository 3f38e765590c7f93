package com.fenvolia.common

/**
 * Runs action the first time key is seen in this app's install and never again; the same record
 * Util.hasDoneItBefore reads.
 */
fun doOnce(key: String, action: () -> Unit) {
    Util.doOnceForAppLifetime(App.getContext(), key) { action() }
}
