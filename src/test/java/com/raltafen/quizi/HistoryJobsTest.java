package com.raltafen.quizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.quizi.adapter.LeftMenuAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest
{
	@Before
	public void startBackend()
	{
		AppDriver.startBackend();
	}

	@Test
	public void scoreHistoryShowsTotalsAndPlayedQuizzesAlsoOffline()
	{
		String email = AppDriver.newUser("2");
		String userId = userId(email);
		played(userId, "3", "40", "7", "4");
		played(userId, "1", "30", "6", "6");
		DashboardActivity dashboard = AppDriver.login(email, AppDriver.PASSWORD);
		menu(dashboard, "Score");
		ScoreHistoryActivity score = AppDriver.next(ScoreHistoryActivity.class);
		LinearLayout rows = score.findViewById(R.id.layoutScore);
		AppDriver.runUntil("score rows", () -> rows.getChildCount() == 2);
		assertEquals("70 QP", text(score, R.id.tv_score_totalscore));
		assertEquals("2", text(score, R.id.tv_score_quizplayed));
		assertEquals("Newbie", text(score, R.id.tv_score_expertise));
		assertEquals("1. World Capitals", text(rows.getChildAt(0), R.id.tv_score_quizname));
		assertEquals("(6/6)", text(rows.getChildAt(0), R.id.tv_score_outof));
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.score_img7).getVisibility());
		assertEquals("2. Football Legends", text(rows.getChildAt(1), R.id.tv_score_quizname));
		ImageView fourth = rows.getChildAt(1).findViewById(R.id.score_img4);
		assertEquals(R.drawable.bulb_on, shadowOf(fourth.getDrawable()).getCreatedFromResId());
		assertNull(((ImageView) rows.getChildAt(1).findViewById(R.id.score_img5)).getDrawable());
		offline(score);
		menu(dashboard, "Score");
		ScoreHistoryActivity cached = AppDriver.next(ScoreHistoryActivity.class);
		assertEquals("70 QP", text(cached, R.id.tv_score_totalscore));
		assertEquals(2, ((LinearLayout) cached.findViewById(R.id.layoutScore)).getChildCount());
	}

	@Test
	public void leaderBoardShowsTopUserTop15AndMyRank()
	{
		String email = AppDriver.newUser("2");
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
		board.findViewById(R.id.btn_leaderboard_myrank).performClick();
		ListView mine = board.findViewById(R.id.lv_leadorboard_myrank);
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(rankings.optJSONArray("myrank").length(), mine.getAdapter().getCount());
		int me = rankings.optInt("rank") - rankings.optJSONArray("myrank").optJSONObject(0).optInt("rank");
		TextView myName = mine.getAdapter().getView(me, null, mine).findViewById(R.id.tv_leaderboard_username);
		assertEquals("15 QP", text(mine.getAdapter().getView(me, null, mine), R.id.tv_leaderboard_score));
		assertEquals(board.getColor(R.color.pink), myName.getCurrentTextColor());
	}

	@Test
	public void leaderBoardOfflineSaysNoInternet()
	{
		DashboardActivity dashboard = AppDriver.login(AppDriver.newUser("2"), AppDriver.PASSWORD);
		offline(dashboard);
		menu(dashboard, "Leader Board");
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	private static void offline(Context context)
	{
		for (NetworkInfo network : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
		{
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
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
		assertEquals(reply.toString(), "1", reply.optString("response_code"));
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps an entry of the Dashboard's left menu. */
	private static void menu(DashboardActivity dashboard, String entry)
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
