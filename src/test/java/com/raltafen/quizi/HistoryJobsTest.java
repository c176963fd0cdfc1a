/*
 * Robolectric tests of the Score and Leader Board screens opened from the dashboard menu. Each
 * test makes a new user, records plays for it through played, then logs in and opens the screen.
 * Expected leader board values come from the get_rankings reply for the same user. Offline
 * behaviour is checked too: Score still shows what it loaded before, while Leader Board shows a
 * toast and opens nothing.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.menu;
import static com.raltafen.quizi.AppDriver.offline;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest
{
	@Test
	public void scoreHistoryShowsTotalsAndPlayedQuizzesAlsoOffline()
	{
		String email = AppDriver.newUser("2");
		String userId = userId(email);
		// Two plays are recorded: quiz 3 scoring 40 with 4 of 7 correct, and quiz 1 scoring 30
		// with 6 of 6, for a total of 70 QP over 2 quizzes.
		played(userId, "3", "40", "7", "4");
		played(userId, "1", "30", "6", "6");
		DashboardActivity dashboard = AppDriver.login(email, AppDriver.PASSWORD);
		menu(dashboard, "Score");
		ScoreHistoryActivity score = AppDriver.next(ScoreHistoryActivity.class);
		LinearLayout rows = score.findViewById(R.id.layoutScore);
		// The rows appear only after a wait, with quiz 1 listed first.
		AppDriver.runUntil("score rows", () -> rows.getChildCount() == 2);
		assertEquals("70 QP", text(score, R.id.tv_score_totalscore));
		assertEquals("2", text(score, R.id.tv_score_quizplayed));
		assertEquals("Newbie", text(score, R.id.tv_score_expertise));
		assertEquals("1. World Capitals", text(rows.getChildAt(0), R.id.tv_score_quizname));
		assertEquals("(6/6)", text(rows.getChildAt(0), R.id.tv_score_outof));
		// A six-question quiz hides the seventh bulb; in the 4-of-7 row the fourth bulb is lit and
		// the fifth has no drawable.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.score_img7).getVisibility());
		assertEquals("2. Football Legends", text(rows.getChildAt(1), R.id.tv_score_quizname));
		ImageView fourth = rows.getChildAt(1).findViewById(R.id.score_img4);
		assertEquals(R.drawable.bulb_on, shadowOf(fourth.getDrawable()).getCreatedFromResId());
		assertNull(((ImageView) rows.getChildAt(1).findViewById(R.id.score_img5)).getDrawable());
		// Offline, Score still opens and shows the same totals and rows as the first visit.
		offline();
		menu(dashboard, "Score");
		ScoreHistoryActivity cached = AppDriver.next(ScoreHistoryActivity.class);
		assertEquals("70 QP", text(cached, R.id.tv_score_totalscore));
		assertEquals(2, ((LinearLayout) cached.findViewById(R.id.layoutScore)).getChildCount());
	}

	@Test
	public void leaderBoardShowsTopUserTop15AndMyRank()
	{
		String email = AppDriver.newUser("2");
		// A single play scoring 15 gives the user a rank in get_rankings.
		played(userId(email), "3", "15", "7", "3");
		JSONObject rankings = AppDriver.post("api/get_rankings", "user_id", userId(email));
		DashboardActivity dashboard = AppDriver.login(email, AppDriver.PASSWORD);
		menu(dashboard, "Leader Board");
		LeaderBoardActivity board = AppDriver.next(LeaderBoardActivity.class);
		AppDriver.runUntil("rankings", () -> text(board, R.id.txtRank).length() > 0);
		assertEquals("Your Rank : " + rankings.optInt("rank"), text(board, R.id.txtRank));
		JSONObject top = rankings.optJSONArray("top15").optJSONObject(0);
		assertEquals(top.optString("display_name"), text(board, R.id.tv_leaderboard_topusername));
		assertEquals(top.optString("total_score") + " QP", text(board, R.id.tv_leaderboard_topuserscore));
		ListView top15 = board.findViewById(R.id.lv_leadorboard_top15);
		assertEquals(rankings.optJSONArray("top15").length(), top15.getAdapter().getCount());
		click(board, R.id.btn_leaderboard_myrank);
		ListView mine = board.findViewById(R.id.lv_leadorboard_myrank);
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(rankings.optJSONArray("myrank").length(), mine.getAdapter().getCount());
		// The user's index in myrank is its rank minus the rank of the first row, e.g. rank 42
		// with a first row of 40 gives index 2.
		int me = rankings.optInt("rank") - rankings.optJSONArray("myrank").optJSONObject(0).optInt("rank");
		TextView myName = mine.getAdapter().getView(me, null, mine).findViewById(R.id.tv_leaderboard_username);
		assertEquals("15 QP", text(mine.getAdapter().getView(me, null, mine), R.id.tv_leaderboard_score));
		// The user's own row is drawn in pink.
		assertEquals(board.getColor(R.color.pink), myName.getCurrentTextColor());
	}

	@Test
	public void leaderBoardOfflineSaysNoInternet()
	{
		DashboardActivity dashboard = AppDriver.login(AppDriver.newUser("2"), AppDriver.PASSWORD);
		offline();
		menu(dashboard, "Leader Board");
		toast("No Internet Connection");
		// Offline, no activity may be started.
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	private static String userId(String email)
	{
		return AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).optString("user_id");
	}

	private static void played(String userId, String quizId, String score, String played, String correct)
	{
		JSONObject reply = AppDriver.post("api/add_score_detail", "user_id", userId, "quiz_id", quizId, "quiz_score", score,
				"minus_score", "0", "play_mode", "normal", "total_played_question", played, "total_correct_answer", correct,
				"score_detail", "[]");
		// reply.toString() is the failure message, so a refused post shows the server's reply.
		assertEquals(reply.toString(), "1", reply.optString("response_code"));
	}
}
