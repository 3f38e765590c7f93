/*
 * Receives licensing answers: every answer is first saved as the IS_LICENSED preference, and only
 * then is the stored allow or dont-allow runnable run, if one is set. The runnables can be
 * replaced at any time; License swaps the dont-allow one to carry out its retries.
 */
package com.fenvolia.common.license;

import android.content.Context;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;

import java.util.HashMap;

public class LicenseCheckerCallbackFenvolia implements LicenseCheckerCallback {
    private Context context;
    private Runnable runOnAllow, runOnDontAllow;


    public LicenseCheckerCallbackFenvolia(Context context) {
        this.context = context;
    }

    @Override
    public void allow() {
        Preferences.setScreenPreference(context, License.IS_LICENSED, true);
        Runnable runnableOnAllow = getRunOnAllow();
        if (runnableOnAllow != null)
            runnableOnAllow.run();
    }

    @Override
    public void dontAllow() {
        Preferences.setScreenPreference(context, License.IS_LICENSED, false);
        Runnable runnableDontAllow = getRunOnDontAllow();
        if (runnableDontAllow != null)
            runnableDontAllow.run();
    }

    @Override
    public void applicationError(ApplicationErrorCode errorCode) {
        // A check already running will give its own answer, so this error is ignored; any other
        // error counts as a refusal and also raises an error notification.
        if (!errorCode.equals(ApplicationErrorCode.CHECK_IN_PROGRESS)) {
            dontAllow();
            Util.notifyExceptionByMessage(context, new HashMap<String, String>(), new Exception(errorCode.name()), false, R.drawable.ic_launcher, null, "#FFFFFF", context.getPackageName());
        }
    }

    public Runnable getRunOnAllow() {
        return runOnAllow;
    }

    public void setRunOnAllow(Runnable runOnAllow) {
        this.runOnAllow = runOnAllow;
    }

    public Runnable getRunOnDontAllow() {
        return runOnDontAllow;
    }

    public void setRunOnDontAllow(Runnable runOnDontAllow) {
        this.runOnDontAllow = runOnDontAllow;
    }


}
