package com.raltafen.quizi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for tests and the launcher: starts the backend replacement, runs the main
 * looper (and its clock) while the app's background tasks work, and creates the activities that
 * the app starts.
 */
public final class AppDriver
{
	private AppDriver()
	{
	}

	public static void startBackend()
	{
		backend.Backend.start();
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds of real time. */
	public static void runUntil(String what, BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			idle(100);
		}
	}

	/** Runs the main looper for the given time of its clock, giving background threads a moment. */
	public static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** The next activity that the app starts, once it has started it. */
	public static Intent nextStarted(String what)
	{
		Intent[] started = new Intent[1];
		runUntil(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Creates and shows the next activity that the app starts, which must be of the given class. */
	public static <T extends Activity> T next(Class<T> type)
	{
		Intent intent = nextStarted(type.getSimpleName());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
