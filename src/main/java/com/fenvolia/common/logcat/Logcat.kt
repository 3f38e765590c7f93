/*
 * Streams logcat lines for one tag into a PublishSubject per listener. monitorProcess clears the
 * log buffer, starts a logcat process showing only that tag at the given level, and pushes
 * matching lines from a background reader. When a stream ends or closes, reobserveIfShould starts
 * a fresh process for the same subject, but only while it has observers and no terminal event. The
 * processes map always holds the latest process per subject, so disposal can destroy whichever one
 * is running. The first process is forcibly destroyed after 15 seconds, which triggers one
 * restart.
 */
package com.fenvolia.common.logcat

import com.fenvolia.reactive.rx.util.doInBackground
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

object Logcat {
    private const val TAG = "Logcat"
    // The logcat process currently feeding each subject, including restarted ones.
    private val processes = ConcurrentHashMap<PublishSubject<String>, Process>()
    fun addListener(componentInput: String, level: LogcatLevel, filter: String?=null, logger: ((String)->Unit)? = null): Observable<String> {
        // A colon would break the tag:level spec built in monitorProcess; for example, "A:B"
        // becomes "A B".
        val component = componentInput.replace(":", " ")
        val publishSubject = PublishSubject.create<String>()
        // Runs on the caller's thread, including the blocking buffer clear.
        val process = monitorProcess(level, component, filter, logger, publishSubject)
        // Only this first process is timed; later replacements started by reobserveIfShould are
        // never destroyed by this timer.
        doInBackground {
            sleep(15000)
            log(logger, publishSubject, "Reopening stream after 15 seconds")
            process.destroy()
        }
        // Destroys the current process from the map, which may be a replacement rather than the
        // first one.
        return publishSubject.doOnDispose { processes.remove(publishSubject)?.destroy() }
    }

    private fun log(logger: ((String)->Unit)?, publishSubject: PublishSubject<String>, message: String) {
        if(logger == null) return
        logger("$publishSubject: $message")
    }

    private fun reobserveIfShould(
        publishSubject: PublishSubject<String>,
        logger: ((String) -> Unit)?,
        level: LogcatLevel,
        component: String,
        filter: String?,
        message: String
    ) {
        // A restart needs a live observer and a subject that has neither completed nor errored.
        val shouldReobserve = publishSubject.hasObservers() && !publishSubject.hasComplete() && !publishSubject.hasThrowable()
        log(logger, publishSubject, "$message Should re-observe: $shouldReobserve: ${publishSubject.hasObservers()}-${publishSubject.hasComplete()}-${publishSubject.hasThrowable()}")
        if(shouldReobserve) {
            monitorProcess(level, component, filter, logger, publishSubject)
            // An observer may have left while the new process started, so it is torn down right
            // away.
            if(!publishSubject.hasObservers()) processes.remove(publishSubject)?.destroy()
        } else processes.remove(publishSubject)
    }

    private fun monitorProcess(
        level: LogcatLevel,
        component: String,
        filter: String?,
        logger: ((String) -> Unit)?,
        publishSubject: PublishSubject<String>
    ): Process {
        // Reading to the end waits for the clear to finish, so old lines are not replayed; each
        // restart clears again.
        Runtime.getRuntime().exec(arrayOf("logcat", "-c")).inputStream.bufferedReader().readLines()
        log(logger, publishSubject, "Monitoring logcat of level $level with component $component and filter $filter")
        // "*:S" silences every other tag, leaving only component at level.value.
        val process = Runtime.getRuntime().exec(arrayOf("logcat", "$component:${level.value}", "*:S"))
        // Registered before reading starts, so disposal can find it.
        processes[publishSubject] = process
        val bufferedReader = process.inputStream.bufferedReader()
        doInBackground {
            try {
                bufferedReader.lineSequence().forEach {
                    // Plain substring match; a null filter passes every line.
                    if(filter != null && !it.contains(filter)) return@forEach
                    publishSubject.onNext(it)
                }
                // Waits five seconds after a normal end, so a process that keeps exiting restarts
                // at most that often.
                sleep(5000)
                reobserveIfShould(publishSubject, logger, level, component, filter, "Stream ended")
            } catch (e: IOException) {
                // Destroying the process, as the 15-second timer does, ends the read here, and the
                // restart happens without the pause.
                reobserveIfShould(publishSubject, logger, level, component, filter, "Stream Closed")
            } catch (e: Exception) {
                // Any other failure stops restarting and terminates the subject with the error
                // when someone is listening.
                log(logger, publishSubject, "Error monitoring: ${e.message}")
                processes.remove(publishSubject)
                if (publishSubject.hasObservers()) {
                    publishSubject.onError(e)
                }
            }
        }
        return process
    }
}
