package com.fenvolia.common.file

/**
 * Private at top level, so it is visible only inside this source file.
 */
private const val DEFAULT_FILE_NAME = "file"
