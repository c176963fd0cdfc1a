package com.raltafen.quizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.quizi.adapter.LeftMenuAdapter;

import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 30-44: writing a quiz in Add Quiz and previewing its questions. */
@RunWith(RobolectricTestRunner.class)
public class AddQuizJobsTest
{
	private String email;
	private String uid;
	private String quiz;
	private String quizId;

	@Before
	public void startBackend()
	{
		AppDriver.startBackend();
	}

	@Test
	public void openAddQuizShowsThePickers()
	{
		AddQuizActivity add = openAddQuiz(AppDriver.newUser("1"), AppDriver.PASSWORD);
		assertEquals("Add Quiz", text(add, R.id.txtTitle));
		assertEquals("Select Category", text(add, R.id.btn_addquiz_selectcat));
		assertEquals("Select Quiz", text(add, R.id.btn_addquiz_selectquiz));
		expect("0 Que", () -> text(add, R.id.tv_add_quiz_total_addedque));
		expect("Earn $5 for every approved quiz!", () -> text(add, R.id.tv_add_quiz_note).replaceAll(" Only.*", ""));
	}

	@Test
	public void restrictedAccountOpensAddQuizOnlyWhenNotBlockedAndOnline()
	{
		AddQuizActivity add = openAddQuiz("carol@quizi.test", "carol123");
		expect("Earn $5 for every approved quiz!", () -> text(add, R.id.tv_add_quiz_note).replaceAll(" Only.*", ""));
		openAddQuiz("dan@quizi.test", "dan123");
		AppDriver.next(HomeScreen.class);
		expect("Your account has been blocked by Quizi. Please contact us for details.", ShadowToast::getTextOfLatestToast);
		DashboardActivity dashboard = AppDriver.login("carol@quizi.test", "carol123");
		offline();
		menu(dashboard, "Add your Quiz & Earn");
		AddQuizActivity dead = AppDriver.next(AddQuizActivity.class);
		expect("No Internet Connection", ShadowToast::getTextOfLatestToast);
		assertFalse(dead.findViewById(R.id.btn_addquiz_selectcat).hasOnClickListeners());
	}

	@Test
	public void pickCategorySubcategoryAndQuiz()
	{
		AddQuizActivity add = openAddQuiz("alice@quizi.test", "alice123");
		add.findViewById(R.id.btn_addquiz_selectsubcat).performClick();
		expect("Select Category First.", ShadowToast::getTextOfLatestToast);
		add.findViewById(R.id.btn_addquiz_selectcat).performClick();
		Dialog categories = dialog(R.id.lv_countrylist);
		type(categories, R.id.ac_countrylist_search, "sci");
		expect("1", () -> ((ListView) categories.findViewById(R.id.lv_countrylist)).getAdapter().getCount());
		view(row(categories, R.id.lv_countrylist, R.id.tv_countrylist_countryname, "Science"), R.id.tv_countrylist_countryname).performClick();
		choose(add, R.id.btn_addquiz_selectsubcat, "Mathematics");
		choose(add, R.id.btn_addquiz_selectquiz, "Times Tables");
		assertEquals("Science", text(add, R.id.btn_addquiz_selectcat));
		assertEquals("Mathematics", text(add, R.id.btn_addquiz_selectsubcat));
		assertEquals("25 Ques", text(add, R.id.tv_add_quiz_total_addedque));
		add.findViewById(R.id.tv_add_quiz_total_addedque).performClick();
		assertEquals("5", AppDriver.nextStarted("preview").getStringExtra("quiz_id"));
	}

