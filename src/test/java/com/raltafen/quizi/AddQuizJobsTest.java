/*
 * Drives the Add Quiz and question preview screens end to end through AppDriver, against the
 * backend replacement, and checks what the screens show and what the backend then stores. Most
 * tests first build an author and quiz straight through the backend with authorWithQuiz, which
 * fills the four shared fields. They then log in through the UI, pick General Knowledge, Geography
 * and that quiz with choose, and act on the form. Read-back helpers such as questions and myQuiz
 * use those same fields, so authorWithQuiz must run before them in each test. Several tests use
 * seeded accounts and quizzes that must already exist on the backend.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.closePopup;
import static com.raltafen.quizi.AppDriver.dialog;
import static com.raltafen.quizi.AppDriver.error;
import static com.raltafen.quizi.AppDriver.expect;
import static com.raltafen.quizi.AppDriver.menu;
import static com.raltafen.quizi.AppDriver.offline;
import static com.raltafen.quizi.AppDriver.popup;
import static com.raltafen.quizi.AppDriver.row;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static com.raltafen.quizi.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.quizi.database.Database_Helper;

import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 30-44: writing a quiz in Add Quiz and previewing its questions. */
@RunWith(RobolectricTestRunner.class)
public class AddQuizJobsTest
{
	/**
	 * Set only by authorWithQuiz and read by the helpers below; each JUnit test gets a fresh
	 * instance, so nothing carries over between tests.
	 */
	private String email;
	private String uid;
	private String quiz;
	private String quizId;

	@Test
	public void openAddQuizShowsThePickers()
	{
		AddQuizActivity add = openAddQuiz(AppDriver.newUser("1"), AppDriver.PASSWORD);
		assertEquals("Add Quiz", text(add, R.id.txtTitle));
		assertEquals("Select Category", text(add, R.id.btn_addquiz_selectcat));
		assertEquals("Select Quiz", text(add, R.id.btn_addquiz_selectquiz));
		expect("0 Que", () -> text(add, R.id.tv_add_quiz_total_addedque));
		// The note's text goes on after this sentence; the replaceAll cuts everything from " Only"
		// on, so only the leading sentence is compared.
		expect("Earn $5 for every approved quiz!", () -> text(add, R.id.tv_add_quiz_note).replaceAll(" Only.*", ""));
	}

	@Test
	public void restrictedAccountOpensAddQuizOnlyWhenNotBlockedAndOnline()
	{
		AddQuizActivity add = openAddQuiz("carol@quizi.test", "carol123");
		// The first account gets a working Add Quiz screen; the second is turned away, and Add
		// Quiz itself starts HomeScreen.
		expect("Earn $5 for every approved quiz!", () -> text(add, R.id.tv_add_quiz_note).replaceAll(" Only.*", ""));
		openAddQuiz("dan@quizi.test", "dan123");
		AppDriver.next(HomeScreen.class);
		toast("Your account has been blocked by Quizi. Please contact us for details.");
		DashboardActivity dashboard = AppDriver.login("carol@quizi.test", "carol123");
		// Offline is set after login, so only opening Add Quiz meets the no-network state.
		offline();
		menu(dashboard, "Add your Quiz & Earn");
		AddQuizActivity dead = AppDriver.next(AddQuizActivity.class);
		toast("No Internet Connection");
		// With no connection the screen stays up but the category picker never gets a click
		// listener.
		assertFalse(dead.findViewById(R.id.btn_addquiz_selectcat).hasOnClickListeners());
	}

	@Test
	public void pickCategorySubcategoryAndQuiz()
	{
		AddQuizActivity add = openAddQuiz("alice@quizi.test", "alice123");
		click(add, R.id.btn_addquiz_selectsubcat);
		toast("Select Category First.");
		click(add, R.id.btn_addquiz_selectcat);
		Dialog categories = dialog(R.id.lv_countrylist);
		// The search box filters the category list, and "sci" must leave exactly one row.
		type(categories, R.id.ac_countrylist_search, "sci");
		expect("1", () -> ((ListView) categories.findViewById(R.id.lv_countrylist)).getAdapter().getCount());
		click(row(categories, R.id.lv_countrylist, R.id.tv_countrylist_countryname, "Science"), R.id.tv_countrylist_countryname);
		choose(add, R.id.btn_addquiz_selectsubcat, "Mathematics");
		choose(add, R.id.btn_addquiz_selectquiz, "Times Tables");
		assertEquals("Science", text(add, R.id.btn_addquiz_selectcat));
		assertEquals("Mathematics", text(add, R.id.btn_addquiz_selectsubcat));
		// The count label is plural from two questions up ("2 Ques", "25 Ques") and singular for 0
		// and 1 ("0 Que", "1 Que").
		assertEquals("25 Ques", text(add, R.id.tv_add_quiz_total_addedque));
		click(add, R.id.tv_add_quiz_total_addedque);
		// Tapping the count starts the preview for the picked quiz, and its intent carries the
		// quiz id as a String extra.
		assertEquals("5", AppDriver.nextStarted("preview").getStringExtra("quiz_id"));
	}

