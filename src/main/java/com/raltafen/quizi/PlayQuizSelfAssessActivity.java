/*
 * Runs a self-assessment quiz as a flip card. The quiz comes from the intent's "quizId", and its
 * questions load from the local database in shuffled order. A tap on the card plays a two-half
 * flip: animation1 ends by swapping the question for the answer (or back) and starting animation2,
 * and animation2 ends by re-enabling the card and toggling isBackOfCardShowing. Once the answer
 * shows, the blinking Correct and Wrong buttons score the card (2 points for correct) and move on,
 * and after the last question the score goes to the submit-score screen.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Multichoice;
import com.raltafen.quizi.objects.Question;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.util.CommonFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PlayQuizSelfAssessActivity extends Activity implements Animation.AnimationListener{

	ArrayList<Question> listQuestion;
	Database_Helper objDB;
	TextView txtQuizScore, lblQuizScore;
	Multichoice objAnswer;
	Quiz objSelectedQuiz;
	Button btnWrong, btnCorrect;

	/**
	 * quizScore grows by 2 per correct card, questionLimit caps how many questions are loaded, and
	 * currentQuestionNumber indexes listQuestion.
	 */
	int quizScore = 0,questionLimit=0,currentQuestionNumber=0;
	LinearLayout layoutQuestion;
	private Animation animation1;
	private Animation animation2;
	/**
	 * True means the next flip reveals the answer; it is toggled only when the second flip half
	 * ends, and the Correct and Wrong handlers reset it to true.
	 */
	private boolean isBackOfCardShowing=true;
	TextView txtQuestion,txtTapToView;
	int quizid=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setContentView(R.layout.play_quiz_selfasses_activity);
			animation1 = AnimationUtils.loadAnimation(this, R.anim.to_middle);
		    animation1.setAnimationListener(this);
		    animation2 = AnimationUtils.loadAnimation(this, R.anim.from_middle);
		    animation2.setAnimationListener(this);
			// Failures reading the extra, the quiz or the play count are caught here, so setViews
			// and the rest of onCreate still run.
			objDB = new Database_Helper(getContext());
			try {
				quizid  =getIntent().getExtras().getInt("quizId");
				objSelectedQuiz =objDB.getQuizDetailPlay(String.valueOf(quizid));	

				// The full-screen ad is shown only once the user has played more than 5 quizzes; a
				// count that does not parse as an int throws and skips the ad.
				if(Integer.parseInt(objDB.getUserDetail().getTotal_quiz_played()) > 5)
					CommonFunctions.loadFullScreenAds(getContext());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		
			// Views must exist before setScore writes the score and before getDataFromDatabase
			// fills the question text.
			setViews();
			
			setScore();
	
			getDataFromDatabase();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	
	private void getDataFromDatabase() {
		try {
			// A free or purchased quiz loads all its added questions; otherwise only the free
			// ones, e.g. 20 added with 5 free gives a limit of 5.
			if(objSelectedQuiz.getQuiz_type().equalsIgnoreCase("free") || objSelectedQuiz.getIs_purchased().equalsIgnoreCase("true"))
				questionLimit=objSelectedQuiz.getTotal_added_question();
			else
				questionLimit=objSelectedQuiz.getNo_of_free_ques();

			listQuestion=objDB.getSelfAssessQuestionList(objSelectedQuiz.getQuiz_id(), questionLimit);

			long seed = System.nanoTime();
			// Seeding with nanoTime gives a different question order on each play.
			Collections.shuffle(listQuestion, new Random(seed));

			setQuestionData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setQuestionData() {
		try {
			
			// The answer for the current question is fetched now and used later by
			// getAnswerDetails when the card flips; an empty list makes get(0) throw, which is
			// caught below.
			objAnswer=objDB.getSelfAssessAnswerObject(String.valueOf(listQuestion.get(currentQuestionNumber).getQuestion_id()));
			txtQuestion.setText(getQuestionDetails());

			Animation slide = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_up_question);
			txtQuestion.setVisibility(View.VISIBLE);
			txtQuestion.clearAnimation();
			txtQuestion.startAnimation(slide);
			// Each new question starts face up, with the prompt to tap for the answer.
			txtTapToView.setText(R.string.playquiz_self_tap_ans);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setScore() {
		txtQuizScore.setText(String.valueOf(quizScore)+" QP");
		
	}
	
	private void setViews() {
		try {
			layoutQuestion=(LinearLayout) findViewById(R.id.layoutQuestion);
			// The card is disabled until the second flip half ends, so taps during a flip cannot
			// start another.
			layoutQuestion.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					v.setEnabled(false);
					layoutQuestion.clearAnimation();
					layoutQuestion.setAnimation(animation1);
					layoutQuestion.startAnimation(animation1);
					
				}
			});
			txtQuizScore=(TextView) findViewById(R.id.txtQuizScore);
			txtQuizScore.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			lblQuizScore=(TextView) findViewById(R.id.lblQuizScore);
			lblQuizScore.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			txtQuestion=(TextView) findViewById(R.id.txtQuestion);
			txtQuestion.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			txtTapToView=(TextView) findViewById(R.id.txtTapToView);
			txtTapToView.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			btnWrong=(Button) findViewById(R.id.btnWrong);
			btnWrong.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					txtQuestion.setTypeface(CommonFunctions.getRockWellBold(getContext()));
					// A flip half still running is ended first, so its end cannot toggle the flag
					// after it is reset.
					txtQuestion.clearAnimation();
					isBackOfCardShowing=true;
					stopBlinkWrongAndRightButtons();
					doForWrongAnswer();
					
				}
			});
			
			btnCorrect=(Button) findViewById(R.id.btnCorrect);
			btnCorrect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					txtQuestion.setTypeface(CommonFunctions.getRockWellBold(getContext()));
					// Same reset as the Wrong handler, plus scoring.
					txtQuestion.clearAnimation();
					isBackOfCardShowing=true;
					stopBlinkWrongAndRightButtons();
					doForCorrectAnswer();
					
				}
			});
			
		
			// Both buttons start disabled and are enabled only once an answer has been revealed.
			stopBlinkWrongAndRightButtons();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void doForCorrectAnswer() {
		try {
			quizScore=quizScore+2;
			setScore();
			// With 5 questions the index runs 0 to 4; at 4 the test 4 < 4 fails and the score
			// screen opens instead.
			if(currentQuestionNumber<listQuestion.size()-1){
				currentQuestionNumber++;
				setQuestionData();
			}else {
				moveToScoreDetailScreen();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	protected void doForWrongAnswer() {
		try {
			// Same advance rule as a correct answer, with no points added.
			if(currentQuestionNumber<listQuestion.size()-1){
				currentQuestionNumber++;
				setQuestionData();
			}else {
				moveToScoreDetailScreen();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	protected void moveToScoreDetailScreen() {
		try {
			Intent i = new Intent(getContext(), PlayQuizSubmitScoreActivity.class);
			i.putExtra("quizScore", String.valueOf(quizScore));
			i.putExtra("from", "selfAssess");
			i.putExtra("quizId", String.valueOf(objSelectedQuiz.getQuiz_id()));
			i.putExtra("isLiked", objSelectedQuiz.getIs_liked());
			i.putExtra("userId", String.valueOf(objDB.getUserID()));
			startActivity(i);
			// Finishing removes the quiz from the back stack, so Back from the score screen does
			// not return to it.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Context getContext() {
		return this;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		  boolean bRet = true;
		 // Back is always consumed and asks for confirmation instead of leaving directly.
		 if(keyCode == KeyEvent.KEYCODE_BACK)
		  {
		   showGiveUpDialog();
		   bRet = true;
		  } else
		  {
		      bRet = super.onKeyDown(keyCode, event);
		  }
		     return bRet;
		}
	
	private void showGiveUpDialog() {
		try {
			
			final Dialog dialog = new Dialog(getContext());
			Window w = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_confirmation);
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			TextView txtMessage=(TextView) w.findViewById(R.id.txtMessage);
			txtMessage.setTypeface(CommonFunctions.getRockWell(getContext()));
			Button btnOk = (Button) w.findViewById(R.id.btnYes);
			btnOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Giving up sets this static flag on QuizSelectionActivity and closes the quiz
					// without submitting a score.
					QuizSelectionActivity.isFromScoreSubmitActivity=true;
					dialog.dismiss();
					finish();
				}
			});

			Button btnNotNow = (Button) w.findViewById(R.id.btnNotNow);
			btnNotNow.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			// Not cancelable, so only the two buttons close the dialog.
			dialog.setCancelable(false);
			dialog.show();
		
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	
	private String getAnswerDetails() {
		String answer="";
		
		// An answer that is the text "null" is treated as missing and falls back to the
		// placeholder.
		if(objAnswer.getAnswer()!=null &&
				!objAnswer.getAnswer().equals("null")){
			// Appending the Spanned from Html.fromHtml to a String keeps only its text, so the
			// result carries no HTML tags.
			answer=answer+Html.fromHtml("<h2>"+objAnswer.getAnswer()+"</h2>");
		}

		// Also catches an answer that is empty or renders to no text.
		if(answer.length()<=0){
			answer=answer+Html.fromHtml("<h2>Answer Not Available</h2>");
		}

		return answer;
	}
	private String getQuestionDetails() {

		String question="";

		question=question+Html.fromHtml("<h2>"+listQuestion.get(currentQuestionNumber).getQuestion()+"</h2>");

		return question;
	}

	/**
	 * Only animation1 and animation2 register this listener, so the else branch is the end of the
	 * second flip half.
	 */
	public void onAnimationEnd(Animation animation) {
		if (animation == animation1) {
			// When true, the first half ends by showing the answer and enabling the buttons;
			// otherwise it turns back to the question and disables them.
			if (isBackOfCardShowing) {
				txtQuestion.setText(getAnswerDetails());
				txtQuestion.setTypeface(CommonFunctions.getRockWell(getContext()));
				txtTapToView.setText(R.string.playquiz_self_tap_que);
				startBlinkWrongAndRightButtons();
			} else {
				txtQuestion.setTypeface(CommonFunctions.getRockWellBold(getContext()));
				txtTapToView.setText(R.string.playquiz_self_tap_ans);
				txtQuestion.setText(getQuestionDetails());
				stopBlinkWrongAndRightButtons();
			}
			txtQuestion.clearAnimation();
			txtQuestion.setAnimation(animation2);
			txtQuestion.startAnimation(animation2);
		} else {
			layoutQuestion.setEnabled(true);
			// Toggling here, after the whole flip, lets the next tap go the other way.
			isBackOfCardShowing = isBackOfCardShowing ? false : true;
		}
	}
	
	private void stopBlinkWrongAndRightButtons() {
		btnCorrect.clearAnimation();
		btnWrong.clearAnimation();
		btnCorrect.setEnabled(false);
		btnWrong.setEnabled(false);
	}
	
	private void startBlinkWrongAndRightButtons() {
		try {
			btnCorrect.setEnabled(true);
			btnWrong.setEnabled(true);
			// One alpha animation is shared by both buttons, fading 0 to 1 over 370 ms, then
			// reversing, forever, until stopBlinkWrongAndRightButtons clears it.
			Animation anim = new AlphaAnimation(0.00f, 1.00f);
			anim.setDuration(370); //You can manage the blinking time with this parameter
			anim.setStartOffset(20);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			btnCorrect.startAnimation(anim);
			btnWrong.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}

}
