/*
 * Small platform helpers: a layout direction check and shell commands run in the background.
 */
package com.fenvolia.common

import android.view.View

import com.fenvolia.common8.Api
import com.fenvolia.reactive.rx.util.getResultInBackground

import io.reactivex.Single

import java.io.BufferedReader
import java.io.InputStreamReader

class UtilKotlin {
    companion object {
        fun isRTL(): Boolean {
            // Layout direction exists from API 17, so older devices report not right-to-left.
            return if(Api.isBelow(17)) {
                return false
            } else App.getContext().resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }

        const val mimeTypeAPK = "application/vnd.android.package-archive"

        /**
         * The reader exposes only standard output; exec starts the process without waiting for it.
         */
        fun doShellCommand(command: String): Single<BufferedReader> = getResultInBackground {
            val p = Runtime.getRuntime().exec(command)
            BufferedReader(InputStreamReader(p.inputStream))
        }
    }
}
