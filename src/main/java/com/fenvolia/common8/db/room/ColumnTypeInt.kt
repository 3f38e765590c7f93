/*
 * Supplies the INTEGER type name for columns added by migrations.
 */
package com.fenvolia.common8.db.room

class ColumnTypeInt: ColumnType("INTEGER")
