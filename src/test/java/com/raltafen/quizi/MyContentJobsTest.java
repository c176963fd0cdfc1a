/*
 * Checks the author's My Quiz and My Subcategory screens. It covers each row's earnings text, play
 * count and coloured status marker, the rejection reason shown on tapping a rejected row, and
 * sharing a live quiz. It also checks that a refresh still running leaves the shown list
 * unchanged. Most tests open the seeded author's quizzes through myQuiz. quiz and subcategory find
 * a row by its name, and marker reports which drawable resource the row's status image was made
 * from.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.menu;
import static com.raltafen.quizi.AppDriver.offline;
import static com.raltafen.quizi.AppDriver.popup;
import static com.raltafen.quizi.AppDriver.row;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 45-48: the author's quizzes and subcategories with their review status. */
@RunWith(RobolectricTestRunner.class)
public class MyContentJobsTest
{
	@Test
	public void myQuizShowsEachQuizWithItsStatus()
	{
		MyQuiz myQuiz = myQuiz();
		View live = quiz(myQuiz, "World Capitals");
		assertEquals("Free", text(live, R.id.tv_userprofile_quiz_amount_earned));
		assertEquals(R.drawable.green_round, marker(live));
		// A paid quiz shows its earnings with a "$ " prefix in place of "Free".
		assertTrue(text(quiz(myQuiz, "Solar System"), R.id.tv_userprofile_quiz_amount_earned).startsWith("$ "));
		assertEquals(R.drawable.yellow_round, marker(quiz(myQuiz, "Penalty Rules")));
		assertEquals(R.drawable.red_round, marker(quiz(myQuiz, "Mountain Heights")));
		// A quiz nobody has played shows a play count of "0".
		assertEquals("0", text(quiz(myQuiz, "Times Tables"), R.id.tv_userprofile_total_played));
		assertEquals(View.GONE, myQuiz.findViewById(R.id.tv_user_profile_no_quiz).getVisibility());
	}

	@Test
	public void refreshLeavesTheShownListAloneUntilItEnds()
	{
		String email = AppDriver.newUser("1");
		// The quiz is added through the API before logging in, so the first visit must already
		// list it.
		String uid = AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).optString("user_id");
		AppDriver.post("api/add_quizname", "user_id", uid, "subcategory_id", "1", "quiz_name", "First");
		DashboardActivity dashboard = AppDriver.login(email, AppDriver.PASSWORD);
		menu(dashboard, "My Quiz");
		quiz(AppDriver.next(MyQuiz.class), "First");
		// A second quiz is added on the server after the first visit to My Quiz.
		AppDriver.post("api/add_quizname", "user_id", uid, "subcategory_id", "1", "quiz_name", "Second");
		menu(dashboard, "My Quiz");
		MyQuiz again = AppDriver.next(MyQuiz.class);
		// The adapter is kept before the background fetch runs, so the next check can show the
		// fetch did not change it in place.
		ListAdapter shown = ((ListView) again.findViewById(R.id.lv_userprofile_quizlist)).getAdapter();
		// After the pending work runs, the kept adapter still counts one row, yet the screen then
		// lists "Second". The new rows reach the list without touching the adapter that was shown.
		AppDriver.runBackground();
		assertEquals(1, shown.getCount());
		quiz(again, "Second");
	}

	@Test
	public void rejectedQuizShowsWhy()
	{
		click(quiz(myQuiz(), "Mountain Heights"), R.id.img_userprofile_is_approved);
		popup("Too many questions repeat those of World Capitals.");
	}

	@Test
	public void shareLiveQuiz()
	{
		MyQuiz myQuiz = myQuiz();
		// A rejected quiz hides its share button.
		assertEquals(View.GONE, quiz(myQuiz, "Mountain Heights").findViewById(R.id.txtShareQuiz).getVisibility());
		click(quiz(myQuiz, "World Capitals"), R.id.txtShareQuiz);
		Intent chooser = AppDriver.nextStarted("share chooser");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Quiz on..", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Only the start of the share text is fixed; the rest is not checked.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey guys, I have created World Capitals quiz in Quizi App."));
	}

	@Test
	public void mySubcategoriesShowStatusAndWhyOneWasRejected()
	{
		MyQuiz myQuiz = myQuiz();
		click(myQuiz, R.id.btn_user_profile_view_subcategory);
		MySubCategory mine = AppDriver.next(MySubCategory.class);
		assertEquals(R.drawable.green_round, marker(subcategory(mine, "Geography")));
		assertEquals("Public", text(subcategory(mine, "Geography"), R.id.txtSubCatStatus));
		assertEquals(R.drawable.yellow_round, marker(subcategory(mine, "Rivers")));
		assertEquals(R.drawable.red_round, marker(subcategory(mine, "Gadgets")));
		// For a subcategory the rejection reason opens from the row's layout, while for a quiz it
		// opens from the status image.
		click(subcategory(mine, "Gadgets"), R.id.lila_userprofile_subcatlist);
		popup("A similar subcategory already exists.");
		// Offline, the subcategory screen still opens, then toasts that there is no connection.
		offline();
		click(myQuiz, R.id.btn_user_profile_view_subcategory);
		AppDriver.next(MySubCategory.class);
		toast("No Internet Connection");
	}

	private MyQuiz myQuiz()
	{
		menu(AppDriver.login("alice@quizi.test", "alice123"), "My Quiz");
		return AppDriver.next(MyQuiz.class);
	}

	private static View quiz(MyQuiz myQuiz, String name)
	{
		return row(myQuiz, R.id.lv_userprofile_quizlist, R.id.tv_userprofile_quizname, name);
	}

	/** The drawable of the row's status marker. */
	private static int marker(View row)
	{
		ImageView marker = row.findViewById(R.id.img_userprofile_is_approved);
		// Quiz rows and subcategory rows give their status image different ids, and the first id
		// found in the row is used. getCreatedFromResId returns the resource the drawable was
		// loaded from, which the tests compare with R.drawable ids.
		return shadowOf((marker != null ? marker : (ImageView) row.findViewById(R.id.img_userprofile_subcat_is_approved)).getDrawable())
				.getCreatedFromResId();
	}

	private static View subcategory(MySubCategory mine, String name)
	{
		return row(mine, R.id.lv_userprofile_subcat_approval_list, R.id.tv_userprofile_subcatname, name);
	}
}
