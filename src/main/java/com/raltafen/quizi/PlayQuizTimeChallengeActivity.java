/*
 * Runs one timed quiz round. It loads the chosen quiz and a random question list from the local
 * database, then shows each question as either a multiple-choice layout or a match-the-pairs
 * layout while a countdown runs. Every answer path ends in doForCorrectAnswer or doForWrongAnswer.
 * After a short delay, these append the question's SubmitScoreDetail to the static listScore and
 * then either advance currentQuestionNumber through setQuestionData or send the totals to the
 * submit-score screen. Four one-use lifelines (skip, pause, flip and 50-50) change the same shared
 * index, flags and timer. The countdown is built in onResume from timeCounter and cancelled on
 * stop, destroy, give-up and leaving.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class PlayQuizTimeChallengeActivity extends Activity {

	TextView txtQueNo;
	Button txtAnswer1,txtAnswer2,txtAnswer3,txtAnswer4;
	Button txtAnswer1_5050,txtAnswer2_5050,txtAnswer3_5050,txtAnswer4_5050;
	/**
	 * Answers of the current multiple-choice question, in shuffled order. Answer button k shows
	 * entry k, and the 50-50 lifeline sets its deletedIn5050 flags on these entries.
	 */
	ArrayList<Multichoice> listMultiChoiceAns; 
	/**
	 * Right-hand column of the current match-pair question. The pair2 of entry k labels the k-th
	 * right button, and setMatchPairObject assigns these entries to left rows.
	 */
	ArrayList<MatchPair> listMatchPairAns;
	/**
	 * Left-hand column of the current match-pair question. The pair1 of entry k labels the k-th
	 * left button. checkMatchPairAnswer counts row k as correct only when the entry chosen for it
	 * has the same pair_id.
	 */
	ArrayList<MatchPair> listMatchPairAnsOriginal;
	Database_Helper objDB;
	/**
	 * Questions for the round. Advancing stops at index size minus 2 until flip is used, so the
	 * last entry is held back and flip's unchecked increment lands on a valid index when the list
	 * holds at least two questions.
	 */
	ArrayList<Question> listQuestion;
	Quiz objSelectedQuiz;
	LinearLayout layoutMultiChoice,layoutMatchPair;
	TextView lblTotalScore,lblQuizScore;
	TextView txtTotalScore,txtQuizScore;
	/**
	 * Choice made for each left row, aligned by index with listMatchPairAnsOriginal. An empty
	 * MatchPair marks a row with no answer yet. setLayoutForMatchPair rebuilds this list for every
	 * question.
	 */
	ArrayList<MatchPair> listMatchPairSelectedAnswer = new ArrayList<MatchPair>();
	/**
	 * Number of questions requested from the database. A free or purchased quiz gets all its added
	 * questions; any other quiz gets only its free ones.
	 */
	int questionLimit=0;
	/**
	 * Index into listQuestion of the question on screen. The label shows this index plus one until
	 * flip is used, and the index itself afterwards, so flipping does not shift the numbering.
	 */
	int currentQuestionNumber=0;
	ImageView img_quizscore;
	Button tempBtn;
	/**
	 * Left row picked by the last left-button tap, from 0 to 3, or -1 when no row is picked.
	 * Right-button taps are ignored while it is -1.
	 */
	int matchPairSelectedQuePos = -1;
	Button btnPair1a,btnPair2a,btnPair3a,btnPair4a;
	Button btnPair1b,btnPair2b,btnPair3b,btnPair4b;
	Button btnFlip,btn5050,btnSkip,btnPause;
	Button btnPair1a_5050,btnPair2a_5050,btnPair3a_5050,btnPair4a_5050;
	Button btnPair1b_5050,btnPair2b_5050,btnPair3b_5050,btnPair4b_5050;
	/**
	 * Answer record for the current question. setQuestionData replaces it for every question, so
	 * each entry appended to listScore is a separate object.
	 */
	SubmitScoreDetail objScore = new SubmitScoreDetail();
	/**
	 * Public and static, so its entries outlive this activity. This class only appends to it, one
	 * entry per answered question.
	 */
	public static ArrayList<SubmitScoreDetail> listScore = new ArrayList<SubmitScoreDetail>();
	int totalCorrectAnswer = 0;
	int totalScore = 0;
	
	TextView txtTimer;
	TextView txtQuestion;
	/**
	 * Live countdown, or null after the pause lifeline, onStop, give-up or leaving has stopped it.
	 * Several callers test for null before restarting it.
	 */
	CountDownTimer timer;
	int totalMinusScore=0;
	int quizScore = 0;
	ScrollView scroll;
	boolean is5050Available = false;
	boolean is5050Used = false;
	boolean isSkipUsed = false;
	boolean isPauseUsed = false;
	boolean isFlipUsed = false;
	/**
	 * True only while the pause lifeline has stopped a running timer. The flip and 50-50 handlers
	 * check it to restart the clock.
	 */
	boolean isPauseRunning = false;
	/**
	 * True from the moment an answer is checked until setQuestionData has set up the next
	 * question. While it is true, skip, pause, flip and 50-50 taps are ignored.
	 */
	boolean isChangeQuestionProcesing = false;
	/**
	 * Set by the pause lifeline and cleared by restartTimer. While it is set, the next answer
	 * attempt restarts the clock, and an onFinish callback does not end the round.
	 */
	boolean isFromPauseLifeline = false;
	boolean isMatchPairAnswerGivenWhilePause;
	boolean isMultiChoiceAnswerGivenWhilePause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// requestWindowFeature has to come before setContentView, so the title bar is dropped
			// first and the window is then made full screen.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.play_quiz_timechallenge_activity);
			objDB = new Database_Helper(getContext());
			
			try {
				// The quiz id comes from the launching intent's extras. If reading it fails, the
				// exception is caught here and objSelectedQuiz stays null. getDataFromDatabase
				// then throws inside its own catch, and no question is shown.
				quizid = getIntent().getExtras().getInt("quizId");
				objSelectedQuiz = objDB.getQuizDetailPlay(String.valueOf(quizid));
				int quizTillNow=Integer.parseInt(objDB.getUserDetail().getTotal_quiz_played());
				// Full-screen ads are loaded only when the user's stored count of played quizzes
				// is above five.
				if(quizTillNow>5)
				{
					CommonFunctions.loadFullScreenAds(getContext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The density is truncated to a whole number: 1.5 becomes 1, and 0.75 becomes 0, which
			// is then raised to 1. Padding is eight times that value in pixels, for example 24 on
			// a density of 3.0.
			density = (int)dm.density;
			if(density == 0){
				density = 1;
			}
			padding = density * 8;
			
			setViews();
			// If the stored total cannot be parsed, totalScore stays 0 and setScore is skipped, so
			// both score labels keep their layout text.
			try {
				totalScore =Integer.parseInt(objDB.getUserDetail().getTotal_score());
				setScore();
			} catch (Exception e) {
			}
			// This must run after setViews, because the first setQuestionData call writes into the
			// views bound there.
			getDataFromDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		try {
			scroll = (ScrollView)findViewById(R.id.scroll);
			txtQueNo = (TextView)findViewById(R.id.txtQueNo);
			txtQueNo.setTypeface(CommonFunctions.getChunkFive(getContext()));
			layoutMultiChoice = (LinearLayout)findViewById(R.id.lila_multichoice_answers);
			layoutMatchPair = (LinearLayout)findViewById(R.id.lila_matchpair_answers);
			txtTimer = (TextView)findViewById(R.id.tv_timer);
			txtTimer.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtQuestion=(TextView)findViewById(R.id.tv_question);
			txtQuestion.setTypeface(CommonFunctions.getChunkFive(getContext()));
			lblTotalScore = (TextView)findViewById(R.id.lblTotalScore);
			lblTotalScore.setTypeface(CommonFunctions.getRockWell(getContext()));
			lblQuizScore = (TextView)findViewById(R.id.lblQuizScore);
			lblQuizScore.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtTotalScore = (TextView)findViewById(R.id.tv_totalscore);
			txtTotalScore.setTypeface(CommonFunctions.getChunkFive(getContext()));
			txtQuizScore = (TextView)findViewById(R.id.tv_quizscore);
			txtQuizScore.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			btnSkip = (Button)findViewById(R.id.btn_skip);
			btnSkip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skip moves on one index without recording an answer, so the skipped question
					// gets no listScore entry. The end test is the same as in the answer handlers:
					// before flip, the round ends once the index reaches size minus 2; after flip,
					// it can reach size minus 1. With 10 questions and no flip, skipping at index
					// 8 ends the round.
					if(!isChangeQuestionProcesing){
						isSkipUsed = true;
						btnSkip.setEnabled(false);
						btnSkip.setVisibility(View.INVISIBLE);
						
						if(isFlipUsed){
							if(currentQuestionNumber < listQuestion.size() - 1){
								currentQuestionNumber++;
								setQuestionData(false);
							}else{
								Debugger.debugE("===BUTTON SKIP===");
								moveToScoreDetailScreen();
							}
						}else{
							if(currentQuestionNumber < listQuestion.size() - 2){
								currentQuestionNumber++;
								setQuestionData(false);
							}else{
								Debugger.debugE("===BUTTON SKIP===");
								moveToScoreDetailScreen();
							}
						}
					}
				}
			});
			
			btnPause = (Button)findViewById(R.id.btn_pause);
			btnPause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isChangeQuestionProcesing){
						btnPause.setEnabled(false);
						isPauseUsed = true;
						isFromPauseLifeline = true;

						// Cancelling means onFinish never fires, so the round cannot time out
						// while paused. timeCounter keeps the seconds left for the restart.
						try {
							if(timer != null){
								isPauseRunning  = true;
								Debugger.debugE("TIMER STOP PAUSE");
								timer.cancel();
								timer = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The pause lasts at most 30 seconds. This delayed task restarts the clock
						// only if the timer is still null, that is, if no answer, flip or 50-50
						// tap has already restarted it.
						try {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									try {
										if(timer == null){
											restartTimer();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 30000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
	
			btnFlip = (Button)findViewById(R.id.btn_flip);
			btnFlip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isChangeQuestionProcesing){
						btnFlip.setEnabled(false);
						
						// Flip replaces the current question with the next list entry and counts
						// nothing as answered. Passing true keeps the number label unchanged.
						// After this, the label shows the index itself.
						isFlipUsed = true;
						currentQuestionNumber++;
						setQuestionData(true);
						
						// If the pause lifeline is holding the clock, flipping ends the pause.
						if(isPauseRunning){
							try {
								if(timer == null){
									restartTimer();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
	
			btn5050 = (Button)findViewById(R.id.btn_5050);
			btn5050.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The lifeline works once, and only while the layout methods have marked the
					// current question as having four options or pairs. A tap while it is
					// unavailable and unused only shows a toast.
					if(!isChangeQuestionProcesing && is5050Available && !is5050Used){
						if(isPauseRunning){
							try {
								if(timer == null){
									restartTimer();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						btn5050.setEnabled(false);
						is5050Used = true;
						call5050Lifeline();
					}else if(!is5050Available && !is5050Used){
						CommonFunctions.toastLong(getContext(), "50-50 is Available only if question has 4 options");	
					}
				}
			});
			
			txtAnswer1_5050 = (Button)findViewById(R.id.btn_answer1_5050);
			txtAnswer1_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			txtAnswer1 = (Button)findViewById(R.id.btn_answer1);
			txtAnswer1.setTypeface(CommonFunctions.getRockWell(getContext()));
			// Returning false leaves the touch unconsumed, so the click listener below still
			// receives the tap.
			txtAnswer1.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
		        	Debugger.debugE("on touch");
		        	disableMultiChoiceButtonsTouch((Button)v);
					return false;
				}
			});
			txtAnswer1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					txtAnswer1.startAnimation(logoMoveAnimation);
					// All four buttons are disabled before the check, so further taps cannot score
					// the same question again during the delayed hand-over.
					disableMultiChoiceButtons();
					checkMultiChoiceAnswer(0,(Button)v);
				}
			});
		
			txtAnswer2_5050 = (Button)findViewById(R.id.btn_answer2_5050);
			txtAnswer2_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			txtAnswer2 = (Button)findViewById(R.id.btn_answer2);
			txtAnswer2.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtAnswer2.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Debugger.debugE("on touch");
					disableMultiChoiceButtonsTouch((Button)v);
					return false;
				}
			});
			txtAnswer2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					txtAnswer2.startAnimation(logoMoveAnimation);
					disableMultiChoiceButtons();
					checkMultiChoiceAnswer(1,(Button)v);
				}
			});
			
			txtAnswer3_5050 = (Button)findViewById(R.id.btn_answer3_5050);
			txtAnswer3_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			txtAnswer3 = (Button)findViewById(R.id.btn_answer3);
			txtAnswer3.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtAnswer3.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Debugger.debugE("on touch");
					disableMultiChoiceButtonsTouch((Button)v);
					return false;
				}
			});
			txtAnswer3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					txtAnswer3.startAnimation(logoMoveAnimation);
					disableMultiChoiceButtons();
					checkMultiChoiceAnswer(2,(Button)v);
				}
			});
			
			txtAnswer4_5050 = (Button)findViewById(R.id.btn_answer4_5050);
			txtAnswer4_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			txtAnswer4 = (Button)findViewById(R.id.btn_answer4);
			txtAnswer4.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtAnswer4.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Debugger.debugE("on touch");
					disableMultiChoiceButtonsTouch((Button)v);
					return false;
				}
			});
			txtAnswer4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					txtAnswer4.startAnimation(logoMoveAnimation);
					disableMultiChoiceButtons();
					checkMultiChoiceAnswer(3,(Button)v);
				}
			});
			
			btnPair1a_5050 = (Button)findViewById(R.id.btn_pair1a_5050);
			btnPair1a_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			btnPair1a = (Button)findViewById(R.id.btn_pair1a);
			btnPair1a.setTypeface(CommonFunctions.getRockWell(getContext()));
			btnPair1a.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair1a.startAnimation(logoMoveAnimation);
					// A left tap only remembers its row. The pairing happens when a right button
					// is tapped.
					matchPairSelectedQuePos = 0;
				}
			});
			
			btnPair1b_5050 = (Button)findViewById(R.id.btn_pair1b_5050);
			btnPair1b_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			btnPair1b = (Button)findViewById(R.id.btn_pair1b);
			btnPair1b.setTypeface(CommonFunctions.getRockWell(getContext()));
			btnPair1b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair1b.startAnimation(logoMoveAnimation);
					// A right button reacts only after a left row has been picked. The number
					// passed is this button's position in listMatchPairAns.
					if(matchPairSelectedQuePos != -1)
						setColorToAnswer((Button)v, 0);
					
				}
			});
			
			btnPair2a_5050 = (Button)findViewById(R.id.btn_pair2a_5050);
			btnPair2a_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			btnPair2a = (Button)findViewById(R.id.btn_pair2a);
			btnPair2a.setTypeface(CommonFunctions.getRockWell(getContext()));
			btnPair2a.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair2a.startAnimation(logoMoveAnimation);
					matchPairSelectedQuePos = 1;
				}
			});
			
			btnPair2b_5050 = (Button)findViewById(R.id.btn_pair2b_5050);
			btnPair2b_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
		
			btnPair2b = (Button)findViewById(R.id.btn_pair2b);
			btnPair2b.setTypeface(CommonFunctions.getRockWell(getContext()));
			btnPair2b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair2b.startAnimation(logoMoveAnimation);
					if(matchPairSelectedQuePos != -1)
						setColorToAnswer((Button)v, 1);
				}
			});
			
			btnPair3a_5050 = (Button)findViewById(R.id.btn_pair3a_5050);
			btnPair3a_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			btnPair3a = (Button)findViewById(R.id.btn_pair3a);
			btnPair3a.setTypeface(CommonFunctions.getRockWell(getContext()));
			btnPair3a.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair3a.startAnimation(logoMoveAnimation);
					matchPairSelectedQuePos = 2;
				}
			});
			
			btnPair3b_5050 = (Button)findViewById(R.id.btn_pair3b_5050);
			btnPair3b_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			btnPair3b = (Button)findViewById(R.id.btn_pair3b);
			btnPair3b.setTypeface(CommonFunctions.getRockWell(getContext()));
			btnPair3b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair3b.startAnimation(logoMoveAnimation);
					if(matchPairSelectedQuePos != -1)
						setColorToAnswer((Button)v, 2);
				}
			});
			
			btnPair4a_5050 = (Button)findViewById(R.id.btn_pair4a_5050);
			btnPair4a_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			btnPair4a = (Button)findViewById(R.id.btn_pair4a);
			btnPair4a.setTypeface(CommonFunctions.getRockWell(getContext()));
			btnPair4a.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair4a.startAnimation(logoMoveAnimation);
					matchPairSelectedQuePos = 3;
				}
			});
			
			btnPair4b_5050 = (Button)findViewById(R.id.btn_pair4b_5050);
			btnPair4b_5050.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			btnPair4b = (Button)findViewById(R.id.btn_pair4b);
			btnPair4b.setTypeface(CommonFunctions.getRockWell(getContext()));
			btnPair4b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation logoMoveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
					btnPair4b.startAnimation(logoMoveAnimation);
					if(matchPairSelectedQuePos != -1)
						setColorToAnswer((Button)v, 3);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTimer(int secondsLeft) {
		try {
			// The argument is a count of seconds, because it is multiplied by 1000. Ticks arrive
			// once per second. A timer still running is cancelled first, so only one counts down.
			if(timer != null){
				timer.cancel();
			}
			timer = new CountDownTimer(secondsLeft*1000,1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				    // Example: 75000 ms left gives minutes 1 and seconds 15, shown as "1 : 15".
				    // 65000 ms left goes through the zero-padding branch and shows "1 : 05".
				    int seconds = (int) (millisUntilFinished / 1000) % 60 ;
				    int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
				    // At ten seconds left, the text turns red and starts blinking with an endless
				    // reversing fade.
				    if(minutes == 0 && seconds == 10){
						txtTimer.clearAnimation();
				    	txtTimer.setTextColor(getResources().getColor(R.color.red));
						Animation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(370); //You can manage the blinking time with this parameter
						anim.setStartOffset(20);
						anim.setRepeatMode(Animation.REVERSE);
						anim.setRepeatCount(Animation.INFINITE);
						txtTimer.startAnimation(anim);
				    }
				    if(seconds < 10){
				    	txtTimer.setText(minutes+" : 0"+seconds);
				    }else{
				    	txtTimer.setText(minutes+" : "+seconds);
					}
				    // timeCounter drops by one on each tick, so it follows the seconds left.
				    // onResume and restartTimer then continue from that value rather than from the
				    // start.
				    timeCounter--;
				}
					
				@Override
				public void onFinish() {
					// A finish that arrives while the pause flag is still set does not end the
					// round.
					if(!isFromPauseLifeline){
						Debugger.debugE("===FINISH==="+isFromPauseLifeline);
						moveToScoreDetailScreen();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getDataFromDatabase() {
		try {
			if(objSelectedQuiz.getQuiz_type().equalsIgnoreCase("free") || objSelectedQuiz.getIs_purchased().equalsIgnoreCase("true")){
				questionLimit = objSelectedQuiz.getTotal_added_question();
			}else{
				questionLimit = objSelectedQuiz.getNo_of_free_ques();
			}
			listQuestion =  objDB.getRandomQuestionList(objSelectedQuiz.getQuiz_id(), questionLimit,8);
			// Shows the question at index 0. The countdown is not started here but in onResume,
			// which runs after onCreate.
			setQuestionData(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setQuestionData(boolean isFromFlip) {
		try {
			// Scrolls back to the top after the next layout, so a long question starts in view. The
			// listener then removes itself, so later layouts leave the player's scrolling alone.
			scroll.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				public void onGlobalLayout() {
				scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				scroll.fullScroll(ScrollView.FOCUS_UP);
				}
			});
			// Only the number label depends on flip. Before flip it shows index plus one; after
			// flip it shows the index; a call from the flip button leaves it unchanged. Example:
			// flipping at index 3, which shows 4, moves to index 4 and still shows 4, and index 5
			// then shows 5.
			if (isFlipUsed) {
				if (!isFromFlip) {
					displayQuestion(currentQuestionNumber);
					Debugger.debugE("CUREENT QUESTION NUMBER : " + currentQuestionNumber);					
				}
			} else {
				displayQuestion(currentQuestionNumber + 1);
				Debugger.debugE("CUREENT QUESTION NUMBER : "
						+ (currentQuestionNumber + 1));
			}
			objScore = new SubmitScoreDetail();
			objScore.setQuestion_id(String.valueOf(listQuestion.get(currentQuestionNumber).getQuestion_id()));
			objScore.setQuestion_type(String.valueOf(listQuestion.get(currentQuestionNumber).getQuestion_type()));
			// Question type 0 uses the multiple-choice layout; any other value uses the match-pair
			// layout.
			if(listQuestion.get(currentQuestionNumber).getQuestion_type()==0){
				listMultiChoiceAns = objDB.getMultichoiceList(String.valueOf(listQuestion.get(currentQuestionNumber).getQuestion_id()));
				long seed = System.nanoTime();
				// Options are shuffled with a time-based seed, so their order differs each time
				// the question is shown.
				Collections.shuffle(listMultiChoiceAns,new Random(seed));
				setLayoutForMultiChoice();
			}else{
				listMatchPairAns = objDB.getMatchPairList(String.valueOf(listQuestion.get(currentQuestionNumber).getQuestion_id()));
				// Both lists are loaded by the same query and shuffled with one seed. If the two
				// queries return rows in the same order, the lists stay aligned row for row. The
				// second shuffle then reorders only the right-hand column, so a left button and
				// the right button beside it usually no longer belong together.
				listMatchPairAnsOriginal = objDB.getMatchPairList(String.valueOf(listQuestion.get(currentQuestionNumber).getQuestion_id()));
				long seed = System.nanoTime();
				Collections.shuffle(listMatchPairAns,new Random(seed));
				Collections.shuffle(listMatchPairAnsOriginal,new Random(seed));
				
				long seed1 = System.nanoTime();
				Collections.shuffle(listMatchPairAns,new Random(seed1));
				setLayoutForMatchPair();
			}
			txtQuestion.clearAnimation();
			txtQuestion.setText(listQuestion.get(currentQuestionNumber).getQuestion());
			// The answer buttons animate in only after the question text's fade ends, plus
			// scale_animation plus 100 ms. The question type is read again at that moment.
			Animation fade_anim = AnimationUtils.loadAnimation(getApplicationContext(),
			R.anim.fade_up_question);
			fade_anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if(listQuestion.get(currentQuestionNumber).getQuestion_type()==0){
									CommonFunctions.setAnimationForMultiChoiceAnswers(txtAnswer1,txtAnswer2,txtAnswer3,txtAnswer4,getContext(),listMultiChoiceAns.size());
								}else{
									CommonFunctions.setAnimationForMatchPairAnswers(btnPair1a, btnPair1b,btnPair2b,btnPair2a, btnPair3a,btnPair3b,btnPair4a, btnPair4b,getContext(),listMatchPairAns.size());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, PlayQuizTimeChallengeActivity.this.getResources().getInteger(R.integer.scale_animation)+100);
				}
			});
			txtQuestion.startAnimation(fade_anim);
			isChangeQuestionProcesing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayQuestion(int number) {
		txtQueNo.setText(String.valueOf(number));
	}
	/**
	 * Both totals are shown with a " QP" suffix. totalScore starts from the stored user total and
	 * quizScore starts from 0.
	 */
	private void setScore() {
		txtTotalScore.setText(String.valueOf(totalScore)+" QP");
		txtQuizScore.setText(String.valueOf(quizScore)+" QP");
	}
	
	private void setLayoutForMultiChoice() {
		try {
			layoutMatchPair.clearAnimation();
			layoutMultiChoice.clearAnimation();
			layoutMatchPair.setVisibility(View.GONE);

			// The _5050 buttons belong only to the question on which the lifeline was used, so
			// every later question hides them again.
			if(is5050Used)
			{
				txtAnswer1_5050.setVisibility(View.GONE);
				txtAnswer2_5050.setVisibility(View.GONE);
				txtAnswer3_5050.setVisibility(View.GONE);
				txtAnswer4_5050.setVisibility(View.GONE);
				
				txtAnswer1.setVisibility(View.VISIBLE);
				txtAnswer2.setVisibility(View.VISIBLE);
			}
			
			// The first two answers are read without a size check. With fewer than two, get throws
			// and the catch leaves this layout partly set.
			txtAnswer1.setText(listMultiChoiceAns.get(0).getAnswer());
			// Each background change is followed by setPadding, because setting a background
			// drawable replaces the view's padding with the drawable's own.
			txtAnswer1.setBackgroundResource(R.drawable.btn_normal);
			txtAnswer1.setPadding(padding,padding, padding,padding);
			txtAnswer1.setTextColor(getResources().getColor(R.color.black));
		
			txtAnswer2.setText(listMultiChoiceAns.get(1).getAnswer());
			txtAnswer2.setBackgroundResource(R.drawable.btn_normal);
			txtAnswer2.setPadding(padding,padding, padding,padding);
			txtAnswer2.setTextColor(getResources().getColor(R.color.black));
			
			// All four buttons are hidden here, ahead of the entrance animation that
			// setQuestionData schedules for them.
			txtAnswer1.setVisibility(View.INVISIBLE);
			txtAnswer2.setVisibility(View.INVISIBLE);
			txtAnswer3.setVisibility(View.INVISIBLE);
			txtAnswer4.setVisibility(View.INVISIBLE);
			
			// An absent third or fourth option is set to GONE rather than INVISIBLE, so it takes
			// up no space.
			if(listMultiChoiceAns.size() > 2){
				txtAnswer3.setText(listMultiChoiceAns.get(2).getAnswer());
				txtAnswer3.setBackgroundResource(R.drawable.btn_normal);
				txtAnswer3.setTextColor(getResources().getColor(R.color.black));
				txtAnswer3.setPadding(padding,padding,padding,padding);
			}else{
				txtAnswer3.setVisibility(View.GONE);
			}
			
			if(listMultiChoiceAns.size() > 3){
				txtAnswer4.setText(listMultiChoiceAns.get(3).getAnswer());
				txtAnswer4.setBackgroundResource(R.drawable.btn_normal);
				txtAnswer4.setTextColor(getResources().getColor(R.color.black));
				txtAnswer4.setPadding(padding,padding,padding,padding);
			
				// The _5050 buttons get the same texts as the answers, so each can take its
				// answer's place if the lifeline is used. is5050Available becomes true only when
				// there are more than three options.
				if(!is5050Used)	{
					txtAnswer1_5050.setText(listMultiChoiceAns.get(0).getAnswer());
					txtAnswer2_5050.setText(listMultiChoiceAns.get(1).getAnswer());
					txtAnswer3_5050.setText(listMultiChoiceAns.get(2).getAnswer());
					txtAnswer4_5050.setText(listMultiChoiceAns.get(3).getAnswer());
				
					is5050Available = true;
					btn5050.setBackgroundResource(R.drawable.lifeline_5050);
					btn5050.setPadding(0, 0, 0, 0);
				}
			}else{
				if(!is5050Used)	{
					btn5050.setBackgroundResource(R.drawable.life_line_5050_not_use);
					btn5050.setPadding(0, 0, 0, 0);
				}
				txtAnswer4.setVisibility(View.GONE);
				is5050Available = false;
			}
			layoutMultiChoice.setVisibility(View.VISIBLE);
			Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
			layoutMultiChoice.startAnimation(slide);
			enableMultiChoiceButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setLayoutForMatchPair() {
		try {
			layoutMatchPair.clearAnimation();
			layoutMultiChoice.clearAnimation();
			layoutMultiChoice.setVisibility(View.GONE);
			if(is5050Used){
				btnPair1a_5050.setVisibility(View.GONE);
				btnPair1b_5050.setVisibility(View.GONE);
				btnPair2a_5050.setVisibility(View.GONE);
				btnPair2b_5050.setVisibility(View.GONE);
				btnPair3a_5050.setVisibility(View.GONE);
				btnPair3b_5050.setVisibility(View.GONE);
				btnPair4a_5050.setVisibility(View.GONE);
				btnPair4b_5050.setVisibility(View.GONE);
				
				btnPair1a.setVisibility(View.VISIBLE);
				btnPair1b.setVisibility(View.VISIBLE);
				btnPair2a.setVisibility(View.VISIBLE);
				btnPair2b.setVisibility(View.VISIBLE);
			}
			// Left labels come from listMatchPairAnsOriginal and right labels from the reshuffled
			// listMatchPairAns, while only the right buttons take colours.
			btnPair1a.setText(listMatchPairAnsOriginal.get(0).getPair1());
			btnPair1b.setText(listMatchPairAns.get(0).getPair2());
			btnPair1b.setBackgroundResource(R.drawable.btn_normal);
			btnPair1b.setTextColor(getResources().getColor(R.color.black));
			btnPair1b.setPadding(padding,padding, padding, padding);
			
			btnPair2a.setText(listMatchPairAnsOriginal.get(1).getPair1());
			btnPair2b.setText(listMatchPairAns.get(1).getPair2());
			btnPair2b.setBackgroundResource(R.drawable.btn_normal);
			btnPair2b.setPadding(padding,padding, padding, padding);
			btnPair2b.setTextColor(getResources().getColor(R.color.black));
			
			// The selection list is rebuilt with one empty entry per pair: two here, and one more
			// each for a third and a fourth pair below. Its size then matches the pair count that
			// checkMatchPairAnswer relies on, for up to four pairs.
			listMatchPairSelectedAnswer.clear();
			listMatchPairSelectedAnswer.add(new MatchPair());
			listMatchPairSelectedAnswer.add(new MatchPair());
			
			// Clears any left row picked on the previous question.
			matchPairSelectedQuePos = -1;
		
			btnPair1a.setVisibility(View.INVISIBLE);
			btnPair1b.setVisibility(View.INVISIBLE);
			btnPair2a.setVisibility(View.INVISIBLE);
			btnPair2b.setVisibility(View.INVISIBLE);
			btnPair3a.setVisibility(View.INVISIBLE);
			btnPair3b.setVisibility(View.INVISIBLE);
			btnPair4a.setVisibility(View.INVISIBLE);
			btnPair4b.setVisibility(View.INVISIBLE);
					
			if(listMatchPairAns.size() > 2){
				listMatchPairSelectedAnswer.add(new MatchPair());
				btnPair3a.setText(listMatchPairAnsOriginal.get(2).getPair1());
				btnPair3b.setText(listMatchPairAns.get(2).getPair2());
				btnPair3b.setBackgroundResource(R.drawable.btn_normal);
				btnPair3b.setTextColor(getResources().getColor(R.color.black));
				btnPair3b.setPadding(padding,padding, padding, padding);
			}else{
				btnPair3a.setVisibility(View.GONE);
				btnPair3b.setVisibility(View.GONE);
			}
		
			if(listMatchPairAns.size() > 3){
				listMatchPairSelectedAnswer.add(new MatchPair());
				btnPair4a.setText(listMatchPairAnsOriginal.get(3).getPair1());
				btnPair4b.setText(listMatchPairAns.get(3).getPair2());
				btnPair4b.setBackgroundResource(R.drawable.btn_normal);
				btnPair4b.setTextColor(getResources().getColor(R.color.black));
				btnPair4b.setPadding(padding,padding, padding, padding);
				
				// The 50-50 lifeline is offered only with more than three pairs. The _5050 buttons
				// are filled from the same two lists in the same positions.
				if(!is5050Used)	{
					is5050Available = true;
					btn5050.setBackgroundResource(R.drawable.lifeline_5050);
					btn5050.setPadding(0, 0, 0, 0);
					
					btnPair1a_5050.setText(listMatchPairAnsOriginal.get(0).getPair1());
					btnPair1b_5050.setText(listMatchPairAns.get(0).getPair2());
					
					btnPair2a_5050.setText(listMatchPairAnsOriginal.get(1).getPair1());
					btnPair2b_5050.setText(listMatchPairAns.get(1).getPair2());
					
					btnPair3a_5050.setText(listMatchPairAnsOriginal.get(2).getPair1());
					btnPair3b_5050.setText(listMatchPairAns.get(2).getPair2());
					
					btnPair4a_5050.setText(listMatchPairAnsOriginal.get(3).getPair1());
					btnPair4b_5050.setText(listMatchPairAns.get(3).getPair2());
				}
			}else{
				btnPair4a.setVisibility(View.GONE);
				btnPair4b.setVisibility(View.GONE);
				is5050Available = false;

				if(!is5050Used)	{
					btn5050.setBackgroundResource(R.drawable.life_line_5050_not_use);
					btn5050.setPadding(0, 0, 0, 0);
				}
			}
			layoutMatchPair.setVisibility(View.VISIBLE);
			Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
			layoutMatchPair.startAnimation(slide);
			enableMatchpairButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Context getContext() {
		return this;
	}
	
	int pos=-1;
	int density=0;
	int padding = 0;
	/**
	 * Seconds left in the round, starting at 180, which is three minutes. Zero means the round is
	 * over, and onResume then starts no new countdown.
	 */
	int timeCounter = 180;
	int quizid = 0;

	/**
	 * Called once a full set of pairs is being judged, so no tap can change the record before the
	 * next question is set up.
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
	}
	private void enableMultiChoiceButtons() {
		txtAnswer1.setEnabled(true);
		txtAnswer2.setEnabled(true);
		txtAnswer3.setEnabled(true);
		txtAnswer4.setEnabled(true);
	}
	private void disableMultiChoiceButtons() {
		txtAnswer1.setEnabled(false);
		txtAnswer2.setEnabled(false);
		txtAnswer3.setEnabled(false);
		txtAnswer4.setEnabled(false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back does not leave straight away. It opens the give-up dialog and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showGiveUpDialog();
			return true;
		}
		else {
		    return super.onKeyDown(keyCode, msg);
		}
	}
	private void showGiveUpDialog() {
		try {
			final Dialog dialog = new Dialog(getContext());
			Window w = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_confirmation);
			// The dialog's window is sized to wrap its content and given a transparent background,
			// after its layout is set.
			LayoutParams lp = new LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width =  LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			
			TextView txtMessage =  (TextView)w.findViewById(R.id.txtMessage);
			txtMessage.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			Button btnOk = (Button)w.findViewById(R.id.btnYes);
			
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Giving up sets a flag on QuizSelectionActivity and zeroes timeCounter so
					// that no later onResume restarts the clock. It then stops the timer and
					// finishes without opening the score screen.
					QuizSelectionActivity.isFromScoreSubmitActivity = true;
					dialog.dismiss();
					timeCounter = 0;
					if(timer != null){
						Debugger.debugE("TIMER STOP DIALOG");
						timer.cancel();
						timer = null;
					}
					finish();
				}
			});
			
			Button btnNotNow = (Button)w.findViewById(R.id.btnNotNow);
			
			btnNotNow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The dialog cannot be cancelled, so only its two buttons close it.
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		try {
			// timeCounter is kept here, so onResume continues the countdown from the seconds left
			// when the activity returns.
			if(timer != null){
				Debugger.debugE("TIMER STOP STOP");
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Zeroing the counter means no countdown can start again from this instance.
			timeCounter = 0;
			if(timer != null){
				Debugger.debugE("TIMER STOP DESTROY");
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		try {
			// The countdown first starts here after onCreate. It starts again on every return to
			// the foreground while time remains.
			if(timeCounter>0){
				initTimer(timeCounter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	protected void moveToScoreDetailScreen() {
		Debugger.debugE("===MOVE===");
		try {
			// Zeroing timeCounter first stops onResume from restarting the clock. The totals are
			// then passed to the score screen as string extras.
			timeCounter = 0;
			if(timer != null){
				Debugger.debugE("TIMER STOP MOVE");
				timer.cancel();
				timer = null;
			}
			Intent i = new Intent(getContext(),PlayQuizSubmitScoreActivity.class);
			i.putExtra("userId", String.valueOf(objDB.getUserID()));
			i.putExtra("quizScore", String.valueOf(quizScore));
			i.putExtra("minusScore", String.valueOf(totalMinusScore));
			i.putExtra("from", "timeChallenge");
			i.putExtra("isLiked",objSelectedQuiz.getIs_liked());
			i.putExtra("quizId", String.valueOf(objSelectedQuiz.getQuiz_id()));
			// The played count leaves out the held-back last entry and, if skip was used, the
			// skipped question. For example, 10 questions give 9 played, or 8 with skip.
			if(isSkipUsed)
				i.putExtra("totalPlayedQuestion", String.valueOf((listQuestion.size()-2)));
			else
				i.putExtra("totalPlayedQuestion", String.valueOf((listQuestion.size()-1)));
			i.putExtra("totalCorrectAnswer", String.valueOf(totalCorrectAnswer));
			// Four points per correct answer, the same amount doForCorrectAnswer adds.
			i.putExtra("totalCorrectAnswerScore", String.valueOf((totalCorrectAnswer*4)));
			startActivity(i);
			finish();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void restartTimer() {
		try {
			// Clears the pause state. isFromPauseLifeline is cleared only when time remains, and
			// the new timer counts from timeCounter.
			isPauseRunning = false;
			if(timeCounter>0){
				isFromPauseLifeline = false;
				initTimer(timeCounter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void call5050Lifeline() {
		try {
			if(listQuestion.get(currentQuestionNumber).getQuestion_type()==0){
				// For multiple choice, the first two options in shuffled order whose option_id is
				// not the correct one are flagged. With four options and one correct, exactly two
				// are flagged. Example: with the correct option at index 1, indices 0 and 2 are
				// flagged and index 3 is kept.
				int total = 0;
				for(int i=0;i<listMultiChoiceAns.size();i++){
					if(listMultiChoiceAns.get(i).getOption_id()!=listQuestion.get(currentQuestionNumber).getOption_id()){
						if(total<2){
							listMultiChoiceAns.get(i).setDeletedIn5050(true);
							total++;
						}
					}
				}
				setLayoutFor5050MultiChoice();
			}else{
				// For match pair, one left row is drawn from getRandomNumber(0, 2) and another
				// from getRandomNumber(2, 4). For each flagged row, the loop below also flags its
				// partner in the right column by pair_id.
				int random1 = CommonFunctions.getRandomNumber(0, 2);
				int random2 = CommonFunctions.getRandomNumber(2, 4);
				
				listMatchPairAnsOriginal.get(random1).setDeletedIn5050(true);
				listMatchPairAnsOriginal.get(random2).setDeletedIn5050(true);

				listMatchPairSelectedAnswer.clear();
				for(int i=0;i<listMatchPairAnsOriginal.size();i++){
					if(listMatchPairAnsOriginal.get(i).isDeletedIn5050()){
						// Removed rows are pre-filled with their own pair, so they count as
						// correct in checkMatchPairAnswer and pass the all-filled test. The other
						// rows start empty, which drops any choices made before the lifeline. A
						// removed row stops being the selected one, so no right tap overwrites it.
						if(i == matchPairSelectedQuePos){
							matchPairSelectedQuePos = -1;
						}
						listMatchPairSelectedAnswer.add(listMatchPairAnsOriginal.get(i));
						for(int j=0;j<listMatchPairAns.size();j++){
							if(listMatchPairAnsOriginal.get(i).getPair_id()==listMatchPairAns.get(j).getPair_id()){
								listMatchPairAns.get(j).setDeletedIn5050(true);
							}	
						}
					}else{
						listMatchPairSelectedAnswer.add(new MatchPair());
					}
				}
				setLayoutFor5050MatchPair();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setLayoutFor5050MatchPair() {
		try {
			// The loop runs over the left rows and uses the same index for the right column, so
			// both lists must hold the same number of pairs. Flagged buttons are swapped for their
			// _5050 twins. Every right button still in play is reset to the normal look, because
			// the earlier choices were cleared.
			for(int i=0;i<listMatchPairAnsOriginal.size();i++){
				if(listMatchPairAnsOriginal.get(i).isDeletedIn5050()){
					if(i==0){
						btnPair1a.setVisibility(View.GONE);
						btnPair1a_5050.setVisibility(View.VISIBLE);
					}else if(i==1){
						btnPair2a.setVisibility(View.GONE);
						btnPair2a_5050.setVisibility(View.VISIBLE);
					}else if(i==2){
						btnPair3a.setVisibility(View.GONE);
						btnPair3a_5050.setVisibility(View.VISIBLE);
					}else if(i==3){
						btnPair4a.setVisibility(View.GONE);
						btnPair4a_5050.setVisibility(View.VISIBLE);
					}
				}
				if(listMatchPairAns.get(i).isDeletedIn5050()){
					if(i==0){
						btnPair1b.setVisibility(View.GONE);
						btnPair1b_5050.setVisibility(View.VISIBLE);
					}else if(i==1){
						btnPair2b.setVisibility(View.GONE);
						btnPair2b_5050.setVisibility(View.VISIBLE);
					}else if(i==2){
						btnPair3b.setVisibility(View.GONE);
						btnPair3b_5050.setVisibility(View.VISIBLE);
					}else if(i==3){
						btnPair4b.setVisibility(View.GONE);
						btnPair4b_5050.setVisibility(View.VISIBLE);
					}
				}else{
					
					if(i==0){
						btnPair1b.setBackgroundResource(R.drawable.btn_normal);
						btnPair1b.setPadding(padding,padding, padding, padding);
						btnPair1b.setTextColor(getResources().getColor(R.color.black));
					}else if(i==1){
						btnPair2b.setBackgroundResource(R.drawable.btn_normal);
						btnPair2b.setPadding(padding,padding, padding, padding);
						btnPair2b.setTextColor(getResources().getColor(R.color.black));
					}else if(i==2){
						btnPair3b.setBackgroundResource(R.drawable.btn_normal);
						btnPair3b.setPadding(padding,padding, padding, padding);
						btnPair3b.setTextColor(getResources().getColor(R.color.black));
					}else if(i==3){
						btnPair4b.setBackgroundResource(R.drawable.btn_normal);
						btnPair4b.setPadding(padding,padding, padding, padding);
						btnPair4b.setTextColor(getResources().getColor(R.color.black));
					}					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setLayoutFor5050MultiChoice() {
		try {
			// Each flagged answer button is replaced by its _5050 twin in the same position, which
			// already carries the same text.
			for(int i=0;i<listMultiChoiceAns.size();i++){
				if(listMultiChoiceAns.get(i).isDeletedIn5050()){
					if(i==0){
						txtAnswer1.setVisibility(View.GONE);
						txtAnswer1_5050.setVisibility(View.VISIBLE);
					}else if(i==1){
						txtAnswer2.setVisibility(View.GONE);
						txtAnswer2_5050.setVisibility(View.VISIBLE);
					}else if(i==2){
						txtAnswer3.setVisibility(View.GONE);
						txtAnswer3_5050.setVisibility(View.VISIBLE);
					}else if(i==3){
						txtAnswer4.setVisibility(View.GONE);
						txtAnswer4_5050.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void checkMatchPairAnswer() {
		try {
			// Any right-button tap during a pause ends the pause, even when the pairs are not all
			// chosen yet.
			if(isFromPauseLifeline){
				restartTimer();
			}
			boolean check = true;
			// Nothing is judged until every row holds a pair with non-empty pair1 text. Rows
			// removed by 50-50 already count as filled.
			for(int i=0;i<listMatchPairSelectedAnswer.size();i++){
				if(listMatchPairSelectedAnswer.get(i).getPair1() == null  || listMatchPairSelectedAnswer.get(i).getPair1().length() <= 0){
					check = false;
				}
			}
			if(check){
				disableMatchpairButtons();
				isChangeQuestionProcesing = true;
				int counter = 0;
				// Records the left and right pair ids for up to four rows. The answer is correct
				// only if every row matches. Example: with 4 pairs and 3 matching, counter is 3,
				// so the answer counts as wrong.
				objScore.setTotal_pairs(String.valueOf(listMatchPairAnsOriginal.size()));
				for(int i=0;i<listMatchPairAnsOriginal.size();i++){
					if(i==0){
						objScore.setPair1a(String.valueOf(listMatchPairAnsOriginal.get(i).getPair_id()));
						objScore.setPair1b(String.valueOf(listMatchPairSelectedAnswer.get(i).getPair_id()));
					} else if(i==1){
						objScore.setPair2a(String.valueOf(listMatchPairAnsOriginal.get(i).getPair_id()));
						objScore.setPair2b(String.valueOf(listMatchPairSelectedAnswer.get(i).getPair_id()));
					} else if(i==2){
						objScore.setPair3a(String.valueOf(listMatchPairAnsOriginal.get(i).getPair_id()));
						objScore.setPair3b(String.valueOf(listMatchPairSelectedAnswer.get(i).getPair_id()));
					} else if(i==3){
						objScore.setPair4a(String.valueOf(listMatchPairAnsOriginal.get(i).getPair_id()));
						objScore.setPair4b(String.valueOf(listMatchPairSelectedAnswer.get(i).getPair_id()));
					}
				
					if(listMatchPairAnsOriginal.get(i).getPair_id()==listMatchPairSelectedAnswer.get(i).getPair_id()){
						counter++;
					}
				}
				if(counter==listMatchPairAnsOriginal.size()){
					doForCorrectAnswer();
				}else{
					doForWrongAnswer();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setColorToAnswer(Button btn, int pos) {
		try {
			// The tapped right button takes the colour of the picked left row: orange for row 0,
			// blue for row 1, pink for row 2 and yellow for row 3.
			if(matchPairSelectedQuePos == 0){
				setMatchPairObject(pos);
				btn.setBackgroundResource(R.drawable.btn_orange);
			}
			else if(matchPairSelectedQuePos == 1){
				setMatchPairObject(pos);
				btn.setBackgroundResource(R.drawable.btn_blue);
			}
			else if(matchPairSelectedQuePos == 2){
				setMatchPairObject(pos);
				btn.setBackgroundResource(R.drawable.btn_pink);
			}
			else if(matchPairSelectedQuePos == 3){
				setMatchPairObject(pos);
				btn.setBackgroundResource(R.drawable.btn_yellow);
			}
			btn.setPadding(padding,padding, padding, padding);
			btn.setTextColor(getResources().getColor(R.color.white));
			
			// Every right tap checks whether all rows are filled, so the question is judged as
			// soon as the last row gets a pair.
			checkMatchPairAnswer();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setMatchPairObject(int pos) {
		try {
			// Index i serves both the selection list and listMatchPairAns. First, the right button
			// that the picked row held before is reset to the normal look. Then any row already
			// holding the tapped entry is emptied, so each right entry belongs to at most one row.
			// Example: row 0 holds entry 2 and row 1 holds entry 1; picking row 0 and then tapping
			// right button 2 resets the third right button, empties row 1 and gives entry 1 to row
			// 0.
			for(int i=0;i<listMatchPairSelectedAnswer.size();i++){
				if(listMatchPairSelectedAnswer.get(matchPairSelectedQuePos).getPair_id() == listMatchPairAns.get(i).getPair_id()){
					if(i==0){
						btnPair1b.setBackgroundResource(R.drawable.btn_normal);
						btnPair1b.setPadding(padding,padding, padding, padding);
						btnPair1b.setTextColor(getResources().getColor(R.color.black));
					}else if(i==1){
						btnPair2b.setTextColor(getResources().getColor(R.color.black));
						btnPair2b.setBackgroundResource(R.drawable.btn_normal);
						btnPair2b.setPadding(padding, padding, padding, padding);
					}else if(i==2){
						btnPair3b.setTextColor(getResources().getColor(R.color.black));
						btnPair3b.setBackgroundResource(R.drawable.btn_normal);
						btnPair3b.setPadding(padding, padding, padding, padding);
					}else if(i==3){
						btnPair4b.setTextColor(getResources().getColor(R.color.black));
						btnPair4b.setBackgroundResource(R.drawable.btn_normal);
						btnPair4b.setPadding(padding, padding, padding, padding);
					}
				}
				if(listMatchPairSelectedAnswer.get(i).getPair_id() == listMatchPairAns.get(pos).getPair_id()){
					listMatchPairSelectedAnswer.set(i,new MatchPair());
				}
			}
			listMatchPairSelectedAnswer.set(matchPairSelectedQuePos, listMatchPairAns.get(pos));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void checkMultiChoiceAnswer(int pos, Button btn) {
		try {
			// An answer given during a pause restarts the clock before the answer is judged.
			if(isFromPauseLifeline){
				restartTimer();
			}
			isChangeQuestionProcesing = true;
			objScore.setGiven_answerid(String.valueOf(listMultiChoiceAns.get(pos).getOption_id()));
			// Options are compared by option_id. A wrong pick turns red and the correct option is
			// shown in green beside it.
			if(listQuestion.get(currentQuestionNumber).getOption_id()!=listMultiChoiceAns.get(pos).getOption_id()){
				btn.setBackgroundResource(R.drawable.btn_red_incorrect_answer);

				for(int i=0;i<listMultiChoiceAns.size();i++){
					if(listQuestion.get(currentQuestionNumber).getOption_id()==listMultiChoiceAns.get(i).getOption_id()){
						if(i==0){
							txtAnswer1.setBackgroundResource(R.drawable.btn_green_correct_answer);
							txtAnswer1.setPadding(padding,padding, padding, padding);
							txtAnswer1.setTextColor(getResources().getColor(R.color.white));
						}else if(i==1){
							txtAnswer2.setBackgroundResource(R.drawable.btn_green_correct_answer);
							txtAnswer2.setPadding(padding,padding, padding, padding);
							txtAnswer2.setTextColor(getResources().getColor(R.color.white));
						}else if(i==2){
							txtAnswer3.setBackgroundResource(R.drawable.btn_green_correct_answer);
							txtAnswer3.setPadding(padding,padding, padding, padding);
							txtAnswer3.setTextColor(getResources().getColor(R.color.white));
						}else if(i==3){
							txtAnswer4.setBackgroundResource(R.drawable.btn_green_correct_answer);
							txtAnswer4.setPadding(padding,padding, padding, padding);
							txtAnswer4.setTextColor(getResources().getColor(R.color.white));
						}
					}
				}
				doForWrongAnswer();
			}else{
				btn.setBackgroundResource(R.drawable.btn_green_correct_answer);
				doForCorrectAnswer();
			}
			btn.setPadding(padding,padding, padding, padding);
			btn.setTextColor(getResources().getColor(R.color.white));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void doForWrongAnswer() {
		  // Records "1" for a wrong answer, while doForCorrectAnswer records "0".
		  objScore.setIs_answer_true("1");
		  CommonFunctions.playSound(getContext(), R.raw.incorrect);
		  try { 
	       	Handler handler = new Handler();
	       	// The 1300 ms delay leaves the red and green highlights on screen before the next
	       	// question replaces them.
	       	handler.postDelayed(new Runnable() {
	       		@Override
	       		public void run() {
	       			try {
	       				// Nothing more once the quiz has ended (time out or give up) during the wait.
	       				if(isFinishing()){
	       					return;
	       				}
	       				// The entry is appended only after the delay. If the round ends during the
	       				// wait, the isFinishing check skips it, so that question is not recorded.
	       				setScoreListData();
	          		  	// Uses the same end rule as skip: the index may reach size minus 1 after
	          		  	// flip, but only size minus 2 before it.
	          		  	if(isFlipUsed){
	        			  	if(currentQuestionNumber < listQuestion.size() - 1){
	              		  		currentQuestionNumber++;
	              		  		setQuestionData(false);
	        	  			}else{
	        	  				Debugger.debugE("===FROM WRONG ANSWER===");
	        		  			moveToScoreDetailScreen();
	              		  	}
	       			  	}else{
	       			  		if(currentQuestionNumber < listQuestion.size() - 2){
	       			  			currentQuestionNumber++;
	       			  			setQuestionData(false);
	       			  		}else{
	       			  			Debugger.debugE("===FROM WRONG ANSWER===");
	       			  			moveToScoreDetailScreen();
	        		  		}
	        		  	}
	       			} catch (Exception e) {
	       				e.printStackTrace();
	       			}
	       		}
	       	},1300);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	  }
	
	protected void doForCorrectAnswer() {
		objScore.setIs_answer_true("0");
		 
		 CommonFunctions.playSound(getContext(), R.raw.correct);
		 // Each correct answer adds 4 to both the stored total and this round's score, and the
		 // labels update at once. The hand-over waits 1100 ms, shorter than the 1300 ms after a
		 // wrong answer.
		 totalScore+=4;
		 quizScore+=4;
		 totalCorrectAnswer++;
    
		 setScore();
		 try { 
       		Handler handler = new Handler();
       		handler.postDelayed(new Runnable() {
       			@Override
       		    public void run() {
       				try {
       					if(isFinishing()){
       						return;
       					}
       					setScoreListData();
          		  		if(isFlipUsed){
        		  			if(currentQuestionNumber < listQuestion.size() - 1){
      			  				currentQuestionNumber++;
      			  				setQuestionData(false);
        		  			}else{
        		  				Debugger.debugE("===FROM CORRECT ANSWER===");
        		  				moveToScoreDetailScreen();
        		  			}
        		  		}else{
        		  			if(currentQuestionNumber < listQuestion.size() - 2){
      			  				currentQuestionNumber++;
      			  				setQuestionData(false);
        		  			}else{
        		  				Debugger.debugE("===FROM CORRECT ANSWER===");
        		  				moveToScoreDetailScreen();
        		  			}
        		  		}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
       		    }
       		},1100);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}

	protected void setScoreListData() {
		// setQuestionData makes a new objScore for each question, so entries appended here never
		// share an object.
		listScore.add(objScore);
	}
	protected void disableMultiChoiceButtonsTouch(Button btn) {
	
	}
}
