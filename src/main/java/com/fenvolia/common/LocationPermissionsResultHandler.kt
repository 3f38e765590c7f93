/*
 * Accepts a nullable permission result and performs no action on it.
 */
package com.fenvolia.common

object LocationPermissionsResultHandler: (Boolean?) -> Unit {
    override fun invoke(p1: Boolean?) {
    }
}
