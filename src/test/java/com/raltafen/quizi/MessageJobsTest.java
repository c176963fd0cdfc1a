/*
 * Exercises the Dashboard menu items that send something out of the app: the store page, Facebook
 * invites, suggestions, bug reports and two information pages. Every test logs in a fresh user
 * first. The static Facebook test account is cleared after each test, so an account set by one
 * test does not carry into the next. Suggestion and Report a Bug open the same activity, which the
 * tests tell apart by the description field's hint.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.error;
import static com.raltafen.quizi.AppDriver.menu;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static com.raltafen.quizi.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		// Runs even when the test failed, because setTestAccount sets static state.
		Facebook.setTestAccount(null);
	}

	@Test
	public void rateUsOpensTheStorePage()
	{
		menu(dashboard, "Rate Us");
		Intent store = AppDriver.nextStarted("store page");
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The view intent's data must equal the playstore_quizi_url string resource.
		assertEquals(dashboard.getString(R.string.playstore_quizi_url), store.getDataString());
	}

	@Test
	public void inviteAFriendSendsTheRequestOnlyToSelectedFriends() throws Exception
	{
		// With no friends list on the account, the invite reports that no friends were selected.
		JSONObject me = new JSONObject().put("id", "4711").put("email", "fb.friend@quizi.test");
		Facebook.setTestAccount(me);
		menu(dashboard, "Invite a Friend");
		toast("No Friends Selected");
		// The same account with two friend ids added lets the invite go out.
		Facebook.setTestAccount(me.put("friends", new JSONArray().put("4712").put("4713")));
		menu(dashboard, "Invite a Friend");
		toast("Invitation Sent");
	}

	@Test
	public void suggestionNeedsASubjectThenIsSentAndCleared()
	{
		menu(dashboard, "Suggestion");
		SuggestionAndReportBugActivity screen = AppDriver.next(SuggestionAndReportBugActivity.class);
		assertEquals("Your Suggestions", ((TextView) screen.findViewById(R.id.edtDescription)).getHint().toString());
		type(screen, R.id.edtDescription, "More science quizzes");
		click(screen, R.id.btnSend);
		// An empty subject gives an error on the subject field instead of a toast, and the
		// description typed earlier stays in place.
		assertEquals("Please Enter Subject", error(screen, R.id.edtSubject));
		type(screen, R.id.edtSubject, "Science");
		click(screen, R.id.btnSend);
		toast("Thank you for your suggestion!");
		// Joining both fields checks both at once: any text left in either field would fail the
		// test.
		assertEquals("", text(screen, R.id.edtSubject) + text(screen, R.id.edtDescription));
	}

	@Test
	public void reportABugIsSentAsABugReport()
	{
		menu(dashboard, "Report a Bug");
		SuggestionAndReportBugActivity screen = AppDriver.next(SuggestionAndReportBugActivity.class);
		assertEquals("Application Bug Description", ((TextView) screen.findViewById(R.id.edtDescription)).getHint().toString());
		type(screen, R.id.edtSubject, "Crash");
		type(screen, R.id.edtDescription, "The app closes when I rotate it");
		click(screen, R.id.btnSend);
		toast("Thank you for reporting the bug!");
	}

	@Test
	public void howToEarnMoneyAndBusinessOpportunityShowTheirPages()
	{
		String[] pages = { "How to Earn Money", "Business Opportunity" };
		int[] urls = { R.string.how_to_earn_money, R.string.business_opprtunity };
		// pages and urls are parallel arrays. Each title must open its page and also appear as the
		// screen's title.
		for (int i = 0; i < pages.length; i++)
		{
			menu(dashboard, pages[i]);
			WebviewActivity screen = AppDriver.next(WebviewActivity.class);
			assertEquals(pages[i], text(screen, R.id.txtTitle));
			// The WebView shadow records the URL passed to loadUrl, so no network access is needed
			// for this check.
			assertEquals(screen.getString(urls[i]), shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl());
		}
	}
}
