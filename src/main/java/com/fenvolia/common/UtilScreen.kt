/*
 * Int extensions converting between dp and pixels through UtilScreen using the app context.
 */
package com.fenvolia.common

fun Int.dpToPixels(): Int? = UtilScreen.dpToPixels(App.getContext(), this)
fun Int.pixelsToDp(): Int = UtilScreen.pixelsToDp(App.getContext(), this)
