/*
 * Runs Runnables through a Handler. The Handler is bound to the current thread's looper when built
 * on the UI thread, or otherwise to the main looper.
 */
package com.fenvolia.common;

import android.os.Handler;
import android.os.Looper;

public class UIHandler{
	private boolean runDirectlyIfUiThread;
	private Handler handler;
	public UIHandler()
	{
		super();
		if (Util.isUIThread())
			handler = new Handler();
		else
			handler = new Handler(Looper.getMainLooper());
	}
	public Handler getHandler() {
		return handler;
	}
	public void post(final Runnable runnable)
	{
		if (handler!=null) {
			// Runs inline only when the flag is set and the caller is on the UI thread. Otherwise
			// the Runnable is queued.
			if (isRunDirectlyIfUiThread() && Util.isUIThread())
				runnable.run();
			else
				handler.post(runnable);
		}
		else
		{
			runnable.run();
		}
	}
	public boolean isRunDirectlyIfUiThread() {
		return runDirectlyIfUiThread;
	}
	public UIHandler setRunDirectlyIfUiThread(boolean runDirectlyIfUUIThread) {
		this.runDirectlyIfUiThread = runDirectlyIfUUIThread;
		return this;
	}
}