	@Test
	public void createSubcategory()
	{
		AddQuizActivity add = openAddQuiz(AppDriver.newUser("1"), AppDriver.PASSWORD);
		click(add, R.id.img_addquiz_addsubcat);
		toast("Select Category First.");
		choose(add, R.id.btn_addquiz_selectcat, "Entertainment");
		click(add, R.id.img_addquiz_addsubcat);
		Dialog popup = dialog(R.id.edt_popup_edittext_text);
		click(popup, R.id.btn_popup_edittext_ok);
		assertEquals("Enter SubCategory Name", error(popup, R.id.edt_popup_edittext_text));
		// The remainder keeps the name unique from run to run with at most nine digits; for
		// example, a nanoTime of 12345678901234 gives "Films 678901234".
		String name = "Films " + System.nanoTime() % 1000000000;
		type(popup, R.id.edt_popup_edittext_text, name);
		click(popup, R.id.btn_popup_edittext_ok);
		popup("Subcategory added. It will be live after approval.");
		assertEquals(name, text(add, R.id.btn_addquiz_selectsubcat));
	}

	@Test
	public void renameSubcategoryUntilItIsApproved()
	{
		authorWithQuiz(0);
		String name = "Music " + System.nanoTime() % 1000000000;
		// The subcategory is made through the backend under category "3", which the UI lists as
		// Sports, and its id is kept for the admin call below.
		String id = AppDriver.post("api/add_subcategory", "user_id", uid, "category_id", "3", "subcategory", name).optString("subcategory_id");
		AddQuizActivity add = openAddQuiz(email, AppDriver.PASSWORD);
		choose(add, R.id.btn_addquiz_selectcat, "Sports");
		choose(add, R.id.btn_addquiz_selectsubcat, name);
		Dialog popup = editPopup(add, R.id.img_addquiz_editsubcat, name);
		type(popup, R.id.edt_popup_edittext_text, " ");
		click(popup, R.id.btn_popup_edittext_ok);
		assertEquals("Enter SubCategory Name", error(popup, R.id.edt_popup_edittext_text));
		type(popup, R.id.edt_popup_edittext_text, name + " Hits");
		click(popup, R.id.btn_popup_edittext_ok);
		popup("Subcategory updated successfully.");
		assertEquals(name + " Hits", text(add, R.id.btn_addquiz_selectsubcat));
		// After the admin call sets status "0", the app treats the subcategory as approved,
		// refuses the edit and hides the edit icon.
		AppDriver.post("admin/subcategory", "subcategory_id", id, "status", "0");
		popup = editPopup(add, R.id.img_addquiz_editsubcat, name + " Hits");
		click(popup, R.id.btn_popup_edittext_ok);
		popup("This subcategory is already approved, it can't be edited.");
		assertEquals(View.INVISIBLE, add.findViewById(R.id.img_addquiz_editsubcat).getVisibility());
	}

	@Test
	public void createQuiz()
	{
		AddQuizActivity add = openAddQuiz(AppDriver.newUser("1"), AppDriver.PASSWORD);
		// Refresh doubles as the Preview/Edit button and needs a quiz picked first.
		click(add, R.id.btnRefresh);
		toast("Please select quiz to Preview/Edit");
		choose(add, R.id.btn_addquiz_selectcat, "General Knowledge");
		click(add, R.id.img_addquiz_addquiz);
		toast("Select SubCategory First.");
		choose(add, R.id.btn_addquiz_selectsubcat, "Geography");
		click(add, R.id.img_addquiz_addquiz);
		Dialog popup = dialog(R.id.edt_popup_edittext_text);
		click(popup, R.id.btn_popup_edittext_ok);
		assertEquals("Enter Quiz Name", error(popup, R.id.edt_popup_edittext_text));
		String name = "Rivers of Europe " + System.nanoTime();
		type(popup, R.id.edt_popup_edittext_text, name);
		click(popup, R.id.btn_popup_edittext_ok);
		popup("Quiz created. Now add questions to it.");
		assertEquals(name, text(add, R.id.btn_addquiz_selectquiz));
		// A quiz just created starts with no questions, so Refresh reports that instead of opening
		// the preview.
		assertEquals("0 Que", text(add, R.id.tv_add_quiz_total_addedque));
		click(add, R.id.btnRefresh);
		toast("No Questions added till now.");
	}

