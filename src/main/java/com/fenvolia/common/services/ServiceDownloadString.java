/*
 * Started service that downloads the start intent's data URL on a fresh thread per start. It
 * reports the outcome in two ways: a DOWNLOAD_DONE or DOWNLOAD_ERROR broadcast carrying the result
 * and the caller's DOWNLOAD_ID, and a DownloadStringDone callback when a bound client has set a
 * handler on the binder. An optional regex extra narrows the body to its first match or to one
 * capture group. The success path and the error path both end with stopSelf.
 */
package com.fenvolia.common.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenvolia.common.web.HttpRequest;
import com.fenvolia.common.web.HttpResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceDownloadString extends Service {
	public static String DOWNLOAD_DONE = "com.fenvolia.intents.downloaddone";
	public static String DOWNLOAD_ERROR = "com.fenvolia.intents.downloaderror";
	public static String DOWNLOAD_RESULT = "com.fenvolia.intents.downloadresult";
	public static String DOWNLOAD_ID = "com.fenvolia.intents.downloadID";
	public static String DOWNLOAD_PATTERN = "com.fenvolia.intents.downloadpattern";
	public static String DOWNLOAD_PATTERN_GROUP = "com.fenvolia.intents.downloadpatterngroup";
	/**
	 * One binder is shared by all clients, and every download thread reads its handler, so setting
	 * a handler replaces the previous client's one.
	 */
	private DownloadStringBinder binder = new DownloadStringBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each start gets its own thread, so concurrent starts download in parallel and are told
		// apart only by their DOWNLOAD_ID extra.
		getDownloadThread(intent).start();

	}

	/**
	 * The broadcast goes out before the handler callback, and the handler runs on the calling
	 * thread, which here is the download thread.
	 */
	private void exitInError(String error, String id) {
		Intent doneIntent = new Intent(DOWNLOAD_ERROR);
		doneIntent.putExtra(DOWNLOAD_RESULT, error);
		doneIntent
				.putExtra(ServiceDownloadString.DOWNLOAD_ID,
						id);
		getBaseContext().sendBroadcast(doneIntent);
		if (binder.getDownloadDoneHandler() != null) {
			DownloadStringDone doneMessage = new ServiceDownloadString.DownloadStringDone();
			doneMessage.setSuccess(false);
			doneMessage.setDownloadResult(error);
			binder.getDownloadDoneHandler().downloadDone(doneMessage);
		}
		stopSelf();
	}

	private void exitInError(Throwable t, String id) {
		exitInError(t.getMessage(), id);
	}

	private Thread getDownloadThread(final Intent downloadIntent) {
		// The id is read up front so the error handler below can tag failures.
		final String id = downloadIntent != null ? downloadIntent
				.getStringExtra(ServiceDownloadString.DOWNLOAD_ID) : null;
		return new Thread() {
			@Override
			public void run() {
				// Catches Throwables that the try block below does not, such as Errors, and
				// reports them with the same id.
				setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

					@Override
					public void uncaughtException(Thread thread, Throwable ex) {
						exitInError(ex, id);
					}
				});
				if (downloadIntent == null) {
					return;
				}
				try {
					String url = downloadIntent.getDataString();
					HttpRequest mHttpRequest = new HttpRequest();
					HttpResult httpResult = mHttpRequest.sendGet(url);
					if (httpResult.isSuccess()) {
						Intent doneIntent = new Intent(DOWNLOAD_DONE);
						String result = null;
						String pattern = downloadIntent
								.getStringExtra(ServiceDownloadString.DOWNLOAD_PATTERN);
						if (pattern != null) {
							Matcher matcher = Pattern.compile(pattern)
									.matcher(httpResult.getResult());
							// find() locates the first match; if there is none, group() throws
							// IllegalStateException and the catch below reports it as an error.
							// When DOWNLOAD_PATTERN_GROUP is absent, its -1 default selects the
							// whole match: pattern id=(\d+) on id=42 gives id=42, while group 1
							// gives 42.
							matcher.find();
							int group = downloadIntent.getIntExtra(
									DOWNLOAD_PATTERN_GROUP, -1);
							if (group != -1) {
								result = matcher.group(group);
							} else {
								result = matcher.group();
							}
						} else {
							result = httpResult.getResult();
						}
						doneIntent.putExtra(
								ServiceDownloadString.DOWNLOAD_RESULT, result);

						doneIntent
								.putExtra(
										ServiceDownloadString.DOWNLOAD_ID,
										id);
						getBaseContext().sendBroadcast(doneIntent);
						if (binder.getDownloadDoneHandler() != null) {
							DownloadStringDone doneMessage = new ServiceDownloadString.DownloadStringDone();
							doneMessage.setSuccess(true);
							doneMessage.setDownloadResult(result);
							binder.getDownloadDoneHandler().downloadDone(
									doneMessage);
						}
					} else {
						exitInError(httpResult.getErrorMessage(), id);
					}
					stopSelf();
				} catch (Exception e) {
					// Any Exception from the request, the pattern compile or the matching ends
					// here and becomes an error broadcast with the same id.
					exitInError(e, id);
				}

			}

		};
	}

	public interface IDownloadStringDoneHandler {
		void downloadDone(DownloadStringDone doneMessage);
	}

	public static class DownloadStringDone {
		private String downloadResult;
		private boolean success;

		public String getDownloadResult() {
			return downloadResult;
		}

		public void setDownloadResult(String downloadResult) {
			this.downloadResult = downloadResult;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

	}

	public static class DownloadStringBinder extends Binder {
		private IDownloadStringDoneHandler downloadDoneHandler;

		public IDownloadStringDoneHandler getDownloadDoneHandler() {
			return downloadDoneHandler;
		}

		public void setDownloadDoneHandler(
				IDownloadStringDoneHandler downloadDoneHandler) {
			this.downloadDoneHandler = downloadDoneHandler;
		}
	}

}
