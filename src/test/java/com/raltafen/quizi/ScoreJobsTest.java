/*
 * Drives the score screen end to end under Robolectric. Each test builds a quiz list with
 * PlayJobsTest's fixture or premium, plays it through play, and then works
 * PlayQuizSubmitScoreActivity through its views. Results are checked on screen and against the
 * backend through AppDriver.post, keyed by the user id that Database_Helper stores locally.
 * PaymentActivity's confirm hook is static, so the purchase test clears it in a finally block.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.dialog;
import static com.raltafen.quizi.AppDriver.find;
import static com.raltafen.quizi.AppDriver.offline;
import static com.raltafen.quizi.AppDriver.online;
import static com.raltafen.quizi.AppDriver.tap;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static com.raltafen.quizi.PlayJobsTest.choose;
import static com.raltafen.quizi.PlayJobsTest.fixture;
import static com.raltafen.quizi.PlayJobsTest.premium;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.util.ProgressExample;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 27-29: the score screen's submit and like, the new-award popup and buying a paid quiz. */
@RunWith(RobolectricTestRunner.class)
public class ScoreJobsTest
{
	@Test
	public void submitTheScoreAndLikeTheQuiz() throws Exception
	{
		ActivityController<QuizSelectionActivity> list = fixture(4, "Likeable");
		// Seven right answers out of seven show as 14, so these tests count two points per right
		// answer. The backend must record the same 14.
		play(list, "Likeable", 7);
		PlayQuizSubmitScoreActivity score = AppDriver.next(PlayQuizSubmitScoreActivity.class);
		assertEquals("14", text(score, R.id.txtScore));
		// Submitting offline must show the toast and the no-internet layout. Once the app is
		// online again, the same button submits.
		offline();
		click(score, R.id.btnSubmitScore);
		toast("No Internet Connection");
		assertEquals(View.VISIBLE, score.findViewById(R.id.layoutNoInternet).getVisibility());
		online();
		click(score, R.id.btnSubmitScore);
		// Submitting opens a like dialog, and liking finishes the score screen. runUntil waits for
		// that finish instead of idling for a fixed time.
		click(dialog(R.id.btnLiked), R.id.btnLiked);
		AppDriver.runUntil("score screen closed", score::isFinishing);

		// The score activity serves here only as a Context. The stored user id keys every backend
		// query below.
		Database_Helper db = new Database_Helper(score);
		String user = String.valueOf(db.getUserID());
		JSONObject history = AppDriver.post("api/get_score", "user_id", user, "limit_start", "0");
		assertEquals(14, history.getInt("total_score"));
		assertEquals("Likeable", history.getJSONArray("data").getJSONObject(0).getString("quiz_name"));
		assertEquals(7, history.getJSONArray("data").getJSONObject(0).getInt("total_correct_answer"));
		assertEquals("14", db.getUserDetail().getTotal_score());
		assertEquals("1", db.getUserDetail().getTotal_quiz_played());
		// fixture put the subcategory into the list's launch Intent, so the same id finds the quiz
		// on the backend.
		String sub = list.getIntent().getStringExtra("subCategoryId");
		JSONObject quiz = AppDriver.post("api/get_quiz_list", "user_id", user, "subcategory_id", sub, "limit_start", "0", "type", "play").getJSONArray("data").getJSONObject(0);
		assertEquals(1, quiz.getInt("total_likes"));
		// Restarting the stopped list makes it reload. The 100 ms of idle lets the reload finish
		// before the like count is read.
		list.pause().stop().restart().resume();
		AppDriver.idle(100);
		assertEquals("1", text(list.get(), R.id.txtLike));
	}

	@Test
	public void cancelDropsTheScore() throws Exception
	{
		play(fixture(4, "Forgettable"), "Forgettable", 7);
		PlayQuizSubmitScoreActivity score = AppDriver.next(PlayQuizSubmitScoreActivity.class);
		click(score, R.id.btnCancel);
		assertTrue(score.isFinishing());
		JSONObject history = AppDriver.post("api/get_score", "user_id", String.valueOf(new Database_Helper(score).getUserID()), "limit_start", "0");
		assertEquals(0, history.getInt("total_score"));
		assertEquals(0, history.getJSONArray("data").length());
	}

