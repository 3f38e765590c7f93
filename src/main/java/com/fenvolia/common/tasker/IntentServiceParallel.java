package com.fenvolia.common.tasker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Like an IntentService, but each intent is handled on its own worker thread as it arrives instead
 * of one after the other. The service stops itself once no intent is being handled.
 */
public abstract class IntentServiceParallel extends Service {
	private final String name;
	private ExecutorService executor;
	private int running = 0;
	private int lastStartId;

	public IntentServiceParallel(String name) {
		super();
		this.name = name;
	}

	protected abstract void onHandleIntent(Intent intent);

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newCachedThreadPool();
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public void onStart(final Intent intent, int startId) {
		synchronized (this) {
			running++;
			lastStartId = startId;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(name);
				try {
					if (intent != null)
						onHandleIntent(intent);
				} finally {
					synchronized (IntentServiceParallel.this) {
						running--;
						if (running == 0)
							stopSelf(lastStartId);
					}
				}
			}
		});
	}

	@Override
	@SuppressWarnings("deprecation")
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
