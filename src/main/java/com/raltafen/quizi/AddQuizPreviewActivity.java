/*
 * Lets the user page through the questions of one quiz, edit them and delete them, keeping a
 * remote service and the local database in step. On create it reads the quiz id and wires every
 * view. It then erases the locally stored questions for that quiz and downloads the first page
 * through AsyncGetQuestionsList, which stores each question and binds the form through
 * setControlsValues. The field current indexes questionList, which setControlsValues reloads from
 * the database on each call; when navigation reaches the end of the stored rows and the shared
 * AddQuizActivity.total_added_question says more exist, the next page is fetched. Saving runs
 * checkValidation and then AsyncUpdateQuestion, deleting goes through a confirmation dialog and
 * AsyncDeleteQuestion, and the quiz's approval and status decide whether editing is offered at
 * all.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.MatchPair;
import com.raltafen.quizi.objects.Multichoice;
import com.raltafen.quizi.objects.Question;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;
import com.raltafen.quizi.util.ProgressExample;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-screen editor whose three AsyncTask inner classes share this activity's fields, so each
 * task reads the question bound at the moment it runs and writes its results straight into the
 * views and the shared static counters of AddQuizActivity.
 */
public class AddQuizPreviewActivity extends Activity {
	
	/**
	 * tv_progress shows downloaded-versus-total as "n / total", tv_total_added_question shows the
	 * stored count and tv_current_que the one-based number of the bound question.
	 */
	private TextView tv_total_added_question,tv_current_que,tv_progress;
	/**
	 * no_of_options is the option count for a multichoice question; its watcher accepts only 2, 3
	 * or 4 and shows or hides the third and fourth answer rows to match.
	 */
	private EditText edt_goto,no_of_options;
	private TextView tv_goto;
	private Button btnBack,btn_preview_download,btn_save_changes;
	/**
	 * no_of_pairs plays the same role as no_of_options for match-pair questions, driving the
	 * visibility of the third and fourth pair rows.
	 */
	private EditText edt_question,no_of_pairs;
	private EditText edt_answer1,edt_answer2,edt_answer3,edt_answer4;
	private EditText edt_pair1a,edt_pair1b,edt_pair2a,edt_pair2b,edt_pair3a,edt_pair3b,edt_pair4a,edt_pair4b;
	private EditText edt_answer_desc,edt_answer_self;
	/**
	 * Three panels hold the per-type inputs and only one is visible at a time: multichoice for
	 * type 0, self assessment for type 1, match pair for type 2.
	 */
	LinearLayout lila_addquiz_selfassesment,lila_addquiz_multichoice,lila_addquiz_matchpair,lila_pair3,lila_pair4,ll_answer3,ll_answer4;
	private ImageView img_next,img_prev;
	/**
	 * right_answer is only ever assigned "1" in this class, matching the layout in which
	 * setControlsValues always places the stored correct option in the first answer field.
	 */
	private String quiz_id="",right_answer="1";
	/**
	 * question_type is taken from the bound question and gates both count watchers; current is a
	 * zero-based index into questionList; total_options is filled by checkValidation and then sent
	 * by AsyncUpdateQuestion, so validation has to run before the update task.
	 */
	private int question_type = 0,current=0,total_options=0;
	/**
	 * Local copy of the questions stored for this quiz; its size doubles as the start_limit offset
	 * when the next page is requested from the server.
	 */
	ArrayList<Question> questionList;
	ArrayList<Multichoice> multichoiceList ;
	ArrayList<MatchPair> matchPairsList ;
	/**
	 * The question currently shown; the delete and update tasks read its id, so it must be bound
	 * by setControlsValues before either task starts.
	 */
	Question objQuestion = null;
	private Database_Helper objDB = null;
	private AsyncGetQuestionsList objAsyncGetQuestionsList;
	private AsyncDeleteQuestion objAsyncDeleteQuestion;
	private AsyncUpdateQuestion objAsyncUpdateQuestion;
	/**
	 * Chooses which table supplies the quiz details and suppresses updates to AddQuizActivity's
	 * question-count label when the screen was opened from the my-quiz page.
	 */
	private boolean is_from_myquiz_page = false;
	
