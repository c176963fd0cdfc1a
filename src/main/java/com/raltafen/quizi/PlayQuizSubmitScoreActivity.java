/*
 * Receives a finished game's score as String extras, shows the quiz score and the stored total
 * adjusted by it, and lets the user submit, cancel, buy the quiz or rate it. Submitting runs
 * AsyncAddScoreDetail, which serializes the mode's static answer list, posts it, stores the
 * server's new totals, then either opens the like dialog or closes. The like answer goes through
 * AsyncLikeQuizAfterPlay, which updates the cached quiz row. Once isScoreSubmitted is set, every
 * end of the like flow closes the screen. closeActivity sets static flags on QuizSelectionActivity
 * and GlobalApplicationClass that the quiz list reads.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.database.DataBase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.objects.SubmitScoreDetail;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.GlobalApplicationClass;
import com.raltafen.quizi.util.JSONParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Score screen shown after a game of any mode. The play screens start it and finish themselves, so
 * leaving it returns to QuizSelectionActivity.
 */
public class PlayQuizSubmitScoreActivity extends Activity {

	TextView txtTitle, lblQuizScore, txtQuizScore, lblTotalScore, txtScore, txtQuestions,
			txtRateAndReview, txtTotalFreeQues, txtQuizPrice;
	Button btnCancel, btnSubmitScore, btnBuyQuiz;
	LinearLayout layoutNoInternet, layoutPurchase;
	Database_Helper objDB;
	Quiz objSelectedQuiz;
	/**
	 * Defaults apply only when an extra is absent; userId, quizId and isLiked have no default and
	 * become null if missing.
	 */
	String userId = "", quizId = "", quizScore = "0", minusScore = "0", from = "", isLiked = "",
			totalPlayedQuestion = null, totalCorrectAnswer = null;
	/**
	 * Set once the server has accepted the score; the screen then only waits for the like answer.
	 */
	boolean isScoreSubmitted = false, hasWonAward = false;
	/**
	 * Non-null while a submit is in flight, so a second tap starts nothing.
	 */
	AsyncAddScoreDetail objAsyncAddScoreDetail = null;
	AsyncLikeQuizAfterPlay objAsyncLikeQuizAfterPlay = null;
	/**
	 * One animation field serves both tasks' dialogs; hideProgress stops whichever was started
	 * last.
	 */
	AnimationDrawable anim = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Must stay ahead of setContentView, since window features cannot be requested once
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.play_quiz_submit_score);
			objDB = new Database_Helper(getContext());
			try {
				// Every extra is a String. Self assessment sends neither totalPlayedQuestion nor
				// totalCorrectAnswer, nor minusScore.
				Bundle extras = getIntent().getExtras();
				// With no extras at all this throws; the exception is caught below and every field
				// keeps its initial value, so from stays "" and no answer list is used.
				userId = extras.getString("userId");
				quizId = extras.getString("quizId");
				quizScore = extras.getString("quizScore", "0");
				minusScore = extras.getString("minusScore", "0");
				from = extras.getString("from", "");
				isLiked = extras.getString("isLiked");
				totalPlayedQuestion = extras.getString("totalPlayedQuestion");
				totalCorrectAnswer = extras.getString("totalCorrectAnswer");
			} catch (Exception e) {
				e.printStackTrace();
			}
			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		try {
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			lblQuizScore = (TextView) findViewById(R.id.lblQuizScore);
			lblQuizScore.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtQuizScore = (TextView) findViewById(R.id.txtQuizScore);
			txtQuizScore.setTypeface(CommonFunctions.getChunkFive(getContext()));
			txtQuizScore.setText(quizScore);

			lblTotalScore = (TextView) findViewById(R.id.lblTotalScore);
			lblTotalScore.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtScore = (TextView) findViewById(R.id.txtScore);
			txtScore.setTypeface(CommonFunctions.getChunkFive(getContext()));
			// The play screens showed the stored total raised by this game's score, so the same
			// figure is shown here. It is saved only when the score is submitted.
			try {
				// Example: a stored total of 1200, quizScore 50 and minusScore 10 show 1240; a
				// missing user row or a non-integer value falls back to the quiz score alone.
				int total = Integer.parseInt(objDB.getUserDetail().getTotal_score())
						+ Integer.parseInt(quizScore) - Integer.parseInt(minusScore);
				txtScore.setText(String.valueOf(total));
			} catch (Exception e) {
				txtScore.setText(quizScore);
			}

			txtQuestions = (TextView) findViewById(R.id.txtQuestions);
			txtQuestions.setTypeface(CommonFunctions.getRockWell(getContext()));
			// The line shows only when both counts arrived.
			if (totalPlayedQuestion != null && totalCorrectAnswer != null) {
				txtQuestions.setText(totalCorrectAnswer + " " + getString(R.string.out_of) + " "
						+ totalPlayedQuestion + " answers correct");
				txtQuestions.setVisibility(View.VISIBLE);
			} else {
				txtQuestions.setVisibility(View.GONE);
			}

			txtRateAndReview = (TextView) findViewById(R.id.txtRateAndReview);
			txtRateAndReview.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtRateAndReview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The rating can be given before submitting; the screen then stays open
					// afterwards because isScoreSubmitted is still false.
					showLikeQuizDialog();
				}
			});

			layoutPurchase = (LinearLayout) findViewById(R.id.view_quiz_purchase);
			txtTotalFreeQues = (TextView) findViewById(R.id.tv_submit_quiz_total_free_que);
			txtTotalFreeQues.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtQuizPrice = (TextView) findViewById(R.id.tv_submit_quiz_price);
			txtQuizPrice.setTypeface(CommonFunctions.getChunkFive(getContext()));

			btnBuyQuiz = (Button) findViewById(R.id.btnBuyQuiz);
			btnBuyQuiz.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnBuyQuiz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Buying needs a connection; onResume re-reads the quiz row when the user
						// comes back.
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							Intent i = new Intent(getContext(), QuizPurchase.class);
							i.putExtra("quizId", quizId);
							startActivity(i);
						} else {
							CommonFunctions.toastShort(getContext(), "No Internet Connection");
							// Switches the screen to its offline layout.
							showScreenState();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			layoutNoInternet = (LinearLayout) findViewById(R.id.layoutNoInternet);

			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelScore();
				}
			});

			btnSubmitScore = (Button) findViewById(R.id.btnSubmitScore);
			btnSubmitScore.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnSubmitScore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							// After a success the button is hidden; after a failure the guard is
							// cleared so the user can try again.
							if (objAsyncAddScoreDetail == null) {
								objAsyncAddScoreDetail = new AsyncAddScoreDetail();
								objAsyncAddScoreDetail.execute();
							}
						} else {
							CommonFunctions.toastShort(getContext(), "No Internet Connection");
							showScreenState();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from QuizPurchase the quiz may be bought now, so the quiz row is read again.
		objSelectedQuiz = objDB.getQuizDetailPlay(quizId);
		showScreenState();
	}

	/**
	 * Offline only the no-internet block and Cancel are offered. Online the Submit button, the
	 * Buy block for a paid quiz not bought yet, and the rate line for a quiz not rated yet show.
	 */
	private void showScreenState() {
		try {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				layoutNoInternet.setVisibility(View.GONE);
				// After a successful submit the button stays hidden.
				btnSubmitScore.setVisibility(isScoreSubmitted ? View.GONE : View.VISIBLE);

				if (isPaidAndNotPurchased()) {
					// Example: 5 free of 20 questions reads "You played the 5 free questions", the
					// out_of string, then "20. Buy the quiz to play them all."
					txtTotalFreeQues.setText("You played the " + objSelectedQuiz.getNo_of_free_ques() + " free questions "
							+ getString(R.string.out_of) + " " + objSelectedQuiz.getTotal_added_question()
							+ ". Buy the quiz to play them all.");
					txtQuizPrice.setText("$ " + getQuizPrice());
					layoutPurchase.setVisibility(View.VISIBLE);
				} else {
					layoutPurchase.setVisibility(View.GONE);
				}

				txtRateAndReview.setVisibility(isQuizRated() ? View.GONE : View.VISIBLE);
			} else {
				layoutNoInternet.setVisibility(View.VISIBLE);
				btnSubmitScore.setVisibility(View.GONE);
				layoutPurchase.setVisibility(View.GONE);
				txtRateAndReview.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isPaidAndNotPurchased() {
		// The type is compared ignoring case; any is_purchased value other than "true", including
		// null, counts as not bought.
		return objSelectedQuiz != null && objSelectedQuiz.getQuiz_type() != null
				&& objSelectedQuiz.getQuiz_type().equalsIgnoreCase("paid")
				&& !"true".equalsIgnoreCase(objSelectedQuiz.getIs_purchased());
	}

	/**
	 * Price without trailing zeros, e.g. 5.0 gives "5" and 2.50 gives "2.5".
	 */
	private String getQuizPrice() {
		// toPlainString avoids exponent form: 10.0 strips to 1E+1 but prints as "10".
		return new BigDecimal(String.valueOf(objSelectedQuiz.getQuiz_price())).stripTrailingZeros().toPlainString();
	}

	/**
	 * The quiz lists send is_liked "true" once the user liked the quiz and "false" otherwise, so
	 * "false" cannot tell a dislike from no answer; only "true" counts as rated. A new answer
	 * replaces the user's earlier one on the server.
	 */
	private boolean isQuizRated() {
		return "true".equalsIgnoreCase(isLiked);
	}

	/**
	 * The static answer list of the mode played. Self assessment keeps none.
	 */
	private ArrayList<SubmitScoreDetail> getScoreList() {
		// Any other mode, including "", yields null.
		if (from.equals("normal"))
			return PlayQuizNormalActivity.listScore;
		else if (from.equals("timeChallenge"))
			return PlayQuizTimeChallengeActivity.listScore;
		return null;
	}

	/**
	 * Yields "[]" when there is no list or it is empty. If a row throws, the rows already added
	 * are still sent.
	 */
	private String getScoreDetailJson() {
		JSONArray jarray = new JSONArray();
		try {
			ArrayList<SubmitScoreDetail> list = getScoreList();
			if (list != null) {
				for (SubmitScoreDetail objScore : list) {
					JSONObject jObj = new JSONObject();
					jObj.put("question_id", textOf(objScore.getQuestion_id()));
					jObj.put("question_type", textOf(objScore.getQuestion_type()));
					// "0" means the answer was right, "1" that it was wrong.
					jObj.put("is_answer_true", textOf(objScore.getIs_answer_true()));
					jObj.put("given_answerid", textOf(objScore.getGiven_answerid()));
					jObj.put("total_pairs", textOf(objScore.getTotal_pairs()));
					jObj.put("pair1a", textOf(objScore.getPair1a()));
					jObj.put("pair1b", textOf(objScore.getPair1b()));
					jObj.put("pair2a", textOf(objScore.getPair2a()));
					jObj.put("pair2b", textOf(objScore.getPair2b()));
					jObj.put("pair3a", textOf(objScore.getPair3a()));
					jObj.put("pair3b", textOf(objScore.getPair3b()));
					jObj.put("pair4a", textOf(objScore.getPair4a()));
					jObj.put("pair4b", textOf(objScore.getPair4b()));
					jarray.put(jObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jarray.toString();
	}

	/**
	 * Null fields become "", because JSONObject.put with null removes the key and rows would then
	 * lack keys.
	 */
	private String textOf(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Clears the play screen's shared static list, so those answers are gone for good.
	 */
	private void clearScoreList() {
		ArrayList<SubmitScoreDetail> list = getScoreList();
		if (list != null)
			list.clear();
	}

	/**
	 * Cancel: the game's answers are dropped and nothing is posted.
	 */
	private void cancelScore() {
		// After a submit the list was already cleared in onPostExecute.
		if (!isScoreSubmitted)
			clearScoreList();
		closeActivity();
	}

	/**
	 * Shows a non-cancelable dialog with the animated layout and stores its animation in the
	 * shared field.
	 */
	private ProgressDialog showProgress() {
		ProgressDialog pDialog = new ProgressDialog(getContext());
		LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View v = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
		try {
			ImageView image = (ImageView) v.findViewById(R.id.image);
			image.setBackgroundResource(R.anim.custom_progress);
			anim = (AnimationDrawable) image.getBackground();
			anim.setOneShot(false);
			anim.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		pDialog.setContentView(v);
		return pDialog;
	}

	private void hideProgress(ProgressDialog pDialog) {
		try {
			if (anim != null)
				anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the score with the answers of the game (service_add_score_detail) and stores the new
	 * totals the server answers.
	 */
	private class AsyncAddScoreDetail extends AsyncTask<String, String, String> {

		JSONObject json = null;
		ProgressDialog pDialog = null;
		String scoreDetail = "[]";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The static list is read here, on the UI thread that fills it.
			scoreDetail = getScoreDetailJson();
			pDialog = showProgress();
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection) + getString(R.string.service_add_score_detail);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", userId));
				params.add(new BasicNameValuePair("quiz_id", quizId));
				params.add(new BasicNameValuePair("quiz_score", quizScore));
				params.add(new BasicNameValuePair("minus_score", minusScore));
				params.add(new BasicNameValuePair("play_mode", from));
				// Missing counts are posted as "0".
				params.add(new BasicNameValuePair("total_played_question", totalPlayedQuestion == null ? "0" : totalPlayedQuestion));
				params.add(new BasicNameValuePair("total_correct_answer", totalCorrectAnswer == null ? "0" : totalCorrectAnswer));
				params.add(new BasicNameValuePair("score_detail", scoreDetail));
				Debugger.debugE("Score detail : " + scoreDetail);

				json = new JSONParser().makeHttpRequestReturnJsonObject(url, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			hideProgress(pDialog);
			// Cleared before parsing, so a failed submit can be retried.
			objAsyncAddScoreDetail = null;
			try {
				if (json != null) {
					if (json.getString("response_code").equals("1")) {
						// The old total must be read before the update, because the award check
						// compares the two totals.
						String oldTotal = objDB.getUserDetail().getTotal_score();
						String newTotal = json.getString("total_score");
						objDB.updateUserScoreANDQuizPlayed(userId, newTotal, json.getString("total_quiz_played"));
						// Answers are dropped only after the server accepted them, so a failed
						// post keeps them for another try.
						clearScoreList();
						isScoreSubmitted = true;

						// Levels rise with the score, so a different level at a higher total is a
						// new award.
						try {
							String oldExpertise = CommonFunctions.getUserExpertise(oldTotal);
							String newExpertise = CommonFunctions.getUserExpertise(newTotal);
							// An award needs a higher total and a different expertise string;
							// non-integer totals throw, leaving hasWonAward false.
							hasWonAward = Integer.parseInt(newTotal) > Integer.parseInt(oldTotal)
									&& !oldExpertise.equalsIgnoreCase(newExpertise);
						} catch (Exception e) {
							e.printStackTrace();
						}

						CommonFunctions.toastShort(getContext(), json.getString("message"));
						// The like dialog is offered only when the quiz is not yet rated and the
						// device is online; otherwise the screen closes at once.
						if (!isQuizRated() && CommonFunctions.isConnectedToInternet(getContext()))
							showLikeQuizDialog();
						else
							closeActivity();
					} else {
						// On a failure response the screen stays open with Submit still shown.
						CommonFunctions.toastLong(getContext(), json.getString("message"));
					}
				} else {
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks whether the player liked the quiz. Dismissing it after the score was submitted leaves
	 * the screen.
	 */
	private void showLikeQuizDialog() {
		try {
			final Dialog dialog = new Dialog(getContext());
			Window w = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_like_quiz);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			// Copying the window's attributes keeps its other settings while width is widened to
			// the screen.
			lp.copyFrom(w.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			// A transparent window background leaves only the layout's own drawing visible.
			w.setBackgroundDrawableResource(android.R.color.transparent);

			TextView txtMessage = (TextView) w.findViewById(R.id.txtMessage);
			txtMessage.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			Button btnLiked = (Button) w.findViewById(R.id.btnLiked);
			btnLiked.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnLiked.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// dismiss does not fire the cancel listener, so closing after a submit is left
					// to likeQuiz and the task.
					dialog.dismiss();
					likeQuiz("true");
				}
			});

			Button btnNotLiked = (Button) w.findViewById(R.id.btnNotLiked);
			btnNotLiked.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnNotLiked.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					likeQuiz("false");
				}
			});

			// Cancel comes from the Back key or a touch outside the dialog.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface d) {
					if (isScoreSubmitted)
						closeActivity();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void likeQuiz(String liked) {
		if (CommonFunctions.isConnectedToInternet(getContext())) {
			// A second answer while one is in flight is dropped.
			if (objAsyncLikeQuizAfterPlay == null) {
				objAsyncLikeQuizAfterPlay = new AsyncLikeQuizAfterPlay(liked);
				objAsyncLikeQuizAfterPlay.execute();
			}
		} else {
			CommonFunctions.toastShort(getContext(), "No Internet Connection");
			// Offline after a submit, the screen closes without a rating; before a submit, it
			// switches to the offline layout.
			if (isScoreSubmitted)
				closeActivity();
			else
				showScreenState();
		}
	}

	/**
	 * Posts the player's like (service_like_quiz_after_play) and stores the quiz's new like and
	 * dislike counts in the cached quiz row that the quiz list shows.
	 */
	private class AsyncLikeQuizAfterPlay extends AsyncTask<String, String, String> {

		JSONObject json = null;
		ProgressDialog pDialog = null;
		String liked;

		AsyncLikeQuizAfterPlay(String liked) {
			this.liked = liked;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = showProgress();
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection) + getString(R.string.service_like_quiz_after_play);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", userId));
				params.add(new BasicNameValuePair("quiz_id", quizId));
				params.add(new BasicNameValuePair("is_liked", liked));

				json = new JSONParser().makeHttpRequestReturnJsonObject(url, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			hideProgress(pDialog);
			objAsyncLikeQuizAfterPlay = null;
			try {
				if (json != null) {
					if (json.getString("response_code").equals("1")) {
						DataBase objDataBase = new DataBase(getContext());
						// The cached quiz row gets the user's answer and the server's totals.
						objDataBase.updateQuizLike(quizId, liked);
						objDataBase.updateTotalLike(quizId, json.getString("total_likes"));
						objDataBase.updateTotalDislike(quizId, json.getString("total_dislikes"));
						isLiked = liked;
						txtRateAndReview.setVisibility(View.GONE);
						CommonFunctions.toastShort(getContext(), json.getString("message"));
					} else {
						CommonFunctions.toastLong(getContext(), json.getString("message"));
					}
				} else {
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After a submit the screen closes whatever the outcome; before a submit it stays
			// open.
			if (isScoreSubmitted)
				closeActivity();
		}
	}

	/**
	 * Back to the quiz list, which then re-uses its cached rows and shows the award popup if the
	 * submitted score reached a new level.
	 */
	private void closeActivity() {
		QuizSelectionActivity.isFromScoreSubmitActivity = true;
		// The global flag is only ever set to true here, never cleared.
		if (hasWonAward)
			GlobalApplicationClass.hasWonAwardInLastGamePlay = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back acts like Cancel; returning true keeps the default handling from finishing the
			// activity a second time.
			cancelScore();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the activity itself as a Context.
	 */
	private Context getContext() {
		return this;
	}
}