	@Test
	public void createSubcategory()
	{
		AddQuizActivity add = openAddQuiz(AppDriver.newUser("1"), AppDriver.PASSWORD);
		add.findViewById(R.id.img_addquiz_addsubcat).performClick();
		expect("Select Category First.", ShadowToast::getTextOfLatestToast);
		choose(add, R.id.btn_addquiz_selectcat, "Entertainment");
		add.findViewById(R.id.img_addquiz_addsubcat).performClick();
		Dialog popup = dialog(R.id.edt_popup_edittext_text);
		popup.findViewById(R.id.btn_popup_edittext_ok).performClick();
		assertEquals("Enter SubCategory Name", error(popup, R.id.edt_popup_edittext_text));
		String name = "Films " + System.nanoTime() % 1000000000;
		type(popup, R.id.edt_popup_edittext_text, name);
		popup.findViewById(R.id.btn_popup_edittext_ok).performClick();
		popup("Subcategory added. It will be live after approval.");
		assertEquals(name, text(add, R.id.btn_addquiz_selectsubcat));
	}

	@Test
	public void renameSubcategoryUntilItIsApproved()
	{
		authorWithQuiz(0);
		String name = "Music " + System.nanoTime() % 1000000000;
		String id = AppDriver.post("api/add_subcategory", "user_id", uid, "category_id", "3", "subcategory", name).optString("subcategory_id");
		AddQuizActivity add = openAddQuiz(email, AppDriver.PASSWORD);
		choose(add, R.id.btn_addquiz_selectcat, "Sports");
		choose(add, R.id.btn_addquiz_selectsubcat, name);
		Dialog popup = editPopup(add, R.id.img_addquiz_editsubcat, name);
		type(popup, R.id.edt_popup_edittext_text, " ");
		popup.findViewById(R.id.btn_popup_edittext_ok).performClick();
		assertEquals("Enter SubCategory Name", error(popup, R.id.edt_popup_edittext_text));
		type(popup, R.id.edt_popup_edittext_text, name + " Hits");
		popup.findViewById(R.id.btn_popup_edittext_ok).performClick();
		popup("Subcategory updated successfully.");
		assertEquals(name + " Hits", text(add, R.id.btn_addquiz_selectsubcat));
		AppDriver.post("admin/subcategory", "subcategory_id", id, "status", "0");
		popup = editPopup(add, R.id.img_addquiz_editsubcat, name + " Hits");
		popup.findViewById(R.id.btn_popup_edittext_ok).performClick();
		popup("This subcategory is already approved, it can't be edited.");
		assertEquals(View.INVISIBLE, add.findViewById(R.id.img_addquiz_editsubcat).getVisibility());
	}