	@Test
	public void renameQuiz() throws Exception
	{
		authorWithQuiz(0);
		AddQuizActivity add = openAddQuiz(email, AppDriver.PASSWORD);
		click(add, R.id.img_addquiz_editquiz);
		toast("Select Quiz for edit.");
		pickQuiz(add);
		Dialog popup = editPopup(add, R.id.img_addquiz_editquiz, quiz);
		type(popup, R.id.edt_popup_edittext_text, "");
		click(popup, R.id.btn_popup_edittext_ok);
		assertEquals("Enter Quiz Name", error(popup, R.id.edt_popup_edittext_text));
		type(popup, R.id.edt_popup_edittext_text, quiz + " II");
		click(popup, R.id.btn_popup_edittext_ok);
		popup("Quiz name updated successfully.");
		assertEquals(quiz + " II", text(add, R.id.btn_addquiz_selectquiz));
		assertEquals(quiz + " II", myQuiz().getString("quiz_name"));
	}

	@Test
	public void addMultipleChoiceQuestion() throws Exception
	{
		// Starts from a quiz that already has 4 questions, so a successful add makes the count 5.
		AddQuizActivity add = questionForm(4);
		// The option count only accepts 2 to 4; typing 5 shows the toast and puts the field back
		// to 4.
		type(add, R.id.edt_addquiz_noofoptions, "5");
		toast("Invalid No. Min is 2 and Max is 4");
		assertEquals("4", text(add, R.id.edt_addquiz_noofoptions));
		type(add, R.id.edt_addquiz_noofoptions, "3");
		type(add, R.id.edt_addquiz_quizdesc, "Capitals of Europe.");
		type(add, R.id.edt_addquiz_question, "Capital of Italy?");
		type(add, R.id.edt_addquiz_answerdesc, "Rome has been the capital since 1871.");
		type(add, R.id.edt_addquiz_answer1_multichoice, "Rome");
		type(add, R.id.edt_addquiz_answer3_multichoice, "Milan");
		next(add, () -> error(add, R.id.edt_addquiz_answer2_multichoice), "Enter Option2");
		// "rome" against "Rome" shows that the duplicate check ignores case.
		type(add, R.id.edt_addquiz_answer2_multichoice, "rome");
		next(add, ShadowToast::getTextOfLatestToast, "Same answers must not be given");
		type(add, R.id.edt_addquiz_answer2_multichoice, "Turin");
		next(add, ShadowToast::getTextOfLatestToast, "Question added successfully.");
		assertEquals("5 Ques", text(add, R.id.tv_add_quiz_total_addedque));
		assertEquals("", text(add, R.id.edt_addquiz_question));
		JSONObject added = lastQuestion();
		assertEquals("Capital of Italy?", added.getString("question"));
		assertEquals("Rome has been the capital since 1871.", added.getString("answer_desc"));
		assertEquals("Capitals of Europe.", myQuiz().getString("description"));
		// Options are stored in field order (option1, option2, option3), not in the order they
		// were typed.
		assertEquals("[\"Rome\",\"Turin\",\"Milan\"]", answers(added, "answer"));
		// The question's option_id must equal that of its first answer, so option 1 is the one
		// kept as the correct answer.
		assertEquals(added.getJSONArray("answer").getJSONObject(0).get("option_id"), added.get("option_id"));
	}

	@Test
	public void addSelfAssessmentQuestion() throws Exception
	{
		AddQuizActivity add = questionForm(0);
		// The self-assessment form needs only the question and one answer, and the question is
		// stored as question_type 1.
		click(add, R.id.radio_addquiz_selfasses);
		type(add, R.id.edt_addquiz_question, "Name the largest ocean.");
		next(add, () -> error(add, R.id.edt_addquiz_self), "Enter answer for Self Assessment");
		type(add, R.id.edt_addquiz_self, "Pacific");
		next(add, ShadowToast::getTextOfLatestToast, "Question added successfully.");
		assertEquals("1 Que", text(add, R.id.tv_add_quiz_total_addedque));
		JSONObject added = lastQuestion();
		assertEquals(1, added.getInt("question_type"));
		assertEquals("[\"Pacific\"]", answers(added, "answer"));
	}

