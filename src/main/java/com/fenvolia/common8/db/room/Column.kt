/*
 * Holds one column's name, SQL type, nullability and NOT NULL default.
 */
package com.fenvolia.common8.db.room

open class Column(val name:String, val type:ColumnType, val canBeNull:Boolean = false, val defaultValue:String = "")
