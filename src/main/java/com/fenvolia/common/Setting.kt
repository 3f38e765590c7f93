package com.fenvolia.common

/**
 * Keys for:
 * [Global] [System] [Secure]
 * Are found in:
 * [android.provider.Settings].[Global] [android.provider.Settings].[System] [android.provider.Settings].[Secure]
 */
data class Setting(val name: String, var value: String?)