	@Test
	public void addMatchPairQuestion() throws Exception
	{
		// Starts from a quiz with one question, so a successful add makes the count "2 Ques".
		AddQuizActivity add = questionForm(1);
		click(add, R.id.radio_addquiz_matchpair);
		type(add, R.id.edt_addquiz_noofpairs, "2");
		type(add, R.id.edt_addquiz_question, "Match the animal with its sound.");
		type(add, R.id.edt_addquiz_pair1b, "Bark");
		type(add, R.id.edt_addquiz_pair2a, "Cat");
		type(add, R.id.edt_addquiz_pair2b, "Meow");
		next(add, () -> error(add, R.id.edt_addquiz_pair1a), "Enter Pair1");
		// "cat" against "Cat" in the left column is rejected as a duplicate question, case aside.
		type(add, R.id.edt_addquiz_pair1a, "cat");
		next(add, ShadowToast::getTextOfLatestToast, "Same questions must not be given");
		type(add, R.id.edt_addquiz_pair1a, "Dog");
		next(add, ShadowToast::getTextOfLatestToast, "Question added successfully.");
		assertEquals("2 Ques", text(add, R.id.tv_add_quiz_total_addedque));
		JSONObject added = lastQuestion();
		assertEquals(2, added.getInt("question_type"));
		// Each stored answer entry holds both sides of a pair: pair1 is the left column and pair2
		// the right.
		assertEquals("[\"Dog\",\"Cat\"]", answers(added, "pair1"));
		assertEquals("[\"Bark\",\"Meow\"]", answers(added, "pair2"));
	}

	@Test
	public void questionValidationChecksEveryFieldInUse() throws Exception
	{
		authorWithQuiz(0);
		AddQuizActivity add = openAddQuiz(email, AppDriver.PASSWORD);
		// The three arrays line up by index: each tap of Add Question before picker i is chosen
		// must show guard i, and then picker i gets picks[i].
		String[] guards = { "Select Category First.", "Select SubCategory First.", "Select Quiz First." };
		String[] picks = { "General Knowledge", "Geography", quiz };
		int[] pickers = { R.id.btn_addquiz_selectcat, R.id.btn_addquiz_selectsubcat, R.id.btn_addquiz_selectquiz };
		for (int i = 0; i < guards.length; i++)
		{
			click(add, R.id.btn_add_quiz_add_que);
			toast(guards[i]);
			choose(add, pickers[i], picks[i]);
		}
		// All pickers are now set, so this tap opens the question form itself.
		click(add, R.id.btn_add_quiz_add_que);
		expect(String.valueOf(View.VISIBLE), () -> add.findViewById(R.id.lila_addquiz_addquestion).getVisibility());
		next(add, () -> error(add, R.id.edt_addquiz_question), "Enter Question");
		type(add, R.id.edt_addquiz_question, "Which are primes?");
		// The form opens with 4 options, so option 3 and option 4 are also required.
		type(add, R.id.edt_addquiz_answer1_multichoice, "2");
		type(add, R.id.edt_addquiz_answer2_multichoice, "4");
		next(add, () -> error(add, R.id.edt_addquiz_answer3_multichoice), "Enter Option3");
		type(add, R.id.edt_addquiz_answer3_multichoice, "6");
		next(add, () -> error(add, R.id.edt_addquiz_answer4_multichoice), "Enter Option4");
		type(add, R.id.edt_addquiz_answer4_multichoice, "6");
		next(add, ShadowToast::getTextOfLatestToast, "Same answers must not be given");
		// Switching to match pairs keeps the question text typed above, so only the pair fields
		// are checked from here on.
		click(add, R.id.radio_addquiz_matchpair);
		type(add, R.id.edt_addquiz_noofpairs, "3");
		// Values for the six pair fields in the order of ids; pair3b is left empty on purpose.
		String[] pairs = { "A", "1", "B", "2", "C", "" };
		int[] ids = { R.id.edt_addquiz_pair1a, R.id.edt_addquiz_pair1b, R.id.edt_addquiz_pair2a, R.id.edt_addquiz_pair2b,
				R.id.edt_addquiz_pair3a, R.id.edt_addquiz_pair3b };
		for (int i = 0; i < ids.length; i++)
		{
			type(add, ids[i], pairs[i]);
		}
		next(add, () -> error(add, R.id.edt_addquiz_pair3b), "Enter Pair3");
		// "2" repeats pair2b, and the right column gets the "answers" duplicate message.
		type(add, R.id.edt_addquiz_pair3b, "2");
		next(add, ShadowToast::getTextOfLatestToast, "Same answers must not be given");
		// None of the rejected attempts reached the backend.
		assertEquals(0, questions().getInt("total_question"));
	}

	@Test
	public void submitQuizAsFree() throws Exception
	{
		// 24 questions is one short of the minimum that submission checks.
		AddQuizActivity add = picked(24);
		click(add, R.id.btn_addquiz_submit);
		closePopup("Minimum 25 questions required before submitting your Quiz");
		// The 25th question is added behind the screen's back, so the quiz is chosen again to
		// reload its count.
		AppDriver.post("api/add_quiz_question", "quiz_id", quizId, "question", "Q25", "question_type", "1", "option1", "A25");
		choose(add, R.id.btn_addquiz_selectquiz, quiz);
		Dialog submit = submitDialog(add);
		assertEquals("25 Ques", text(add, R.id.tv_add_quiz_total_addedque));
		click(submit, R.id.btn_submit_quiz_go);
		closePopup("Please Read and accept our Acceptable Use Policy in order to submit your quiz.");
		click(submit, R.id.cb_submit_quiz_terms);
		click(submit, R.id.btn_submit_quiz_go);
		closePopup("Your quiz has been submitted. It will be live after review.");
		assertTrue(add.isFinishing());
		JSONObject submitted = myQuiz();
		// A free submission leaves quiz_type "Free", status 0 and is_approved 1 on the backend.
		assertEquals("Free 0 1", submitted.get("quiz_type") + " " + submitted.get("status") + " " + submitted.get("is_approved"));
	}

