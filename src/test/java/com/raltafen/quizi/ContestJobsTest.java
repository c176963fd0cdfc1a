/*
 * Robolectric tests of the Smart Contest flows, each starting from a dashboard logged in as a
 * fresh user while the contest state is running. Each test moves the contest between states with
 * AppDriver.post on admin/contest, opens Smart Contest from the dashboard menu, and checks which
 * screen AppDriver.next reports and what its views show. Expected texts such as the description,
 * reward, participant counts and author list are read from server replies rather than hard-coded.
 * The @After hook sets the state back to running, because several tests leave the contest none,
 * advertised or over.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.closePopup;
import static com.raltafen.quizi.AppDriver.dialog;
import static com.raltafen.quizi.AppDriver.menu;
import static com.raltafen.quizi.AppDriver.offline;
import static com.raltafen.quizi.AppDriver.settle;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static com.raltafen.quizi.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest
{
	/**
	 * Address of the account created in logIn; userId logs in with it again to read its user_id.
	 */
	private String email;
	private DashboardActivity dashboard;

	/**
	 * The state is set before logging in, so the dashboard opens with a running contest, which the
	 * popup test relies on.
	 */
	@Before
	public void logIn()
	{
		AppDriver.post("admin/contest", "state", "running");
		email = AppDriver.newUser("1");
		dashboard = AppDriver.login(email, AppDriver.PASSWORD);
	}

	/**
	 * Several tests leave the contest none, advertised or over, so running is restored for the
	 * tests that follow.
	 */
	@After
	public void runTheContestAgain()
	{
		AppDriver.post("admin/contest", "state", "running");
	}

	@Test
	public void smartContestOpensTheScreenOfEachStateAndNeedsInternet()
	{
		// Pairs each contest state with the activity Smart Contest should open for it; the cast in
		// the loop relies on every second element being an Activity class.
		Object[][] states = { { "running", LeaderBoardAuthorInfoActivity.class }, { "none", No_Contest_Available.class },
				{ "advertised", Contest_Advertise.class }, { "stopped", Force_Stop_Contest.class } };
		for (Object[] state : states)
		{
			AppDriver.post("admin/contest", "state", (String) state[0]);
			menu(dashboard, "Smart Contest");
			AppDriver.next((Class<? extends Activity>) state[1]);
		}
		// This runs after the loop, so every state above was checked with connectivity; offline,
		// the same menu item only shows a toast.
		offline();
		menu(dashboard, "Smart Contest");
		toast("No Internet Connection");
	}

	@Test
	public void ticksDontShowAgainAndTheContestPopupStaysAway()
	{
		// The popup is found by the id of its show-again checkbox.
		Dialog popup = dialog(R.id.cb_dashboard_popup_show_again);
		assertEquals("Contest is Live! Tap on View More for more Details.\nCheck New Notification Feature!!\nGet Notification & Updates from Us.",
				text(popup, R.id.tv_dashboard_popup_new_contest_msg));
		// The box is ticked before the popup is closed, so the close carries the choice that the
		// relaunch below checks.
		click(popup, R.id.cb_dashboard_popup_show_again);
		click(popup, R.id.img_dashboard_popup_new_contest_cancel);
		assertFalse(popup.isShowing());
		// A fresh DashboardActivity models the next launch; after it settles, the latest dialog
		// must not be showing, so the ticked choice was kept.
		Robolectric.buildActivity(DashboardActivity.class).setup();
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void contestDetailsAndLeaderboard() throws Exception
	{
		// The leaderboard_author reply for this user supplies the expected description, reward,
		// participant counts and author list.
		JSONObject contest = AppDriver.post("api/leaderboard_author", "user_id", userId());
		LeaderBoardAuthorInfoActivity details = openContest();
		assertEquals("Smart Author Contest", text(details, R.id.tv_AL_info_title));
		assertEquals("Description : " + contest.getString("description"), text(details, R.id.tv_AL_info_desc));
		assertEquals(contest.getString("reward"), text(details, R.id.tv_AL_info_reward));
		// The two participant TextViews are joined with no space: total 3 with minimum 10 expects
		// "7More Participants Required", while 12 with minimum 10 expects "12Participated".
		int participants = contest.getInt("total_participants"), minimum = contest.getInt("minimum_participants");
		assertEquals(participants < minimum ? (minimum - participants) + "More Participants Required" : participants + "Participated",
				text(details, R.id.tv_AL_info_remaining_participants) + text(details, R.id.tv_AL_info_remaining_participants_lbl));
		click(details, R.id.ll_header_lbl);
		LeaderBoardAuthorActivity board = AppDriver.next(LeaderBoardAuthorActivity.class);
		// One second lets the countdown tick before its text is read.
		AppDriver.idle(1000);
		// Remaining time must be hh:mm:ss with at least two hour digits and minutes and seconds
		// from 00 to 59, e.g. "123:05:09".
		assertTrue(text(board, R.id.tv_author_remaining_time).matches("\\d{2,}:[0-5]\\d:[0-5]\\d"));
		JSONArray authors = contest.getJSONArray("data");
		// The first author in data appears in the top-user header.
		assertEquals(authors.getJSONObject(0).getString("display_name"), text(board, R.id.tv_leaderboard_author_topusername));
		// The list has two rows fewer than data, so 10 authors give an adapter count of 8.
		assertEquals(authors.length() - 2, ((ListView) board.findViewById(R.id.lv_leaderboard_author)).getAdapter().getCount());
		assertEquals(View.VISIBLE, board.findViewById(R.id.lila_myrank).getVisibility());
		// A new user has no author points, so the my-rank strip shows 0.
		assertEquals("0", text(board, R.id.tv_author_mypoints));
	}

	@Test
	public void theContestLeaderboardStaysWhereItIsScrolled()
	{
		click(openContest(), R.id.ll_header_lbl);
		LeaderBoardAuthorActivity board = AppDriver.next(LeaderBoardAuthorActivity.class);
		AppDriver.idle(1000);
		ScrollView scroll = board.findViewById(R.id.scrl_leaderboard_author);
		// After scrolling to y=50, the idle and a full draw of the window give any refresh or
		// re-layout the chance to reset the position before it is checked.
		scroll.scrollTo(0, 50);
		AppDriver.idle(2000);
		View screen = board.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(50, scroll.getScrollY());
	}

	@Test
	public void inviteFriendsToTheContest()
	{
		click(openContest(), R.id.tv_AL_info_invite_friends);
		// The invite goes through a chooser; the subject and text are checked on the intent
		// wrapped in its EXTRA_INTENT.
		Intent chooser = AppDriver.nextStarted("chooser");
		assertEquals("Invite Friends on...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Quizi - Participate and Win Reward", invite.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("I would like to INVITE you to Smart Author Contest.\nWinner Gets \"$100 Amazon Gift Card."));
	}

	@Test
	public void readTheContestPolicy()
	{
		click(openContest(), R.id.tv_AL_info_policy);
		WebviewActivity policy = AppDriver.next(WebviewActivity.class);
		assertEquals("Contest Policy", text(policy, R.id.txtTitle));
		// Only the path at the end of the loaded URL is checked, so the host is not fixed by this
		// test.
		assertTrue(shadowOf((WebView) policy.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("/quizi/pages/contest_policy.html"));
	}

	@Test
	public void submitAQuizForTheContest()
	{
		click(openContest(), R.id.img_AL_info_submit_quiz);
		AppDriver.next(AddQuizActivity.class);
	}

	@Test
	public void noQuizSubmissionNorAuthorPointsAfterTheContest() throws Exception
	{
		// The reply to setting the state to over holds contest_review_time as yyyy-MM-dd; it is
		// reformatted to dd MMM yyyy, with the month abbreviated in the default locale, to match
		// the popup text.
		String review = AppDriver.post("admin/contest", "state", "over").getJSONObject("contest").getString("contest_review_time");
		String after = new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(review));
		LeaderBoardAuthorInfoActivity details = openContest();
		click(details, R.id.img_AL_info_submit_quiz);
		closePopup("Sorry! Contest is Over. You can submit your quiz after " + after);
		// Buying author points is refused with its own popup.
		click(details, R.id.img_AL_info_buy_ap);
		closePopup("Sorry! Contest is Over");
		// Once both popups are closed, neither click may have started an activity.
		AppDriver.idle(500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(details, R.id.ll_header_lbl);
		// The leaderboard still opens after the contest, but its buy-points button only shows a
		// toast.
		click(AppDriver.next(LeaderBoardAuthorActivity.class), R.id.btn_author_leaderboard_buy_points);
		toast("Contest is Over.");
	}

	@Test
	public void recommendAContest()
	{
		AppDriver.post("admin/contest", "state", "none");
		menu(dashboard, "Smart Contest");
		// With no contest, the No_Contest_Available screen leads to the recommend form.
		click(AppDriver.next(No_Contest_Available.class), R.id.img_recomend_a_contest);
		SuggestionAndReportBugActivity recommend = AppDriver.next(SuggestionAndReportBugActivity.class);
		// The description hint shows that the form was opened for recommending a contest.
		assertEquals("Recommend us a Contest", ((TextView) recommend.findViewById(R.id.edtDescription)).getHint().toString());
		type(recommend, R.id.edtSubject, "History");
		type(recommend, R.id.edtDescription, "A history quiz contest");
		click(recommend, R.id.btnSend);
		toast("Thank you for recommending a contest!");
	}

	@Test
	public void anAdvertisedContestCountsDownThenOpens()
	{
		AppDriver.post("admin/contest", "state", "advertised");
		menu(dashboard, "Smart Contest");
		Contest_Advertise advertised = AppDriver.next(Contest_Advertise.class);
		AppDriver.idle(1000);
		// One second after opening, the countdown must read between 01:00:00 and 02:59:59 followed
		// by " to Begin".
		assertTrue(text(advertised, R.id.tv_contest_remaining_time).matches("0[12]:[0-5]\\d:[0-5]\\d to Begin"));
		assertEquals("Smart Author Contest", text(advertised, R.id.tv_contest_title));
		// The state is switched to running before the clock passes the start, so when the
		// countdown ends, the details screen is expected and the advertise screen finishes.
		AppDriver.post("admin/contest", "state", "running");
		AppDriver.idle(2 * 3600 * 1000);
		assertEquals("00:00:00", text(advertised, R.id.tv_contest_remaining_time));
		AppDriver.next(LeaderBoardAuthorInfoActivity.class);
		assertTrue(advertised.isFinishing());
	}

	@Test
	public void anAdvertisedContestLeftDuringTheCountdownStillOpensAtItsStart()
	{
		AppDriver.post("admin/contest", "state", "advertised");
		menu(dashboard, "Smart Contest");
		// The controller is kept so the activity can be paused and stopped partway through the
		// countdown.
		ActivityController<Contest_Advertise> advertised = AppDriver.start(Contest_Advertise.class);
		AppDriver.idle(1000);
		// The activity is in the background while the contest starts and two hours of clock time
		// pass.
		advertised.pause().stop();
		AppDriver.post("admin/contest", "state", "running");
		AppDriver.idle(2 * 3600 * 1000);
		// Brought back to the foreground, it must still show 00:00:00 and open the details screen.
		advertised.restart().resume();
		AppDriver.idle(1000);
		assertEquals("00:00:00", text(advertised.get(), R.id.tv_contest_remaining_time));
		AppDriver.next(LeaderBoardAuthorInfoActivity.class);
	}

	/**
	 * Opens Smart Contest from the dashboard; with a running contest the next screen is the
	 * contest details.
	 */
	private LeaderBoardAuthorInfoActivity openContest()
	{
		menu(dashboard, "Smart Contest");
		return AppDriver.next(LeaderBoardAuthorInfoActivity.class);
	}

	private String userId()
	{
		// Logs in through the API again to read the user_id of the account made in logIn.
		return AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).optString("user_id");
	}
}
