package com.fenvolia.common.viewmodel

/** How an adapter screen lays out its items; the menu steps through these in order. */
enum class ListMode {
    Grid,
    List
}
