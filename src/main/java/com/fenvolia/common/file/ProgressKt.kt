/*
 * Turns a progress subject into a stream passed through groupedSample with a one-second window,
 * grouping updates by fileId.
 */
package com.fenvolia.common.file

import com.fenvolia.reactive.rx.util.groupedSample

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

val PublishSubject<Progress>.progressASecond: Observable<Progress>
    get() = this.groupedSample(1, TimeUnit.SECONDS, { it.fileId })
