/*
 * onCreate reads the extras, shows how many questions are already stored, then starts
 * AsyncGetQuestionsList with the quiz total. The task asks for one type group per request, stores
 * each question through storeQuestion and publishes the stored count after each one. onPostExecute
 * then starts a play screen or shows a toast, and closes the screen. The task reads quizId,
 * navigate_screen and objDB, so onCreate must set them before execute. Any exception in onCreate,
 * such as missing extras, closes the screen at once.
 */
package com.raltafen.quizi.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltafen.quizi.PlayQuizNormalActivity;
import com.raltafen.quizi.PlayQuizSelfAssessActivity;
import com.raltafen.quizi.PlayQuizTimeChallengeActivity;
import com.raltafen.quizi.R;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.MatchPair;
import com.raltafen.quizi.objects.Multichoice;
import com.raltafen.quizi.objects.Question;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download screen for a bought paid quiz, opened by the quiz list with the extras quizId (a
 * String) and navigate_screen ("self", "time" or "normal"). It fetches the questions of the quiz
 * not stored yet, those of the chosen mode first, shows "stored / total" while it stores them, then
 * opens the chosen play screen with quizId as an int and closes.
 */
public class ProgressExample extends Activity {

	private String quizId = "";
	private String navigate_screen = "";
	private Database_Helper objDB;
	private TextView txtCount;
	private ProgressBar progress_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.progbar);

		try {
			// With no extras, getExtras() is null and this line throws; the catch below then
			// finishes the screen.
			quizId = getIntent().getExtras().getString("quizId");
			navigate_screen = getIntent().getExtras().getString("navigate_screen");

			objDB = new Database_Helper(this);
			txtCount = (TextView) findViewById(R.id.txtCount);
			progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

			// The total held locally for the quiz. The server's total_question can replace it
			// during the download.
			int total = objDB.getQuizDetailPlay(quizId).getTotal_added_question();
			showProgress(objDB.getRowCountFromQuizTable("questiontbl", "quiz_id", quizId), total);

			// The total is the task's only parameter; everything else it needs comes from this
			// activity's fields.
			new AsyncGetQuestionsList().execute(total);

		} catch (Exception e) {

			e.printStackTrace();
			finish();
		}
	}

	/**
	 * With total 0 the bar stays empty and the text reads "stored / 0".
	 */
	private void showProgress(int stored, int total) {

		txtCount.setText(stored + " / " + total);
		progress_bar.setMax(total);
		progress_bar.setProgress(stored);
	}

	/**
	 * Stores one question of a service_get_question_list reply with its options (types 0 and 1) or
	 * match pairs (any other type), replacing a stored question of the same id. Every question
	 * download uses it: this screen, the quiz list's and the quiz preview's.
	 */
	public static void storeQuestion(Database_Helper objDB, JSONObject jobj) throws JSONException {

		Question objquestion = new Question();
		ArrayList<MatchPair> objMatchPairList = new ArrayList<MatchPair>();
		ArrayList<Multichoice> objMultiChoiceOptionList = new ArrayList<Multichoice>();

		objquestion.setQuestion_id(jobj.getInt("question_id"));
		objquestion.setQuiz_id(jobj.getInt("quiz_id"));
		objquestion.setQuestion(jobj.getString("question"));
		objquestion.setQuestion_type(jobj.getInt("question_type"));
		objquestion.setAnswer_description(jobj.getString("answer_desc"));

		// A missing option_id arrives as the text "null" and leaves the question's option_id 0.
		if (!jobj.getString("option_id").equals("null")) {

			objquestion.setOption_id(jobj.getInt("option_id"));
		}

		// Every question must carry an answer array. If it is missing, JSONException is thrown
		// before anything is inserted.
		JSONArray jArray = jobj.getJSONArray("answer");

		for (int j = 0; j < jArray.length(); j++) {

			JSONObject objanswer = jArray.getJSONObject(j);

			// The test depends only on the question, so all answers of one question go into the
			// same list. The other list is passed to insertQuestion empty.
			if (objquestion.getQuestion_type() == 0 || objquestion.getQuestion_type() == 1) {

				Multichoice objMOption = new Multichoice();

				objMOption.setAnswer(objanswer.getString("answer"));
				objMOption.setOption_id(objanswer.getInt("option_id"));
				objMOption.setQuestion_id(objanswer.getInt("question_id"));

				objMultiChoiceOptionList.add(objMOption);

			} else {

				MatchPair objMatchPair = new MatchPair();

				objMatchPair.setQuestion_id(objanswer.getInt("question_id"));
				objMatchPair.setPair_id(objanswer.getInt("pair_id"));
				objMatchPair.setPair1(objanswer.getString("pair1"));
				objMatchPair.setPair2(objanswer.getString("pair2"));

				objMatchPairList.add(objMatchPair);
			}
		}

		// The insert comes only after every field and answer has parsed, so a malformed entry
		// stores nothing for that question.
		objDB.insertQuestion(objquestion, objMultiChoiceOptionList, objMatchPairList);
	}

	/**
	 * Asks for the missing questions of each type group ("1" self-assessment, "0,2" normal and
	 * time), the chosen mode's group first, from the number of that group already stored up to the
	 * quiz total. Returns the server's message for response_code 0, else null.
	 */
	private class AsyncGetQuestionsList extends AsyncTask<Integer, Integer, String> {

		/** Set when a request got no reply. */
		private boolean failed = false;

		@Override
		protected String doInBackground(Integer... param) {

			int total = param[0];
			// The chosen mode's group is asked for first. "self" asks for "1" first; every other
			// mode asks for "0,2" first.
			String[] types = navigate_screen.equals("self") ? new String[] { "1", "0,2" } : new String[] { "0,2", "1" };

			for (String question_type : types) {

				// Counts stored rows of every type, so once the quiz is complete the second group
				// is skipped. For example, 10 of 10 stored ends the loop.
				if (objDB.getRowCountFromQuizTable("questiontbl", "quiz_id", quizId) >= total) {

					break;
				}

				// The group's stored questions, counted from the quiz's rows (the query takes quizId
				// as a parameter).
				int stored = 0;
				for (Question question : objDB.getQuestionList(quizId)) {

					// A substring test on the group text: types 0 and 2 match "0,2", and type 1
					// matches "1".
					if (question_type.contains(String.valueOf(question.getQuestion_type()))) {

						stored++;
					}
				}

				String url = getString(R.string.connection) + getString(R.string.service_get_question_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quiz_id", quizId));
				params.add(new BasicNameValuePair("question_type", question_type));
				// start_limit is the count stored for this group and max_limit is the quiz total.
				// With 3 of 8 normal questions stored, this sends start_limit 3 and max_limit 8.
				params.add(new BasicNameValuePair("start_limit", String.valueOf(stored)));
				params.add(new BasicNameValuePair("max_limit", String.valueOf(total)));
				params.add(new BasicNameValuePair("type", "play"));

				// A null reply ends the whole task at once, without trying the other group, and
				// sets failed for onPostExecute.
				JSONObject json = new JSONParser().makeHttpRequestReturnJsonObject(url, "POST", params);

				if (json == null) {

					failed = true;
					return null;
				}

				try {

					if (json.getString("response_code").equals("1")) {

						// The server's total_question replaces both the stored total and the
						// loop's total, so the next stop test and the progress bar use the
						// server's figure.
						objDB.updateTotalAddedQues(quizId, json.getString("total_question"), "");
						total = json.getInt("total_question");

						JSONArray jarray = json.getJSONArray("question");

						for (int i = 0; i < jarray.length(); i++) {

							storeQuestion(objDB, jarray.getJSONObject(i));
							// Counts every stored row of the quiz after each insert, so the bar
							// also includes what an earlier group or earlier visit stored.
							publishProgress(objDB.getRowCountFromQuizTable("questiontbl", "quiz_id", quizId), total);
						}

					} else if (json.getString("response_code").equals("0")) {

						// response_code 0 returns its message at once and skips the other group.
						// Any code other than 0 or 1 falls through to the next group.
						return json.getString("message");
					}

				} catch (Exception e) {

					// A parse error ends only this group. Questions stored before it stay stored,
					// and the loop moves on to the next group.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			showProgress(values[0], values[1]);
		}

		@Override
		protected void onPostExecute(String status) {

			// If the screen is already closing, no toast is shown and no play screen is started.
			if (isFinishing()) {

				return;
			}

			// The play screens receive the id as an int extra, not the String this screen was
			// given.
			int id = Integer.parseInt(quizId);
			// Whether play starts depends on the chosen mode's questions being stored locally, not
			// on this download finishing. A failed request still plays if an earlier download
			// stored that mode.
			boolean isModeStored = navigate_screen.equals("self") ? objDB.isSelfAssessQuestionAddedToLocal(id) : objDB.isNormalTimeChallengeQuestionsAddedToLocal(id);

			// As in the quiz list: the server's message means no play; a failed request still
			// plays from the questions stored before.
			if (status != null) {

				CommonFunctions.toastLong(ProgressExample.this, status);

			} else if (isModeStored) {

				Intent intent;

				if (navigate_screen.equals("self")) {

					intent = new Intent(ProgressExample.this, PlayQuizSelfAssessActivity.class);

				} else if (navigate_screen.equals("time")) {

					intent = new Intent(ProgressExample.this, PlayQuizTimeChallengeActivity.class);

				} else {

					intent = new Intent(ProgressExample.this, PlayQuizNormalActivity.class);
				}

				intent.putExtra("quizId", id);
				startActivity(intent);

			} else {

				CommonFunctions.toastLong(ProgressExample.this, failed ? "Problem in connecting to Internet. Please Try Again Later..." : "No Question Available");
			}

			// Reached on every path, so this screen never stays open after the download.
			finish();
		}
	}
}
