/*
 * Shared update, insert and delete calls, each taking any number of entities.
 */
package com.fenvolia.common8.db.room

import android.arch.persistence.room.Update

interface DaoBase<T> {
    @Update fun update(vararg entity: T)
    fun insert(vararg entity: T)
    fun delete(vararg entity: T)
}
