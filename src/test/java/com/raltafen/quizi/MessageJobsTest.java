package com.raltafen.quizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.raltafen.quizi.adapter.LeftMenuAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest
{
	private DashboardActivity dashboard;

	@Before
	public void logIn()
	{
		dashboard = AppDriver.login(AppDriver.newUser("2"), AppDriver.PASSWORD);
	}

	@After
	public void forgetFacebook()
	{
		Facebook.setTestAccount(null);
	}

	@Test
	public void rateUsOpensTheStorePage()
	{
		menu("Rate Us");
		Intent store = AppDriver.nextStarted("store page");
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(dashboard.getString(R.string.playstore_quizi_url), store.getDataString());
	}

	@Test
	public void inviteAFriendSendsTheRequestOnlyToSelectedFriends() throws Exception
	{
		JSONObject me = new JSONObject().put("id", "4711").put("email", "fb.friend@quizi.test");
		Facebook.setTestAccount(me);
		menu("Invite a Friend");
		assertEquals("No Friends Selected", ShadowToast.getTextOfLatestToast());
		Facebook.setTestAccount(me.put("friends", new JSONArray().put("4712").put("4713")));
		menu("Invite a Friend");
		assertEquals("Invitation Sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void suggestionNeedsASubjectThenIsSentAndCleared()
	{
		menu("Suggestion");
		SuggestionAndReportBugActivity screen = AppDriver.next(SuggestionAndReportBugActivity.class);
		EditText subject = screen.findViewById(R.id.edtSubject);
		EditText detail = screen.findViewById(R.id.edtDescription);
		assertEquals("Your Suggestions", detail.getHint().toString());
		detail.setText("More science quizzes");
		screen.findViewById(R.id.btnSend).performClick();
		assertEquals("Please Enter Subject", subject.getError().toString());
		subject.setText("Science");
		screen.findViewById(R.id.btnSend).performClick();
		AppDriver.runUntil("reply", () -> "Thank you for your suggestion!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", subject.getText().toString());
		assertEquals("", detail.getText().toString());
	}

	@Test
	public void reportABugIsSentAsABugReport()
	{
		menu("Report a Bug");
		SuggestionAndReportBugActivity screen = AppDriver.next(SuggestionAndReportBugActivity.class);
		EditText detail = screen.findViewById(R.id.edtDescription);
		assertEquals("Application Bug Description", detail.getHint().toString());
		((EditText) screen.findViewById(R.id.edtSubject)).setText("Crash");
		detail.setText("The app closes when I rotate it");
		screen.findViewById(R.id.btnSend).performClick();
		AppDriver.runUntil("reply", () -> "Thank you for reporting the bug!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void howToEarnMoneyAndBusinessOpportunityShowTheirPages() throws Exception
	{
		for (String page : new String[] { "How to Earn Money", "Business Opportunity" })
		{
			menu(page);
			WebviewActivity screen = AppDriver.next(WebviewActivity.class);
			assertEquals(page, ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
			String url = shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl();
			try (InputStream in = new URL(url).openStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A"))
			{
				assertTrue(url, body.next().contains("<h1>" + page + "</h1>"));
			}
		}
	}

	/** Taps an entry of the Dashboard's left menu. */
	private void menu(String entry)
	{
		ListView list = menuList(dashboard.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (entry.equals(list.getAdapter().getItem(i)))
			{
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	private static ListView menuList(View view)
	{
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof LeftMenuAdapter)
		{
			return (ListView) view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				ListView found = menuList(((ViewGroup) view).getChildAt(i));
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
