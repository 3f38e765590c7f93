/*
 * Holds query text pieces for DAO queries and builders for the app's Room database. getRoomDB
 * opens a file-backed database named after the app's package and applies the given migrations.
 * getTestRoomDB builds an in-memory database that keeps nothing on disk. Both allow main-thread
 * queries only when asked.
 */
package com.fenvolia.common8.db.room

import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.migration.Migration

import com.fenvolia.common.App

const val QUERY_DELETE_ALL_PREFIX = "DELETE FROM "
const val QUERY_SELECT_ALL_PREFIX = "select * from "
const val QUERY_SELECT_BY_ID_PREFIX = "select * from "
/**
 * Placed after a table name, this binds the DAO method's id parameter, as in "select * from t
 * where id = :id".
 */
const val QUERY_SELECT_BY_ID_SUFFIX = " where id = :id"
const val QUERY_COUNT_PREFIX = "SELECT COUNT(*) FROM "

inline fun <reified TDataBase : RoomDatabase> getRoomDB(
    allowMainThreadQueries:Boolean = false,
    vararg migrations:Migration
): TDataBase
        = Room.databaseBuilder(
    App.getContext(),
    TDataBase::class.java,
    App.getContext().packageName
).apply {
    if (allowMainThreadQueries) allowMainThreadQueries()
}.addMigrations(*migrations).build()
inline fun <reified TDataBase : RoomDatabase> getTestRoomDB(allowMainThreadQueries:Boolean = false): TDataBase
        = Room.inMemoryDatabaseBuilder(
    App.getContext(),
    TDataBase::class.java
).apply {
    if (allowMainThreadQueries) allowMainThreadQueries()
}.build()