	@Test
	public void submitQuizAsPaid() throws Exception
	{
		Dialog submit = submitDialog(picked(30));
		click(submit, R.id.btn_submit_quiz_paid);
		// Each row gives free questions, price and the expected toast, for a quiz of 30 questions.
		// Below 10 free is too few, 31 is more than the quiz holds, 30 free means the whole quiz
		// is free, and a price of 20 lies outside 1 to 18.
		String[][] mistakes = { { "", "", "Enter No of free questions" }, { "9", "", "Minimum 10 free Questions required" },
				{ "31", "", "Invalid Free Questions Limit." }, { "30", "", "Submit this Quiz as a Free Quiz." },
				{ "12", "", "Enter Quiz price" }, { "12", "20", "Quiz price must be in between from $1 to $18" } };
		for (String[] mistake : mistakes)
		{
			type(submit, R.id.edt_submit_quiz_free_ques, mistake[0]);
			type(submit, R.id.edt_submit_quiz_price, mistake[1]);
			click(submit, R.id.btn_submit_quiz_go);
			toast(mistake[2]);
			// Clearing the toasts means each row must raise its own toast and cannot pass on one
			// left from the row before.
			ShadowToast.reset();
		}
		// The free-question field still holds "12" from the last row, so only the price is
		// retyped.
		type(submit, R.id.edt_submit_quiz_price, "4.5");
		click(submit, R.id.btn_submit_quiz_go);
		closePopup("Please Read and accept our Acceptable Use Policy in order to submit your quiz.");
		click(submit, R.id.cb_submit_quiz_terms);
		click(submit, R.id.btn_submit_quiz_go);
		popup("Your quiz has been submitted. It will be live after review.");
		JSONObject submitted = myQuiz();
		assertEquals("Paid 4.5 12", submitted.get("quiz_type") + " " + submitted.get("quiz_price") + " " + submitted.get("no_of_free_ques"));
	}

