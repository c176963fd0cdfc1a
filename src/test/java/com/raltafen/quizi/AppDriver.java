/*
 * Runs the app inside Robolectric for these tests and plays the user's part on its screens.
 * Backend calls go over local HTTP to backend.Backend. The app's AsyncTasks queue up in the
 * background list, and idle drains that queue before running the main looper. Nearly every helper
 * that waits ends up in runUntil, which keeps calling idle until its condition holds or 15 seconds
 * of wall-clock time pass. Started activities are picked up from the shadow application's intent
 * queue and built with Robolectric, while views are found by id in an Activity, a Dialog or a
 * View.
 */
package com.raltafen.quizi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.quizi.adapter.LeftMenuAdapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for tests and the launcher: starts the backend replacement, runs the app's
 * background tasks and the main looper (and its clock), and creates the activities that the app
 * starts. The app's AsyncTasks wait in BACKGROUND until the driver runs them, one at a time on a
 * thread of their own, between turns of the main looper. It also does what a person does on the
 * screens: taps, typing, reading views, dialogs, popups and toasts.
 */
public final class AppDriver
{
	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private AppDriver()
	{
	}

	/**
	 * Every account made by newUser uses this password.
	 */
	public static final String PASSWORD = "secret1";
	/**
	 * Synchronized because app code adds tasks through BACKGROUND from whatever thread it runs on,
	 * while runBackground removes them on the test thread.
	 */
	private static final List<Runnable> background = Collections.synchronizedList(new ArrayList<Runnable>());
	/** The executor of the app's AsyncTasks under test (set by TestGlobalApplicationClass). */
	public static final Executor BACKGROUND = background::add;
	/**
	 * Counts accounts made in this JVM; newUser uses it in the e-mail and the display name.
	 */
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
			// Arguments come in name/value pairs; values are URL-encoded but names are not. An odd
			// count throws while reading the missing value and ends as an AssertionError.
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
			// The \A delimiter makes the whole body one token, and an empty body becomes "{}".
			try (InputStream in = connection.getInputStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A"))
			{
				return new JSONObject(body.hasNext() ? body.next() : "{}");
			}
		}
		catch (Exception e)
		{
			// Any failure, including an HTTP error status, which makes getInputStream throw,
			// becomes a test failure naming the path.
			throw new AssertionError("backend call " + path + " failed", e);
		}
	}

	/** Registers a new account (password PASSWORD) on the backend and returns its e-mail. */
	public static String newUser(String countryId)
	{
		// nanoTime and the counter together keep each address unique, even for two calls within
		// the same nanosecond reading.
		String email = "user" + System.nanoTime() + "x" + users.incrementAndGet() + "@quizi.test";
		JSONObject reply = post("api/register", "from", "0", "email", email, "password", PASSWORD,
				"displayname", "Tester " + users.get(), "country_id", countryId);
		// The full reply is the failure message when registration does not return response_code
		// "1".
		assertEquals(reply.toString(), "1", reply.optString("response_code"));
		return email;
	}

	/** Logs in through the Login screen and returns the Dashboard it opens. */
	public static DashboardActivity login(String email, String password)
	{
		// The Login screen is built directly rather than taken from a started intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_login_emailid, email);
		type(login, R.id.edt_login_password, password);
		click(login, R.id.btn_login_playnow);
		return next(DashboardActivity.class);
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds of real time. */
	public static void runUntil(String what, BooleanSupplier done)
	{
		// The limit is wall-clock time, while each turn moves the looper's own clock forward by
		// 100 ms.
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
		// Background tasks run first, so their posted results are on the looper before it runs.
		runBackground();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try
		{
			// The short real sleep gives other real threads, such as the backend's, time to make
			// progress.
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
		// The list is checked again after every task, so tasks queued by a running task are also
		// run in this call.
		while (!background.isEmpty())
		{
			Thread task = new Thread(background.remove(0), "background task");
			task.start();
			try
			{
				// A task still running after 60 seconds is left running, and the next one starts
				// anyway.
				task.join(60000);
			}
			catch (InterruptedException e)
			{
				// Keeps the interrupt flag and leaves any remaining tasks queued.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Drops the tasks that a previous test left waiting. */
	public static void clearBackground()
	{
		// Meant to be called before a test starts.
		background.clear();
	}

	/** The next activity that the app starts, once it has started it. */
	public static Intent nextStarted(String what)
	{
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand back the intent, and taking it removes it
		// from the shadow's queue.
		runUntil(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Creates and shows the next activity that the app starts, which must be of the given class. */
	public static <T extends Activity> T next(Class<T> type)
	{
		return start(type).get();
	}

	/** Like next, but returns the activity's controller. */
	public static <T extends Activity> ActivityController<T> start(Class<T> type)
	{
		Intent intent = nextStarted(type.getSimpleName());
		// Fails if the next started activity is of another class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views exist when it
		// is returned.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Logs the account in and returns the Dashboard once its categories are shown. */
	public static DashboardActivity dashboard(String email)
	{
		DashboardActivity dashboard = login(email, PASSWORD);
		ListView list = dashboard.findViewById(R.id.lv_categorylist);
		// The "Sports" row being on screen shows that the categories have loaded.
		runUntil("categories", () -> row(list, "Sports") != null);
		return dashboard;
	}

	/** Half a second of real time for background work, with the main looper running. */
	public static void settle()
	{
		// Fifty idle(10) calls move the looper clock 500 ms and sleep at least 500 ms of real
		// time.
		for (int i = 0; i < 50; i++)
		{
			idle(10);
		}
	}

	/** Runs the app until the supplier shows the expected text. */
	public static void expect(String expected, Supplier<Object> shown)
	{
		try
		{
			runUntil("\"" + expected + "\"", () -> expected.equals(String.valueOf(shown.get())));
		}
		catch (AssertionError timedOut)
		{
			// Runs the comparison once more so a mismatch reports expected against actual; if the
			// text now matches, the timeout is still thrown.
			assertEquals(expected, String.valueOf(shown.get()));
			throw timedOut;
		}
	}

	/** Takes the device off the network, as the app's connectivity check sees it. */
	public static void offline()
	{
		network(false);
	}

	public static void online()
	{
		network(true);
	}

	private static void network(boolean active)
	{
		// Sets the default-network flag on the shadow connectivity manager.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setDefaultNetworkActive(active);
	}

	/** Taps an entry of the Dashboard's left menu. */
	public static void menu(Activity dashboard, String entry)
	{
		menuRow(dashboard, entry).performClick();
	}

	/** The row of the Dashboard's left menu that shows this entry ("UserProfile" is the header). */
	public static View menuRow(Activity dashboard, String entry)
	{
		// Searches the whole window for the list whose adapter is a LeftMenuAdapter.
		ListView list = menuList(dashboard.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (entry.equals(list.getAdapter().getItem(i)))
			{
				// Builds a fresh row through getView rather than using the one on screen, so a tap
				// reaches only listeners that the adapter sets on the row itself.
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	/**
	 * Depth-first search that returns the first match, or null.
	 */
	private static ListView menuList(View view)
	{
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof LeftMenuAdapter)
		{
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			ListView list = menuList(((ViewGroup) view).getChildAt(i));
			if (list != null)
			{
				return list;
			}
		}
		return null;
	}

	/** A view of an activity, a dialog or a row. */
	public static <T extends View> T view(Object screen, int id)
	{
		// Anything that is not an Activity or a Dialog is cast to View.
		return screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	/**
	 * Sets the text straight on the view, with no key events.
	 */
	public static void type(Object screen, int id, String text)
	{
		((TextView) view(screen, id)).setText(text);
	}

	public static String text(Object screen, int id)
	{
		return ((TextView) view(screen, id)).getText().toString();
	}

	/** The error shown on a field, or null. */
	public static String error(Object screen, int id)
	{
		// Null when the field shows no error.
		CharSequence error = ((TextView) view(screen, id)).getError();
		return error == null ? null : error.toString();
	}

	/**
	 * Fires the view's click listener, even if the view is not on screen.
	 */
	public static void click(Object screen, int id)
	{
		view(screen, id).performClick();
	}

	/** The visible TextView under root showing exactly this text, or null. */
	public static View find(View root, String text)
	{
		// Skips whole subtrees that are INVISIBLE or GONE.
		if (root.getVisibility() != View.VISIBLE)
		{
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
		{
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Waits for a view showing the text under root, then clicks it. */
	public static void tap(View root, String text)
	{
		// Calls find twice: once to wait for the view, once to get the view to click.
		runUntil(text, () -> find(root, text) != null);
		find(root, text).performClick();
	}

	/** The row on screen of the list that shows the text, or null. */
	public static View row(ListView list, String text)
	{
		// Looks only at rows the list has on screen as children.
		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (find(list.getChildAt(i), text) != null)
			{
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits for a row of a list, on screen or not, whose text view shows the text; the row is made by the list's adapter. */
	public static View row(Object screen, int list, int textId, String text)
	{
		runUntil("row " + text, () -> rowOrNull(screen, list, textId, text) != null);
		return rowOrNull(screen, list, textId, text);
	}

	private static View rowOrNull(Object screen, int list, int textId, String text)
	{
		ListView view = view(screen, list);
		// A list with no adapter yet yields null, so the waiting row() keeps trying.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++)
		{
			// Each row is built anew from the adapter with no recycled view, so rows scrolled off
			// screen are found as well.
			View row = view.getAdapter().getView(i, null, view);
			if (text.equals(text(row, textId)))
			{
				return row;
			}
		}
		return null;
	}

	/** Waits for a toast with this text. */
	public static void toast(String text)
	{
		// Looks only at the latest toast, so an older toast with the same text can satisfy this at
		// once unless ShadowToast.reset ran before.
		runUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The newest open dialog holding the view, or null. */
	public static Dialog dialogWith(int id)
	{
		// Walks from the end of the list, as the newest shown dialog comes last.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
		{
			// Dialogs that have been dismissed are skipped.
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null)
			{
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** Waits for an open dialog holding the view and returns the newest. */
	public static Dialog dialog(int id)
	{
		// The dialog is looked up again after the wait rather than taken from the wait's own
		// check.
		runUntil("a dialog with view " + id, () -> dialogWith(id) != null);
		return dialogWith(id);
	}

	/** Waits for the app's message popup showing this message and returns it. */
	public static Dialog popup(String message)
	{
		// Shows null while no popup is open, so expect keeps waiting.
		expect(message, () -> dialogWith(R.id.tv_popup_msg) == null ? null : text(dialogWith(R.id.tv_popup_msg), R.id.tv_popup_msg));
		return dialogWith(R.id.tv_popup_msg);
	}

	/** Waits for the app's message popup showing this message and taps its OK. */
	public static void closePopup(String message)
	{
		click(popup(message), R.id.btn_popup_ok);
	}

	/** Hands the result of a finished activity, started for a result, back to its caller. */
	public static void returnResult(Activity caller, Activity callee)
	{
		// Waits until the callee finishes, then hands its request intent, result code and result
		// data to the caller.
		runUntil("result", callee::isFinishing);
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Group 1 of each match of the regular expression in the mail the backend sent, oldest first. */
	public static List<String> mail(String regex)
	{
		try
		{
			// The path is relative to the working directory of the test run.
			Path log = Paths.get("target/mail.log");
			// No file yet: the backend has mailed nothing.
			Matcher m = Pattern.compile(regex).matcher(Files.exists(log) ? new String(Files.readAllBytes(log), "UTF-8") : "");
			List<String> found = new ArrayList<String>();
			while (m.find())
			{
				// The regex must have a capturing group 1, or group(1) throws.
				found.add(m.group(1));
			}
			return found;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}
}
