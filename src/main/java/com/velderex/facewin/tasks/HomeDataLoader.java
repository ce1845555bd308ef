/*
 * Preloads home-screen data on one shared thread: run() starts three LoadTask threads that each
 * fetch a group of pages through RemoteApi, polls once a second until all three are done, then
 * fetches the notice, the home page and the home ad in turn. lastLoadTime records when a full load
 * finished, and isLoadTimeExpired compares against it. The static instance is cleared at the end,
 * so the next getInstance builds a new thread, as a Thread can be started only once.
 */
package com.velderex.facewin.tasks;

import android.content.Context;

import com.velderex.facewin.datas.responses.HomePageResponse;
import com.velderex.facewin.datas.responses.NoticeResponse;
import com.velderex.facewin.repository.RemoteApi;

public class HomeDataLoader extends Thread {
	Context context;
	LoadCallback callback;
	private static HomeDataLoader instance;
	private static long lastLoadTime = 0L;
	boolean started;
	LoadTask[] loadTasks;

	public static void resetLoadTime() {
		lastLoadTime = 0L;
	}

	public static boolean isLoadTimeExpired() {
		// True when more than 1,200,000 ms, i.e. 20 minutes, have passed since the last full load;
		// before any load or after resetLoadTime it is true, since lastLoadTime is 0.
		return (System.currentTimeMillis() - lastLoadTime) > 1200000l;
	}

	/**
	 * Returns the pending loader if there is one, so callers share a single run until it finishes
	 * and clears instance.
	 */
	public static HomeDataLoader getInstance(Context context) {
		if (instance == null) {
			instance = new HomeDataLoader(context);
		}
		return instance;
	}

	/**
	 * Returns the current loader or null, without creating one.
	 */
	public static HomeDataLoader peekInstance() {
		return instance;
	}

	private HomeDataLoader(Context context) {
		this.context = context.getApplicationContext();
		this.started = false;
	}

	public boolean isStarted() {
		return this.started;
	}

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// Set as soon as run begins, so isStarted tells callers whether start() was already called
		// on the shared instance.
		this.started = true;
		this.loadTasks = new LoadTask[3];

		this.loadTasks[0] = new LoadTask(new Runnable() {
			@Override
			public void run() {
				RemoteApi.fetchStarPage(HomeDataLoader.this.context);
				RemoteApi.fetchResultPage(HomeDataLoader.this.context);
			}
		});
		this.loadTasks[0].start();

		this.loadTasks[1] = new LoadTask(new Runnable() {
			@Override
			public void run() {
				RemoteApi.fetchStyleTemplatePage(HomeDataLoader.this.context);
				RemoteApi.fetchHairTemplatePage(HomeDataLoader.this.context);
			}
		});
		this.loadTasks[1].start();

		this.loadTasks[2] = new LoadTask(new Runnable() {
			@Override
			public void run() {
				RemoteApi.fetchCommonTemplatePage(HomeDataLoader.this.context);
				RemoteApi.fetchSetting(HomeDataLoader.this.context);
				RemoteApi.fetchKidsPage(HomeDataLoader.this.context);
			}
		});
		this.loadTasks[2].start();
		int count = 0;
		// Poll once a second until all three loaders have finished
		do {
			count = 0;
			for (LoadTask loadTask : this.loadTasks) {
				if (loadTask.isDone()) {
					count++;
				}
			}
			if (count >= 3) {
				NoticeResponse noticeResponse = RemoteApi.fetchNotice(this.context);
				HomePageResponse homePageResponse = RemoteApi.fetchHomePage(this.context);
				RemoteApi.fetchHomeAd(this.context, 0, false);
				lastLoadTime = System.currentTimeMillis();
				// The load counts as a success if either the home page or the notice came back
				// with a body; the other fetch results are not checked.
				boolean loadSuccess = (homePageResponse != null && homePageResponse.getObj() != null) || (noticeResponse != null && noticeResponse.getObj() != null);
				if (this.callback != null) {
					this.callback.onLoaded(loadSuccess);
				}
				// Clearing instance lets the next getInstance create a fresh loader for the next
				// load.
				instance = null;
				return;
			} else {
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} while (true);
	}

	public static abstract interface LoadCallback {
		public abstract void onLoaded(boolean success);
	}

	/**
	 * Runs one Runnable on its own thread and sets done afterwards, which the parent's polling
	 * loop reads.
	 */
	class LoadTask extends Thread {
		Runnable task;
		boolean done = false;

		public LoadTask(Runnable taskRun) {
			this.task = taskRun;
		}

		public boolean isDone() {
			return this.done;
		}

		@Override
		public void run() {
			super.run();
			if (this.task != null) {
				this.task.run();
			}
			this.done = true;
		}
	}
}