	/**
	 * Requires a quiz_id extra; the is_from_myquiz flag is optional and defaults to false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	    setContentView(R.layout.add_quiz_preview);
	    try
	    {
	    	Intent intent = getIntent();
			// setViews runs only after quiz_id is read; an exception in either step is printed and
			// the rest of the setup is skipped.
			quiz_id = intent.getExtras().getString("quiz_id");	
			if(intent.hasExtra("is_from_myquiz"))
			{
				is_from_myquiz_page = intent.getExtras().getBoolean("is_from_myquiz");
			}
	    	setViews();
	    }catch(Exception ex)
		{
			ex.printStackTrace();
	    }
	}
	/*
	 * Set the view / define objects from xml
	 * () : to define and register the views and listeners
	 * 
	 */
	private void setViews()
	{
		// Order matters below: views and listeners are wired first, then the stored questions are
		// wiped and the download starts, and finally the quiz's state decides whether the form is
		// locked.
		try
        {
			 TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
			 txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			 txtTitle.setText("Edit/Preview Quiz");
			 txtTitle.setBackgroundResource(0);
			 
			 // The database helper must exist before any listener fires, because navigation,
			 // binding and all three tasks go through it.
			 objDB = new Database_Helper(getContext());
			 
			 TextView tv2 = (TextView)findViewById(R.id.tv_preview_text2);
			 tv2.setTypeface(CommonFunctions.getRockWell(getContext()));
			 TextView tv3 = (TextView)findViewById(R.id.tv_addquiz_text3);
			 tv3.setTypeface(CommonFunctions.getRockWell(getContext()));
			 TextView tv4 = (TextView)findViewById(R.id.textView1);
			 tv4.setTypeface(CommonFunctions.getRockWell(getContext()));
			 TextView tv5 = (TextView)findViewById(R.id.textView3);
			 tv5.setTypeface(CommonFunctions.getRockWell(getContext()));
			 
			 // The lists start empty, so the size checks in the navigation listeners behave
			 // correctly before the first download finishes.
			 questionList = new ArrayList<Question>();
			 multichoiceList = new ArrayList<Multichoice>();
			 matchPairsList = new ArrayList<MatchPair>();
			 
			 tv_total_added_question=(TextView)findViewById(R.id.tv_preview_addedque);
			 tv_total_added_question.setTypeface(CommonFunctions.getRockWell(getContext()));
			 
			 edt_goto = (EditText)findViewById(R.id.edt_preview_questionno);
			 edt_goto.setTypeface(CommonFunctions.getRockWell(getContext()));
			 
			 tv_progress = (TextView)findViewById(R.id.tv_preview_progress);
			 tv_goto=(TextView)findViewById(R.id.tv_preview_goto);
			 tv_goto.setTypeface(CommonFunctions.getRockWell(getContext()));
			 tv_goto.setText(CommonFunctions.getUnderlinedText(tv_goto.getText().toString()));
			 tv_goto.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			 // Jumps to the one-based number typed in edt_goto, limited to the questions already
			 // stored locally; questions not yet downloaded cannot be reached this way.
			 tv_goto.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						 // The input is converted to zero-based: with 5 stored questions, typing 5
						 // gives index 4 and is accepted, while typing 6 gives 5, which is above
						 // size-1 = 4 and is rejected. Text that is not a number throws here and
						 // reaches the catch, which shows the same toast.
						 int goto_nos = Integer.parseInt(edt_goto.getText().toString());
						 goto_nos=goto_nos-1;
						 if(goto_nos<0 || goto_nos>(questionList.size()-1))
						 {
							 CommonFunctions.toastLong(getContext(), "Invalid Question Position");
						 }
						 else
						 {
							 current = goto_nos;
							 setControlsValues(current);
						 }
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						CommonFunctions.toastLong(getContext(), "Invalid Question Position");
					}
				}
			});
			 
			//back button
			btnBack  = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						closeActivity();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			
			btn_preview_download=(Button)findViewById(R.id.btn_preview_download);
			// Fetches the next page only while fewer questions are stored than the server total
			// held in AddQuizActivity.total_added_question.
			btn_preview_download.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						if(questionList.size()<AddQuizActivity.total_added_question)
						{
							if(CommonFunctions.isConnectedToInternet(getContext()))
							{
								objAsyncGetQuestionsList = new AsyncGetQuestionsList();
						        objAsyncGetQuestionsList.execute();
							}
							else
							{
								CommonFunctions.toastLong(getContext(), "No Internet Connection");
							}
						}
						else
						{
							CommonFunctions.toastLong(getContext(), "No More Questions for Download");
						}
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			
			edt_question = (EditText)findViewById(R.id.edt_preview_ques);
			edt_question.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_question = (TextView)findViewById(R.id.tv_add_quiz_limit_question);
			// Each editable field is linked to its companion TextView through
			// CommonFunctions.EditTextChangedListener; the same pattern repeats for every answer
			// and pair field below.
			CommonFunctions.EditTextChangedListener(edt_question, tv_question);
			
			edt_answer_desc = (EditText)findViewById(R.id.edt_preview_answerdesc);
			edt_answer_desc.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_answer_desc = (TextView)findViewById(R.id.tv_add_quiz_limit_answer_Desc);
			CommonFunctions.EditTextChangedListener(edt_answer_desc, tv_answer_desc);
			
			edt_answer_self = (EditText)findViewById(R.id.edt_preview_answer);
			edt_answer_self.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_self = (TextView)findViewById(R.id.tv_add_quiz_limit_self);
			CommonFunctions.EditTextChangedListener(edt_answer_self, tv_self);
			
			//Multi Choice Questions
			edt_answer1=(EditText)findViewById(R.id.edt_addquiz_answer1_multichoice);
			edt_answer1.setTypeface(CommonFunctions.getRockWell(getContext()));
			// The first answer field is coloured green and the others red, because
			// setControlsValues always loads the correct option into the first field.
			edt_answer1.setTextColor(getResources().getColor(R.color.green));
			TextView tv_answer1 = (TextView)findViewById(R.id.tv_add_quiz_limit_multi_choice1);
			CommonFunctions.EditTextChangedListener(edt_answer1, tv_answer1);
			
			edt_answer2=(EditText)findViewById(R.id.edt_addquiz_answer2_multichoice);
			edt_answer2.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_answer2.setTextColor(Color.RED);
			TextView tv_answer2 = (TextView)findViewById(R.id.tv_add_quiz_limit_multi_choice2);
			CommonFunctions.EditTextChangedListener(edt_answer2, tv_answer2);
			
			edt_answer3=(EditText)findViewById(R.id.edt_addquiz_answer3_multichoice);
			edt_answer3.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_answer3.setTextColor(Color.RED);
			TextView tv_answer3 = (TextView)findViewById(R.id.tv_add_quiz_limit_multi_choice3);
			CommonFunctions.EditTextChangedListener(edt_answer3, tv_answer3);
			
			edt_answer4=(EditText)findViewById(R.id.edt_addquiz_answer4_multichoice);
			edt_answer4.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_answer4.setTextColor(Color.RED);
			TextView tv_answer4 = (TextView)findViewById(R.id.tv_add_quiz_limit_multi_choice4);
			CommonFunctions.EditTextChangedListener(edt_answer4, tv_answer4);
			
			//Match Pair Question
			edt_pair1a = (EditText)findViewById(R.id.edt_addquiz_pair1a);
			edt_pair1a.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair1a = (TextView)findViewById(R.id.tv_add_quiz_limit_pair1a);
			CommonFunctions.EditTextChangedListener(edt_pair1a, tv_pair1a);
			
			edt_pair1b = (EditText)findViewById(R.id.edt_addquiz_pair1b);
			edt_pair1b.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair1b = (TextView)findViewById(R.id.tv_add_quiz_limit_pair1b);
			CommonFunctions.EditTextChangedListener(edt_pair1b, tv_pair1b);
			
			edt_pair2a = (EditText)findViewById(R.id.edt_addquiz_pair2a);
			edt_pair2a.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair2a = (TextView)findViewById(R.id.tv_add_quiz_limit_pair2a);
			CommonFunctions.EditTextChangedListener(edt_pair2a, tv_pair2a);
			
			edt_pair2b = (EditText)findViewById(R.id.edt_addquiz_pair2b);
			edt_pair2b.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair2b = (TextView)findViewById(R.id.tv_add_quiz_limit_pair2b);
			CommonFunctions.EditTextChangedListener(edt_pair2b, tv_pair2b);
			
			edt_pair3a = (EditText)findViewById(R.id.edt_addquiz_pair3a);
			edt_pair3a.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair3a = (TextView)findViewById(R.id.tv_add_quiz_limit_pair3a);
			CommonFunctions.EditTextChangedListener(edt_pair3a, tv_pair3a);
			
			edt_pair3b = (EditText)findViewById(R.id.edt_addquiz_pair3b);
			edt_pair3b.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair3b = (TextView)findViewById(R.id.tv_add_quiz_limit_pair3b);
			CommonFunctions.EditTextChangedListener(edt_pair3b, tv_pair3b);
			
			edt_pair4a = (EditText)findViewById(R.id.edt_addquiz_pair4a);
			edt_pair4a.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair4a = (TextView)findViewById(R.id.tv_add_quiz_limit_pair4a);
			CommonFunctions.EditTextChangedListener(edt_pair4a, tv_pair4a);
			
			edt_pair4b = (EditText)findViewById(R.id.edt_addquiz_pair4b);
			edt_pair4b.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair4b = (TextView)findViewById(R.id.tv_add_quiz_limit_pair4b);
			CommonFunctions.EditTextChangedListener(edt_pair4b, tv_pair4b);
			
			lila_pair3=(LinearLayout)findViewById(R.id.lila_addquiz_pair3);
			lila_pair4=(LinearLayout)findViewById(R.id.lila_addquiz_pair4);
			ll_answer3=(LinearLayout)findViewById(R.id.ll_addquiz_answer3_multichoice);
			ll_answer4=(LinearLayout)findViewById(R.id.ll_addquiz_answer4_multichoice);
			lila_addquiz_selfassesment=(LinearLayout)findViewById(R.id.lila_preview_selfassesment);
			lila_addquiz_multichoice=(LinearLayout)findViewById(R.id.lila_preview_multichoice);
			lila_addquiz_matchpair=(LinearLayout)findViewById(R.id.lila_preview_matchpair);
			
			img_next=(ImageView)findViewById(R.id.img_preview_next);
			// Moves forward one question, fetching another page when the stored questions run out
			// but the server total is higher.
			img_next.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						if(questionList.size()>0)
						{
							// current is advanced tentatively and stepped back wherever the move
							// cannot complete, so it always ends as a valid index.
							current++;
							// Example: 10 stored, total 25, current 9. The increment makes 10,
							// which equals the size while 10 < 25, so current returns to 9 and a
							// page is downloaded; onPostExecute then binds index 9 again, and a
							// further tap moves on.
							if((current == questionList.size()) && (questionList.size() < AddQuizActivity.total_added_question))
							{
								current--;
								if(CommonFunctions.isConnectedToInternet(getContext()))
								{
									objAsyncGetQuestionsList = new AsyncGetQuestionsList();
							        objAsyncGetQuestionsList.execute();
								}
								else
								{
									CommonFunctions.toastLong(getContext(), "No Internet Connection");
								}
							}
							else if((questionList.size() == AddQuizActivity.total_added_question))
							{
								if(current==questionList.size())
								{
									current--;
									CommonFunctions.toastShort(getContext(), "Last Question");
								}	
								else
								{
									setControlsValues(current);
								}
							}
							else
							{
								setControlsValues(current);
							}
						}
						else
						{
							// Nothing is stored yet, for example after a failed first download, so
							// pressing next retries the download instead of moving.
							if(CommonFunctions.isConnectedToInternet(getContext()))
							{
								objAsyncGetQuestionsList = new AsyncGetQuestionsList();
						        objAsyncGetQuestionsList.execute();
							}
							else
							{
								CommonFunctions.toastLong(getContext(), "No Internet Connection");
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			
			img_prev=(ImageView)findViewById(R.id.img_preview_previous);
			// Steps back one question; at index 0 the decrement is undone and only a toast is
			// shown.
			img_prev.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						current--;
						if(current<0)
						{
							current++;
							CommonFunctions.toastShort(getContext(), "First Question");
						}
						else
						{
							setControlsValues(current);
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			
			tv_current_que = (TextView)findViewById(R.id.tv_preview_queno);
			tv_current_que.setTypeface(CommonFunctions.getRockWell(getContext()));
			// Shows 0 until the first question is bound; from then on setControlsValues shows
			// current+1.
			tv_current_que.setText(String.valueOf(current));
			
			no_of_options = (EditText)findViewById(R.id.edt_preview_noofoptions);
			no_of_options.setTypeface(CommonFunctions.getRockWell(getContext()));
			// For multichoice questions, an empty count field is refilled with 4 and both optional
			// answer rows are shown whenever focus changes, whether gained or lost.
			no_of_options.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try
					{
						if(question_type==0)
						{
							String no = no_of_options.getText().toString();
							if(no.length()==0)
							{
								no_of_options.setText("4");
								ll_answer3.setVisibility(View.VISIBLE);
								ll_answer4.setVisibility(View.VISIBLE);
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			// Handles edits to the option count, including programmatic ones from ClearForm and
			// setControlsValues; it only acts while question_type is 0.
			no_of_options.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					try
					{
						if(question_type==0)
						{
							String no = no_of_options.getText().toString();
							if(no.length()>0)
							{
								// 2 clears and hides answers 3 and 4, 3 clears and hides answer 4,
								// 4 shows both. Any other number resets the text to "4", which
								// calls this watcher again with an accepted value. Text that is
								// not a number throws and is caught.
								int selected = Integer.parseInt(no);
								if(selected==2 || selected==3 || selected==4)
								{
									if(selected==2)
									{
										right_answer="1";
										// setControlsValues sets the count before it fills the
										// answer fields, so this clearing cannot wipe answers that
										// were just bound.
										edt_answer3.setText("");
										edt_answer4.setText("");
										ll_answer3.setVisibility(View.GONE);
										ll_answer4.setVisibility(View.GONE);
									}
									else if(selected==3)
									{
										right_answer="1";
										edt_answer4.setText("");
										ll_answer3.setVisibility(View.VISIBLE);
										ll_answer4.setVisibility(View.GONE);
									}
									else if(selected==4)
									{
										right_answer="1";
										ll_answer3.setVisibility(View.VISIBLE);
										ll_answer4.setVisibility(View.VISIBLE);
									}
								}
								else
								{
									no_of_options.setText("4");
									ll_answer3.setVisibility(View.VISIBLE);
									ll_answer4.setVisibility(View.VISIBLE);
									CommonFunctions.toastLong(getContext(), "Invalid No. Min is 2 and Max is 4");
								}
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			
			no_of_pairs = (EditText)findViewById(R.id.edt_preview_noofpairs);
			no_of_pairs.setTypeface(CommonFunctions.getRockWell(getContext()));
			// Same focus rule as for options: for match-pair questions an empty count becomes 4
			// with all pair rows shown.
			no_of_pairs.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try
					{
						if(question_type==2)
						{
							String no = no_of_pairs.getText().toString();
							if(no.length()==0)
							{
								no_of_pairs.setText("4");
								lila_pair3.setVisibility(View.VISIBLE);
								lila_pair4.setVisibility(View.VISIBLE);
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			// Mirrors the options watcher for pair counts and only acts while question_type is 2;
			// 2 clears and hides pairs 3 and 4, 3 clears and hides pair 4, other numbers reset the
			// count to 4 with a toast.
			no_of_pairs.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					try
					{
						if(question_type==2)
						{
							String no = no_of_pairs.getText().toString();   
							if(no.length()>0)
							{
								int selected = Integer.parseInt(no);
								if(selected==2 || selected==3 || selected==4)
								{
									if(selected==2)
									{
										edt_pair3a.setText("");
										edt_pair3b.setText("");
										edt_pair4a.setText("");
										edt_pair4b.setText("");
										lila_pair3.setVisibility(View.GONE);
										lila_pair4.setVisibility(View.GONE);
									}
									else if(selected==3)
									{
										edt_pair4a.setText("");
										edt_pair4b.setText("");
										lila_pair3.setVisibility(View.VISIBLE);
										lila_pair4.setVisibility(View.GONE);
									}
									else if(selected==4)
									{
										lila_pair3.setVisibility(View.VISIBLE);
										lila_pair4.setVisibility(View.VISIBLE);
									}
								}
								else
								{
									no_of_pairs.setText("4");
									lila_pair3.setVisibility(View.VISIBLE);
									lila_pair4.setVisibility(View.VISIBLE);
									CommonFunctions.toastLong(getContext(), "Invalid No. Min is 2 and Max is 4");
								}
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			
			btn_save_changes=(Button)findViewById(R.id.btn_preview_save_changes);
			btn_save_changes.setTypeface(CommonFunctions.getChunkFive(getContext()));
			// Plays the button's scale animation and then, from onAnimationEnd, waits a further
			// delay before validating and uploading.
			btn_save_changes.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						 Animation animation= AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
	                	 animation.setAnimationListener(new AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) { 
								// validate and save once the button animation has finished
								new Handler().postDelayed(new Runnable()
								{
                                	// The delay is the scale_animation integer resource plus 100
                                	// milliseconds; if the resource held 300, the check would run
                                	// 400 ms after the animation ended.
                                	public void run() 
	                                {
                                		try
                                		{
                                			// checkValidation must run first because it also sets
                                			// total_options, which AsyncUpdateQuestion sends and
                                			// uses to decide how many options or pairs to include.
                                			boolean isDataValid = checkValidation();
        									if(isDataValid)
        									{
        										if(CommonFunctions.isConnectedToInternet(getContext()))
		                            			{
        										   objAsyncUpdateQuestion = new AsyncUpdateQuestion();
        										   objAsyncUpdateQuestion.execute();
		                            			}
		                                        else
		                                        {
		                                        	CommonFunctions.toastLong(getContext(), "No Internet Connection");
		                                        }
        									}
                                		}
                                		catch (Exception e)
                    	 				{
                    	 					e.printStackTrace();
                    	 				}                                               
                                    }
                                }, getResources().getInteger(R.integer.scale_animation)+100); 
							}
						});
	        			btn_save_changes.startAnimation(animation);  
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			
			// The counts are shown from whatever was stored earlier; the progress label then
			// restarts from 0 as the download below reports each new question.
			questionList = objDB.getQuestionList(quiz_id);
			tv_progress.setText(questionList.size() + " / " + AddQuizActivity.total_added_question);
			tv_total_added_question.setText("  /  "+String.valueOf(questionList.size()));
			
			// The local copy of this quiz's questions is wiped and the list emptied so the
			// download starts at offset 0 and rebuilds every row from the server.
			objDB.DeleteALlQuestionByQuizID(quiz_id);
			questionList.clear();
			
			if(CommonFunctions.isConnectedToInternet(getContext()))
			 {
				objAsyncGetQuestionsList = new AsyncGetQuestionsList();
			    objAsyncGetQuestionsList.execute();
			 }
			 else
			 {
				 CommonFunctions.toastLong(getContext(), "No Internet Connection");
			 }
			
			// Quiz details come from the user-created table when opened from the my-quiz page and
			// from the general table otherwise.
			Quiz objQuiz;
			if(is_from_myquiz_page)
			{
				 objQuiz = objDB.getQuizDetailFromUserCreated(quiz_id);
			}
			else
			{
				 objQuiz = objDB.getQuizDetail(quiz_id);
			}
			ImageView img_delete = (ImageView)findViewById(R.id.img_preview_delete_que);
			
			// Editing stays available unless is_approved is 0, or is_approved is 1 together with
			// status 0. Examples: approved 1 with status 1 is editable, approved 1 with status 0
			// is locked, approved 0 is locked whatever the status.
			if(objQuiz.getIs_approved() != 0 && (objQuiz.getIs_approved() != 1 || objQuiz.getStatus() != 0))
			{
				img_delete.setVisibility(View.VISIBLE);
				btn_save_changes.setVisibility(View.VISIBLE);
			}
			else
			{
				btn_save_changes.setVisibility(View.GONE);
				img_delete.setVisibility(View.GONE);
				// Locking disables the input fields only; the navigation arrows and the go-to link
				// keep working, so a locked quiz can still be browsed.
				FormEnabledFalse();
			}
			
			// The listener is attached in both cases, but the icon is hidden when the quiz is
			// locked, so it only fires on editable quizzes.
			img_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						showCustomDialogDeleteQue();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			 
        }catch(Exception ex)
        {
        	ex.printStackTrace();
        }

	}
	
	/**
	 * Binds the question at the given index into the form. The parameter shadows the field but
	 * callers pass the field's value, and the list is reloaded from the database each time so that
	 * downloads and deletes are reflected. An index outside the list throws at get, and the catch
	 * leaves the form cleared.
	 */
	private void setControlsValues(int current)
	{
		 /*
		  * If any question is available for add quiz then this function is used to bind the values according to question type
		  * 
		  */
		 try
		 {
			 // Clearing first removes values and errors left by a question of another type and
			 // resets both counts to 4 with all rows visible.
			 ClearForm();
			 questionList = objDB.getQuestionList(quiz_id);
			 edt_goto.setText(String.valueOf(current+1));
			 objQuestion = questionList.get(current);
             // question_type is assigned before the count fields are set, so the count watchers
             // act on the new question's type rather than the previous one.
             question_type = objQuestion.getQuestion_type();
             String question_id = String.valueOf(objQuestion.getQuestion_id());
			 
			 tv_total_added_question.setText("  /  "+String.valueOf(questionList.size()));
			 tv_current_que.setText(String.valueOf(current+1));
			 CommonFunctions.setCursorENdEditText(edt_question, objQuestion.getQuestion());
			 edt_answer_desc.setText(objQuestion.getAnswer_description());
			 
			 if(objQuestion.getQuestion_type()==0)
			 {
				 multichoiceList.clear();
                 // The options come back in stored order, and the question's option_id marks the
                 // correct one among them.
                 multichoiceList = objDB.getMultichoiceList(question_id);
                 no_of_options.setText(String.valueOf(multichoiceList.size()));
				 
				 edt_answer1.setVisibility(View.VISIBLE);
				 edt_answer2.setVisibility(View.VISIBLE);
				 ll_answer3.setVisibility(View.VISIBLE);
				 ll_answer4.setVisibility(View.VISIBLE);
				 
				 // the right answer is always shown in the first field
				 int option_id = objQuestion.getOption_id();
				 // The stored order is shown with entry 0 and the correct entry swapped so the
				 // correct option lands in the first field. With options A,B,C,D and C correct,
				 // the fields read C,B,A,D; with D correct they read D,B,C,A. If no entry matches,
				 // the answer fields stay empty from ClearForm.
				 if(option_id==multichoiceList.get(0).getOption_id())
				 {
					 edt_answer1.setText(multichoiceList.get(0).getAnswer());
					 edt_answer2.setText(multichoiceList.get(1).getAnswer());
					 if(multichoiceList.size()==4)
					 {
						 ll_answer4.setVisibility(View.VISIBLE);
						 edt_answer4.setText(multichoiceList.get(3).getAnswer());
					 }
					 else
					 {
						 ll_answer4.setVisibility(View.GONE);
					 }
					 if(multichoiceList.size()>=3)
					 {
						 ll_answer3.setVisibility(View.VISIBLE);
						 edt_answer3.setText(multichoiceList.get(2).getAnswer());
					 }
					 else
					 {
						 ll_answer3.setVisibility(View.GONE);
					 }			 
				 }
				 else if(option_id==multichoiceList.get(1).getOption_id())
				 {
					 edt_answer2.setText(multichoiceList.get(0).getAnswer());
					 edt_answer1.setText(multichoiceList.get(1).getAnswer());
					 if(multichoiceList.size()==4)
					 {
						 ll_answer4.setVisibility(View.VISIBLE);
						 edt_answer4.setText(multichoiceList.get(3).getAnswer());
					 }
					 else
					 {
						 ll_answer4.setVisibility(View.GONE);
					 }
					 if(multichoiceList.size()>=3)
					 {
						 ll_answer3.setVisibility(View.VISIBLE);
						 edt_answer3.setText(multichoiceList.get(2).getAnswer());
					 }
					 else
					 {
						 ll_answer3.setVisibility(View.GONE);
					 }
				 }
				 else if(option_id==multichoiceList.get(2).getOption_id())
				 {
					 edt_answer2.setText(multichoiceList.get(1).getAnswer());
					 edt_answer1.setText(multichoiceList.get(2).getAnswer());
					 if(multichoiceList.size()==4)
					 {
						 ll_answer4.setVisibility(View.VISIBLE);
						 edt_answer4.setText(multichoiceList.get(3).getAnswer());
					 }
					 else
					 {
						 ll_answer4.setVisibility(View.GONE);
					 }
					 if(multichoiceList.size()>=3)
					 {
						 ll_answer3.setVisibility(View.VISIBLE);
						 edt_answer3.setText(multichoiceList.get(0).getAnswer());
					 }
					 else
					 {
						 ll_answer3.setVisibility(View.GONE);
					 }
				 }
				 else if(option_id==multichoiceList.get(3).getOption_id())
				 {
					 edt_answer2.setText(multichoiceList.get(1).getAnswer());
					 edt_answer1.setText(multichoiceList.get(3).getAnswer());
					 if(multichoiceList.size()==4)
					 {
						 ll_answer4.setVisibility(View.VISIBLE);
						 edt_answer4.setText(multichoiceList.get(0).getAnswer());
					 }
					 else
					 {
						 ll_answer4.setVisibility(View.GONE);
					 }
					 if(multichoiceList.size()>=3)
					 {
						 ll_answer3.setVisibility(View.VISIBLE);
						 edt_answer3.setText(multichoiceList.get(2).getAnswer());
					 }
					 else
					 {
						 ll_answer3.setVisibility(View.GONE);
					 }					 
				 }
				 
				 // Only the multichoice panel is left visible for type 0; each branch sets all
				 // three panels, so the default set by ClearForm is always overridden.
				 lila_addquiz_matchpair.setVisibility(View.GONE);
		         lila_addquiz_multichoice.setVisibility(View.VISIBLE);
		         lila_addquiz_selfassesment.setVisibility(View.GONE);
			 }
			 else if(objQuestion.getQuestion_type()==1)
			 {
				 multichoiceList.clear();
                 multichoiceList = objDB.getMultichoiceList(question_id);
                 // A self-assessment question keeps its single answer text as the first stored
                 // option.
                 edt_answer_self.setText(multichoiceList.get(0).getAnswer());
                 lila_addquiz_matchpair.setVisibility(View.GONE);
		         lila_addquiz_multichoice.setVisibility(View.GONE);
		         lila_addquiz_selfassesment.setVisibility(View.VISIBLE);
			 }
			 else if(objQuestion.getQuestion_type()==2)
			 {
				 matchPairsList.clear();
                 matchPairsList = objDB.getMatchPairList(question_id);
                 // Setting the pair count first lets the pair watcher hide and clear unused rows
                 // before the remaining rows are filled in.
                 no_of_pairs.setText(String.valueOf(matchPairsList.size()));
                 edt_pair1a.setText(matchPairsList.get(0).getPair1().toString());
                 edt_pair1b.setText(matchPairsList.get(0).getPair2().toString());
                 edt_pair2a.setText(matchPairsList.get(1).getPair1().toString());
                 edt_pair2b.setText(matchPairsList.get(1).getPair2().toString());
			     // Pairs 1 and 2 are always filled; pair 3 is added for three or more pairs and
			     // pair 4 only when there are exactly four.
			     if(matchPairsList.size()==2)
			     {
			    	 lila_pair3.setVisibility(View.GONE);
					 lila_pair4.setVisibility(View.GONE);
			     }
			     if(matchPairsList.size()==3)
			     {
			    	 edt_pair3a.setText(matchPairsList.get(2).getPair1().toString());
				     edt_pair3b.setText(matchPairsList.get(2).getPair2().toString());
			    	 lila_pair4.setVisibility(View.GONE);
			     }
			     if(matchPairsList.size()==4)
			     {
			    	 edt_pair3a.setText(matchPairsList.get(2).getPair1().toString());
				     edt_pair3b.setText(matchPairsList.get(2).getPair2().toString());
			    	 edt_pair4a.setText(matchPairsList.get(3).getPair1().toString());
			    	 edt_pair4b.setText(matchPairsList.get(3).getPair2().toString());
			     }
			     lila_addquiz_matchpair.setVisibility(View.VISIBLE);
		         lila_addquiz_multichoice.setVisibility(View.GONE);
		         lila_addquiz_selfassesment.setVisibility(View.GONE);
			 }    
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 
	 }
	
	/**
	 * Builds a modal confirmation dialog; OK dismisses it and starts the delete task if a
	 * connection exists, and Cancel only dismisses it.
	 */
	private void showCustomDialogDeleteQue()
	{
		try
		{
			 final Dialog dialog = new Dialog(getActivity());
			 Window w = dialog.getWindow();
			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 dialog.setContentView(R.layout.popup_ok_cancel);
			
			 WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			 // The window's current attributes are copied so that only width and height change, to
			 // wrap the content; the transparent background lets the layout's own background show.
			 lp.copyFrom(w.getAttributes());
			 lp.width = LayoutParams.WRAP_CONTENT;
			 lp.height = LayoutParams.WRAP_CONTENT;
			 w.setAttributes(lp);
			 w.setBackgroundDrawableResource(android.R.color.transparent);
			
			 TextView lblmessage = (TextView) w.findViewById(R.id.tv_popup_msg);
			 lblmessage.setText(getString(R.string.want_to_delete_que));
			 lblmessage.setTypeface(CommonFunctions.getRockWell(getActivity()));
			
			 Button btnOk = (Button) w.findViewById(R.id.btn_popup_ok);
			 btnOk.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			 btnOk.setOnClickListener(new OnClickListener()
			 {
			 	@Override
			 	public void onClick(View v)
			 	{
		 			dialog.dismiss();
		 			if(CommonFunctions.isConnectedToInternet(getContext()))
					{
						objAsyncDeleteQuestion = new AsyncDeleteQuestion();
						objAsyncDeleteQuestion.execute();
					}
					else
					{
			 			CommonFunctions.toastLong(getContext(), "No Internet Connection");
					}
			 	}
			 
			});
			
			Button btnCancel = (Button) w.findViewById(R.id.btn_popup_cancel);
			btnCancel.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btnCancel.setOnClickListener(new OnClickListener()
			{
			 	@Override
			 	public void onClick(View v)
			 	{
		 			dialog.dismiss();
			 	}
			 
			});
			
			 btnCancel.setVisibility(View.VISIBLE);
		     // Non-cancelable, so the back key and taps outside cannot close the dialog; only its
		     // two buttons can.
		     dialog.setCancelable(false);
			 dialog.show();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Returns true only when the form holds a complete, duplicate-free entry for the current
	 * question type. It sets inline errors or toasts otherwise. A count field that is not a number
	 * throws during parsing, and the catch returns the initial false.
	 */
	private boolean checkValidation()
	 {
		 /*
		  * The Below function used to check validations according to question type
		  * 
		  */
		boolean flag = false;
		try
		{
			// total_options becomes the option count for multichoice, 1 for self assessment and
			// the pair count for match pairs; AsyncUpdateQuestion later reads this value.
			total_options=0;
			if(question_type==0)
			 {
				 total_options = Integer.parseInt(no_of_options.getText().toString());
			 }
			 else if(question_type==1)
			 {
				 total_options = 1;
			 }
			 else if(question_type==2)
			 {
				 total_options = Integer.parseInt(no_of_pairs.getText().toString());
			 }
			
			String que = edt_question.getText().toString().trim();
			if(que.length()>0)
			{
				boolean isDataValid = false;
				edt_question.setError(null);
				
				if(question_type==0)
				 {
					String answer1 = edt_answer1.getText().toString().trim();
					String answer2 = edt_answer2.getText().toString().trim();
					String answer3 = edt_answer3.getText().toString().trim();
					String answer4 = edt_answer4.getText().toString().trim();
					
					// Options 1 and 2 are always required; option 3 is checked only when the count
					// is at least 3, and option 4 only when the count is 4 and option 3 passed, so
					// at most one of those two errors shows at a time.
					if((answer1.length()>0 && answer2.length()>0))
					{
						edt_answer1.setError(null);
						edt_answer2.setError(null);
						isDataValid = true;
						boolean isOption3Valid = false;
						
						if((total_options>= 3))
						{
						  if(answer3.length() > 0)
						  {
							 isOption3Valid = true;
							 isDataValid = true; 
							 edt_answer3.setError(null);
						  }
						  else
						  {
							  isDataValid = false;
							  edt_answer3.setError("Enter Option3");
						  }
						}
						
						if((total_options >= 4) && isOption3Valid)
						{
						  if(answer4.length() > 0)
						  {
							 isDataValid = true; 
							 edt_answer4.setError(null);
						  }
						  else
						  {
							  isDataValid = false;
							  edt_answer4.setError("Enter Option4");
						  }
						}
						
						// Duplicate check over the options in use only, after trimming and
						// ignoring case: "Paris" and "paris " count as the same answer. With 3
						// options the pairs 1-2, 1-3 and 2-3 are compared.
						if(isDataValid)
						{
							if(total_options == 4)
							{
								if(( answer1.equalsIgnoreCase(answer2))
									|| ( answer1.equalsIgnoreCase(answer3))
									|| ( answer1.equalsIgnoreCase(answer4))
									|| ( answer2.equalsIgnoreCase(answer3))
									|| ( answer2.equalsIgnoreCase(answer4))
									|| ( answer3.equalsIgnoreCase(answer4)))
								{
									isDataValid = false;
									CommonFunctions.toastLong(getContext(), "Same answers must not be given");
								}
								else
								{
									isDataValid = true;
								}
							}
							else if(total_options == 3)
							{
								if(( answer1.equalsIgnoreCase(answer2))
									|| ( answer1.equalsIgnoreCase(answer3))
									|| ( answer2.equalsIgnoreCase(answer3)))
								{
									isDataValid = false;
									CommonFunctions.toastLong(getContext(), "Same answers must not be given");
								}
								else
								{
									isDataValid = true;
								}
							}
							else if(total_options == 2)
							{
								if(( answer1.equalsIgnoreCase(answer2)))
								{
									isDataValid = false;
									CommonFunctions.toastLong(getContext(), "Same answers must not be given");
								}
								else
								{
									isDataValid = true;
								}
							}				
						}					
					}
					else
					{
						isDataValid = false;
						
						// Only the first empty required option gets an error, so the user fixes
						// one field per attempt.
						if(answer1.length()==0)
						{
							edt_answer1.setError("Enter Option1");
						}
						else if(answer2.length()==0)
						{
							edt_answer2.setError("Enter Option2");
						}
					}
				 }
				 else if(question_type==1)
				 {
					String answer_self = edt_answer_self.getText().toString().trim();
					if(answer_self.length()==0)
					{
						isDataValid = false;
						edt_answer_self.setError("Enter answer for Self Assessment");
						edt_answer_self.requestFocus();
					}
					else
					{
						isDataValid = true;
						edt_answer_self.setError(null);
					}
				 }
				 else if(question_type==2)
				 {
					String pair1a = edt_pair1a.getText().toString().trim();
					String pair1b = edt_pair1b.getText().toString().trim();
					String pair2a = edt_pair2a.getText().toString().trim();
					String pair2b = edt_pair2b.getText().toString().trim();
					String pair3a = edt_pair3a.getText().toString().trim();
					String pair3b = edt_pair3b.getText().toString().trim();
					String pair4a = edt_pair4a.getText().toString().trim();
					String pair4b = edt_pair4b.getText().toString().trim();
					
					// Pairs 1 and 2 must be complete on both sides; pairs 3 and 4 follow the same
					// staged rule as options, where pair 4 is checked only after pair 3 passed.
					if((pair1a.length()
							>0
						&& pair1b.length()
						>0
						&& pair2a.length()>0
						&& pair2b.length()>0))
					{
						edt_pair1a.setError(null);
						edt_pair1b.setError(null);
						edt_pair2a.setError(null);
						edt_pair2b.setError(null);
						isDataValid = true;
						boolean isOption3Valid = false;
						
						if((total_options >= 3))
						{
						  if(pair3a.length() > 0 && pair3b.length() > 0)
						  {
							  isOption3Valid = true;
							  isDataValid = true; 
							  edt_pair3a.setError(null);
							  edt_pair3b.setError(null);
						  }
						  else
						  {
							  isDataValid = false;
							  if(pair3a.length() == 0)
							  {
								  edt_pair3a.setError("Enter Pair3");
							  }
							  else if(pair3b.length() == 0)
							  {
								  edt_pair3b.setError("Enter Pair3");
							  }
						  }
						}
						
						if((total_options >= 4) && isOption3Valid)
						{
						  if(pair4a.length() > 0 && pair4b.length() > 0)
						  {
							 isDataValid = true; 
							 edt_pair4a.setError(null);
						     edt_pair4b.setError(null);
						  }
						  else
						  {
							  isDataValid = false;
							  if(pair4a.length() == 0)
							  {

								  edt_pair4a.setError("Enter Pair4");
							  }
							  else if(pair4b.length() == 0)
							  {
								  edt_pair4b.setError("Enter Pair4");
							  }
						  }
						}
						
						// The left-hand sides must be distinct, reported as same questions; the
						// right-hand sides are compared only after that passes and are reported as
						// same answers. All comparisons ignore case after trimming.
						if(isDataValid)
						{
							if(total_options == 4)
							{
								if( pair1a.equalsIgnoreCase(pair2a)
									|| pair1a.equalsIgnoreCase(pair3a)
									|| pair1a.equalsIgnoreCase(pair4a)
									|| pair2a.equalsIgnoreCase(pair3a)
									|| pair2a.equalsIgnoreCase(pair4a)
									|| pair3a.equalsIgnoreCase(pair4a))
								{
									isDataValid = false;
									CommonFunctions.toastLong(getContext(), "Same questions must not be given");
								}
								else
								{
									isDataValid = true;
								}
							}
							else if(total_options == 3)
							{
								if(( pair1a.equalsIgnoreCase(pair2a))
									|| ( pair1a.equalsIgnoreCase(pair3a))
									|| ( pair2a.equalsIgnoreCase(pair3a)))
								{
									isDataValid = false;
									CommonFunctions.toastLong(getContext(), "Same questions must not be given");
								}
								else
								{
									isDataValid = true;
								}
							}				
							if(total_options == 2)
							{
								if(( pair1a.equalsIgnoreCase(pair2a)))
								{
									isDataValid = false;
									CommonFunctions.toastLong(getContext(), "Same questions must not be given");
								}
								else
								{
									isDataValid = true;
								}
							}
												
							if(isDataValid)
							{
								if(total_options == 4)
								{
									if( pair1b.equalsIgnoreCase(pair2b)
										|| pair1b.equalsIgnoreCase(pair3b)
										|| pair1b.equalsIgnoreCase(pair4b)
										|| pair2b.equalsIgnoreCase(pair3b)
										|| pair2b.equalsIgnoreCase(pair4b)
										|| pair3b.equalsIgnoreCase(pair4b))
									{
										isDataValid = false;
										CommonFunctions.toastLong(getContext(), "Same answers must not be given");
									}
									else
									{
										isDataValid = true;
									}
								}
								else if(total_options == 3)
								{
									if(( pair1b.equalsIgnoreCase(pair2b))
										|| ( pair1b.equalsIgnoreCase(pair3b))
										|| ( pair2b.equalsIgnoreCase(pair3b)))
									{
										isDataValid = false;
										CommonFunctions.toastLong(getContext(), "Same answers must not be given");
									}
									else
									{
										isDataValid = true;
									}
								}					
								if(total_options == 2)
								{
									if(( pair1b.equalsIgnoreCase(pair2b)))
									{
										isDataValid = false;
										CommonFunctions.toastLong(getContext(), "Same answers must not be given");
									}
									else
									{
										isDataValid = true;
									}
								}
							}			
						}
					}
					else
					{
						isDataValid = false;
						// As for options, only the first missing side of pairs 1 and 2 receives an
						// error.
						if(pair1a.length() == 0)
						{
							edt_pair1a.setError("Enter Pair1");
						}
						else if(pair1b.length() == 0)
						{
							edt_pair1b.setError("Enter Pair1");
						}
						else if(pair2a.length() == 0)
						{
							edt_pair2a.setError("Enter Pair2");
						}
						else if(pair2b.length() == 0)
						{
							edt_pair2b.setError("Enter Pair2");
						}
					}
					
				 }
				 
				if(isDataValid)
				{
					flag = true;
				}
				else
				{
					flag = false;
				}
			}
			else if(que.length()==0)
			{
				edt_question.setError("Enter Question");
				edt_question.requestFocus();
				flag = false;
			}
			else
			{
				edt_question.setError(null);
				flag = false;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Resets every input and error, sets both counts back to "4" and shows all optional rows with
	 * the multichoice panel as the default, ready for setControlsValues to rebind. The count
	 * changes run the watchers under the question_type still set from the previous question.
	 */
	private void ClearForm()
	 {
		 /*
		  * The below function used to clear the form and fields
		  * 
		  */
		 try
		 {
			 edt_question.setError(null);
			 edt_question.setText("");
			 
			 edt_answer_self.setError(null);
			 edt_answer_self.setText("");
			 
			 edt_answer1.setError(null);
			 edt_answer1.setText("");
			 
			 edt_answer2.setError(null);
			 edt_answer2.setText("");
			 
			 edt_answer3.setError(null);
			 edt_answer3.setText("");
			 
			 edt_answer4.setError(null);
			 edt_answer4.setText("");
			 
			 no_of_options.setText("4");
			 no_of_pairs.setText("4");
			 
			 edt_pair1a.setError(null);
			 edt_pair1a.setText("");

			 edt_pair1b.setError(null);
			 edt_pair1b.setText("");
			 
			 edt_pair2a.setError(null);
			 edt_pair2a.setText("");
			 
			 edt_pair2b.setError(null);
			 edt_pair2b.setText("");
			 
			 edt_pair3a.setError(null);
			 edt_pair3a.setText("");
			 
			 edt_pair3b.setError(null);
			 edt_pair3b.setText("");
			 
			 edt_pair4a.setError(null);
			 edt_pair4a.setText("");
			 
			 edt_pair4b.setError(null);
			 edt_pair4b.setText("");
			 
			 ll_answer3.setVisibility(View.VISIBLE);
			 ll_answer4.setVisibility(View.VISIBLE);
			 lila_pair3.setVisibility(View.VISIBLE);
			 lila_pair4.setVisibility(View.VISIBLE);
			 
			 lila_addquiz_multichoice.setVisibility(View.VISIBLE);
	         lila_addquiz_selfassesment.setVisibility(View.GONE);
			 lila_addquiz_matchpair.setVisibility(View.GONE);
			 
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 
	 }
	
	/**
	 * Makes every input read-only when the quiz may not be edited; it is only called during setup
	 * and nothing here turns the fields back on.
	 */
	private void FormEnabledFalse()
	{
		try
		{
			edt_question.setEnabled(false);
			edt_answer_desc.setEnabled(false);
			edt_answer_self.setEnabled(false);
			edt_answer1.setEnabled(false);
			edt_answer2.setEnabled(false);
			edt_answer3.setEnabled(false);
			edt_answer4.setEnabled(false);
			no_of_options.setEnabled(false);
			no_of_pairs.setEnabled(false);
			edt_pair1a.setEnabled(false);
			edt_pair1b.setEnabled(false);
			edt_pair2a.setEnabled(false);
			edt_pair2b.setEnabled(false);
			edt_pair3a.setEnabled(false);
			edt_pair3b.setEnabled(false);
			edt_pair4a.setEnabled(false);
			edt_pair4b.setEnabled(false);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	//Async to get List of Question
	private class AsyncGetQuestionsList extends AsyncTask<String, String, String> 
	{
		/**
		 * Downloads the next page of questions into the local database and then binds the current
		 * index. anim holds the looping frame animation in the progress dialog, and size counts
		 * stored questions for the progress label.
		 */
		private AnimationDrawable anim;
		JSONObject json=null;
		private int size = 0;
		ProgressDialog pDialog=null;
 		/**
 		 * Shows a non-cancelable progress dialog whose content is the custom_progress layout with
 		 * its looping frame animation.
 		 */
 		protected void onPreExecute() 
 		{
 			super.onPreExecute();
 			pDialog = new ProgressDialog(getActivity());	            
            View v = (LinearLayout) ((LayoutInflater) AddQuizPreviewActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
            try
            {
                ImageView image = (ImageView)v.findViewById(R.id.image);
       		    image.setBackgroundResource(R.anim.custom_progress);
       		    anim = (AnimationDrawable)image.getBackground();
                anim.setOneShot(false);
                anim.start();
            }catch(Exception ex)
    		{
            	ex.printStackTrace();
            }
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            pDialog.setContentView(v);
	     }
		
		/**
		 * Requests questions starting after those already stored, so repeated calls page through
		 * the quiz. It returns the server message for response code "0" and null otherwise, and
		 * onPostExecute uses the result together with json.
		 */
		@SuppressWarnings("deprecation")
		protected String doInBackground(String... param) 
		{
			try
			{
				String url = getString(R.string.connection) + getString(R.string.service_get_question_list);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quiz_id", quiz_id));
				// The stored count is the offset: with 10 questions stored, the server is asked
				// for questions from position 10 onward.
				params.add(new BasicNameValuePair("start_limit", String.valueOf(questionList.size())));
				params.add(new BasicNameValuePair("type", "add"));
				JSONParser jParser = new JSONParser();
				
				size = questionList.size();
				
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);
	            if(json!=null)
	            {
	            	try
		           	{
	            	  if(json.getString("response_code").equals("1"))
	       			  {
	            		// The server's total is saved both in the database and in the shared
	            		// static field that the navigation and download checks compare against.
	            		objDB.updateTotalAddedQues(quiz_id, json.getString("total_question"),"");
	            		AddQuizActivity.total_added_question = json.getInt("total_question");
	            		JSONArray jarray = json.getJSONArray("question");
	            		
		            	for (int i = 0 ; i < jarray.length() ; i++ )
		            	{
		            	 	// Each question is written to the database as it arrives;
		            	 	// setControlsValues later reads them back through getQuestionList.
		            	 	ProgressExample.storeQuestion(objDB, jarray.getJSONObject(i));
		            	 	// update the download progress on the UI thread
		 					runOnUiThread(new Runnable() {
								
								@Override
								public void run() 
								{
									try
									{
										// Views may only be touched on the UI thread, so the
										// counter and label are updated inside runOnUiThread; the
										// increments run there in posting order.
										size++;
										tv_progress.setText(size + " / " + AddQuizActivity.total_added_question);
									}
									catch(Exception ex)
									{
										ex.printStackTrace();
									}
								}
							});
		 					
		            	}		
	       			 }
	            	 
	        		  else if(json.getString("response_code").equals("0"))
	        		  {
	        			  return json.getString("message");
	        		  }
	       	    	}catch(Exception ex){ex.printStackTrace();}
	           }
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return null;
		}
 		
 		/**
 		 * A null json means the request failed, and a non-null status carries the server's error
 		 * message; otherwise the current question is bound, or a notice is shown when the quiz has
 		 * no questions.
 		 */
 		protected void onPostExecute(String status) 
        {
    		try
    		{
    			 if(json==null){
	   	        	
    				CommonFunctions.toastLong(getActivity(), "Problem in connecting to Internet. Please Try Again Later...");
   	            }
	   	            else if(status!=null){
	                   
	                CommonFunctions.toastLong(getActivity(), status);
	   	       	    }  
	   	            else{
	   		           
	   	            	if(AddQuizActivity.total_added_question==0)
	   	            	{
	   	            		CommonFunctions.showCustomAlertForSuccess(getActivity(), "No Questions Added", true,false);
	   	            	}
	   	            	else
	   	            	{
	   	            		setControlsValues(current);
	   	            		
	   	            		// AddQuizActivity's label uses "Ques" for more than one question and
	   	            		// "Que" otherwise, and it is only touched when this screen was not
	   	            		// opened from the my-quiz page.
	   	            		if(AddQuizActivity.total_added_question > 1)
							 {
	   	            			if(!is_from_myquiz_page)
	   	            			{
	   	            				AddQuizActivity.tv_total_added_ques.setText(CommonFunctions.getUnderlinedText(String.valueOf(AddQuizActivity.total_added_question)+" Ques"));
	   	            			}
							 }
							 else if(AddQuizActivity.total_added_question == 0)
							 {
								 if(!is_from_myquiz_page)
								 {
									 AddQuizActivity.tv_total_added_ques.setText(String.valueOf(AddQuizActivity.total_added_question)+" Que");
								 }
							 }
							 else
							 {
								 if(!is_from_myquiz_page)
								 {
									 AddQuizActivity.tv_total_added_ques.setText(CommonFunctions.getUnderlinedText(String.valueOf(AddQuizActivity.total_added_question)+" Que"));
								 }
							 }
	   	            	}
	   	            }
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
	        
	        // The animation is stopped, the dialog dismissed and the reference cleared after every
	        // outcome, since all outcomes are handled inside the try above.
	        anim.stop();
        	pDialog.dismiss();
        	objAsyncGetQuestionsList = null;
        }
	}
	
	/**
	 * Deletes the bound question on the server and, on success, locally, then rebinds a
	 * neighbouring question or closes the screen when none remain.
	 */
	private class AsyncDeleteQuestion extends AsyncTask<String, String, String> 
	{
		private AnimationDrawable anim;
		JSONObject json=null;
		ProgressDialog pDialog=null;
 		protected void onPreExecute() 
 		{
 			super.onPreExecute();
 			pDialog = new ProgressDialog(getActivity());	            
            View v = (LinearLayout) ((LayoutInflater) AddQuizPreviewActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
            try
            {
                ImageView image = (ImageView)v.findViewById(R.id.image);
       		    image.setBackgroundResource(R.anim.custom_progress);
       		    anim = (AnimationDrawable)image.getBackground();
                anim.setOneShot(false);
                anim.start();
            }catch(Exception ex)
    		{
            	ex.printStackTrace();
            }
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            pDialog.setContentView(v);
	     }
		
		@SuppressWarnings("deprecation")
		protected String doInBackground(String... param) 
		{
			try
			{
				String url = getString(R.string.connection) + getString(R.string.service_delete_quiz_question);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quiz_id", quiz_id));
				// objQuestion is read when the task runs, so the question deleted is the one bound
				// at that moment.
				params.add(new BasicNameValuePair("question_id", String.valueOf(objQuestion.getQuestion_id())));
				
				
				JSONParser jParser = new JSONParser();
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);
	            
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return null;
		}
 		
 		protected void onPostExecute(String status) 
        {
    		try
    		{
    			 if(json==null){
	   	        	
    				CommonFunctions.toastLong(getActivity(), "Problem in connecting to Internet. Please Try Again Later...");
   	            }
	   	            else{
	   		           
	   	            	 try
		     	       	 {
		     	       	  // Only response code "1" changes local state; code "0" shows the server
		     	       	  // message and any other response is ignored.
		     	       	  if(json.getString("response_code").equals("1"))
		           			  {
		           				CommonFunctions.toastLong(getActivity(), json.getString("message"));
		           				objDB.deleteQuestion(objQuestion);
		           				questionList = objDB.getQuestionList(quiz_id);
		           				// The shared total is lowered by one locally to match the server.
		           				// questionList holds only the pages downloaded so far, so the
		           				// label and the stored total are set from the shared total.
		           				AddQuizActivity.total_added_question--;
		           				if(AddQuizActivity.total_added_question>1)
		           				{
		           					if(!is_from_myquiz_page)
	   	            			    {
		           						AddQuizActivity.tv_total_added_ques.setText(CommonFunctions.getUnderlinedText(String.valueOf(AddQuizActivity.total_added_question)+" Ques"));
	   	            			    }
		           				}
		           				else if(AddQuizActivity.total_added_question==0)
		           				{
		           					if(!is_from_myquiz_page)
	   	            			    {
		           						AddQuizActivity.tv_total_added_ques.setText(String.valueOf(AddQuizActivity.total_added_question)+" Que");
	   	            			    }
		           				}
		           				else
		           				{
		           					if(!is_from_myquiz_page)
		           					{
		           						AddQuizActivity.tv_total_added_ques.setText(CommonFunctions.getUnderlinedText(String.valueOf(AddQuizActivity.total_added_question)+" Que"));
		           					}
		           				}
		           				objDB.updateTotalAddedQues(quiz_id, String.valueOf(AddQuizActivity.total_added_question),"");
		           				// Chooses what to show next. Example: 5 stored with current 4,
		           				// deleting the last leaves 4 and current equals the size, so
		           				// current becomes 3; with current 2 the index stays and now shows
		           				// the question that followed.
		           				if(questionList.size()==0)
		           				{
		           					CommonFunctions.toastLong(getActivity(), "No Question Available.");
		           					closeActivity();
		           				}
		           				else if(questionList.size()==1)
		           				{
		           					current=0;
		           					setControlsValues(current);
		           				}
		           				else if(questionList.size()==current)
		           				{
		           					current--;
		           					setControlsValues(current);
		           				}
		           				else
		           				{
		           					setControlsValues(current);
		           				}
		           				// The progress label is recomputed from the reloaded list and the
		           				// lowered total so that both sides reflect the deletion.
		           				tv_progress.setText(questionList.size() + " / " + AddQuizActivity.total_added_question);
		           			  }
		     	       	 
		              		  else if(json.getString("response_code").equals("0"))
		              		  {
		              			  CommonFunctions.toastLong(getActivity(), json.getString("message"));
		              		  }
		     	       	 }catch(Exception jee){jee.printStackTrace();}
	            }
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
    		anim.stop();
        	pDialog.dismiss();
        	objAsyncDeleteQuestion = null;
        }
	}
	
	/**
	 * Sends the edited question to the server and, on success, writes the server's copy of it back
	 * into the local database.
	 */
	private class AsyncUpdateQuestion extends AsyncTask<String, String, String> 
	{
		private AnimationDrawable anim;
		JSONObject json=null;
		ProgressDialog pDialog=null;
 		protected void onPreExecute() 
 		{
 			super.onPreExecute();
 			pDialog = new ProgressDialog(getActivity());	            
            View v = (LinearLayout) ((LayoutInflater) AddQuizPreviewActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
            try
            {
                ImageView image = (ImageView)v.findViewById(R.id.image);
       		    image.setBackgroundResource(R.anim.custom_progress);
       		    anim = (AnimationDrawable)image.getBackground();
                anim.setOneShot(false);
                anim.start();
            }catch(Exception ex)
    		{
            	ex.printStackTrace();
            }
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            pDialog.setContentView(v);
	     }
		
		@SuppressWarnings("deprecation")
		protected String doInBackground(String... param) 
		{
			try
			{
				String url = getString(R.string.connection) + getString(R.string.service_update_quiz_question);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("question_id", String.valueOf(objQuestion.getQuestion_id())));
				params.add(new BasicNameValuePair("question", edt_question.getText().toString().trim()));
				params.add(new BasicNameValuePair("answer_desc", edt_answer_desc.getText().toString().trim()));
				// The type sent is the bound question's own type; total_options and right_answer
				// were set earlier by checkValidation and the count watchers.
				params.add(new BasicNameValuePair("question_type", String.valueOf(objQuestion.getQuestion_type())));
				params.add(new BasicNameValuePair("right_answer", right_answer));
			    params.add(new BasicNameValuePair("total_options", String.valueOf(total_options)));
			    params.add(new BasicNameValuePair("updated_from", "android"));
				
				// Only the options or pairs in use are sent: with total_options 3, option4 or
				// pair4 is left out of the request.
				if(objQuestion.getQuestion_type()==0)
				{
					params.add(new BasicNameValuePair("option1", edt_answer1.getText().toString().trim()));
					params.add(new BasicNameValuePair("option2", edt_answer2.getText().toString().trim()));
					if(total_options>=3)
					{
						params.add(new BasicNameValuePair("option3", edt_answer3.getText().toString().trim()));
					}
					if(total_options>=4)
					{
						params.add(new BasicNameValuePair("option4", edt_answer4.getText().toString().trim()));
					}
				}
				else if(objQuestion.getQuestion_type()==1)
				{
					params.add(new BasicNameValuePair("option1", edt_answer_self.getText().toString()));
			    }
				else if(objQuestion.getQuestion_type()==2)
				{
					 params.add(new BasicNameValuePair("pair1a", edt_pair1a.getText().toString().trim()));
					 params.add(new BasicNameValuePair("pair1b", edt_pair1b.getText().toString().trim()));
					 params.add(new BasicNameValuePair("pair2a", edt_pair2a.getText().toString().trim()));
					 params.add(new BasicNameValuePair("pair2b", edt_pair2b.getText().toString().trim()));
					 if(total_options>=3)
					 {
					   params.add(new BasicNameValuePair("pair3a", edt_pair3a.getText().toString().trim()));
					   params.add(new BasicNameValuePair("pair3b", edt_pair3b.getText().toString().trim()));
					 }
					 if(total_options>=4)
					 {
					   params.add(new BasicNameValuePair("pair4a", edt_pair4a.getText().toString().trim()));
					   params.add(new BasicNameValuePair("pair4b", edt_pair4b.getText().toString().trim()));
					 }
				}
				
				JSONParser jParser = new JSONParser();
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);
	            if(json!=null)
	            {
	            	 try
		           	 {
		           	  if(json.getString("response_code").equals("1"))
		       			  {
		            		Question objquestion = new Question();
		            		ArrayList<MatchPair> objMatchPairList = new ArrayList<MatchPair>();
		            		ArrayList<Multichoice> objMultiChoiceOptionList = new ArrayList<Multichoice>();
		            		
		            		objquestion.setQuestion_id(json.getInt("question_id"));
							objquestion.setQuiz_id(json.getInt("quiz_id"));
							objquestion.setQuestion(json.getString("question"));
							objquestion.setAnswer_description(json.getString("answer_desc"));
							objquestion.setQuestion_type(json.getInt("question_type"));
							// A JSON null option_id reads back as the text "null" through
							// getString, so setOption_id is skipped and that field of the new
							// Question is left unset.
							String option_id = json.getString("option_id");
							if(!option_id.equals("null"))
							{
								objquestion.setOption_id(json.getInt("option_id"));
							}
							
							// Types 0 and 1 return their answers as options and type 2 as pairs;
							// updateQuestion always receives both lists, and the list for the
							// other kind stays empty.
							if(objquestion.getQuestion_type()==0 || objquestion.getQuestion_type()==1)
			        	    {
							JSONArray jArray = json.getJSONArray("answer");
					        for (int i = 0; i < jArray.length(); i++) 
					        {
					        	JSONObject jobj = jArray.getJSONObject(i);
					        	Multichoice objMOption = new Multichoice();
					        				        	
								objMOption.setAnswer(jobj.getString("answer"));
								objMOption.setOption_id(jobj.getInt("option_id"));
								objMOption.setQuestion_id(jobj.getInt("question_id"));
								
								objMultiChoiceOptionList.add(objMOption);
					        }
			        	   }
						   else
						   {
							JSONArray jArray = json.getJSONArray("answer");
					        for (int i = 0; i < jArray.length(); i++) 
					        {
					        	JSONObject jobj = jArray.getJSONObject(i);
					        	MatchPair objMatchPair = new MatchPair();
					        				        	
					        	objMatchPair.setQuestion_id(jobj.getInt("question_id"));
					        	objMatchPair.setPair_id(jobj.getInt("pair_id"));
					        	objMatchPair.setPair1(jobj.getString("pair1"));
					        	objMatchPair.setPair2(jobj.getString("pair2"));
								objMatchPairList.add(objMatchPair);
					        }
						   }
							objDB.updateQuestion(objquestion, objMultiChoiceOptionList, objMatchPairList);
		       			 
		       			// The form is not rebound here; the next setControlsValues call rereads
		       			// the updated rows from the database.
		       			return json.getString("message");
		       			  } 
		           	  else if(json.getString("response_code").equals("0"))
		           	  {
		           		  return json.getString("message");
		           	  }
		           	    }catch(Exception jee){ jee.printStackTrace(); }
	            }
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return null;
		}
 		
 		/**
 		 * Shows a connection error when no response was parsed, or the server message otherwise;
 		 * when response_code was neither "1" nor "0", status is null and no message appears.
 		 */
 		protected void onPostExecute(String status) 
        {
    		try
    		{
    			 if(json==null){
	   	        	
    				CommonFunctions.toastLong(getActivity(), "Problem in connecting to Internet. Please Try Again Later...");
   	            }
	   	            else if(status!=null){
         
	                CommonFunctions.toastLong(getActivity(), status);
	   		   }
    			anim.stop();
    			pDialog.dismiss();
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
        	objAsyncUpdateQuestion = null;
        }
	}
	
	private void closeActivity()
	{
		finish();
	}
	
	/**
	 * Returns the activity itself, so that code in the anonymous listeners and inner tasks can
	 * reach it without writing the qualified this.
	 */
	private Context getContext()
    {
    	return this;
    }
    
    /**
     * Same purpose as getContext, typed as Activity for the dialog and alert helpers.
     */
    private Activity getActivity()
    {
    	return this;
    }
	
}
