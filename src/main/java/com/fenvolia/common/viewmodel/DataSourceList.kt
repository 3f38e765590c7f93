/*
 * Read-only item source whose get emits the whole item list once.
 */
package com.fenvolia.common.viewmodel

import io.reactivex.Single

import java.util.ArrayList

interface DataSourceList<TItem, TItems : ArrayList<TItem>> {
    fun get(): Single<TItems>
}
