/*
 * Pairs an unlock result with an optional error message; licensed() builds success.
 */
package com.fenvolia.common.license

data class UnlockStatus(
    val status: UnlockStatusResult,
    val errorMessage: String? = null
) {
    companion object {
        fun licensed(): UnlockStatus {
            return UnlockStatus(UnlockStatusResult.Licensed)
        }
    }
}
