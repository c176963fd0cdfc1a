package com.raltafen.quizi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.quizi.adapter.LeftMenuAdapter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a person does on the screens of the profile, money, store and contest jobs. */
final class ScreenSteps
{
	private ScreenSteps()
	{
	}

	/** Taps an entry of the Dashboard's left menu. */
	static void menu(Activity dashboard, String entry)
	{
		menuRow(dashboard, entry).performClick();
	}

	/** The row of the Dashboard's left menu that shows this entry ("UserProfile" is the header). */
	static View menuRow(Activity dashboard, String entry)
	{
		ListView list = menuList(dashboard.getWindow().getDecorView());
		int i = 0;
		while (!entry.equals(list.getAdapter().getItem(i)))
		{
			i++;
		}
		return list.getAdapter().getView(i, null, list);
	}

	/** Opens My Profile from the Dashboard's menu and waits for its refresh from the backend. */
	static ActivityController<UserProfileActivity> openProfile(Activity dashboard)
	{
		menu(dashboard, "UserProfile");
		ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class,
				AppDriver.nextStarted("profile")).setup();
		settle();
		return profile;
	}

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

	static void type(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static CharSequence error(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getError();
	}

	static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
	}

	/** Waits for a toast with this text. */
	static void toast(String text)
	{
		AppDriver.runUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The dialog shown last, once it shows the view with this id. */
	static Dialog dialog(int id)
	{
		Dialog[] dialog = new Dialog[1];
		AppDriver.runUntil("dialog", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
				&& dialog[0].findViewById(id) != null);
		return dialog[0];
	}

	/** Waits for the app's message popup, checks its text and taps OK. */
	static void popup(String message)
	{
		Dialog popup = dialog(R.id.tv_popup_msg);
		assertEquals(message, ((TextView) popup.findViewById(R.id.tv_popup_msg)).getText().toString());
		popup.findViewById(R.id.btn_popup_ok).performClick();
	}

	/** Waits until the app's AsyncTasks started so far are done, their results posted included. */
	static void settle()
	{
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		AppDriver.runUntil("background tasks", () -> done.getCount() == 0);
		AppDriver.idle(100);
	}

	/** Hands the result of a finished activity, started for a result, back to its caller. */
	static void returnResult(Activity caller, Activity callee)
	{
		AppDriver.runUntil("result", callee::isFinishing);
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Group 1 of each match of the regular expression in the mail the backend sent, oldest first. */
	static List<String> mail(String regex)
	{
		try
		{
			Matcher m = Pattern.compile(regex).matcher(new String(Files.readAllBytes(Paths.get("target/mail.log")), "UTF-8"));
			List<String> found = new ArrayList<String>();
			while (m.find())
			{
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
