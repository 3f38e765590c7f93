/*
 * Opens its url when executed, making the call inside doWithActivity rather than directly on the
 * given context.
 */
package com.fenvolia.common.genericactions

import android.content.Context

import com.fenvolia.common.Util
import com.fenvolia.reactive.doWithActivity

class GenericActionOpenUrl(val url: String) : GenericAction() {
    override fun execute(context: Context) {
        doWithActivity {
            Util.openUrl(context, url)
        }
    }
}