	@Test
	public void readAcceptableUsePolicy()
	{
		Dialog submit = submitDialog(picked(25));
		click(submit, R.id.btnInfo);
		WebviewActivity page = AppDriver.next(WebviewActivity.class);
		assertEquals("Acceptable Use Policy", text(page, R.id.txtTitle));
		// The page loads the URL kept in the app's string resources for this screen.
		assertEquals(page.getString(R.string.acceptable_use_policy_url_add_quiz),
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		// Offline, the policy screen still opens but only shows the no-network toast.
		offline();
		click(submit, R.id.btnInfo);
		AppDriver.next(WebviewActivity.class);
		toast("No Internet Connection");
	}

	@Test
	public void previewAndPageThroughQuestions()
	{
		// Builds 12 questions: 10 multiple choice, then one match pair and one of type 1.
		authorWithQuiz(10);
		matchPairQuestion("Question 11");
		AppDriver.post("api/add_quiz_question", "quiz_id", quizId, "question", "Question 12", "question_type", "1", "option1", "Answer 12");
		AddQuizActivity add = picked();
		click(add, R.id.btnRefresh);
		AddQuizPreviewActivity preview = AppDriver.next(AddQuizPreviewActivity.class);
		// Progress reads "10 / 12" while the first question is shown, and it moves to "12 / 12"
		// after going to 10 and pressing next.
		expect("10 / 12", () -> text(preview, R.id.tv_preview_progress));
		assertEquals("Question 1", text(preview, R.id.edt_preview_ques));
		assertEquals("Right 1", text(preview, R.id.edt_addquiz_answer1_multichoice));
		// The correct option, option 1 ("Right 1"), is drawn in green.
		assertEquals(preview.getColor(R.color.green), ((TextView) preview.findViewById(R.id.edt_addquiz_answer1_multichoice)).getCurrentTextColor());
		click(preview, R.id.img_preview_previous);
		toast("First Question");
		// Position 0 and position 11 are both refused as go-to targets, even though the quiz has
		// 12 questions.
		for (String position : new String[] { "0", "11" })
		{
			type(preview, R.id.edt_preview_questionno, position);
			click(preview, R.id.tv_preview_goto);
			toast("Invalid Question Position");
			ShadowToast.reset();
		}
		type(preview, R.id.edt_preview_questionno, "10");
		click(preview, R.id.tv_preview_goto);
		assertEquals("Question 10", text(preview, R.id.edt_preview_ques));
		click(preview, R.id.img_preview_next);
		expect("12 / 12", () -> text(preview, R.id.tv_preview_progress));
		click(preview, R.id.img_preview_next);
		assertEquals("Question 11", text(preview, R.id.edt_preview_ques));
		assertEquals("Cow Moo", text(preview, R.id.edt_addquiz_pair3a) + " " + text(preview, R.id.edt_addquiz_pair3b));
		click(preview, R.id.img_preview_next);
		assertEquals("Answer 12", text(preview, R.id.edt_preview_answer));
		click(preview, R.id.img_preview_next);
		toast("Last Question");
		// Going past the last question keeps the screen on question 12.
		assertEquals("12", text(preview, R.id.tv_preview_queno));
	}

	@Test
	public void editQuestion() throws Exception
	{
		// Three questions exist, and the preview opens on question 1, whose options are "Right 1",
		// "Wrong 1" and "Other 1".
		AddQuizPreviewActivity preview = preview(3);
		type(preview, R.id.edt_preview_ques, " ");
		save(preview, () -> error(preview, R.id.edt_preview_ques), "Enter Question");
		type(preview, R.id.edt_preview_ques, "Edited question");
		// "right 1" repeats option 1 with a different case and must be refused.
		type(preview, R.id.edt_addquiz_answer2_multichoice, "right 1");
		save(preview, ShadowToast::getTextOfLatestToast, "Same answers must not be given");
		type(preview, R.id.edt_addquiz_answer2_multichoice, "Changed");
		save(preview, ShadowToast::getTextOfLatestToast, "Question updated successfully.");
		JSONObject edited = questions().getJSONArray("question").getJSONObject(0);
		assertEquals("Edited question", edited.getString("question"));
		// Only option 2 changed; the other options keep their places.
		assertEquals("[\"Right 1\",\"Changed\",\"Other 1\"]", answers(edited, "answer"));
	}

	@Test
	public void previewValidationMarksTheEmptyPair()
	{
		authorWithQuiz(0);
		matchPairQuestion("Match the animal with its sound.");
		click(picked(), R.id.btnRefresh);
		AddQuizPreviewActivity preview = AppDriver.next(AddQuizPreviewActivity.class);
		expect("Dog", () -> text(preview, R.id.edt_addquiz_pair1a));
		// Emptying the first pair's left side must mark that field, and emptying the third pair's
		// right side must mark that one.
		type(preview, R.id.edt_addquiz_pair1a, "");
		save(preview, () -> error(preview, R.id.edt_addquiz_pair1a), "Enter Pair1");
		type(preview, R.id.edt_addquiz_pair1a, "Dog");
		type(preview, R.id.edt_addquiz_pair3b, "");
		save(preview, () -> error(preview, R.id.edt_addquiz_pair3b), "Enter Pair3");
		type(preview, R.id.edt_addquiz_pair3b, "Moo");
		save(preview, ShadowToast::getTextOfLatestToast, "Question updated successfully.");
	}

	@Test
	public void deleteQuestion() throws Exception
	{
		// With 12 questions, the first delete is cancelled and leaves the backend count alone; the
		// second is confirmed.
		AddQuizPreviewActivity preview = preview(12);
		click(preview, R.id.img_preview_delete_que);
		click(popup(preview.getString(R.string.want_to_delete_que)), R.id.btn_popup_cancel);
		assertEquals(12, questions().getInt("total_question"));
		click(preview, R.id.img_preview_delete_que);
		closePopup(preview.getString(R.string.want_to_delete_que));
		toast("Question deleted successfully.");
		// After the delete the preview moves on to what was question 2, and the progress becomes
		// "9 / 11".
		assertEquals("Question 2", text(preview, R.id.edt_preview_ques));
		assertEquals("9 / 11", text(preview, R.id.tv_preview_progress));
		// The new count must reach four places: the static count label of Add Quiz, the local
		// Database_Helper copy and the backend.
		assertEquals("11 Ques", AddQuizActivity.tv_total_added_ques.getText().toString());
		assertEquals(11, new Database_Helper(preview).getQuizDetail(quizId).getTotal_added_question());
		assertEquals(11, questions().getInt("total_question"));
	}

	@Test
	public void approvedQuizCannotBeEdited()
	{
		AddQuizActivity add = openAddQuiz("alice@quizi.test", "alice123");
		choose(add, R.id.btn_addquiz_selectcat, "General Knowledge");
		choose(add, R.id.btn_addquiz_selectsubcat, "Geography");
		choose(add, R.id.btn_addquiz_selectquiz, "World Capitals");
		// This seeded quiz is already approved, so the submitted notice shows and the add, submit
		// and rename controls are hidden.
		assertEquals(View.VISIBLE, add.findViewById(R.id.txtSubmitedText).getVisibility());
		for (int hidden : new int[] { R.id.btn_add_quiz_add_que, R.id.btn_addquiz_submit, R.id.img_addquiz_editquiz })
		{
			assertEquals(View.INVISIBLE, add.findViewById(hidden).getVisibility());
		}
		assertFalse(add.findViewById(R.id.edt_addquiz_quizdesc).isEnabled());
		// The preview still opens for an approved quiz, but read-only: save and delete are gone
		// and the question field is disabled.
		click(add, R.id.btnRefresh);
		AddQuizPreviewActivity preview = AppDriver.next(AddQuizPreviewActivity.class);
		expect("Capital of France?", () -> text(preview, R.id.edt_preview_ques));
		assertEquals(View.GONE, preview.findViewById(R.id.btn_preview_save_changes).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.img_preview_delete_que).getVisibility());
		assertFalse(preview.findViewById(R.id.edt_preview_ques).isEnabled());
	}

