package com.raltafen.quizi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for tests and the launcher: starts the backend replacement, runs the app's
 * background tasks and the main looper (and its clock), and creates the activities that the app
 * starts. The app's AsyncTasks wait in BACKGROUND until the driver runs them, one at a time on a
 * thread of their own, between turns of the main looper.
 */
public final class AppDriver
{
	private AppDriver()
	{
	}

	public static final String PASSWORD = "secret1";
	private static final List<Runnable> background = Collections.synchronizedList(new ArrayList<Runnable>());
	/** The executor of the app's AsyncTasks under test (set by TestGlobalApplicationClass). */
	public static final Executor BACKGROUND = background::add;
	private static final AtomicInteger users = new AtomicInteger();

	public static void startBackend()
	{
		backend.Backend.start();
	}

	/**
	 * Posts a form to the backend replacement (a path under /quizi/, such as "api/login" or
	 * "admin/contest") and returns its reply.
	 */
	public static JSONObject post(String path, String... namesAndValues)
	{
		try
		{
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < namesAndValues.length; i += 2)
			{
				form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
						.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.Backend.PORT + "/quizi/" + path).openConnection();
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A"))
			{
				return new JSONObject(body.hasNext() ? body.next() : "{}");
			}
		}
		catch (Exception e)
		{
			throw new AssertionError("backend call " + path + " failed", e);
		}
	}

	/** Registers a new account (password PASSWORD) on the backend and returns its e-mail. */
	public static String newUser(String countryId)
	{
		startBackend();
		String email = "user" + System.nanoTime() + "x" + users.incrementAndGet() + "@quizi.test";
		JSONObject reply = post("api/register", "from", "0", "email", email, "password", PASSWORD,
				"displayname", "Tester " + users.get(), "country_id", countryId);
		assertEquals(reply.toString(), "1", reply.optString("response_code"));
		return email;
	}

	/** Logs in through the Login screen and returns the Dashboard it opens. */
	public static DashboardActivity login(String email, String password)
	{
		startBackend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_emailid)).setText(email);
		((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
		login.findViewById(R.id.btn_login_playnow).performClick();
		return next(DashboardActivity.class);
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

	/** Runs the waiting background tasks, then the main looper for the given time of its clock. */
	public static void idle(long millis)
	{
		runBackground();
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

	/** Runs the app's waiting background tasks to their end, the main looper standing still. */
	public static void runBackground()
	{
		while (!background.isEmpty())
		{
			Thread task = new Thread(background.remove(0), "background task");
			task.start();
			try
			{
				task.join(60000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Drops the tasks that a previous test left waiting. */
	public static void clearBackground()
	{
		background.clear();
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