	@Test
	public void createQuiz()
	{
		AddQuizActivity add = openAddQuiz(AppDriver.newUser("1"), AppDriver.PASSWORD);
		add.findViewById(R.id.btnRefresh).performClick();
		expect("Please select quiz to Preview/Edit", ShadowToast::getTextOfLatestToast);
		choose(add, R.id.btn_addquiz_selectcat, "General Knowledge");
		add.findViewById(R.id.img_addquiz_addquiz).performClick();
		expect("Select SubCategory First.", ShadowToast::getTextOfLatestToast);
		choose(add, R.id.btn_addquiz_selectsubcat, "Geography");
		add.findViewById(R.id.img_addquiz_addquiz).performClick();
		Dialog popup = dialog(R.id.edt_popup_edittext_text);
		popup.findViewById(R.id.btn_popup_edittext_ok).performClick();
		assertEquals("Enter Quiz Name", error(popup, R.id.edt_popup_edittext_text));
		String name = "Rivers of Europe " + System.nanoTime();
		type(popup, R.id.edt_popup_edittext_text, name);
		popup.findViewById(R.id.btn_popup_edittext_ok).performClick();
		popup("Quiz created. Now add questions to it.");
		assertEquals(name, text(add, R.id.btn_addquiz_selectquiz));
		assertEquals("0 Que", text(add, R.id.tv_add_quiz_total_addedque));
		add.findViewById(R.id.btnRefresh).performClick();
		expect("No Questions added till now.", ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void renameQuiz() throws Exception
	{
		authorWithQuiz(0);
		AddQuizActivity add = openAddQuiz(email, AppDriver.PASSWORD);
		add.findViewById(R.id.img_addquiz_editquiz).performClick();
		expect("Select Quiz for edit.", ShadowToast::getTextOfLatestToast);
		pickQuiz(add);
		Dialog popup = editPopup(add, R.id.img_addquiz_editquiz, quiz);
		type(popup, R.id.edt_popup_edittext_text, "");
		popup.findViewById(R.id.btn_popup_edittext_ok).performClick();
		assertEquals("Enter Quiz Name", error(popup, R.id.edt_popup_edittext_text));
		type(popup, R.id.edt_popup_edittext_text, quiz + " II");
		popup.findViewById(R.id.btn_popup_edittext_ok).performClick();
		popup("Quiz name updated successfully.");
		assertEquals(quiz + " II", text(add, R.id.btn_addquiz_selectquiz));
		assertEquals(quiz + " II", myQuiz().getString("quiz_name"));
	}

	@Test
	public void addMultipleChoiceQuestion() throws Exception
	{
		AddQuizActivity add = questionForm(4);
		type(add, R.id.edt_addquiz_noofoptions, "5");
		assertEquals("Invalid No. Min is 2 and Max is 4", ShadowToast.getTextOfLatestToast());
		assertEquals("4", text(add, R.id.edt_addquiz_noofoptions));
		type(add, R.id.edt_addquiz_noofoptions, "3");
		type(add, R.id.edt_addquiz_quizdesc, "Capitals of Europe.");
		type(add, R.id.edt_addquiz_question, "Capital of Italy?");
		type(add, R.id.edt_addquiz_answerdesc, "Rome has been the capital since 1871.");
		type(add, R.id.edt_addquiz_answer1_multichoice, "Rome");
		type(add, R.id.edt_addquiz_answer3_multichoice, "Milan");
		next(add, () -> error(add, R.id.edt_addquiz_answer2_multichoice), "Enter Option2");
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
		assertEquals("[\"Rome\",\"Turin\",\"Milan\"]", answers(added, "answer"));
		assertEquals(added.getJSONArray("answer").getJSONObject(0).get("option_id"), added.get("option_id"));
	}

	@Test
	public void addSelfAssessmentQuestion() throws Exception
	{
		AddQuizActivity add = questionForm(0);
		add.findViewById(R.id.radio_addquiz_selfasses).performClick();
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
		AddQuizActivity add = questionForm(1);
		add.findViewById(R.id.radio_addquiz_matchpair).performClick();
		type(add, R.id.edt_addquiz_noofpairs, "2");
		type(add, R.id.edt_addquiz_question, "Match the animal with its sound.");
		type(add, R.id.edt_addquiz_pair1b, "Bark");
		type(add, R.id.edt_addquiz_pair2a, "Cat");
		type(add, R.id.edt_addquiz_pair2b, "Meow");
		next(add, () -> error(add, R.id.edt_addquiz_pair1a), "Enter Pair1");
		type(add, R.id.edt_addquiz_pair1a, "cat");
		next(add, ShadowToast::getTextOfLatestToast, "Same questions must not be given");
		type(add, R.id.edt_addquiz_pair1a, "Dog");
		next(add, ShadowToast::getTextOfLatestToast, "Question added successfully.");
		assertEquals("2 Ques", text(add, R.id.tv_add_quiz_total_addedque));
		JSONObject added = lastQuestion();
		assertEquals(2, added.getInt("question_type"));
		assertEquals("[\"Dog\",\"Cat\"]", answers(added, "pair1"));
		assertEquals("[\"Bark\",\"Meow\"]", answers(added, "pair2"));
	}

	@Test
	public void questionValidationChecksEveryFieldInUse() throws Exception
	{
		authorWithQuiz(0);
		AddQuizActivity add = openAddQuiz(email, AppDriver.PASSWORD);
		String[] guards = { "Select Category First.", "Select SubCategory First.", "Select Quiz First." };
		String[] picks = { "General Knowledge", "Geography", quiz };
		int[] pickers = { R.id.btn_addquiz_selectcat, R.id.btn_addquiz_selectsubcat, R.id.btn_addquiz_selectquiz };
		for (int i = 0; i < guards.length; i++)
		{
			add.findViewById(R.id.btn_add_quiz_add_que).performClick();
			expect(guards[i], ShadowToast::getTextOfLatestToast);
			choose(add, pickers[i], picks[i]);
		}
		add.findViewById(R.id.btn_add_quiz_add_que).performClick();
		expect(String.valueOf(View.VISIBLE), () -> add.findViewById(R.id.lila_addquiz_addquestion).getVisibility());
		AddQuizActivity form = add;
		next(add, () -> error(form, R.id.edt_addquiz_question), "Enter Question");
		type(add, R.id.edt_addquiz_question, "Which are primes?");
		type(add, R.id.edt_addquiz_answer1_multichoice, "2");
		type(add, R.id.edt_addquiz_answer2_multichoice, "4");
		next(add, () -> error(form, R.id.edt_addquiz_answer3_multichoice), "Enter Option3");
		type(add, R.id.edt_addquiz_answer3_multichoice, "6");
		next(add, () -> error(form, R.id.edt_addquiz_answer4_multichoice), "Enter Option4");
		type(add, R.id.edt_addquiz_answer4_multichoice, "6");
		next(add, ShadowToast::getTextOfLatestToast, "Same answers must not be given");
		add.findViewById(R.id.radio_addquiz_matchpair).performClick();
		type(add, R.id.edt_addquiz_noofpairs, "3");
		String[] pairs = { "A", "1", "B", "2", "C", "" };
		int[] ids = { R.id.edt_addquiz_pair1a, R.id.edt_addquiz_pair1b, R.id.edt_addquiz_pair2a, R.id.edt_addquiz_pair2b,
				R.id.edt_addquiz_pair3a, R.id.edt_addquiz_pair3b };
		for (int i = 0; i < ids.length; i++)
		{
			type(add, ids[i], pairs[i]);
		}
		next(add, () -> error(form, R.id.edt_addquiz_pair3b), "Enter Pair3");
		type(add, R.id.edt_addquiz_pair3b, "2");
		next(add, ShadowToast::getTextOfLatestToast, "Same answers must not be given");
		assertEquals(0, questions().getInt("total_question"));
	}

	@Test
	public void submitQuizAsFree() throws Exception
	{
		AddQuizActivity add = picked(24);
		add.findViewById(R.id.btn_addquiz_submit).performClick();
		popup("Minimum 25 questions required before submitting your Quiz").findViewById(R.id.btn_popup_ok).performClick();
		AppDriver.post("api/add_quiz_question", "quiz_id", quizId, "question", "Q25", "question_type", "1", "option1", "A25");
		choose(add, R.id.btn_addquiz_selectquiz, quiz);
		Dialog submit = submitDialog(add);
		submit.findViewById(R.id.btn_submit_quiz_go).performClick();
		popup("Please Read and accept our Acceptable Use Policy in order to submit your quiz.")
				.findViewById(R.id.btn_popup_ok).performClick();
		submit.findViewById(R.id.cb_submit_quiz_terms).performClick();
		submit.findViewById(R.id.btn_submit_quiz_go).performClick();
		popup("Your quiz has been submitted. It will be live after review.").findViewById(R.id.btn_popup_ok).performClick();
		assertTrue(add.isFinishing());
		JSONObject submitted = myQuiz();
		assertEquals("Free 0 1", submitted.get("quiz_type") + " " + submitted.get("status") + " " + submitted.get("is_approved"));
	}

	@Test
	public void submitQuizAsPaid() throws Exception
	{
		Dialog submit = submitDialog(picked(30));
		submit.findViewById(R.id.btn_submit_quiz_paid).performClick();
		String[][] mistakes = { { "", "", "Enter No of free questions" }, { "9", "", "Minimum 10 free Questions required" },
				{ "31", "", "Invalid Free Questions Limit." }, { "30", "", "Submit this Quiz as a Free Quiz." },
				{ "12", "", "Enter Quiz price" }, { "12", "20", "Quiz price must be in between from $1 to $18" } };
		for (String[] mistake : mistakes)
		{
			type(submit, R.id.edt_submit_quiz_free_ques, mistake[0]);
			type(submit, R.id.edt_submit_quiz_price, mistake[1]);
			submit.findViewById(R.id.btn_submit_quiz_go).performClick();
			assertEquals(mistake[2], ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		type(submit, R.id.edt_submit_quiz_price, "4.5");
		submit.findViewById(R.id.btn_submit_quiz_go).performClick();
		popup("Please Read and accept our Acceptable Use Policy in order to submit your quiz.")
				.findViewById(R.id.btn_popup_ok).performClick();
		submit.findViewById(R.id.cb_submit_quiz_terms).performClick();
		submit.findViewById(R.id.btn_submit_quiz_go).performClick();
		popup("Your quiz has been submitted. It will be live after review.");
		JSONObject submitted = myQuiz();
		assertEquals("Paid 4.5 12", submitted.get("quiz_type") + " " + submitted.get("quiz_price") + " " + submitted.get("no_of_free_ques"));
	}

	@Test
	public void readAcceptableUsePolicy()
	{
		Dialog submit = submitDialog(picked(25));
		submit.findViewById(R.id.btnInfo).performClick();
		WebviewActivity page = AppDriver.next(WebviewActivity.class);
		assertEquals("Acceptable Use Policy", text(page, R.id.txtTitle));
		assertEquals(page.getString(R.string.acceptable_use_policy_url_add_quiz),
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		offline();
		submit.findViewById(R.id.btnInfo).performClick();
		AppDriver.next(WebviewActivity.class);
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewAndPageThroughQuestions()
	{
		authorWithQuiz(10);
		matchPairQuestion("Question 11");
		AppDriver.post("api/add_quiz_question", "quiz_id", quizId, "question", "Question 12", "question_type", "1", "option1", "Answer 12");
		AddQuizActivity add = picked();
		add.findViewById(R.id.btnRefresh).performClick();
		AddQuizPreviewActivity preview = AppDriver.next(AddQuizPreviewActivity.class);
		expect("10 / 12", () -> text(preview, R.id.tv_preview_progress));
		assertEquals("Question 1", text(preview, R.id.edt_preview_ques));
		assertEquals("Right 1", text(preview, R.id.edt_addquiz_answer1_multichoice));
		assertEquals(preview.getColor(R.color.green), ((TextView) preview.findViewById(R.id.edt_addquiz_answer1_multichoice)).getCurrentTextColor());
		preview.findViewById(R.id.img_preview_previous).performClick();
		assertEquals("First Question", ShadowToast.getTextOfLatestToast());
		for (String position : new String[] { "0", "11" })
		{
			type(preview, R.id.edt_preview_questionno, position);
			preview.findViewById(R.id.tv_preview_goto).performClick();
			assertEquals("Invalid Question Position", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		type(preview, R.id.edt_preview_questionno, "10");
		preview.findViewById(R.id.tv_preview_goto).performClick();
		assertEquals("Question 10", text(preview, R.id.edt_preview_ques));
		preview.findViewById(R.id.img_preview_next).performClick();
		expect("12 / 12", () -> text(preview, R.id.tv_preview_progress));
		preview.findViewById(R.id.img_preview_next).performClick();
		assertEquals("Question 11", text(preview, R.id.edt_preview_ques));
		assertEquals("Cow Moo", text(preview, R.id.edt_addquiz_pair3a) + " " + text(preview, R.id.edt_addquiz_pair3b));
		preview.findViewById(R.id.img_preview_next).performClick();
		assertEquals("Answer 12", text(preview, R.id.edt_preview_answer));
		preview.findViewById(R.id.img_preview_next).performClick();
		assertEquals("Last Question", ShadowToast.getTextOfLatestToast());
		assertEquals("12", text(preview, R.id.tv_preview_queno));
	}

	@Test
	public void editQuestion() throws Exception
	{
		AddQuizPreviewActivity preview = preview(3);
		type(preview, R.id.edt_preview_ques, " ");
		save(preview, () -> error(preview, R.id.edt_preview_ques), "Enter Question");
		type(preview, R.id.edt_preview_ques, "Edited question");
		type(preview, R.id.edt_addquiz_answer2_multichoice, "right 1");
		save(preview, ShadowToast::getTextOfLatestToast, "Same answers must not be given");
		type(preview, R.id.edt_addquiz_answer2_multichoice, "Changed");
		save(preview, ShadowToast::getTextOfLatestToast, "Question updated successfully.");
		JSONObject edited = questions().getJSONArray("question").getJSONObject(0);
		assertEquals("Edited question", edited.getString("question"));
		assertEquals("[\"Right 1\",\"Changed\",\"Other 1\"]", answers(edited, "answer"));
	}

	@Test
	public void previewValidationMarksTheEmptyPair()
	{
		authorWithQuiz(0);
		matchPairQuestion("Match the animal with its sound.");
		picked().findViewById(R.id.btnRefresh).performClick();
		AddQuizPreviewActivity preview = AppDriver.next(AddQuizPreviewActivity.class);
		expect("Dog", () -> text(preview, R.id.edt_addquiz_pair1a));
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
		AddQuizPreviewActivity preview = preview(3);
		preview.findViewById(R.id.img_preview_delete_que).performClick();
		popup(preview.getString(R.string.want_to_delete_que)).findViewById(R.id.btn_popup_cancel).performClick();
		assertEquals(3, questions().getInt("total_question"));
		preview.findViewById(R.id.img_preview_delete_que).performClick();
		popup(preview.getString(R.string.want_to_delete_que)).findViewById(R.id.btn_popup_ok).performClick();
		expect("Question deleted successfully.", ShadowToast::getTextOfLatestToast);
		assertEquals("Question 2", text(preview, R.id.edt_preview_ques));
		assertEquals("2 / 2", text(preview, R.id.tv_preview_progress));
		assertEquals("2 Ques", AddQuizActivity.tv_total_added_ques.getText().toString());
		assertEquals(2, questions().getInt("total_question"));
	}

	@Test
	public void approvedQuizCannotBeEdited()
	{
		AddQuizActivity add = openAddQuiz("alice@quizi.test", "alice123");
		choose(add, R.id.btn_addquiz_selectcat, "General Knowledge");
		choose(add, R.id.btn_addquiz_selectsubcat, "Geography");
		choose(add, R.id.btn_addquiz_selectquiz, "World Capitals");
		assertEquals(View.VISIBLE, add.findViewById(R.id.txtSubmitedText).getVisibility());
		for (int hidden : new int[] { R.id.btn_add_quiz_add_que, R.id.btn_addquiz_submit, R.id.img_addquiz_editquiz })
		{
			assertEquals(View.INVISIBLE, add.findViewById(hidden).getVisibility());
		}
		assertFalse(add.findViewById(R.id.edt_addquiz_quizdesc).isEnabled());
		add.findViewById(R.id.btnRefresh).performClick();
		AddQuizPreviewActivity preview = AppDriver.next(AddQuizPreviewActivity.class);
		expect("Capital of France?", () -> text(preview, R.id.edt_preview_ques));
		assertEquals(View.GONE, preview.findViewById(R.id.btn_preview_save_changes).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.img_preview_delete_que).getVisibility());
		assertFalse(preview.findViewById(R.id.edt_preview_ques).isEnabled());
	}

	@Test
	public void addQuizOpenedAfterMyQuizPreviewHasNoQuestionCount()
	{
		DashboardActivity dashboard = AppDriver.login("alice@quizi.test", "alice123");
		menu(dashboard, "My Quiz");
		MyQuiz myQuiz = AppDriver.next(MyQuiz.class);
		row(myQuiz, R.id.lv_userprofile_quizlist, R.id.tv_userprofile_quizname, "World Capitals").findViewById(R.id.txtQuestions)
				.performClick();
		AddQuizPreviewActivity preview = AppDriver.next(AddQuizPreviewActivity.class);
		expect("10 / 15", () -> text(preview, R.id.tv_preview_progress));
		menu(dashboard, "Add your Quiz & Earn");
		AddQuizActivity add = AppDriver.next(AddQuizActivity.class);
		assertEquals("0 Que", text(add, R.id.tv_add_quiz_total_addedque));
		add.findViewById(R.id.tv_add_quiz_total_addedque).performClick();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- the author's data on the backend

	/** A new author with a new quiz in Geography holding the given number of 3-option questions. */
	private void authorWithQuiz(int count)
	{
		email = AppDriver.newUser("1");
		uid = AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).optString("user_id");
		quiz = "Quiz " + System.nanoTime();
		quizId = AppDriver.post("api/add_quizname", "user_id", uid, "subcategory_id", "1", "quiz_name", quiz).optString("quiz_id");
		for (int i = 1; i <= count; i++)
		{
			AppDriver.post("api/add_quiz_question", "quiz_id", quizId, "question", "Question " + i, "question_type", "0",
					"total_options", "3", "option1", "Right " + i, "option2", "Wrong " + i, "option3", "Other " + i);
		}
	}

	private void matchPairQuestion(String question)
	{
		AppDriver.post("api/add_quiz_question", "quiz_id", quizId, "question", question, "question_type", "2", "total_options", "3",
				"pair1a", "Dog", "pair1b", "Bark", "pair2a", "Cat", "pair2b", "Meow", "pair3a", "Cow", "pair3b", "Moo");
	}

	private JSONObject questions() throws Exception
	{
		return AppDriver.post("api/get_question_list", "quiz_id", quizId, "type", "add", "max_limit", "100");
	}

	private JSONObject lastQuestion() throws Exception
	{
		JSONArray all = questions().getJSONArray("question");
		return all.getJSONObject(all.length() - 1);
	}

	/** The author's quiz as the backend has it now. */
	private JSONObject myQuiz() throws Exception
	{
		JSONArray mine = AppDriver.post("api/get_quiz_list", "user_id", uid, "type", "add_quiz", "subcategory_id", "1").getJSONArray("data");
		for (int i = 0; i < mine.length(); i++)
		{
			if (mine.getJSONObject(i).optString("quiz_id").equals(quizId))
			{
				return mine.getJSONObject(i);
			}
		}
		throw new AssertionError("no quiz " + quizId);
	}

	private static String answers(JSONObject question, String key) throws Exception
	{
		JSONArray out = new JSONArray();
		JSONArray answer = question.getJSONArray("answer");
		for (int i = 0; i < answer.length(); i++)
		{
			out.put(answer.getJSONObject(i).getString(key));
		}
		return out.toString();
	}

	// ---- driving the screens

	private AddQuizActivity picked(int count)
	{
		authorWithQuiz(count);
		return picked();
	}

	private AddQuizActivity picked()
	{
		AddQuizActivity add = openAddQuiz(email, AppDriver.PASSWORD);
		pickQuiz(add);
		return add;
	}

	private void pickQuiz(AddQuizActivity add)
	{
		choose(add, R.id.btn_addquiz_selectcat, "General Knowledge");
		choose(add, R.id.btn_addquiz_selectsubcat, "Geography");
		choose(add, R.id.btn_addquiz_selectquiz, quiz);
	}

	/** Add Quiz with a new quiz of the given number of questions picked and its question form open. */
	private AddQuizActivity questionForm(int count)
	{
		AddQuizActivity add = picked(count);
		add.findViewById(R.id.btn_add_quiz_add_que).performClick();
		expect(String.valueOf(View.VISIBLE), () -> add.findViewById(R.id.lila_addquiz_addquestion).getVisibility());
		return add;
	}

	private AddQuizPreviewActivity preview(int count)
	{
		AddQuizActivity add = picked(count);
		add.findViewById(R.id.btnRefresh).performClick();
		AddQuizPreviewActivity preview = AppDriver.next(AddQuizPreviewActivity.class);
		expect("Question 1", () -> text(preview, R.id.edt_preview_ques));
		return preview;
	}

	private static Dialog submitDialog(AddQuizActivity add)
	{
		add.findViewById(R.id.btn_addquiz_submit).performClick();
		dialog(R.id.btnYes).findViewById(R.id.btnYes).performClick();
		return dialog(R.id.btn_submit_quiz_go);
	}

	private static Dialog editPopup(AddQuizActivity add, int icon, String prefilled)
	{
		add.findViewById(icon).performClick();
		Dialog popup = dialog(R.id.edt_popup_edittext_text);
		assertEquals(prefilled, text(popup, R.id.edt_popup_edittext_text));
		return popup;
	}

	private static void next(AddQuizActivity add, Supplier<Object> shown, String expected)
	{
		ShadowToast.reset();
		add.findViewById(R.id.btn_addquiz_nextque).performClick();
		expect(expected, shown);
	}

	private static void save(AddQuizPreviewActivity preview, Supplier<Object> shown, String expected)
	{
		ShadowToast.reset();
		preview.findViewById(R.id.btn_preview_save_changes).performClick();
		expect(expected, shown);
	}

	static AddQuizActivity openAddQuiz(String email, String password)
	{
		menu(AppDriver.login(email, password), "Add your Quiz & Earn");
		return AppDriver.next(AddQuizActivity.class);
	}

	/** Taps an entry of the Dashboard's left menu. */
	static void menu(Activity dashboard, String entry)
	{
		ListView list = (ListView) find(dashboard.getWindow().getDecorView(), LeftMenuAdapter.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (entry.equals(list.getAdapter().getItem(i)))
			{
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		fail("no menu entry " + entry);
	}

	private static View find(View view, Class<?> adapter)
	{
		if (view instanceof ListView && adapter.isInstance(((ListView) view).getAdapter()))
		{
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), adapter);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Taps a picker button and then the named row of the list it opens. */
	private static void choose(AddQuizActivity add, int button, String name)
	{
		add.findViewById(button).performClick();
		view(row(dialog(R.id.lv_countrylist), R.id.lv_countrylist, R.id.tv_countrylist_countryname, name), R.id.tv_countrylist_countryname)
				.performClick();
		assertEquals(name, text(add, button));
	}

	/** Waits for the row of a list whose text view shows the text. */
	static View row(Object screen, int list, int textId, String text)
	{
		AppDriver.runUntil("row " + text, () -> rowOrNull(screen, list, textId, text) != null);
		return rowOrNull(screen, list, textId, text);
	}

	private static View rowOrNull(Object screen, int list, int textId, String text)
	{
		ListView view = view(screen, list);
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++)
		{
			View row = view.getAdapter().getView(i, null, view);
			if (text.equals(((TextView) row.findViewById(textId)).getText().toString()))
			{
				return row;
			}
		}
		return null;
	}

	/** The dialog on top, if it is showing. */
	private static Dialog dialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static Dialog dialog(int viewId)
	{
		AppDriver.runUntil("a dialog with view " + viewId, () -> dialog() != null && dialog().findViewById(viewId) != null);
		return dialog();
	}

	/** Waits for the OK-popup with the message and returns it. */
	static Dialog popup(String message)
	{
		expect(message, () -> dialog() == null || dialog().findViewById(R.id.tv_popup_msg) == null ? null : text(dialog(), R.id.tv_popup_msg));
		return dialog();
	}

	/** Runs the app until the supplier shows the expected text. */
	static void expect(String expected, Supplier<Object> shown)
	{
		try
		{
			AppDriver.runUntil("\"" + expected + "\"", () -> expected.equals(String.valueOf(shown.get())));
		}
		catch (AssertionError timedOut)
		{
			assertEquals(expected, String.valueOf(shown.get()));
			throw timedOut;
		}
	}

	static void offline()
	{
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
	}

	/** A view of an activity, a dialog or a row. */
	static <T extends View> T view(Object screen, int id)
	{
		return screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	private static void type(Object screen, int id, String text)
	{
		((EditText) view(screen, id)).setText(text);
	}

	private static String error(Object screen, int id)
	{
		return String.valueOf(((EditText) view(screen, id)).getError());
	}

	static String text(Object screen, int id)
	{
		return ((TextView) view(screen, id)).getText().toString();
	}
}
