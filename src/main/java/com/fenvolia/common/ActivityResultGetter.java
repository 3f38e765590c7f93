/*
 * Turns startActivityForResult into a blocking call for a background thread. getResult clears the
 * stored response, subscribes a future to an action name built from the request id, starts the
 * activity and waits. The owning activity must forward its onActivityResult to handleResult, which
 * stores the data of an OK result and broadcasts that action to release the waiting thread.
 */
package com.fenvolia.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenvolia.common.action.Func2;

public class ActivityResultGetter<T> {
    private int requestId;
    private Activity activity;
    private Intent intent;
    private Intent dataResponse;

    public ActivityResultGetter(Activity activity, Intent intentResult, int requestId) {
        this.requestId = requestId;
        this.activity = activity;
        this.intent = intentResult;
    }

    public T getResult(Func2<Intent, T> getFromData) throws Exception {
        boolean isMain = Looper.getMainLooper().getThread() == Thread.currentThread();
        // The main thread must stay free to deliver onActivityResult, so blocking it here would
        // mean the wait could never end.
        if (isMain) throw new Exception("Can't call this on UI thread");

        dataResponse = null;
        // The future subscribes before the activity starts, so a result reported right away is not
        // missed.
        AsyncActionTaskFuture getAction = Util.getActionResultFuture(activity, getAction());
        activity.startActivityForResult(intent, requestId);
        getAction.getWithExceptions();
        // Null when the result was not OK or carried no data; otherwise getFromData maps the
        // intent to T.
        return dataResponse != null ? getFromData.call(dataResponse) : null;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != requestId) return;
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == requestId) {
                dataResponse = data;
            }
        }
        // Reported for every result code of this request, so a cancelled result still releases getResult.
        Util.reportAction(activity, getAction());
    }

    /**
     * Request id 7 gives "7action"; getResult waits on this name and handleResult broadcasts it.
     */
    public String getAction() {
        return Integer.toString(requestId) + "action";
    }
}
