/*
 * Runs one play-through of a stored quiz: it reads the quiz id from the launching intent, asks the
 * database for a random question list, and shows one question at a time as up to four
 * multiple-choice buttons or up to four left/right match-pair rows. Answering scores the question
 * into a fresh SubmitScoreDetail, which is appended to the static listScore after a short delay;
 * then currentQuestionNumber advances and setQuestionData redraws, or after the last question the
 * totals go to PlayQuizSubmitScoreActivity. The shuffled answer lists and the current index are
 * shared by the layout, checking, hint, share and Facebook-post code, so all of them read
 * whichever question is on screen. The back key asks before abandoning the round.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.MatchPair;
import com.raltafen.quizi.objects.Multichoice;
import com.raltafen.quizi.objects.Question;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.objects.SubmitScoreDetail;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PlayQuizNormalActivity extends Activity {

	LinearLayout layoutMultiChoice, layoutMatchPair;
	TextView txtQueNo, txtQuizScore, txtTotalScore, txtQuestion, lblQuizScore,
			lblTotalScore;
	Button txtAnswer1, txtAnswer2, txtAnswer3, txtAnswer4, btnPair1a,
			btnPair1b, btnPair2a, btnPair2b, btnPair3a, btnPair3b, btnPair4a,
			btnPair4b, btnHelp, btnHelpFB;
	/**
	 * Created anew on each Facebook-help tap in postToWallthroughfacebook, then read by
	 * LoginDialogListener and by the worker thread in postToWall.
	 */
	private Facebook facebook;
	ImageView img_playquiz_normal_rightanswer, img_normal_quizscore;
	Database_Helper objDB;
	ScrollView scroll;
	/**
	 * Loaded in onCreate; if that lookup throws it stays null, getDataFromDatabase's exception is
	 * caught and printed, and no question is drawn.
	 */
	Quiz objSelectedQuiz;
	ArrayList<Question> listQuestion;
	/**
	 * Shuffled options of the current multiple-choice question; entry i is shown on answer button
	 * i+1, so the position each click handler passes to checkMultiChoiceAnswer indexes this list.
	 */
	ArrayList<Multichoice> listMultiChoiceAns;
	/**
	 * Shuffled order of the right-hand (b) column: entry i supplies the pair2 text of
	 * btnPair(i+1)b and is what setMatchPairObject assigns when that button is tapped.
	 */
	ArrayList<MatchPair> listMatchPairAns;
	/**
	 * Order of the left-hand (a) column: entry i supplies the pair1 text of btnPair(i+1)a and is
	 * the expected pair for row i when checking.
	 */
	ArrayList<MatchPair> listMatchPairAnsOriginal;
	/**
	 * Set to true on a hint tap; in this class it is otherwise read for debug logging.
	 */
	boolean isHintDialogVisible = false;
	/**
	 * questionLimit is the number of questions requested from the database; currentQuestionNumber
	 * is the zero-based index into listQuestion, shown to the player as index + 1.
	 */
	int questionLimit = 0, currentQuestionNumber = 0;
	/**
	 * One slot per visible left row, holding the MatchPair picked for that row or an empty
	 * MatchPair while unassigned; setLayoutForMatchPair sizes it to the row count, 2 to 4.
	 */
	ArrayList<MatchPair> listMatchPairSelectedAnswer = new ArrayList<MatchPair>();
	/**
	 * Index of the left button tapped last for this question, or -1 before any; the b handlers
	 * skip setColorToAnswer while it is -1.
	 */
	int matchPairSelectedQuePos = -1;
	/**
	 * Static, so the recorded answers outlive this activity instance; each answered question adds
	 * one entry through setScoreListData, and nothing here clears it.
	 */
	public static ArrayList<SubmitScoreDetail>  listScore = new ArrayList<SubmitScoreDetail>();
	/**
	 * Per-question record filled by the answer checks; setQuestionData replaces it with a new
	 * instance for every question.
	 */
	SubmitScoreDetail objScore = new SubmitScoreDetail();
	/**
	 * totalScore starts from the stored user total and quizScore from 0, both rising by 2 per
	 * correct answer; totalMinusScore is not changed in this class and is sent on as 0. density is
	 * the integer screen density, at least 1, and padding is 8 times it in pixels.
	 */
	int totalCorrectAnswer = 0, totalScore = 0, totalMinusScore = 0,
			quizScore = 0, density = 0, padding = 0,quizid=0;

	/**
	 * Frame animation of the custom progress view in postToWall; stopped when that dialog is
	 * dismissed.
	 */
	AnimationDrawable anim = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		// Window features must be requested before setContentView adds the content, so this call
		// stays ahead of the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.play_quiz_normal_activity);
		objDB = new Database_Helper(getContext());
		try {
			// A missing extras bundle throws here and is caught, leaving quizid at 0 and
			// objSelectedQuiz unset.
			quizid=getIntent().getExtras().getInt("quizId");
			objSelectedQuiz = objDB.getQuizDetailPlay(String.valueOf(quizid));
			
			
			// Full-screen ads are loaded once the stored played-quiz count exceeds 5; a count that
			// does not parse throws and skips them.
			if(Integer.parseInt(objDB.getUserDetail().getTotal_quiz_played())>5){
				CommonFunctions.loadFullScreenAds(getContext());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The cast truncates the float density: 2.75 gives 2, 1.5 gives 1, and 0.75 gives 0, which
		// the next check lifts to 1.
		density = (int) metrics.density;
		if (density == 0)
			density = 1;
		// For example density 3 gives 24 px of padding, re-applied on every answer button whenever
		// its background changes.
		padding = (density * 8);
		// Views must be bound before setScore writes the score labels and before
		// getDataFromDatabase draws the first question.
		setViews();
		try {
			// If the stored total does not parse, totalScore stays 0 and setScore is skipped, so
			// the score labels keep their layout text until the first correct answer.
			totalScore = Integer.parseInt(objDB.getUserDetail().getTotal_score());
			setScore();
		} catch (Exception e) {
		}
		// Runs last because it draws question 0 into the views bound above, using the padding
		// computed above.
		getDataFromDatabase();
		}catch(Exception e){e.printStackTrace();}
	}

	private void setViews() {
		try{
		scroll = (ScrollView) findViewById(R.id.scroll);
		txtQueNo = (TextView) findViewById(R.id.txtQueNo);
		txtQueNo.setTypeface(CommonFunctions.getChunkFive(getContext()));
		layoutMultiChoice = (LinearLayout) findViewById(R.id.lila_normal_multichoice_answers);
		layoutMatchPair = (LinearLayout) findViewById(R.id.lila_normal_matchpair_answers);
		img_playquiz_normal_rightanswer = (ImageView) findViewById(R.id.img_playquiz_normal_rightanswer);
		// Opens the correct-answer dialog for the question on screen; question_type 0 means
		// multiple choice and any other value means match pair.
		img_playquiz_normal_rightanswer
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						isHintDialogVisible = true;
						Debugger.debugE("ON CLICK HINT : " + isHintDialogVisible);
						// Clamps the index to the last question so the list lookup below stays in
						// range.
						if(currentQuestionNumber>=listQuestion.size())
							currentQuestionNumber = listQuestion.size() - 1;
						if (listQuestion.get(currentQuestionNumber)
								.getQuestion_type() == 0)
							highlightCorrectAnswer(true);
						else
							highlightCorrectAnswer(false);
					}
				});
		txtQuestion = (TextView) findViewById(R.id.tv_normal_question);
		txtQuestion.setTypeface(CommonFunctions.getChunkFive(getContext()));
		txtTotalScore = (TextView) findViewById(R.id.tv_normal_totalscore);
		txtTotalScore.setTypeface(CommonFunctions.getChunkFive(getContext()));
		txtQuizScore = (TextView) findViewById(R.id.tv_normal_quizscore);
		txtQuizScore.setTypeface(CommonFunctions.getChunkFive(getContext()));

		lblQuizScore = (TextView) findViewById(R.id.lblQuizScore);
		lblQuizScore.setTypeface(CommonFunctions.getRockWell(getContext()));
		lblTotalScore = (TextView) findViewById(R.id.lblTotalScore);
		lblTotalScore.setTypeface(CommonFunctions.getRockWell(getContext()));

		// MULTIPLE TEXTVIEW
		txtAnswer1 = (Button) findViewById(R.id.btn_normal_answer1);
		txtAnswer1.setTypeface(CommonFunctions.getRockWell(getContext()));
		// Returns false so the touch is not consumed and the click listener still fires; the
		// method it calls has no body, so this touch handler changes nothing beyond logging.
		txtAnswer1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Debugger.debugE("on touch1");
				disableMultiChoiceButtonsTouch((Button) v);
				return false;
			}
		});
		
		txtAnswer1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View v) {
				Debugger.debugE("on click1");
				// Disabling the answer and help buttons first stops a second tap from scoring the
				// same question again before the delayed advance redraws and re-enables them.
				disableMultiChoiceButtons();
				Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
				txtAnswer1.startAnimation(logoMoveAnimation);
				// Position 0 refers to listMultiChoiceAns.get(0), the option whose text
				// setLayoutForMultiChoice put on this button.
				checkMultiChoiceAnswer(0, (Button) v);
			}
		});
		txtAnswer2 = (Button) findViewById(R.id.btn_normal_answer2);
		txtAnswer2.setTypeface(CommonFunctions.getRockWell(getContext()));
		txtAnswer2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Debugger.debugE("on touch2");
				disableMultiChoiceButtonsTouch((Button) v);
				return false;
			}
		});
		
		txtAnswer2.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Debugger.debugE("on click2");
				Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
				txtAnswer2.startAnimation(logoMoveAnimation);
				disableMultiChoiceButtons();
				checkMultiChoiceAnswer(1, (Button) v);
			}
		});
		txtAnswer3 = (Button) findViewById(R.id.btn_normal_answer3);
		txtAnswer3.setTypeface(CommonFunctions.getRockWell(getContext()));
		txtAnswer3.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Debugger.debugE("on touch3");
				disableMultiChoiceButtonsTouch((Button) v);
				return false;
			}
		});
		
		txtAnswer3.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Debugger.debugE("on click3");
				Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
				txtAnswer3.startAnimation(logoMoveAnimation);
				disableMultiChoiceButtons();
				checkMultiChoiceAnswer(2, (Button) v);
			}
		});
		txtAnswer4 = (Button) findViewById(R.id.btn_normal_answer4);
		txtAnswer4.setTypeface(CommonFunctions.getRockWell(getContext()));
		txtAnswer4.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Debugger.debugE("on touch4");
				disableMultiChoiceButtonsTouch((Button) v);
				return false;
			}
		});
		
		txtAnswer4.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Debugger.debugE("on click4");
				Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
				txtAnswer4.startAnimation(logoMoveAnimation);
				disableMultiChoiceButtons();
				checkMultiChoiceAnswer(3, (Button) v);
			}
		});

		// MATCH PAIR TEXTVIEW
		btnPair1a = (Button) findViewById(R.id.btn_normal_pair1a);
		btnPair1a.setTypeface(CommonFunctions.getRockWell(getContext()));
		// Left buttons only record which row is active; the row gets its colour when a right
		// button is tapped after it.
		btnPair1a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
				btnPair1a.startAnimation(logoMoveAnimation);
				matchPairSelectedQuePos = 0;
			}
		});
		btnPair1b = (Button) findViewById(R.id.btn_normal_pair1b);
		btnPair1b.setTypeface(CommonFunctions.getRockWell(getContext()));
		btnPair1b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
				btnPair1b.startAnimation(logoMoveAnimation);
				// Unlike the other right buttons, this one animates even when no left row is
				// selected; the assignment itself still needs a selected row.
				if (matchPairSelectedQuePos != -1)
					setColorToAnswer((Button) v, 0);
			}
		});
		btnPair2a = (Button) findViewById(R.id.btn_normal_pair2a);
		btnPair2a.setTypeface(CommonFunctions.getRockWell(getContext()));
		btnPair2a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
				btnPair2a.startAnimation(logoMoveAnimation);
				matchPairSelectedQuePos = 1;
			}
		});
		btnPair2b = (Button) findViewById(R.id.btn_normal_pair2b);
		btnPair2b.setTypeface(CommonFunctions.getRockWell(getContext()));
		btnPair2b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (matchPairSelectedQuePos != -1)
				{
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair2b.startAnimation(logoMoveAnimation);
					setColorToAnswer((Button) v, 1);
				}
			}
		});
		btnPair3a = (Button) findViewById(R.id.btn_normal_pair3a);
		btnPair3a.setTypeface(CommonFunctions.getRockWell(getContext()));
		btnPair3a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
				btnPair3a.startAnimation(logoMoveAnimation);
				matchPairSelectedQuePos = 2;
			}
		});
		btnPair3b = (Button) findViewById(R.id.btn_normal_pair3b);
		btnPair3b.setTypeface(CommonFunctions.getRockWell(getContext()));
		btnPair3b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (matchPairSelectedQuePos != -1)
				{
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair3b.startAnimation(logoMoveAnimation);
					setColorToAnswer((Button) v, 2);
				}
			}
		});
		btnPair4a = (Button) findViewById(R.id.btn_normal_pair4a);
		btnPair4a.setTypeface(CommonFunctions.getRockWell(getContext()));
		btnPair4a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
				btnPair4a.startAnimation(logoMoveAnimation);
				matchPairSelectedQuePos = 3;
			}
		});
		btnPair4b = (Button) findViewById(R.id.btn_normal_pair4b);
		btnPair4b.setTypeface(CommonFunctions.getRockWell(getContext()));
		btnPair4b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (matchPairSelectedQuePos != -1)
				{
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair4b.startAnimation(logoMoveAnimation);
					setColorToAnswer((Button) v, 3);
				}
			}
		});

		btnHelp = (Button) findViewById(R.id.btn_normal_askforhelp);
		// Shares the question and its options as plain text through the system chooser; any
		// exception, such as a failed launch, is swallowed.
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, getQuestionString());
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Do Me a Favour");
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent,
							"Ask for help on..."));
				} catch (Exception e) {
				}
			}
		});

		btnHelpFB = (Button) findViewById(R.id.btn_normal_askforhelp_on_FB);
		btnHelpFB.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// The feed post needs network access, so without a connection it only shows a
					// toast.
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						postToWallthroughfacebook();
					} else {
						CommonFunctions.toastLong(getContext(),
								"No Internet Connection");
					}
				} catch (Exception e) {
				}
			}
		});
		}catch(Exception e){e.printStackTrace();}
	}

	private void getDataFromDatabase() {
		try{
		// A quiz that is not "free" and not purchased is limited to its free-question count;
		// otherwise all added questions are requested. For example type "paid", is_purchased
		// "false" and 5 free questions gives questionLimit 5. Both string comparisons ignore case.
		if (!objSelectedQuiz.getQuiz_type().equalsIgnoreCase("free")
				&& !objSelectedQuiz.getIs_purchased().equalsIgnoreCase("true"))
			questionLimit = objSelectedQuiz.getNo_of_free_ques();
		else
			questionLimit = objSelectedQuiz.getTotal_added_question();
		listQuestion = objDB.getRandomQuestionList(objSelectedQuiz.getQuiz_id(),
				questionLimit, 7);
		// Draws the question at currentQuestionNumber, which is still 0 here.
		setQuestionData();
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Adds nothing to the platform behaviour; pending Handler callbacks still run after a pause.
	 */
	public void onPause(){
		super.onPause();
		
	}

	private void setQuestionData() {
		try{
		// Scrolls back to the top on the next layout pass so the new question starts in view; the
		// listener then removes itself, so later layouts leave the player's scrolling alone.
		scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						scroll.fullScroll(ScrollView.FOCUS_UP);
					}
				});

		txtQueNo.setText(String.valueOf(currentQuestionNumber + 1));
		// A new record per question keeps entries already added to listScore from being
		// overwritten by the next question's answers.
		objScore = new SubmitScoreDetail();
		objScore.setQuestion_id(String.valueOf(listQuestion.get(
				currentQuestionNumber).getQuestion_id()));
		objScore.setQuestion_type(String.valueOf(listQuestion.get(
				currentQuestionNumber).getQuestion_type()));
		// Question type 0 loads the multiple-choice options; any other type loads match pairs.
		if (listQuestion.get(currentQuestionNumber).getQuestion_type() == 0) {
			listMultiChoiceAns = objDB.getMultichoiceList(String.valueOf(listQuestion.get(currentQuestionNumber).getQuestion_id()));
			// A seed from System.nanoTime gives a different option order on each visit to a
			// question.
			long seed = System.nanoTime();
			Collections.shuffle(listMultiChoiceAns, new Random(seed));
			setLayoutForMultiChoice();
		} else {
			listMatchPairAns = objDB.getMatchPairList(String.valueOf(listQuestion
					.get(currentQuestionNumber).getQuestion_id()));
			listMatchPairAnsOriginal = objDB.getMatchPairList(String
					.valueOf(listQuestion.get(currentQuestionNumber).getQuestion_id()));
			// Both pair lists come back in the same order and have the same length, so shuffling
			// each with a Random built from the same seed gives them the same permutation; this
			// keeps row i of the left column and entry i of listMatchPairAnsOriginal as the same
			// pair.
			long seed = System.nanoTime();
			Collections.shuffle(listMatchPairAns, new Random(seed));
			Collections.shuffle(listMatchPairAnsOriginal, new Random(seed));
			// A second seed reshuffles the right column alone. For example, rows A,B,C,D might
			// become C,A,D,B for both lists, and then B,D,A,C for listMatchPairAns, so the left
			// column reads C,A,D,B while the right column reads B,D,A,C; by chance the two orders
			// can still match.
			seed = System.nanoTime();
			Collections.shuffle(listMatchPairAns, new Random(seed));
			setLayoutForMatchPair();
		}
		// The hint icon stays hidden until a wrong answer shows it in doForWrongAnswer.
		img_playquiz_normal_rightanswer.clearAnimation();
		img_playquiz_normal_rightanswer.setVisibility(View.INVISIBLE);

		txtQuestion.clearAnimation();
		txtQuestion.setText(listQuestion.get(currentQuestionNumber).getQuestion());
		Animation fade_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_up_question);
		fade_anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation anim) {
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationEnd(Animation anim) {
				// Waits the configured scale-animation time plus 100 ms after the question fade
				// ends before animating the answer buttons in; the option count tells
				// CommonFunctions how many buttons to reveal.
				new Handler().postDelayed(new Runnable() {
					public void run() {
							try {
								// The index is read when the delayed task runs, not when it was
								// posted, so it follows whatever question is current by then.
								if (listQuestion.get(currentQuestionNumber).getQuestion_type() == 0) {
									CommonFunctions.setAnimationForMultiChoiceAnswers(txtAnswer1, txtAnswer2, txtAnswer3, txtAnswer4,getContext(),listMultiChoiceAns.size());
								} else {
									CommonFunctions.setAnimationForMatchPairAnswers(btnPair1a, btnPair1b, btnPair2b, btnPair2a, btnPair3a, btnPair3b, btnPair4a, btnPair4b,getContext(),listMatchPairAns.size());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				}, (getResources().getInteger(R.integer.scale_animation) + 100));
			}
		});
		txtQuestion.startAnimation(fade_anim);
		Debugger.debugE("SET QUESTION DATA : " + isHintDialogVisible);
		}catch(Exception e){}
	}

	private void setScore() {
		try {
			// Both labels show the number followed by " QP", for example "24 QP".
			txtTotalScore.setText(String.valueOf(totalScore) + " QP");
			txtQuizScore.setText(String.valueOf(quizScore) + " QP");
		} catch (Exception e) {e.printStackTrace();
		}
	}

	private void setLayoutForMultiChoice() {
		try{
		
		layoutMatchPair.clearAnimation();
		layoutMultiChoice.clearAnimation();
		layoutMatchPair.setVisibility(View.GONE);
		
		// The first two options are read unconditionally, so a question with fewer than two
		// options throws here and the exception is caught and printed, leaving the layout half
		// filled.
		txtAnswer1.setText(listMultiChoiceAns.get(0).getAnswer());
		txtAnswer1.setBackgroundResource(R.drawable.btn_normal);
		txtAnswer1.setPadding(padding, padding, padding, padding);
		txtAnswer1.setTextColor(getResources().getColor(R.color.black));
		
		txtAnswer2.setText(listMultiChoiceAns.get(1).getAnswer());
		txtAnswer2.setBackgroundResource(R.drawable.btn_normal);
		txtAnswer2.setPadding(padding, padding, padding, padding);
		txtAnswer2.setTextColor(getResources().getColor(R.color.black));
		
		// All four buttons start INVISIBLE, keeping their space while the entry animation that
		// runs after the question fade reveals them; buttons 3 and 4 become GONE when there is no
		// option for them, for example a three-option question hides button 4.
		txtAnswer1.setVisibility(View.INVISIBLE);
		txtAnswer2.setVisibility(View.INVISIBLE);
		txtAnswer3.setVisibility(View.INVISIBLE);
		txtAnswer4.setVisibility(View.INVISIBLE);
		if (listMultiChoiceAns.size() > 2) {
			txtAnswer3.setText(listMultiChoiceAns.get(2).getAnswer());
			txtAnswer3.setBackgroundResource(R.drawable.btn_normal);
			txtAnswer3.setTextColor(getResources().getColor(R.color.black));
			txtAnswer3.setPadding(padding, padding, padding, padding);
		} else
			txtAnswer3.setVisibility(View.GONE);
		if (listMultiChoiceAns.size() > 3) {
			txtAnswer4.setText(listMultiChoiceAns.get(3).getAnswer());
			txtAnswer4.setBackgroundResource(R.drawable.btn_normal);
			txtAnswer4.setTextColor(getResources().getColor(R.color.black));
			txtAnswer4.setPadding(padding, padding, padding, padding);
		} else
			txtAnswer4.setVisibility(View.GONE);
		layoutMultiChoice.setVisibility(View.VISIBLE);
		
		final Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		layoutMultiChoice.startAnimation(slide);
		// The previous answer disabled these buttons, so they are re-enabled for the new question.
		enableMultiChoiceButtons();
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Has no body; the four touch listeners call it with the touched button, so those calls change
	 * nothing.
	 */
	protected void disableMultiChoiceButtonsTouch(Button btn) {
	}

	private void setLayoutForMatchPair() {
		try{
		layoutMatchPair.clearAnimation();
		layoutMultiChoice.clearAnimation();
		layoutMultiChoice.setVisibility(View.GONE);
		// Left text comes from listMatchPairAnsOriginal and right text from the shuffled
		// listMatchPairAns; only the right buttons get their background, padding and text colour
		// reset to normal.
		btnPair1a.setText(listMatchPairAnsOriginal.get(0).getPair1());
		btnPair1b.setText(listMatchPairAns.get(0).getPair2());
		btnPair1b.setBackgroundResource(R.drawable.btn_normal);
		btnPair1b.setPadding(padding, padding, padding, padding);
		btnPair1b.setTextColor(getResources().getColor(R.color.black));
		btnPair2a.setText(listMatchPairAnsOriginal.get(1).getPair1());
		btnPair2b.setText(listMatchPairAns.get(1).getPair2());
		btnPair2b.setBackgroundResource(R.drawable.btn_normal);
		btnPair2b.setPadding(padding, padding, padding, padding);
		btnPair2b.setTextColor(getResources().getColor(R.color.black));
		// Starts with two empty slots for the two rows that always show, and one more is added
		// below for each of a third and fourth row, so the slot count always equals the number of
		// visible rows.
		listMatchPairSelectedAnswer.clear();
		listMatchPairSelectedAnswer.add(new MatchPair());
		listMatchPairSelectedAnswer.add(new MatchPair());
		// Clears the left selection carried over from the previous question, so right taps are
		// ignored until a left button is tapped again.
		matchPairSelectedQuePos = -1;
		
		
		
		btnPair1a.setVisibility(View.INVISIBLE);
		btnPair1b.setVisibility(View.INVISIBLE);
		btnPair2a.setVisibility(View.INVISIBLE);
		btnPair2b.setVisibility(View.INVISIBLE);
		btnPair3a.setVisibility(View.INVISIBLE);
		btnPair3b.setVisibility(View.INVISIBLE);
		btnPair4a.setVisibility(View.INVISIBLE);
		btnPair4b.setVisibility(View.INVISIBLE);
		
		if (listMatchPairAns.size() > 2) {
			listMatchPairSelectedAnswer.add(new MatchPair());
			btnPair3a.setText(listMatchPairAnsOriginal.get(2).getPair1());
			btnPair3b.setText(listMatchPairAns.get(2).getPair2());
			btnPair3b.setBackgroundResource(R.drawable.btn_normal);
			btnPair3b.setTextColor(getResources().getColor(R.color.black));
			btnPair3b.setPadding(padding, padding, padding, padding);
		} else {
			btnPair3a.setVisibility(View.GONE);
			btnPair3b.setVisibility(View.GONE);
		}
		if (listMatchPairAns.size() > 3) {
			listMatchPairSelectedAnswer.add(new MatchPair());
			btnPair4a.setText(listMatchPairAnsOriginal.get(3).getPair1());
			btnPair4b.setText(listMatchPairAns.get(3).getPair2());
			btnPair4b.setBackgroundResource(R.drawable.btn_normal);
			btnPair4b.setTextColor(getResources().getColor(R.color.black));
			btnPair4b.setPadding(padding, padding, padding, padding);
		} else {
			btnPair4a.setVisibility(View.GONE);
			btnPair4b.setVisibility(View.GONE);
		}
		layoutMatchPair.setVisibility(View.VISIBLE);
		
		final Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		layoutMatchPair.startAnimation(slide);
		
		// Re-enables the pair and help buttons that disableMatchpairButtons turned off once the
		// previous question was fully assigned.
		enableMatchpairButtons();
		}catch(Exception e){e.printStackTrace();}
	}

	private void postToWallthroughfacebook() {
		try{
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// Without stored credentials the player logs in first, and LoginDialogListener.onComplete
		// makes the post; otherwise it posts at once.
		if (!CommonFunctions.restoreCredentials(facebook, getContext())) {
			loginAndPostToWall();
		} else {
			postToWall();
		}
		}catch(Exception e){e.printStackTrace();}
	}

	public void loginAndPostToWall() {
		facebook.authorize(this, CommonFunctions.PERMISSIONS, -1, new LoginDialogListener());
	}

	@SuppressWarnings("deprecation")
	public void postToWall() {
		try{
		// Shows a non-cancelable progress dialog whose content is the custom layout with a looping
		// frame animation, then runs the network calls on a new thread so the UI thread is not
		// blocked.
		final ProgressDialog pDialog = new ProgressDialog(getContext());
		LinearLayout v = (LinearLayout) ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_progress, null);

		try {
			ImageView image = (ImageView) v.findViewById(R.id.image);
			// The background is an animation-list drawable, so the cast yields an
			// AnimationDrawable; setOneShot(false) makes it loop until stopped.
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

		try {
			Thread thread = new Thread() {

				@Override
				public void run() {
					try {
						// The "me" response is overwritten by the feed post's response below,
						// which alone decides the toast.
						String response = facebook.request("me");
						Bundle params = new Bundle();
						// The question text goes into "name" and the options into "description",
						// each built from the current question at the moment the thread runs.
						params.putString("name", getString(R.string.help_me)
								+ " : \n" + listQuestion.get(currentQuestionNumber).getQuestion());
						params.putString("description", getAnswersStringFB());
						params.putString("link", getString(R.string.landing_page));
						params.putString("picture", getString(R.string.connection_img_url_quizi_logo));

						response = facebook.request("me/feed", params, "POST");
						final String res = response;
						Debugger.debugE("RES : " + response);
						// The dialog, animation and toasts are views, so they are updated back on
						// the UI thread.
						PlayQuizNormalActivity.this.runOnUiThread(new Runnable() {
							public void run() {

								if (pDialog != null) {
									anim.stop();
									pDialog.dismiss();
								}
								// Success means a non-null, non-empty response that is not "false"
								// and contains no "error"; anything else shows the failure toast.
								if (res != null && !res.equals("") && !res.equals("false")
										&& !res.contains("error")) {

									CommonFunctions.toastLong(getContext(),"Question Posted on Your Wall");
								} else {
									CommonFunctions.toastLong(getContext(),"Problem While Wall Post");
								}

							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// On an exception inside the thread the dialog is dismissed without any
						// toast.
						if (pDialog != null) {
							anim.stop();
							pDialog.dismiss();
						}
					}
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (pDialog != null) {
				anim.stop();
				pDialog.dismiss();
			}
		}
		}catch(Exception e){e.printStackTrace();}
	}

	protected String getQuestionString() {
		// Builds the shared text: the question, a blank line, then numbered lines such as "\n 1.
		// Paris", and a closing block of app string resources.
		String que = listQuestion.get(currentQuestionNumber).getQuestion();
		que += "\n";
		if (listQuestion.get(currentQuestionNumber).getQuestion_type() == 0)
		{
			for (int i = 0; i < listMultiChoiceAns.size(); i++)
				que += "\n " + (i + 1) + ". " + listMultiChoiceAns.get(i).getAnswer();
		} else
		{
			// Each line pairs the left text at row i with the right text at row i as they appear
			// on screen, not the correct pairing, so the helper sees the puzzle unsolved.
			for (int i = 0; i < listMatchPairAnsOriginal.size(); i++)
				que += "\n " + (i + 1) + ". " + listMatchPairAnsOriginal.get(i).getPair1() + " -> " + listMatchPairAns.get(i).getPair2();
		}
		return que + "\n\n " + getString(R.string.via) + getString(R.string.download_string) + "\n " + getString(R.string.download_app);
	}

	protected String getAnswersStringFB() {
		// Same option listing as getQuestionString but numbered as "(1)" without the question,
		// which postToWall sends separately in "name"; multiple-choice lines get a blank line
		// between them.
		String que = "\n";
		if (listQuestion.get(currentQuestionNumber).getQuestion_type() == 0)
		{
			
			for (int i = 0; i < listMultiChoiceAns.size(); i++)
				que += "\n\n (" + (i + 1) + ") " + listMultiChoiceAns.get(i).getAnswer();
		}
		else
		{
			for (int i = 0; i < listMatchPairAnsOriginal.size(); i++)
				que += "\n (" + (i + 1) + ") " + listMatchPairAnsOriginal.get(i).getPair1() + " -> " + listMatchPairAns.get(i).getPair2();
		}
		return que;
	}

	/**
	 * Turns off every pair button and both help buttons once all rows are assigned, so nothing
	 * changes while the result shows and the delayed advance is pending.
	 */
	private void disableMatchpairButtons() {
		btnPair1a.setEnabled(false);
		btnPair2a.setEnabled(false);
		btnPair3a.setEnabled(false);
		btnPair4a.setEnabled(false);
		btnPair1b.setEnabled(false);
		btnPair2b.setEnabled(false);
		btnPair3b.setEnabled(false);
		btnPair4b.setEnabled(false);
		btnHelp.setEnabled(false);
		btnHelpFB.setEnabled(false);
	}

	private void enableMatchpairButtons() {
		btnPair1a.setEnabled(true);
		btnPair2a.setEnabled(true);
		btnPair3a.setEnabled(true);
		btnPair4a.setEnabled(true);
		btnPair1b.setEnabled(true);
		btnPair2b.setEnabled(true);
		btnPair3b.setEnabled(true);
		btnPair4b.setEnabled(true);
		btnHelp.setEnabled(true);
		btnHelpFB.setEnabled(true);
	}

	/**
	 * Enables all four answer buttons, including ones hidden with GONE, which cannot be tapped
	 * while hidden.
	 */
	private void enableMultiChoiceButtons() {
		txtAnswer1.setEnabled(true);
		txtAnswer2.setEnabled(true);
		txtAnswer3.setEnabled(true);
		txtAnswer4.setEnabled(true);
		btnHelp.setEnabled(true);
		btnHelpFB.setEnabled(true);
	}

	private void disableMultiChoiceButtons() {
		txtAnswer1.setEnabled(false);
		txtAnswer2.setEnabled(false);
		txtAnswer3.setEnabled(false);
		txtAnswer4.setEnabled(false);
		btnHelp.setEnabled(false);
		btnHelpFB.setEnabled(false);
	}

	/**
	 * Acts only once every slot is filled; a slot counts as empty when its pair1 is null or
	 * zero-length. A partial assignment returns without scoring, so the player can keep
	 * rearranging.
	 */
	protected void checkMatchPairAnswer() {
		try{
		int counter;
		
		boolean check = true;
		for (int i = 0; i < listMatchPairSelectedAnswer.size(); i++) {
			if (listMatchPairSelectedAnswer.get(i).getPair1() == null
					|| listMatchPairSelectedAnswer.get(i).getPair1().length() <= 0)
				check = false;
		}
		if (check) {
			disableMatchpairButtons();
			counter = 0;
			// Records the row count and, for each row, the id of the expected pair and the id of
			// the pair the player picked.
			objScore.setTotal_pairs(String.valueOf(listMatchPairAnsOriginal.size()));
			for (int i = 0; i < listMatchPairAnsOriginal.size(); i++) {
				Debugger.debugE("Match Pair Ans --- Pair" + (i + 1) + "a : " + listMatchPairAnsOriginal.get(i).getPair1()
						+ "->Pair" + (i + 1) + "b : "	+ listMatchPairAnsOriginal.get(i).getPair2());
				if (i == 0) {
					objScore.setPair1a(String.valueOf(listMatchPairAnsOriginal.get(i).getPair_id()));
					objScore.setPair1b(String.valueOf(listMatchPairSelectedAnswer.get(i).getPair_id()));
				} else if (i == 1) {
					objScore.setPair2a(String.valueOf(listMatchPairAnsOriginal.get(i).getPair_id()));
					objScore.setPair2b(String.valueOf(listMatchPairSelectedAnswer.get(i).getPair_id()));
				} else if (i == 2) {
					objScore.setPair3a(String.valueOf(listMatchPairAnsOriginal.get(i).getPair_id()));
					objScore.setPair3b(String.valueOf(listMatchPairSelectedAnswer.get(i).getPair_id()));
				} else if (i == 3) {
					objScore.setPair4a(String.valueOf(listMatchPairAnsOriginal.get(i).getPair_id()));
					objScore.setPair4b(String.valueOf(listMatchPairSelectedAnswer.get(i).getPair_id()));
				}
				// Row i is right when the picked pair has the same pair_id as row i's pair in
				// listMatchPairAnsOriginal.
				if (listMatchPairAnsOriginal.get(i).getPair_id() == listMatchPairSelectedAnswer.get(i).getPair_id())
					counter++;
			}
			// Every row must be right: with 3 rows and 2 right, counter 2 differs from size 3 and
			// the whole question counts as wrong.
			if (counter == listMatchPairAnsOriginal.size())
				doForCoreectAnswer();
			else {
				doForWrongAnswer();
			}
		}
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Colours the tapped right button by the selected left row (row 1 orange, row 2 blue, row 3
	 * pink, row 4 yellow) so matching colours show the assignment, then checks whether all rows
	 * are now filled.
	 */
	protected void setColorToAnswer(Button btn, int position) {
		try{
		if (matchPairSelectedQuePos == 0) {
			setMatchPairObject(position);
			btn.setBackgroundResource(R.drawable.btn_orange);
		} else if (matchPairSelectedQuePos == 1) {
			setMatchPairObject(position);
			btn.setBackgroundResource(R.drawable.btn_blue);
		} else if (matchPairSelectedQuePos == 2) {
			setMatchPairObject(position);
			btn.setBackgroundResource(R.drawable.btn_pink);
		} else if (matchPairSelectedQuePos == 3) {
			setMatchPairObject(position);
			btn.setBackgroundResource(R.drawable.btn_yellow);
		}
		btn.setPadding(padding, padding, padding, padding);
		// The padding is set again because a new background drawable can replace the view's
		// padding with its own.
		btn.setTextColor(getResources().getColor(R.color.white));
		checkMatchPairAnswer();
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Moves the right-hand item at pos into the selected row. For each index i it restores the
	 * normal look of right button i if it was this row's previous pick, and empties any slot
	 * already holding the item at pos, so an item belongs to one row at most. For example, row 0
	 * holding item 2 and then given item 1 resets btnPair3b, clears any other row that had item 1,
	 * and stores item 1 in slot 0.
	 */
	private void setMatchPairObject(int pos) {
		try{
		// The slot count equals the row count, which is also the size of listMatchPairAns, so i
		// indexes both lists in range.
		for (int i = 0; i < listMatchPairSelectedAnswer.size(); i++) {
			if (listMatchPairSelectedAnswer.get(matchPairSelectedQuePos).getPair_id() == 
					listMatchPairAns.get(i).getPair_id()) {
				if (i == 0) {
					btnPair1b.setBackgroundResource(R.drawable.btn_normal);
					btnPair1b.setPadding(padding, padding, padding, padding);
					btnPair1b.setTextColor(getResources().getColor(R.color.black));
				} else if (i == 1) {
					btnPair2b.setBackgroundResource(R.drawable.btn_normal);
					btnPair2b.setPadding(padding, padding, padding, padding);
					btnPair2b.setTextColor(getResources().getColor(R.color.black));
				} else if (i == 2) {
					btnPair3b.setBackgroundResource(R.drawable.btn_normal);
					btnPair3b.setPadding(padding, padding, padding, padding);
					btnPair3b.setTextColor(getResources().getColor(R.color.black));
				} else if (i == 3) {
					btnPair4b.setBackgroundResource(R.drawable.btn_normal);
					btnPair4b.setPadding(padding, padding, padding, padding);
					btnPair4b.setTextColor(getResources().getColor(R.color.black));
				}
			}
			if (listMatchPairSelectedAnswer.get(i).getPair_id() == 
					listMatchPairAns.get(pos).getPair_id())
				listMatchPairSelectedAnswer.set(i, new MatchPair());
		}
		listMatchPairSelectedAnswer.set(matchPairSelectedQuePos, listMatchPairAns.get(pos));
		}catch(Exception e){e.printStackTrace();}
	}

	protected void checkMultiChoiceAnswer(int pos, Button btn) {
		try{
		// Stores the option id the player chose, whatever the outcome.
		objScore.setGiven_answerid(String.valueOf(listMultiChoiceAns.get(pos)
				.getOption_id()));
		// The question's option_id names its correct option, so a match means the chosen button is
		// the right one.
		if (listQuestion.get(currentQuestionNumber).getOption_id() == listMultiChoiceAns
				.get(pos).getOption_id()) {
			btn.setBackgroundResource(R.drawable.btn_green_correct_answer);
			doForCoreectAnswer();
		} else {
			btn.setBackgroundResource(R.drawable.btn_red_incorrect_answer);
			doForWrongAnswer();
		}
		btn.setPadding(padding, padding, padding, padding);
		btn.setTextColor(getResources().getColor(R.color.white));
		}catch(Exception e){e.printStackTrace();}
	}

	protected void doForWrongAnswer() {
		try {
			// A wrong answer is recorded as "1", while doForCoreectAnswer records "0"; the scores
			// are left unchanged.
			objScore.setIs_answer_true("1");
			CommonFunctions.playSound(getContext(),R.raw.incorrect);
			// Shows the hint icon so the player can open the correct answer during the 2100 ms
			// pause before the next question.
			img_playquiz_normal_rightanswer.setVisibility(View.VISIBLE);
			try {
				new Handler().postDelayed(new Runnable() { 
					public void run() {
						try {
							// Nothing more once the player has given up during the wait.
							if (isFinishing()) {
								return;
							}
							setScoreListData();
							// With 10 questions, indexes 0 to 8 advance to the next question, and
							// at index 9 the round ends and the score screen opens.
							if (currentQuestionNumber < listQuestion.size() - 1) {
								currentQuestionNumber++;
								setQuestionData();
							} else {
								moveToScoreDetailScreen();
							}
						} catch (Exception e) {e.printStackTrace();
						}
					}
				}, 2100);
			} catch (Exception e) {e.printStackTrace();
			}
		} catch (Exception e) {e.printStackTrace();
		}
	}

	protected void moveToScoreDetailScreen() {
		try {
			// Passes every value as a string extra; "minusScore" carries totalMinusScore.
			Intent i = new Intent(getContext(), PlayQuizSubmitScoreActivity.class);
			i.putExtra("userId", String.valueOf(objDB.getUserID()));
			i.putExtra("quizScore", String.valueOf(quizScore));
			i.putExtra("minusScore", String.valueOf(totalMinusScore));
			i.putExtra("from", "normal");
			i.putExtra("isLiked", objSelectedQuiz.getIs_liked());
			i.putExtra("quizId", String.valueOf(objSelectedQuiz.getQuiz_id()));
			i.putExtra("totalPlayedQuestion",String.valueOf(listQuestion.size()));
			i.putExtra("totalCorrectAnswer",String.valueOf(totalCorrectAnswer));
			// Two points per correct answer, matching the increments in doForCoreectAnswer; for
			// example 7 correct answers send "14".
			i.putExtra("totalCorrectAnswerScore",String.valueOf(totalCorrectAnswer*2));
			startActivity(i);
			// Finishing removes the played quiz from the back stack, so back from the score screen
			// does not return to it.
			finish();
		} catch (Exception e) {e.printStackTrace();
		}
	}

	protected void doForCoreectAnswer() {
		try {
			
			objScore.setIs_answer_true("0");
			CommonFunctions.playSound(getContext(),R.raw.correct);
			// Both the running total and this round's score gain 2 points, and the labels refresh
			// at once.
			totalScore += 2;
			quizScore += 2;
			totalCorrectAnswer++;
			setScore();
			try {
				// A correct answer advances after 1100 ms, shorter than the 2100 ms wait after a
				// wrong one, which leaves time to use the hint.
				new Handler().postDelayed(new Runnable() { 
					public void run() {
						try {
							if (isFinishing()) {
								return;
							}
							setScoreListData();
							if (currentQuestionNumber < listQuestion.size() - 1) {	currentQuestionNumber++;
								setQuestionData();
							} else {
								moveToScoreDetailScreen();
							}
						} catch (Exception e) {	e.printStackTrace();
						}
					}
				}, 1100); 
			} catch (Exception e) {e.printStackTrace();
			}
		} catch (Exception e) {e.printStackTrace();
		}
	}

	/**
	 * Appends a reference to the current record; because setQuestionData then swaps in a new
	 * object, each entry stays tied to its own question.
	 */
	protected void setScoreListData() {
		listScore.add(objScore);
	}

	protected void highlightCorrectAnswer(boolean isMultiChoice) {
		String answer = "",answerDesc="";
		try {
			if(isMultiChoice){
				// For multiple choice, answer becomes the text of the option whose id equals the
				// question's correct option_id.
				answerDesc=listQuestion.get(currentQuestionNumber).getAnswer_description();
			for (int i = 0; i < listMultiChoiceAns.size(); i++) {
				if (listQuestion.get(currentQuestionNumber).getOption_id() == listMultiChoiceAns.get(i).getOption_id()){
					answer = listMultiChoiceAns.get(i).getAnswer();
					break;
				}
			}
			}else{
				answerDesc=listQuestion.get(currentQuestionNumber).getAnswer_description();
				// For match pairs, answer lists the correct pairings from
				// listMatchPairAnsOriginal, one "left --> right" line per row.
				for (int i = 0; i < listMatchPairAnsOriginal.size(); i++) {
					answer += listMatchPairAnsOriginal.get(i).getPair1() + " --> " + listMatchPairAnsOriginal.get(i).getPair2() + "\n";
				}
			}
			displayCorrectDialogAnswer(answer,answerDesc);
		} catch (Exception e) {e.printStackTrace();
		}
	}

	/**
	 * Builds a dialog from dialog_correct_answer, whose views reuse the main screen's ids; the
	 * local buttons and layouts shadow the activity fields of the same names and are looked up in
	 * the dialog's window, so the screen itself is untouched.
	 */
	private void displayCorrectDialogAnswer(String ans,String ansDesc) {
		try {
			final Dialog dialog = new Dialog(getContext());
			Window w = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_correct_answer);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			// Wrap-content size and a transparent window background let the layout's own shape set
			// the dialog's look.
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);

			TextView txtAnswer = (TextView) w.findViewById(R.id.txtAnswer);
			txtAnswer.setTypeface(CommonFunctions.getRockWell(getContext()));
			LinearLayout layoutMultiChoice = (LinearLayout) w.findViewById(R.id.lila_normal_multichoice_answers);
			LinearLayout layoutMatchPair = (LinearLayout) w.findViewById(R.id.lila_normal_matchpair_answers);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			if (listQuestion.get(currentQuestionNumber).getQuestion_type() == 0) {
				layoutMultiChoice.setVisibility(View.VISIBLE);
				layoutMatchPair.setVisibility(View.GONE);
				Button txtAnswer1 = (Button) w
						.findViewById(R.id.btn_normal_answer1);
				txtAnswer1.setTypeface(CommonFunctions
						.getRockWell(getContext()));
				Button txtAnswer2 = (Button) w
						.findViewById(R.id.btn_normal_answer2);
				txtAnswer2.setTypeface(CommonFunctions
						.getRockWell(getContext()));
				Button txtAnswer3 = (Button) w
						.findViewById(R.id.btn_normal_answer3);
				txtAnswer3.setTypeface(CommonFunctions
						.getRockWell(getContext()));
				Button txtAnswer4 = (Button) w
						.findViewById(R.id.btn_normal_answer4);
				txtAnswer4.setTypeface(CommonFunctions
						.getRockWell(getContext()));

				if (listMultiChoiceAns.size() > 2)
					txtAnswer3.setVisibility(View.VISIBLE);
				else
					txtAnswer3.setVisibility(View.GONE);
				if (listMultiChoiceAns.size() > 3)
					txtAnswer4.setVisibility(View.VISIBLE);
				else
					txtAnswer4.setVisibility(View.GONE);
				// Shows the options in the same shuffled order as the screen, turning only the
				// correct one green with white text.
				for (int i = 0; i < listMultiChoiceAns.size(); i++) {
					if (i == 0) {
						if (listQuestion.get(currentQuestionNumber)
								.getOption_id() == listMultiChoiceAns.get(i)
								.getOption_id()) {
							txtAnswer1.setTextColor(getResources().getColor(
									R.color.white));
							txtAnswer1.setBackgroundResource(
									R.drawable.btn_green_correct_answer);
							txtAnswer1.setPadding(padding, padding, padding,
									padding);
						}
						txtAnswer1.setText(listMultiChoiceAns.get(i)
								.getAnswer());
					} else if (i == 1) {
						if (listQuestion.get(currentQuestionNumber)
								.getOption_id() == listMultiChoiceAns.get(i)
								.getOption_id()) {
							txtAnswer2.setTextColor(getResources().getColor(
									R.color.white));
							txtAnswer2
									.setBackgroundResource(
											R.drawable.btn_green_correct_answer);
							txtAnswer2.setPadding(padding, padding, padding,
									padding);
						}
						txtAnswer2.setText(listMultiChoiceAns.get(i)
								.getAnswer());
					} else if (i == 2) {
						if (listQuestion.get(currentQuestionNumber)
								.getOption_id() == listMultiChoiceAns.get(i)
								.getOption_id()) {
							txtAnswer3.setTextColor(getResources().getColor(
									R.color.white));
							txtAnswer3
									.setBackgroundResource(
											R.drawable.btn_green_correct_answer);
							txtAnswer3.setPadding(padding, padding, padding,
									padding);
						}
						txtAnswer3.setText(listMultiChoiceAns.get(i)
								.getAnswer());
					} else if (i == 3) {
						if (listQuestion.get(currentQuestionNumber)
								.getOption_id() == listMultiChoiceAns.get(i)
								.getOption_id()) {
							txtAnswer4
									.setBackgroundResource(
											R.drawable.btn_green_correct_answer);
							txtAnswer4.setPadding(padding, padding, padding,
									padding);
							txtAnswer4.setTextColor(getResources().getColor(
									R.color.white));
						}
						txtAnswer4.setText(listMultiChoiceAns.get(i)
								.getAnswer());
					}
				}
			} else {
				layoutMultiChoice.setVisibility(View.GONE);
				layoutMatchPair.setVisibility(View.VISIBLE);
				
				Button btnPair1a = (Button) w.findViewById(R.id.btn_normal_pair1a);
				btnPair1a.setTypeface(CommonFunctions.getRockWell(getContext()));
				Button btnPair1b = (Button) w.findViewById(R.id.btn_normal_pair1b);
				btnPair1b.setTypeface(CommonFunctions.getRockWell(getContext()));
				Button btnPair2a = (Button) w.findViewById(R.id.btn_normal_pair2a);
				btnPair2a.setTypeface(CommonFunctions.getRockWell(getContext()));
				Button btnPair2b = (Button) w.findViewById(R.id.btn_normal_pair2b);
				btnPair2b.setTypeface(CommonFunctions.getRockWell(getContext()));
				Button btnPair3a = (Button) w.findViewById(R.id.btn_normal_pair3a);
				btnPair3a.setTypeface(CommonFunctions.getRockWell(getContext()));
				Button btnPair3b = (Button) w.findViewById(R.id.btn_normal_pair3b);
				btnPair3b.setTypeface(CommonFunctions.getRockWell(getContext()));
				Button btnPair4a = (Button) w.findViewById(R.id.btn_normal_pair4a);
				btnPair4a.setTypeface(CommonFunctions.getRockWell(getContext()));
				Button btnPair4b= (Button) w.findViewById(R.id.btn_normal_pair4b);
				btnPair4b.setTypeface(CommonFunctions.getRockWell(getContext()));
				
				if (listMatchPairAnsOriginal.size() > 2){
					btnPair3a.setVisibility(View.VISIBLE);
					btnPair3b.setVisibility(View.VISIBLE);
				}
				else{
					btnPair3a.setVisibility(View.GONE);
					btnPair3b.setVisibility(View.GONE);
				}
				if (listMatchPairAnsOriginal.size() > 3){
					btnPair4a.setVisibility(View.VISIBLE);
					btnPair4b.setVisibility(View.VISIBLE);
				}
				else{
					btnPair4a.setVisibility(View.GONE);
					btnPair4b.setVisibility(View.GONE);
				}
				// Fills each row with its correct pair1 and pair2 together, unlike the shuffled
				// right column on screen.
				for (int i = 0; i < listMatchPairAnsOriginal.size(); i++)
				{
					
					if (i == 0) {
						btnPair1a.setText(listMatchPairAnsOriginal.get(i).getPair1());
						btnPair1b.setText(listMatchPairAnsOriginal.get(i).getPair2());
					}else if (i == 1) {
						btnPair2a.setText(listMatchPairAnsOriginal.get(i).getPair1());
						btnPair2b.setText(listMatchPairAnsOriginal.get(i).getPair2());
					}else if (i == 2) {
						btnPair3a.setText(listMatchPairAnsOriginal.get(i).getPair1());
						btnPair3b.setText(listMatchPairAnsOriginal.get(i).getPair2());
					}else if (i == 3) {
						btnPair4a.setText(listMatchPairAnsOriginal.get(i).getPair1());
						btnPair4b.setText(listMatchPairAnsOriginal.get(i).getPair2());
					}
					
				}
			}
			TextView txtAnswerDesc = (TextView) w.findViewById(R.id.txtAnswerDesc);
			txtAnswerDesc.setTypeface(CommonFunctions.getRockWell(getContext()));
			// Shows the description unless it is null, the literal text "null", or empty;
			// otherwise a fixed message is shown and the answer layout is given full width,
			// centred vertically.
			if(ansDesc!=null&&!ansDesc.equals("null")&&ansDesc.length()>0){
				txtAnswerDesc.setText("Answer Description :\n\n" + ansDesc);
			}else{
				txtAnswerDesc.setText(getString(R.string.no_answer_desc));
				if (listQuestion.get(currentQuestionNumber).getQuestion_type() == 0) {
					layoutMultiChoice.setLayoutParams(params);
				}else{
					layoutMatchPair.setLayoutParams(params);
				}
			}
			
			Button btnOk = (Button) w.findViewById(R.id.btnOk);
			btnOk.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Not cancelable, so only the OK button closes it.
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {e.printStackTrace();
		}
	}

	/**
	 * Returns the activity itself, for use where a Context is needed, including inside the
	 * anonymous listeners and the inner listener class.
	 */
	private Context getContext() {
		return this;
	}

	private class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * After a successful login it saves the session through CommonFunctions and then makes the
		 * post.
		 */
		public void onComplete(Bundle values) {

			CommonFunctions.saveCredentials(facebook, getContext());
			postToWall();

		}

		public void onFacebookError(FacebookError error) {
			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook failed!");
		}

		public void onError(DialogError error) {

			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook failed!");
		}

		public void onCancel() {

			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook cancelled!");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and opens the give-up prompt instead of closing the screen;
		// other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showGiveUpDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

			TextView txtMessage = (TextView) w.findViewById(R.id.txtMessage);
			txtMessage.setTypeface(CommonFunctions.getRockWell(getContext()));

			Button btnOk = (Button) w.findViewById(R.id.btnYes);
			btnOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Sets a static flag on QuizSelectionActivity, then finishes without opening
					// the score screen; entries already in listScore remain, and the delayed
					// advance checks isFinishing and stops.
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
			// Not cancelable, so the player must choose Yes or Not Now.
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {e.printStackTrace();
		}
	}
}
