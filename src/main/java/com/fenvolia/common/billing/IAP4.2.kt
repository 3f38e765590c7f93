package com.fenvolia.common.billing

/**
 * File-private, so other files can declare their own TAG without clashing.
 */
private const val TAG = "IAP4"
