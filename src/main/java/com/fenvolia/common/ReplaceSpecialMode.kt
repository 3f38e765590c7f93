package com.fenvolia.common

/**
 * Direction of the special-character replacement in function arguments: Normal hides escaped
 * characters behind placeholders, Reverse turns placeholders back into the plain characters,
 * ToString escapes plain characters.
 */
enum class ReplaceSpecialMode { Normal, Reverse, ToString }
