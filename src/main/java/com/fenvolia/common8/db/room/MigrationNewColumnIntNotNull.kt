/*
 * A Room migration that adds each given name as a NOT NULL INTEGER column, all sharing one
 * default.
 */
package com.fenvolia.common8.db.room

open class MigrationNewColumnIntNotNull(tableName:String, startVersion:Int, endVersion:Int, defaultValue:Int = 0, vararg columnNames:String): MigrationNewColumns(tableName, Columns().apply {
    /**
     * The Int default is written as text, so 5 becomes DEFAULT 5.
     */
    addAll(columnNames.map { Column(it, ColumnTypeInt(),false, defaultValue.toString()) })
}, startVersion, endVersion)
