package com.fenvolia.reactive.rx

/**
 * The thread an EventBusRx subscription receives its events on.
 */
enum class ThreadMode { Main, Background }
