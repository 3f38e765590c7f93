/*
 * Contract for a view model that publishes its state through a PublishSubject, supplies menu
 * options and reacts to incoming intents.
 */
package com.fenvolia.common.viewmodel

import android.content.Intent

import com.fenvolia.common8.activity.MenuOption

import io.reactivex.subjects.PublishSubject

import java.util.ArrayList

interface ModelBase<TViewState : ViewModelState> {
    val observableState: PublishSubject<TViewState>
    val state: TViewState

    val menuLayout: Int
    fun addMenuOptions(options: ArrayList<MenuOption>)
    /**
     * Builds a new list on each call and lets addMenuOptions fill it.
     */
    fun getMenuOptions(): ArrayList<MenuOption> {
        val list = ArrayList<MenuOption>()
        addMenuOptions(list)
        return list
    }

    fun handleIntent(intent: Intent)
    companion object {
        fun createEventPublisher(): PublishSubject<Boolean> = PublishSubject.create<Boolean>()
    }
    /**
     * Emits true as a bare event signal.
     */
    fun PublishSubject<Boolean>.publishEvent() {
        onNext(true)
    }
}
