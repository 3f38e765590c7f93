/*
 * Runs doNoResult on a background thread; the constructor itself calls execute, so creating an
 * instance starts the work immediately.
 */
package com.fenvolia.common;

import android.os.AsyncTask;

public abstract class AsyncTaskNoResult extends AsyncTask<Void, Void, Void> {
	protected AsyncTaskNoResult(){
		execute();
	}
	@Override
	protected Void doInBackground(Void... params) {
		doNoResult();
		return null;
	}
	protected abstract void doNoResult();
	
}
