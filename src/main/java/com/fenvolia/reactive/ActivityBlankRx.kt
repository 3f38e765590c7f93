/*
 * Starts a blank activity on request from any thread and hands the instance to the caller through
 * a Single. Each request adds an entry to a shared, locked list before the start. onCreate binds
 * itself to the oldest unbound entry and completes that entry's created subject, and onDestroy
 * completes its destroyed subject and removes it. finishAndWait finishes the activity and returns
 * that destroyed subject, while getWithActivity and doWithActivity wrap the whole cycle: get an
 * activity, run the caller's code, then finish it.
 */
package com.fenvolia.reactive

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.fenvolia.common.App
import com.fenvolia.common.Util
import com.fenvolia.common8.Api
import com.fenvolia.reactive.rx.startactivityforresult.RxStartActivityForResult
import com.fenvolia.reactive.rx.util.doInBackground
import com.fenvolia.reactive.rx.util.getInBackground
import com.fenvolia.reactive.rx.util.observeInBackground

import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

import java.util.ArrayList

open class ActivityBlankRx : AppCompatActivity() {
    companion object {

        /**
         * This is a getter, so each access starts a new request. The flags keep the activity out
         * of the back stack and out of the recents list.
         */
        @JvmStatic
        val noRecents get() = get(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        /**
         * Returns the new entry's created subject, so subscribers receive the activity once
         * onCreate binds it.
         */
        @JvmStatic
        @JvmOverloads
        fun get(extraFlags: Int? = null): Single<ActivityBlankRx> {
            SingleSubject.create<ActivityBlankRx>().apply {
                val activityAndSubject = ActivityAndSubject()
                // The entry is registered before startActivity so that onCreate finds it pending;
                // requests are bound in the order they were made.
                activityAndSubjects.add(activityAndSubject)
                with(Intent(App.getContext(), ActivityBlankRx::class.java)) {
                    // NEW_TASK is needed because the start comes from the application context
                    // rather than an activity. MULTIPLE_TASK lets overlapping requests each get
                    // their own instance.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    // Extra flags are added on top of the two task flags and do not replace them.
                    extraFlags?.let { addFlags(it) }
                    App.getContext().startActivity(this)
                }
                return activityAndSubject.singleSubjectCreated
            }
        }

        private val activityAndSubjects by lazy { ActivitiesAndSubjects() }
    }

    /**
     * Requests come from background threads while onCreate and onDestroy run on the main thread,
     * so each read and change of the list holds its lock.
     */
    private class ActivitiesAndSubjects: ArrayList<ActivityAndSubject>(){
        /**
         * The oldest entry whose onCreate has not run yet, or null when none is pending.
         */
        val oldestPending: ActivityAndSubject? @Synchronized get() = firstOrNull { it.activityBlankRx == null }

        @Synchronized override fun add(element: ActivityAndSubject) = super.add(element)

        @Synchronized override fun remove(element: ActivityAndSubject) = super.remove(element)

        /**
         * Compares each bound activity with the given one using ==. Pending entries are skipped,
         * so an activity that never bound gets null.
         */
        @Synchronized operator fun get(activityBlankRx: ActivityBlankRx): ActivityAndSubject? {
            forEach {
                if (it == null) return@forEach
                if (it.activityBlankRx == null) return@forEach
                if (activityBlankRx == it.activityBlankRx) return@get it
            }
            return null

        }

        @Synchronized operator fun get(singleSubjectCreated: SingleSubject<ActivityBlankRx>): ActivityAndSubject? {
            this.forEach {
                if (singleSubjectCreated == it.singleSubjectCreated) return it
            }

            return null
        }
    }

    /**
     * One request. activityBlankRx stays null until onCreate binds it, and that ends the pending
     * state. It is volatile because the main thread writes it while other threads read it.
     */
    private class ActivityAndSubject {
        @Volatile var activityBlankRx: ActivityBlankRx? = null
        val singleSubjectCreated: SingleSubject<ActivityBlankRx> = SingleSubject.create<ActivityBlankRx>()
        /**
         * onDestroy completes this, and finishAndWait returns it so callers can wait for teardown.
         */
        var singleSubjectDestroyed = SingleSubject.create<ActivityBlankRx>()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes each result to the fragment that RxStartActivityForResult finds for this request
        // code, if there is one.
        RxStartActivityForResult.findRxPermissionsFragmentStatic(this, requestCode)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 19 and above, the window may draw beyond the screen limits. The flag is set
        // before super.onCreate.
        if (Api.isMin(19)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
        super.onCreate(savedInstanceState)
        Util.addShowOnLockscreenFlags(this)

        // Binds to the oldest pending request. With no request pending (for example, when the
        // system recreates the activity), it finishes at once.
        activityAndSubjects.oldestPending?.apply {
            activityBlankRx = this@ActivityBlankRx
            // Subscribers that have no scheduler of their own run here, on the main thread, inside
            // onCreate.
            singleSubjectCreated.onSuccess(this@ActivityBlankRx)
        } ?: finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // An activity that finished at once in onCreate has no entry, so it gets null here and
        // emits nothing.
        activityAndSubjects[this]?.apply {
            singleSubjectDestroyed.onSuccess(this@ActivityBlankRx)
            // Removal comes after the emit, so finishAndWait calls made up to this point still
            // find the entry.
            activityAndSubjects.remove(this)
        }
    }

    /**
     * If the activity is already destroyed, or its entry is gone, the Single succeeds at once with
     * this activity.
     */
    fun finishAndWait(): Single<ActivityBlankRx> {
        return if (isDestroyed) Single.just(this)
        else {
            super.finish()
            // When this runs on the main thread, the entry is still present after finish, because
            // onDestroy, which removes it, runs later.
            val activityAndSubject = activityAndSubjects[this] ?: return Single.just(this)
            activityAndSubject.singleSubjectDestroyed ?: return Single.just(this)
            return activityAndSubject.singleSubjectDestroyed
        }
    }


}

/**
 * Gets a new activity with no extra flags and runs runner with it. After success, error or
 * disposal, doFinally finishes the activity. activity is kept in a variable so doFinally can reach
 * it, and it stays null if no activity ever arrived.
 */
inline fun <T>getWithActivity(crossinline runner:(ActivityBlankRx) -> Single<T>): Single<T> {
    return getInBackground {
        var activity: ActivityBlankRx? = null
        ActivityBlankRx.get().observeInBackground().flatMap {
              activity = it
            runner(it)
        }.doFinally {
            activity?.finishAndWait()
        }
    }
}

/**
 * Runs the cycle synchronously inside the background block. It finishes the activity even when
 * runner throws.
 */
inline fun doWithActivity(crossinline runner:(ActivityBlankRx) -> Unit) {
    doInBackground {
        var activity:ActivityBlankRx? = null
        try {
            // Blocks this thread until onCreate delivers the activity, which is kept out of
            // history and recents.
            activity = ActivityBlankRx.noRecents.blockingGet()
            activity?.apply {
                runner(this)
            }
        }finally {
            activity?.finishAndWait()
        }
    }
}
