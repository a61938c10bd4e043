package com.belvaren.candyapps.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs performTask on a background thread, handling one intent at a time.
 */
public abstract class IntentThreadService extends Service {
	private boolean mWorkInProgress;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		synchronized (this) {
			// A start that arrives while work is running is dropped, not queued, and its intent is
			// never processed; the running task stops the service when it ends.
			if (!mWorkInProgress) {
				mWorkInProgress = true;

				new Thread(new Runnable() {
					@Override
					public void run() {
						performTask(intent);
						
						// Stops the service once the single task is done; START_NOT_STICKY keeps
						// the system from restarting it.
						stopSelf();
					}
				}).start();
			}
			return Service.START_NOT_STICKY;
		}
	}
	
	protected abstract void performTask(Intent intent);
}
