/*
 * A Room migration that adds each listed column to one table, with one ALTER TABLE statement per
 * column in list order.
 */
package com.fenvolia.common8.db.room

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

open class MigrationNewColumns(val tableName:String, val columns: Columns, startVersion:Int, endVersion:Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        columns.forEach {
            var sql = "ALTER TABLE $tableName ADD COLUMN ${it.name} ${it.type.name}"
            // Nullable columns get no default. Non-null columns get one, because SQLite requires a
            // default when adding a NOT NULL column.
            if (!it.canBeNull){
                sql = "$sql NOT NULL DEFAULT ${it.defaultValue}"
            }
            database.execSQL(sql)
        }
    }

}
