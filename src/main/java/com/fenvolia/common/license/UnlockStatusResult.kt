package com.fenvolia.common.license

/**
 * The answer of a licence check: licensed, not licensed, or no answer could be had (e.g. no
 * internet connection).
 */
enum class UnlockStatusResult {
    Licensed,
    Unlicensed,
    CantCheck
}
