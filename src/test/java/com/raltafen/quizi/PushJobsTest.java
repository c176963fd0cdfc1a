/*
 * Tests of push notifications, delivered by starting the listener service with an intent of
 * message extras, as Play services would. push returns every posted notification; open taps the
 * newest and returns the PushNotificationDialog it starts. The tests then check the dialog's text
 * and what its OK button does. By the message type, OK opens a URL, downloads a new quiz, asks the
 * user to log in, or restarts at the splash screen.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.popup;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.pushnotification.MyGcmListenerService;
import com.raltafen.quizi.pushnotification.PushNotificationDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest
{
	/**
	 * Only compared with the data of the view intent; the page is never loaded.
	 */
	private static final String PAGE = "http://127.0.0.1:18080/quizi/pages/landing.html";

	@Test
	public void pushWithAUrlShowsItsDialogAndOkOpensTheUrl()
	{
		PushNotificationDialog dialog = open(push("title", "Quizi news", "msg", "Read what is new", "url", PAGE));
		assertEquals("Quizi news", text(dialog, R.id.txt_title));
		assertEquals("Read what is new", text(dialog, R.id.txt_message));
		click(dialog, R.id.btnOk);
		Intent page = AppDriver.nextStarted("page");
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(PAGE, page.getDataString());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void newQuizPushDownloadsTheQuizAndGoesToTheDashboard()
	{
		// The quiz download needs a logged-in user; the next test covers the logged-out case.
		AppDriver.login(AppDriver.newUser("2"), AppDriver.PASSWORD);
		PushNotificationDialog dialog = open(push("title", "New quiz", "msg", "Football Legends is here", "type", "new_quiz", "quiz_id", "3"));
		click(dialog, R.id.btnOk);
		AppDriver.next(DashboardActivity.class);
		toast("Download Successful. Enjoy New Quizzes");
		// The quiz name is read from the local database, proving the download was stored and not
		// just reported.
		assertEquals("Football Legends", new Database_Helper(dialog).getQuizDetailPlay("3").getQuiz_name());
	}

	@Test
	public void newQuizPushWhileLoggedOutAsksToLogIn()
	{
		PushNotificationDialog dialog = open(push("title", "New quiz", "msg", "Football Legends is here", "type", "new_quiz", "quiz_id", "3"));
		click(dialog, R.id.btnOk);
		popup("It seems you are not logged in. Please login and refresh data to get new stunning quizzes.");
	}

	@Test
	public void otherPushRestartsTheApp()
	{
		PushNotificationDialog dialog = open(push("title", "Hello", "msg", "We missed you"));
		click(dialog, R.id.btnOk);
		assertEquals(SplashActivity.class.getName(), AppDriver.nextStarted("splash").getComponent().getClassName());
	}

	@Test
	public void reminderHasNoOkAndAPushWithoutMessagePostsNothing()
	{
		PushNotificationDialog dialog = open(push("title", "Reminder", "msg", "Play today", "type", "Reminder"));
		assertEquals(View.GONE, dialog.findViewById(R.id.btnOk).getVisibility());
		// A message with an empty msg posts nothing, so the count is the same before and after.
		int posted = notifications().size();
		push("title", "Silent", "msg", "");
		assertEquals(posted, notifications().size());
	}

	/** Delivers a push message through the listener service, as Play services would. */
	private static List<Notification> push(String... namesAndValues)
	{
		Intent message = new Intent().putExtra("from", "1234567890");
		// Arguments alternate name and value, so an odd count throws on the missing value.
		for (int i = 0; i < namesAndValues.length; i += 2)
		{
			message.putExtra(namesAndValues[i], namesAndValues[i + 1]);
		}
		// Creates the service and delivers the message as one start command, which runs the
		// listener synchronously.
		Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
		return notifications();
	}

	private static List<Notification> notifications()
	{
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Taps the newest notification and returns the dialog it opens. */
	private static PushNotificationDialog open(List<Notification> posted)
	{
		try
		{
			// Sending the content intent starts the dialog activity, which Robolectric records for
			// AppDriver.next to pick up.
			posted.get(posted.size() - 1).contentIntent.send();
		}
		catch (Exception e)
		{
			// Turns the checked exception from send into a test failure.
			throw new AssertionError(e);
		}
		return AppDriver.next(PushNotificationDialog.class);
	}
}