	@Test
	public void addQuizOpenedAfterMyQuizPreviewHasNoQuestionCount()
	{
		// A seeded account's quiz is first opened in preview from My Quiz.
		DashboardActivity dashboard = AppDriver.login("alice@quizi.test", "alice123");
		menu(dashboard, "My Quiz");
		MyQuiz myQuiz = AppDriver.next(MyQuiz.class);
		click(row(myQuiz, R.id.lv_userprofile_quizlist, R.id.tv_userprofile_quizname, "World Capitals"), R.id.txtQuestions);
		AddQuizPreviewActivity preview = AppDriver.next(AddQuizPreviewActivity.class);
		expect("10 / 15", () -> text(preview, R.id.tv_preview_progress));
		menu(dashboard, "Add your Quiz & Earn");
		AddQuizActivity add = AppDriver.next(AddQuizActivity.class);
		// Add Quiz then starts with no quiz picked and shows "0 Que".
		assertEquals("0 Que", text(add, R.id.tv_add_quiz_total_addedque));
		click(add, R.id.tv_add_quiz_total_addedque);
		// AppDriver.next already took the earlier intents, so null here means tapping the count
		// started nothing.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- the author's data on the backend

	/** A new author with a new quiz in Geography holding the given number of 3-option questions. */
	private void authorWithQuiz(int count)
	{
		// Registers with country "1" and then logs in through the API to get the user_id needed by
		// the calls below.
		email = AppDriver.newUser("1");
		uid = AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).optString("user_id");
		quiz = "Quiz " + System.nanoTime();
		// The quiz goes into subcategory "1", which pickQuiz and myQuiz take as Geography under
		// General Knowledge.
		quizId = AppDriver.post("api/add_quizname", "user_id", uid, "subcategory_id", "1", "quiz_name", quiz).optString("quiz_id");
		for (int i = 1; i <= count; i++)
		{
			// Each question is multiple choice (question_type "0") with three options, and option
			// 1 "Right i" is the correct one.
			AppDriver.post("api/add_quiz_question", "quiz_id", quizId, "question", "Question " + i, "question_type", "0",
					"total_options", "3", "option1", "Right " + i, "option2", "Wrong " + i, "option3", "Other " + i);
		}
	}

	/**
	 * Adds a three-pair match question (Dog/Bark, Cat/Meow, Cow/Moo) to the current quiz.
	 */
	private void matchPairQuestion(String question)
	{
		AppDriver.post("api/add_quiz_question", "quiz_id", quizId, "question", question, "question_type", "2", "total_options", "3",
				"pair1a", "Dog", "pair1b", "Bark", "pair2a", "Cat", "pair2b", "Meow", "pair3a", "Cow", "pair3b", "Moo");
	}

	/**
	 * The backend's list of the quiz's questions; max_limit 100 covers the at most 30 questions
	 * these tests build.
	 */
	private JSONObject questions() throws Exception
	{
		return AppDriver.post("api/get_question_list", "quiz_id", quizId, "type", "add", "max_limit", "100");
	}

	/**
	 * Throws when the quiz has no questions, because index -1 does not exist in the JSON array.
	 */
	private JSONObject lastQuestion() throws Exception
	{
		JSONArray all = questions().getJSONArray("question");
		return all.getJSONObject(all.length() - 1);
	}

	/** The author's quiz as the backend has it now. */
	private JSONObject myQuiz() throws Exception
	{
		// Lists the author's quizzes in subcategory "1" and picks out the one with quizId.
		JSONArray mine = AppDriver.post("api/get_quiz_list", "user_id", uid, "type", "add_quiz", "subcategory_id", "1").getJSONArray("data");
		for (int i = 0; i < mine.length(); i++)
		{
			if (mine.getJSONObject(i).optString("quiz_id").equals(quizId))
			{
				return mine.getJSONObject(i);
			}
		}
		// Failing here means the quiz was not under the author's subcategory "1" list.
		throw new AssertionError("no quiz " + quizId);
	}

