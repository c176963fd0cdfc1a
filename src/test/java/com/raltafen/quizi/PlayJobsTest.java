/*
 * Plays quizzes from the quiz list in the Normal, Time Challenge and Self Assessment modes. It
 * checks scoring, pausing and running out the timer, 50-50, wrong answers, help and share intents,
 * giving up, paid downloads and offline play. Seeded quizzes are reached through the Dashboard
 * with quizList. Purpose-built ones come from quizzes, which posts a subcategory, quizzes and
 * questions "Q1".."Qn" to the backend, and are opened by fixture or premium. choose taps a row and
 * an item of the circle menu. key loads the server's answers, which answer uses to tap right or
 * wrong options or pairs. shown counts the enabled option buttons.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.dialog;
import static com.raltafen.quizi.AppDriver.find;
import static com.raltafen.quizi.AppDriver.offline;
import static com.raltafen.quizi.AppDriver.online;
import static com.raltafen.quizi.AppDriver.row;
import static com.raltafen.quizi.AppDriver.tap;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static com.raltafen.quizi.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.util.ProgressExample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 17-26: the quiz list, the three play modes and the help, give-up, download and share actions. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest
{
	@Test
	public void quizListShowsTheQuizzesOfATileAndFiltersAsYouType()
	{
		ListView quizzes = quizList(AppDriver.newUser("1"), "Science", "Astronomy").get().findViewById(R.id.listViewQuiz);
		View row = row(quizzes, "Solar System");
		assertNotNull(find(row, "By Alice Author"));
		assertNotNull(find(row, "10 Free out of 14 Ques"));

		QuizSelectionActivity list = fixture(4, "Rivers of Asia", "Lakes of Africa").get();
		ListView rows = list.findViewById(R.id.listViewQuiz);
		assertNotNull(find(rows, "9 Ques"));
		type(list, R.id.edtSearch, "riv");
		AppDriver.idle(100);
		// Typing "riv" keeps one of the two quizzes. The minus one leaves out the one adapter
		// entry that is not a quiz.
		assertEquals(1, rows.getAdapter().getCount() - 1);
		type(list, R.id.edtSearch, "zzz");
		AppDriver.idle(100);
		// Text that matches no quiz, such as "zzz", brings both quizzes back instead of an empty
		// list.
		assertEquals(2, rows.getAdapter().getCount() - 1);
	}

	@Test
	public void anEmptySubcategoryShowsTheNoQuizPanel()
	{
		// With no names, quizzes makes an empty subcategory, so the list shows the no-quiz panel
		// instead of the list.
		QuizSelectionActivity list = fixture(4).get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.layoutNoQuiz).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.listViewQuiz).getVisibility());
	}

	@Test
	public void playNormalModeWithChoicesAndMatchPairsToTheScoreScreen()
	{
		QuizSelectionActivity list = quizList(AppDriver.newUser("1"), "General Knowledge", "Geography").get();
		choose(list, "World Capitals", R.id.main_normal);
		PlayQuizNormalActivity play = AppDriver.next(PlayQuizNormalActivity.class);
		// The questions of quiz id 1, keyed by text; answer looks up the question shown to pick
		// its options.
		Map<String, JSONObject> key = key(1);
		for (int i = 1; i <= 7; i++)
		{
			answer(play, key, true);
			// Normal mode adds 2 QP per right answer, so after the third answer the score reads "6
			// QP".
			assertEquals(2 * i + " QP", text(play, R.id.tv_normal_quizscore));
		}
		PlayQuizSubmitScoreActivity score = AppDriver.next(PlayQuizSubmitScoreActivity.class);
		assertEquals("14", text(score, R.id.txtQuizScore));
		assertEquals("7 out of 7 answers correct", text(score, R.id.txtQuestions));
	}

	@Test
	public void aModeTheQuizLacksIsNotAvailable()
	{
		QuizSelectionActivity list = quizList(AppDriver.newUser("1"), "Science", "Biology").get();
		choose(list, "Human Body", R.id.main_normal);
		toast("This mode is not Available");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void playATimeChallengeToTheScoreScreen()
	{
		QuizSelectionActivity list = quizList(AppDriver.newUser("1"), "Sports", "Football").get();
		choose(list, "Football Legends", R.id.main_time);
		PlayQuizTimeChallengeActivity play = AppDriver.next(PlayQuizTimeChallengeActivity.class);
		// Two seconds into the game the timer text matches "2 : 5" followed by one digit.
		AppDriver.idle(2000);
		assertTrue(text(play, R.id.tv_timer).matches("2 : 5\\d"));
		Map<String, JSONObject> key = key(3);
		for (int i = 1; i <= 7; i++)
		{
			answer(play, key, true);
			// Time Challenge adds 4 QP per right answer, so seven answers make 28.
			assertEquals(4 * i + " QP", text(play, R.id.tv_quizscore));
		}
		PlayQuizSubmitScoreActivity score = AppDriver.next(PlayQuizSubmitScoreActivity.class);
		assertEquals("28", text(score, R.id.txtQuizScore));
		assertEquals("7 out of 7 answers correct", text(score, R.id.txtQuestions));
	}

	@Test
	public void fiftyFiftyNeedsFourOptions()
	{
		// With three options per question, 50-50 only toasts and leaves all three enabled.
		choose(fixture(3, "Three Options").get(), "Three Options", R.id.main_time);
		PlayQuizTimeChallengeActivity play = AppDriver.next(PlayQuizTimeChallengeActivity.class);
		AppDriver.runUntil("options", () -> shown(play, "Right", "Wrong 1", "Wrong 2") == 3);
		click(play, R.id.btn_5050);
		toast("50-50 is Available only if question has 4 options");
		assertEquals(3, shown(play, "Right", "Wrong 1", "Wrong 2"));
	}

	@Test
	public void fiftyFiftyLeavesTheRightOptionAndOneWrongOnceAGame()
	{
		choose(fixture(4, "Four Options").get(), "Four Options", R.id.main_time);
		PlayQuizTimeChallengeActivity play = AppDriver.next(PlayQuizTimeChallengeActivity.class);
		AppDriver.runUntil("options", () -> shown(play, "Right", "Wrong 1", "Wrong 2", "Wrong 3") == 4);
		click(play, R.id.btn_5050);
		// After 50-50 exactly one right and one wrong option stay enabled.
		assertEquals(1, shown(play, "Right"));
		assertEquals(1, shown(play, "Wrong 1", "Wrong 2", "Wrong 3"));
		tap(play.findViewById(R.id.scroll), "Right");
		// Waits for question 2 with all four options enabled again. A second 50-50 in the same
		// game then changes nothing.
		AppDriver.runUntil("next question", () -> "2".equals(text(play, R.id.txtQueNo)) && shown(play, "Right", "Wrong 1", "Wrong 2", "Wrong 3") == 4);
		click(play, R.id.btn_5050);
		assertEquals(4, shown(play, "Right", "Wrong 1", "Wrong 2", "Wrong 3"));
	}

	@Test
	public void timerPausesForThirtySecondsAndTimeOutEndsTheGame()
	{
		choose(fixture(4, "Against The Clock").get(), "Against The Clock", R.id.main_time);
		PlayQuizTimeChallengeActivity play = AppDriver.next(PlayQuizTimeChallengeActivity.class);
		AppDriver.idle(1000);
		click(play, R.id.btn_pause);
		String paused = text(play, R.id.tv_timer);
		// The timer is unchanged 29 seconds into the pause, and moves again by 32 seconds, so the
		// pause ends between the two.
		AppDriver.idle(29000);
		assertEquals(paused, text(play, R.id.tv_timer));
		AppDriver.idle(3000);
		assertTrue(!paused.equals(text(play, R.id.tv_timer)));
		// Another 180 seconds runs out the clock; the game ends on the score screen with 0.
		AppDriver.idle(180000);
		PlayQuizSubmitScoreActivity score = AppDriver.next(PlayQuizSubmitScoreActivity.class);
		assertEquals("0", text(score, R.id.txtQuizScore));
	}

	@Test
	public void aTimeChallengeResumedWithoutStoppingRunsOneClock()
	{
		choose(fixture(4, "Interrupted").get(), "Interrupted", R.id.main_time);
		ActivityController<PlayQuizTimeChallengeActivity> play = AppDriver.start(PlayQuizTimeChallengeActivity.class);
		AppDriver.idle(1000);
		// The game is paused and resumed without being stopped. A single pause tap must then
		// freeze the timer, which would not happen if the resume had started a second clock.
		play.pause().resume();
		click(play.get(), R.id.btn_pause);
		String paused = text(play.get(), R.id.tv_timer);
		AppDriver.idle(5000);
		assertEquals(paused, text(play.get(), R.id.tv_timer));
	}

	/**
	 * The small 320dp screen makes the question area scroll, and the scroll position of 40 must
	 * survive two seconds of clock ticks.
	 */
	@Test
	@Config(qualifiers = "w320dp-h320dp")
	public void aTimeChallengeQuestionStaysScrolledWhileTheClockTicks()
	{
		choose(fixture(4, "Long Read").get(), "Long Read", R.id.main_time);
		PlayQuizTimeChallengeActivity play = AppDriver.next(PlayQuizTimeChallengeActivity.class);
		View scroll = play.findViewById(R.id.scroll);
		tap(scroll, "Right");
		AppDriver.runUntil("next question", () -> "2".equals(text(play, R.id.txtQueNo)) && shown(play, "Right", "Wrong 1", "Wrong 2", "Wrong 3") == 4);
		scroll.scrollTo(0, 40);
		AppDriver.idle(2000);
		assertEquals(40, scroll.getScrollY());
	}

	@Test
	public void fiftyFiftyDropsTheChosenLeftRowItRemoves()
	{
		String email = AppDriver.newUser("1");
		QuizSelectionActivity list = open(email, quizzes(email, "2", 9, 4, "Pairs")[0]).get();
		List<String> left = Arrays.asList("Right", "Wrong 1", "Wrong 2", "Wrong 3");
		// 50-50 removes the first or the second left row at random: play until it removes the chosen first one.
		for (int game = 0; game < 20; game++)
		{
			choose(list, "Pairs", R.id.main_time);
			PlayQuizTimeChallengeActivity play = AppDriver.next(PlayQuizTimeChallengeActivity.class);
			View area = play.findViewById(R.id.scroll);
			AppDriver.idle(2000);
			click(play, R.id.btn_pair1a);
			click(play, R.id.btn_5050);
			// If btn_pair1a is gone, 50-50 removed the row chosen just before. The two rows left
			// are the second one and either the third or the fourth.
			if (play.findViewById(R.id.btn_pair1a).getVisibility() == View.GONE)
			{
				int other = play.findViewById(R.id.btn_pair3a).getVisibility() == View.VISIBLE ? R.id.btn_pair3a : R.id.btn_pair4a;
				// A left row's right-hand label is its index in left plus one, as quizzes builds
				// the pairs: "Wrong 1" matches "2". This label is tapped while the chosen row is
				// gone, and the full score checked below shows it paired nothing.
				tap(area, String.valueOf(left.indexOf(text(play, R.id.btn_pair2a)) + 1));
				for (int row : new int[] { R.id.btn_pair2a, other })
				{
					click(play, row);
					tap(area, String.valueOf(left.indexOf(text(play, row)) + 1));
				}
				// 4 QP is the full Time Challenge score for one question, so both remaining pairs
				// counted as right.
				assertEquals("4 QP", text(play, R.id.tv_quizscore));
				return;
			}
			// Back, then Yes in the dialog, gives up this game so the loop can start another.
			play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			click(dialog(R.id.btnYes), R.id.btnYes);
		}
		// Reached only if twenty games all removed the other row.
		throw new AssertionError("50-50 never removed the chosen row");
	}

	@Test
	public void playSelfAssessmentFlippingTheCards()
	{
		QuizSelectionActivity list = quizList(AppDriver.newUser("1"), "Science", "Biology").get();
		choose(list, "Human Body", R.id.main_self);
		PlayQuizSelfAssessActivity play = AppDriver.next(PlayQuizSelfAssessActivity.class);
		Map<String, JSONObject> key = key(4);
		for (int i = 0; i < 4; i++)
		{
			String question = text(play, R.id.txtQuestion).trim();
			click(play, R.id.layoutQuestion);
			AppDriver.idle(2000);
			assertEquals(key.get(question).optJSONArray("answer").optJSONObject(0).optString("answer"), text(play, R.id.txtQuestion).trim());
			// Three cards are marked correct and the last one wrong: 3 × 2 = 6 QP.
			click(play, i < 3 ? R.id.btnCorrect : R.id.btnWrong);
		}
		assertEquals("6 QP", text(play, R.id.txtQuizScore));
		PlayQuizSubmitScoreActivity score = AppDriver.next(PlayQuizSubmitScoreActivity.class);
		assertEquals("6", text(score, R.id.txtQuizScore));
	}

	@Test
	public void selfAssessmentIsNotAvailableWithoutSelfQuestions()
	{
		QuizSelectionActivity list = quizList(AppDriver.newUser("1"), "Sports", "Football").get();
		choose(list, "Football Legends", R.id.main_self);
		toast("This mode is not Available");
	}

	@Test
	public void aWrongAnswerScoresNothingAndShowsTheRightAnswer()
	{
		List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		// Every sound reports a 500 ms length with no preparation delay, and each player's shadow
		// is collected, so the 600 ms idle below is enough for the first sound to end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		choose(fixture(4, "Tricky").get(), "Tricky", R.id.main_normal);
		PlayQuizNormalActivity play = AppDriver.next(PlayQuizNormalActivity.class);
		tap(play.findViewById(R.id.scroll), "Wrong 2");
		assertEquals("0 QP", text(play, R.id.tv_normal_quizscore));
		AppDriver.idle(600);
		// END is the state after release, so the wrong-answer sound was released once it finished.
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
		click(play, R.id.img_playquiz_normal_rightanswer);
		Dialog answer = dialog(R.id.txtAnswerDesc);
		assertEquals("Answer Description :\n\nBecause it is right.", text(answer, R.id.txtAnswerDesc));
		TextView right = (TextView) find(answer.findViewById(R.id.lila_normal_multichoice_answers), "Right");
		// In the answer dialog, the right option's text is drawn in the white colour resource.
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.white), right.getCurrentTextColor());
	}

	@Test
	public void askForHelpSharesTheQuestionAndItsOptions()
	{
		choose(fixture(3, "Helpful").get(), "Helpful", R.id.main_normal);
		PlayQuizNormalActivity play = AppDriver.next(PlayQuizNormalActivity.class);
		AppDriver.idle(1500);
		String question = text(play, R.id.tv_normal_question);
		click(play, R.id.btn_normal_askforhelp);
		Intent chooser = AppDriver.nextStarted("chooser");
		assertEquals("Ask for help on...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text starts with the question on its own line and lists the options as
		// numbered lines containing ". Right" and ". Wrong 2".
		assertTrue(body, body.startsWith(question + "\n") && body.contains(". Right") && body.contains(". Wrong 2"));
	}

	@Test
	public void postAQuestionToTheFacebookWall() throws Exception
	{
		choose(fixture(4, "Social").get(), "Social", R.id.main_normal);
		PlayQuizNormalActivity play = AppDriver.next(PlayQuizNormalActivity.class);
		AppDriver.idle(1500);
		// The connection is checked before Facebook is used; the test goes back online for the
		// successful post.
		offline();
		click(play, R.id.btn_normal_askforhelp_on_FB);
		toast("No Internet Connection");
		online();
		try
		{
			Facebook.setTestAccount(new JSONObject().put("id", "42").put("email", "fb@quizi.test").put("name", "Fb Friend"));
			click(play, R.id.btn_normal_askforhelp_on_FB);
			toast("Question Posted on Your Wall");
		}
		finally
		{
			// Cleared in finally because the test account is static and would affect later tests.
			Facebook.setTestAccount(null);
		}
	}

	@Test
	public void giveUpAfterNotNowAndTheListComesFromItsCache()
	{
		ActivityController<QuizSelectionActivity> list = quizList(AppDriver.newUser("1"), "Sports", "Football");
		choose(list.get(), "Football Legends", R.id.main_normal);
		PlayQuizNormalActivity play = AppDriver.next(PlayQuizNormalActivity.class);
		// Stops the list as the system would while the game covers it, so restart below runs the
		// list's return path.
		list.pause().stop();
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Not Now closes the dialog and keeps the game running.
		click(dialog(R.id.btnNotNow), R.id.btnNotNow);
		assertTrue(!play.isFinishing());
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(dialog(R.id.btnYes), R.id.btnYes);
		assertTrue(play.isFinishing());
		// The number of shown dialogs must not grow when the list comes back. The rows are those
		// the list already held, not a new fetch.
		int dialogs = ShadowDialog.getShownDialogs().size();
		list.restart().resume();
		AppDriver.idle(100);
		assertEquals("no new fetch", dialogs, ShadowDialog.getShownDialogs().size());
		assertNotNull(row(list.get().findViewById(R.id.listViewQuiz), "Football Legends"));
	}

	@Test
	public void downloadTheRestOfABoughtQuizThenPlayIt()
	{
		QuizSelectionActivity list = premium(true).get();
		// After the purchase the row counts all 25 questions.
		assertNotNull(find(list.findViewById(R.id.listViewQuiz), "25 Ques"));
		choose(list, "Premium", R.id.main_normal);
		// ProgressExample downloads the questions, then gives way to the game and finishes, having
		// counted all 25.
		ProgressExample download = AppDriver.next(ProgressExample.class);
		AppDriver.next(PlayQuizNormalActivity.class);
		assertEquals("25 / 25", text(download, R.id.txtCount));
		assertTrue(download.isFinishing());
	}

	@Test
	public void shareAQuiz()
	{
		QuizSelectionActivity list = quizList(AppDriver.newUser("1"), "Science", "Astronomy").get();
		choose(list, "Solar System", R.id.main_share);
		Intent chooser = AppDriver.nextStarted("chooser");
		assertEquals("Spread the Word on...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("Hey, I' m playing Solar System in Quizi App."));
	}

	@Test
	public void anUnboughtPaidQuizDownloadsAndPlaysOnlyItsFreeQuestions()
	{
		QuizSelectionActivity list = premium(false).get();
		ListView rows = list.findViewById(R.id.listViewQuiz);
		// Without a purchase the row offers only the 10 free questions of 25.
		assertNotNull(find(rows, "10 Free out of 25 Ques"));
		choose(list, "Premium", R.id.main_normal);
		PlayQuizNormalActivity play = AppDriver.next(PlayQuizNormalActivity.class);
		for (int i = 0; i < 7; i++)
		{
			AppDriver.runUntil("question", () -> text(play, R.id.tv_normal_question).startsWith("Q"));
			// substring(1) drops the "Q", so "Q10" gives 10 and passes, while "Q11" would fail.
			assertTrue(Integer.parseInt(text(play, R.id.tv_normal_question).substring(1)) <= 10);
			tap(play.findViewById(R.id.scroll), "Wrong 1");
			AppDriver.idle(2200);
		}
		Quiz quiz = (Quiz) rows.getItemAtPosition(0);
		// Only the 10 free questions were stored locally for the quiz.
		assertEquals(10, new Database_Helper(list).getQuestionList(String.valueOf(quiz.getQuiz_id())).size());
	}

	@Test
	public void offlinePlayNeedsEnoughStoredQuestionsOfThatMode()
	{
		QuizSelectionActivity list = quizList(AppDriver.newUser("1"), "General Knowledge", "Geography").get();
		choose(list, "World Capitals", R.id.main_normal);
		AppDriver.next(PlayQuizNormalActivity.class);
		// The game played online stored the quiz's questions. Offline, Self Assessment finds too
		// few of its kind and toasts, while the circle menu stays open.
		offline();
		choose(list, "World Capitals", R.id.main_self);
		toast("No Internet Connection");
		// Time Challenge can start offline from the questions stored by the Normal game.
		click(dialog(R.id.main_circle_layout), R.id.main_time);
		AppDriver.idle(1000);
		AppDriver.next(PlayQuizTimeChallengeActivity.class);
	}

	// ---- quiz lists and games; fixture, premium and choose are also used by ScoreJobsTest

	/** From the Dashboard: taps the category, then its subcategory tile, and returns the quiz list. */
	private static ActivityController<QuizSelectionActivity> quizList(String email, String category, String subcategory)
	{
		ListView list = AppDriver.dashboard(email).findViewById(R.id.lv_categorylist);
		// Clicking the category row opens its tiles, and the click goes to the tile's parent view,
		// which holds the subcategory name.
		row(list, category).performClick();
		((View) find(list, subcategory).getParent()).performClick();
		return loaded(AppDriver.start(QuizSelectionActivity.class));
	}

	/** Waits until the quiz list shows its quizzes or its no-quiz panel. */
	private static ActivityController<QuizSelectionActivity> loaded(ActivityController<QuizSelectionActivity> list)
	{
		// Waits for more than one child in the list, or for the no-quiz panel on an empty
		// subcategory.
		AppDriver.runUntil("quizzes", () -> ((ListView) list.get().findViewById(R.id.listViewQuiz)).getChildCount() > 1
				|| list.get().findViewById(R.id.layoutNoQuiz).getVisibility() == View.VISIBLE);
		return list;
	}

	/** Taps the quiz's row and then an item of the circle menu (a mode, share or create). */
	static void choose(QuizSelectionActivity list, String quiz, int item)
	{
		ListView quizzes = list.findViewById(R.id.listViewQuiz);
		// The row may not exist yet while the list is loading or filtering.
		AppDriver.runUntil(quiz, () -> row(quizzes, quiz) != null);
		click(row(quizzes, quiz), R.id.layoutQuiz);
		click(dialog(R.id.main_circle_layout), item);
		// Gives the chosen mode time to start its activity or show its toast before the caller
		// checks.
		AppDriver.idle(1000);
	}

	/** Logs a new author in and shows a list of theirs with 9-question quizzes (see quizzes). */
	static ActivityController<QuizSelectionActivity> fixture(int options, String... names)
	{
		String email = AppDriver.newUser("1");
		// Nine questions per quiz, with no purchase and no price.
		return open(email, quizzes(email, "0", 9, options, names)[0]);
	}

	/** A new author's paid quiz "Premium" ($2, 10 of 25 questions free), shown to a new player who may have bought it. */
	static ActivityController<QuizSelectionActivity> premium(boolean bought)
	{
		// Exactly 25 questions makes quizzes submit the quiz as paid.
		String[] made = quizzes(AppDriver.newUser("1"), "0", 25, 4, "Premium");
		String player = AppDriver.newUser("1");
		if (bought)
		{
			// The purchase is posted directly with price "2", matching the quiz's price, for the
			// player's user id from a login.
			AppDriver.post("api/purchase_quiz", "user_id", AppDriver.post("api/login", "email", player, "password", AppDriver.PASSWORD).optString("user_id"),
					"quiz_id", made[1], "price", "2", "paypal_paykey", "PAY-T", "purchased_from", "0");
		}
		return open(player, made[0]);
	}

	/**
	 * Makes a new subcategory of the author (in review, so no Dashboard shows it) with approved
	 * quizzes of questions "Q1".. of the type whose option "Right" is right (match pairs: "Right"
	 * to "1", "Wrong 1" to "2" ...); 25 make a paid quiz. Returns the subcategory's id and the last
	 * quiz's id.
	 */
	private static String[] quizzes(String email, String type, int questions, int options, String... names)
	{
		String user = AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).optString("user_id");
		String sub = AppDriver.post("api/add_subcategory", "user_id", user, "category_id", "1", "subcategory", "Sub " + email).optString("subcategory_id");
		// Stays null when no names are given, so an empty fixture returns a null quiz id.
		String quiz = null;
		for (String name : names)
		{
			quiz = AppDriver.post("api/add_quizname", "user_id", user, "subcategory_id", sub, "quiz_name", name).optString("quiz_id");
			for (int i = 1; i <= questions; i++)
			{
				// Every question carries both option and pair fields, and its type decides which
				// the app uses. The right-hand label of pair k is the digit k.
				AppDriver.post("api/add_quiz_question", "quiz_id", quiz, "question", "Q" + i, "question_type", type, "answer_desc", "Because it is right.", "total_options", String.valueOf(options),
						"option1", "Right", "option2", "Wrong 1", "option3", "Wrong 2", "option4", "Wrong 3",
						"pair1a", "Right", "pair2a", "Wrong 1", "pair3a", "Wrong 2", "pair4a", "Wrong 3", "pair1b", "1", "pair2b", "2", "pair3b", "3", "pair4b", "4");
			}
			// Only a count of exactly 25 makes a paid quiz with 10 free questions at price 2.
			if (questions == 25)
			{
				AppDriver.post("api/submit_quiz", "user_id", user, "quiz_id", quiz, "quiz_type", "Paid", "no_of_free_ques", "10", "quiz_price", "2");
			}
			AppDriver.post("admin/quiz", "quiz_id", quiz, "is_approved", "0");
		}
		return new String[] { sub, quiz };
	}

	/** Logs the account in and opens the quiz list of a subcategory. */
	private static ActivityController<QuizSelectionActivity> open(String email, String subcategory)
	{
		AppDriver.dashboard(email);
		// The list is opened directly by subcategory id, because a subcategory still in review has
		// no Dashboard tile.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizSelectionActivity.class).putExtra("subCategoryId", subcategory);
		return loaded(Robolectric.buildActivity(QuizSelectionActivity.class, intent).setup());
	}

	/** The questions of a quiz as the server has them, by question text. */
	private static Map<String, JSONObject> key(int quizId)
	{
		Map<String, JSONObject> key = new HashMap<String, JSONObject>();
		JSONArray questions = AppDriver.post("api/get_question_list", "quiz_id", String.valueOf(quizId), "type", "play").optJSONArray("question");
		for (int i = 0; i < questions.length(); i++)
		{
			// Questions are keyed by text, so two questions with the same text would leave only
			// the later one.
			key.put(questions.optJSONObject(i).optString("question"), questions.optJSONObject(i));
		}
		return key;
	}

	/** Answers the Normal or Time Challenge question shown and waits for the next one. */
	private static void answer(Activity play, Map<String, JSONObject> key, boolean right)
	{
		View area = play.findViewById(R.id.scroll);
		// The two modes show the question text in different views.
		int shown = play instanceof PlayQuizNormalActivity ? R.id.tv_normal_question : R.id.tv_question;
		// Waiting for a known question also waits out the change from the previous question.
		AppDriver.runUntil("question", () -> key.containsKey(text(play, shown)));
		JSONObject question = key.get(text(play, shown));
		JSONArray answers = question.optJSONArray("answer");
		// For multiple choice, the first answer in the server's list is tapped as the right one
		// and the second as a wrong one. Otherwise each pair's left label is tapped, then a right
		// label.
		if (question.optInt("question_type") == 0)
		{
			tap(area, answers.optJSONObject(right ? 0 : 1).optString("answer"));
		}
		else
		{
			for (int i = 0; i < answers.length(); i++)
			{
				tap(area, answers.optJSONObject(i).optString("pair1"));
				// A wrong match takes the next pair's right label, wrapping around: with four
				// pairs, pair 4 goes to pair 1's label.
				tap(area, answers.optJSONObject(right ? i : (i + 1) % answers.length()).optString("pair2"));
			}
		}
		// 2.2 seconds lets the next question come up.
		AppDriver.idle(2200);
	}

	/** How many of these options the Time Challenge shows as playable. */
	private static int shown(Activity play, String... options)
	{
		int shown = 0;
		for (String option : options)
		{
			// Searches only the multiple-choice area. An option that is missing or disabled is not
			// counted.
			View button = find(play.findViewById(R.id.lila_multichoice_answers), option);
			shown += button != null && button.isEnabled() ? 1 : 0;
		}
		return shown;
	}
}
