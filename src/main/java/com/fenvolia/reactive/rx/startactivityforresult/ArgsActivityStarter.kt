/*
 * Sealed, so the starter's when covers both launch kinds without an else.
 */
package com.fenvolia.reactive.rx.startactivityforresult

sealed class ArgsActivityStarter