	/**
	 * Collects one field from every entry of the question's answer array into a JSON array string,
	 * for example ["Rome","Turin","Milan"] for key "answer".
	 */
	private static String answers(JSONObject question, String key) throws Exception
	{
		JSONArray out = new JSONArray();
		JSONArray answer = question.getJSONArray("answer");
		for (int i = 0; i < answer.length(); i++)
		{
			// getString throws if an entry lacks the key, so a wrong key fails the test.
			out.put(answer.getJSONObject(i).getString(key));
		}
		return out.toString();
	}

	// ---- driving the screens

	private AddQuizActivity picked(int count)
	{
		// Makes a new author and quiz with count questions, then opens Add Quiz with it picked.
		authorWithQuiz(count);
		return picked();
	}

	/**
	 * Logs the current author in again and picks the quiz that authorWithQuiz made.
	 */
	private AddQuizActivity picked()
	{
		AddQuizActivity add = openAddQuiz(email, AppDriver.PASSWORD);
		pickQuiz(add);
		return add;
	}

	/**
	 * These labels must match the subcategory that authorWithQuiz posts to.
	 */
	private void pickQuiz(AddQuizActivity add)
	{
		choose(add, R.id.btn_addquiz_selectcat, "General Knowledge");
		choose(add, R.id.btn_addquiz_selectsubcat, "Geography");
		choose(add, R.id.btn_addquiz_selectquiz, quiz);
	}

	/** Add Quiz with a new quiz of the given number of questions picked and its question form open. */
	private AddQuizActivity questionForm(int count)
	{
		// Waits until the add-question layout is visible before any typing.
		AddQuizActivity add = picked(count);
		click(add, R.id.btn_add_quiz_add_que);
		expect(String.valueOf(View.VISIBLE), () -> add.findViewById(R.id.lila_addquiz_addquestion).getVisibility());
		return add;
	}

	/**
	 * Waiting for "Question 1" tells that the preview has loaded its questions.
	 */
	private AddQuizPreviewActivity preview(int count)
	{
		AddQuizActivity add = picked(count);
		click(add, R.id.btnRefresh);
		AddQuizPreviewActivity preview = AppDriver.next(AddQuizPreviewActivity.class);
		expect("Question 1", () -> text(preview, R.id.edt_preview_ques));
		return preview;
	}

	/**
	 * Submit first asks for confirmation; once it is confirmed, the submit dialog is the one
	 * holding the Go button.
	 */
	private static Dialog submitDialog(AddQuizActivity add)
	{
		click(add, R.id.btn_addquiz_submit);
		click(dialog(R.id.btnYes), R.id.btnYes);
		return dialog(R.id.btn_submit_quiz_go);
	}

	/**
	 * Taps an edit icon and checks that the text popup comes up already filled with the current
	 * name.
	 */
	private static Dialog editPopup(AddQuizActivity add, int icon, String prefilled)
	{
		click(add, icon);
		Dialog popup = dialog(R.id.edt_popup_edittext_text);
		assertEquals(prefilled, text(popup, R.id.edt_popup_edittext_text));
		return popup;
	}

	/**
	 * Clears earlier toasts first, so a toast expectation cannot be met by one shown before this
	 * tap.
	 */
	private static void next(AddQuizActivity add, Supplier<Object> shown, String expected)
	{
		ShadowToast.reset();
		click(add, R.id.btn_addquiz_nextque);
		expect(expected, shown);
	}

	/**
	 * Does the same as next, but for the preview's save button.
	 */
	private static void save(AddQuizPreviewActivity preview, Supplier<Object> shown, String expected)
	{
		ShadowToast.reset();
		click(preview, R.id.btn_preview_save_changes);
		expect(expected, shown);
	}

	/**
	 * Logs in afresh every time and opens Add Quiz from the Dashboard's left menu.
	 */
	private static AddQuizActivity openAddQuiz(String email, String password)
	{
		menu(AppDriver.login(email, password), "Add your Quiz & Earn");
		return AppDriver.next(AddQuizActivity.class);
	}

	/** Taps a picker button and then the named row of the list it opens. */
	private static void choose(AddQuizActivity add, int button, String name)
	{
		// The picker opens the shared list dialog that has lv_countrylist, the same list used for
		// categories, subcategories and quizzes.
		click(add, button);
		click(row(dialog(R.id.lv_countrylist), R.id.lv_countrylist, R.id.tv_countrylist_countryname, name), R.id.tv_countrylist_countryname);
		assertEquals(name, text(add, button));
	}
}
