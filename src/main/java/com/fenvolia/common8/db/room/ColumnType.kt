/*
 * Base for the SQL type names that migrations write after a column name.
 */
package com.fenvolia.common8.db.room

sealed class ColumnType(val name:String)
