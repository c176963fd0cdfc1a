/*
 * Prepares each Robolectric application for the tests: the app starts as usual, and then the
 * backend and the background task queue are set up.
 */
package com.raltafen.quizi.util;

import com.raltafen.quizi.AppDriver;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The application under Robolectric, which takes a class of this name in place of the app's own:
 * the backend replacement is started before the app runs, and the app's AsyncTasks run when the
 * test driver runs them (AppDriver.BACKGROUND), not beside the main thread's own work.
 */
public class TestGlobalApplicationClass extends GlobalApplicationClass
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		AppDriver.startBackend();
		AppDriver.clearBackground();
		// From here on, AsyncTask work waits in AppDriver.BACKGROUND until a test runs it.
		ShadowPausedAsyncTask.overrideExecutor(AppDriver.BACKGROUND);
	}
}
