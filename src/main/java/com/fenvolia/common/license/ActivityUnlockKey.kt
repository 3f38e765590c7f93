/*
 * Shows a screen explaining that this app only unlocks a separate main app, and offers to open or
 * install it. The main app's package comes from getMainAppPackage and its display name from the
 * current app name minus getUnlockKeyString; subclasses can override both. The open button
 * launches the installed app or falls back to its store intent. The hide button, shown only when
 * the main app is installed, asks for confirmation and then disables this activity's launcher
 * entry.
 */
package com.fenvolia.common.license

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fenvolia.common.Advertisement
import com.fenvolia.common.R
import com.fenvolia.common.Util
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.reactive.rx.util.UtilRx
import com.fenvolia.reactive.rx.util.handleError

open class ActivityUnlockKey : Activity() {

    /**
     * Removes every occurrence of ".unlock", so com.example.app.unlock maps to com.example.app.
     */
    protected open fun getMainAppPackage() = packageName.replace(".unlock", "")

    /**
     * Suffix stripped from the current app name in onCreate; override it when the unlocker's name
     * uses different wording.
     */
    protected open fun getUnlockKeyString() = "Unlock Key"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlock_key)

        val textUnlockKey = findViewById<TextView>(R.id.textViewUnlockKey)
        val buttonOpenMainApp = findViewById<TextView>(R.id.buttonOpenMainApp)
        val buttonHide = findViewById<TextView>(R.id.buttonHide)

        val mainPackage = getMainAppPackage()
        val appInstalled = Util.isAppInstalled(this, mainPackage)

        val currentAppName = Util.getCurrentAppName()
        // For "Notes Unlock Key" this gives "Notes " with a trailing space, which then appears
        // inside the sentences below.
        val mainAppName = currentAppName.replace(getUnlockKeyString(), "")

        textUnlockKey.text = "This is just an unlocker for $mainAppName. " + if (appInstalled) "To use the real app, use the button below to open it." else "To install the real app use the button below."
        // Launch the installed main app, otherwise fall back to its store page
        val getIntent = {
            if (appInstalled) packageManager.getLaunchIntentForPackage(mainPackage) else null
        }
        // The intent is resolved once here and reused by every click; a null launch intent falls
        // back to the store intent even when the app is installed.
        val intent = getIntent() ?: Advertisement.getFullVersionFromMarketIntent(mainPackage)

        if (!appInstalled) {
            buttonOpenMainApp.text = "Install $mainAppName"
            buttonHide.visibility = View.GONE
        } else
            buttonHide.visibility = View.VISIBLE
        buttonOpenMainApp.setOnClickListener {
            Util.startActivity(
                this@ActivityUnlockKey,
                true,
                intent,
                Util.StartActivityOptions()
            )
        }
        buttonHide.setOnClickListener {
            // Hiding runs only after the dialog emits, and on a background thread because the
            // component change below is synchronous.
            DialogRx.okCancel(this, "Hiding", "This unlocker will no longer be visible in your launcher")
                .observeOn(UtilRx.getBackgroundThread())
                .subscribe({

                    // Uses the runtime class, so a subclass disables its own component rather than
                    // this base class.
                    Util.enableDisableSharingActivitySync(this, this::class.java, false)
                    Util.showToastLong(this, "Hidden Unlock Key from launcher")
                    finish()
                },
                    {
                        // Failures from either the dialog stream or the component change end up
                        // here.
                        handleError(it)
                    })
        }
    }
}