	@Test
	public void aNewExpertiseLevelShowsTheAwardPopupToShare() throws Exception
	{
		ActivityController<QuizSelectionActivity> list = fixture(4, "Rewarding");
		String user = String.valueOf(new Database_Helper(list.get()).getUserID());
		// Seeding 290 points on the backend means the 14 earned here gives 304, which the popup
		// below reports as a new Beginner award.
		AppDriver.post("api/update_user_score", "user_id", user, "score", "290");
		play(list, "Rewarding", 7);
		PlayQuizSubmitScoreActivity score = AppDriver.next(PlayQuizSubmitScoreActivity.class);
		click(score, R.id.btnSubmitScore);
		// Dismissing the like dialog without liking must still close the score screen.
		dialog(R.id.btnLiked).cancel();
		AppDriver.idle(100);
		assertTrue(score.isFinishing());
		list.pause().stop().restart().resume();
		Dialog award = dialog(R.id.txtNewAward);
		assertEquals("Congratulation! You Won Beginner Award!!", text(award, R.id.txtNewAward));
		assertEquals("304 Quizi Points", text(award, R.id.txtScore));
		click(award, R.id.btnShare);
		Intent chooser = AppDriver.nextStarted("chooser");
		assertEquals("Share about new award on..", chooser.getStringExtra(Intent.EXTRA_TITLE));
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("Hey guys, I Won Beginner Award!! And now my score is 304 QP."));
	}

	@Test
	public void buyAPaidQuizFromTheScoreScreenAndItsRestDownloads() throws Exception
	{
		// The list from premium holds the quiz named Premium, which carries a price on the score
		// screen.
		ActivityController<QuizSelectionActivity> list = premium(false);
		play(list, "Premium", 7);
		// start, not next, returns a controller, so the score screen can be paused and resumed
		// later to refresh its purchase section.
		ActivityController<PlayQuizSubmitScoreActivity> score = AppDriver.start(PlayQuizSubmitScoreActivity.class);
		assertEquals("$ 2", text(score.get(), R.id.tv_submit_quiz_price));
		click(score.get(), R.id.btnBuyQuiz);
		QuizPurchase buy = AppDriver.next(QuizPurchase.class);
		// With no confirmation set, PayPal answers with a cancel and the app shows the cancel
		// toast.
		pay(buy);
		toast("Payment Cancel");
		try
		{
			// The hook is static. The finally block clears it even when pay fails, so no later
			// test receives a paid answer.
			PaymentActivity.confirmNextPaymentForTest("PAY-TEST-29");
			pay(buy);
		}
		finally
		{
			PaymentActivity.confirmNextPaymentForTest(null);
		}
		click(dialog(R.id.btn_popup_ok), R.id.btn_popup_ok);
		assertTrue(buy.isFinishing());
		score.pause().resume();
		assertEquals(View.GONE, score.get().findViewById(R.id.view_quiz_purchase).getVisibility());
		String user = String.valueOf(new Database_Helper(buy).getUserID());
		assertEquals("true", AppDriver.post("api/get_quiz_list", "user_id", user, "subcategory_id", list.getIntent().getStringExtra("subCategoryId"), "limit_start", "0", "type", "play").getJSONArray("data").getJSONObject(0).getString("is_purchased"));

		// After the purchase the list shows 25 questions, and choosing the quiz opens
		// ProgressExample instead of the play screen.
		click(score.get(), R.id.btnCancel);
		list.pause().stop().restart().resume();
		AppDriver.idle(100);
		assertNotNull(find(list.get().findViewById(R.id.listViewQuiz), "25 Ques"));
		choose(list.get(), "Premium", R.id.main_normal);
		AppDriver.next(ProgressExample.class);
	}

	/** Plays a fixture quiz in Normal mode, answering this many of its seven questions right, its list stopped behind it. */
	private static void play(ActivityController<QuizSelectionActivity> list, String quiz, int right)
	{
		choose(list.get(), quiz, R.id.main_normal);
		PlayQuizNormalActivity play = AppDriver.next(PlayQuizNormalActivity.class);
		// Stopping the list as Android would for a covered activity lets tests restart it later to
		// force a reload.
		list.pause().stop();
		for (int i = 0; i < 7; i++)
		{
			// The first right questions get the option Right and the rest get Wrong 1, so right
			// sets the number of correct answers.
			tap(play.findViewById(R.id.scroll), i < right ? "Right" : "Wrong 1");
			// 2200 ms of simulated time lets the app move on to the next question before the next
			// tap.
			AppDriver.idle(2200);
		}
	}

	/** Pays in the PayPal screen that QuizPurchase opens and hands its answer back. */
	private static void pay(QuizPurchase buy)
	{
		click(buy, R.id.btn_paypal);
		// returnResult passes the PaymentActivity's result back to buy as its activity result.
		AppDriver.returnResult(buy, AppDriver.next(PaymentActivity.class));
	}
}
