/*
 * Tracks at most one download task per key under the instance lock. Storing a new task under a key
 * stops the task it replaces.
 */
package com.belvaren.candyapps.utils;

import java.util.HashMap;

public class ImageTasksWatcher {
	private HashMap<String, BitmapDownloaderTask> imageTasks = new HashMap<String, BitmapDownloaderTask>();

	public void storeTask(String key, BitmapDownloaderTask downloaderTask) {
		storeTask(key, downloaderTask, false);
	}
	
	public void storeTask(String key, BitmapDownloaderTask downloaderTask, boolean cleanOld) {
		synchronized (this) {
			BitmapDownloaderTask task = imageTasks.put(key, downloaderTask);
			if (task != null) {
				task.stop();
			}
		}
	}
	
	public void clearTask(String key) {
		synchronized (this) {
			// Only forgets the task; unlike clearTasks, it does not stop it.
			imageTasks.remove(key);
		}
	}
	
	public void clearTasks() {
		synchronized (this) {
			for (BitmapDownloaderTask task: imageTasks.values()) {
				if (task != null) {
					task.stop();
				}
			}
			imageTasks.clear();
		}
	}
}
