/*
 * Lets a user pick a category, subcategory and quiz, create or rename subcategories and quizzes,
 * add multiple-choice, self-assessment or match-pair questions, and submit the quiz as free or
 * paid. Users whose type is "A", in either case, are first checked by AsyncCheckAdminBlock, which
 * builds the screen only on response "1"; other users get setViews at once. The current selection
 * lives in the tags of the three static select buttons, usually tested in category, subcategory,
 * quiz order. Each server call is an AsyncTask held in a field that blocks a second launch until
 * its onPostExecute sets it back to null. Fetched lists go into Database_Helper, and the selection
 * dialogs read them back from there.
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
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.raltafen.quizi.adapter.AddQuizSelectCategoryListAdapterWithFilter;
import com.raltafen.quizi.adapter.AddQuizSelectQuizListAdapterWithFilter;
import com.raltafen.quizi.adapter.AddQuizSelectSubCategoryListAdapterWithFilter;
import com.raltafen.quizi.database.DataBase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Category;
import com.raltafen.quizi.objects.MatchPair;
import com.raltafen.quizi.objects.Multichoice;
import com.raltafen.quizi.objects.Question;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.objects.SubCategory;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddQuizActivity extends Activity {
	/**
	 * submit_quiz_type holds "free" or "paid". DialogSubmitQuiz resets it to "free" each time it
	 * builds its dialog, the two tab buttons switch it, and the go button branches on an exact
	 * equals("free"), so any other value takes the paid path.
	 */
	String quiz_type = "", submit_quiz_type = "";

	/**
	 * Local database helper created in onCreate. The async tasks call it from doInBackground as
	 * well as from the main thread, to cache fetched lists, inserted questions and renamed items,
	 * and to read the user id sent with most requests.
	 */
	private Database_Helper objDB = null;
	/**
	 * Working lists for the three selection dialogs. The Get*List tasks clear and refill them from
	 * the server response before writing them to objDB, and each Dialog*List method then points
	 * the field at the list read back from objDB for the current parent tag.
	 */
	private ArrayList<Category> categorylist = null;
	private ArrayList<SubCategory> subCategorylist = null;
	private ArrayList<Quiz> quizlist = null;
	private AddQuizSelectCategoryListAdapterWithFilter adapterCategory;
	private AddQuizSelectSubCategoryListAdapterWithFilter adapterSubCategory;
	private AddQuizSelectQuizListAdapterWithFilter adapterQuiz;

	/**
	 * One field per server task. A non-null field means that task is running, so each launcher
	 * checks for null before creating one, and each task's onPostExecute ends by setting its own
	 * field back to null; a second tap during a request therefore does nothing.
	 */
	private AsyncAddSubCategory objAsyncAddSubCategory = null;
	private AsyncAddQuizName objAsyncAddQuizName = null;
	private AsyncGetCategoryList objAsyncGetCategoryList = null;
	private AsyncGetSubCategoryList objAsyncGetSubCategoryList = null;
	private AsyncGetQuizList objAsyncGetQuizList = null;
	private AsyncAddQuestion objAsyncAddQuestion = null;
	private AsyncUpdateSubCategory objAsyncUpdateSubCategory = null;
	private AsyncUpdateQuizName objAsyncUpdateQuiz = null;
	private AsyncSubmitQuiz objAsyncSubmitQuiz = null;
	private AsyncCheckAdminBlock objCheckAdminBlock = null;
	private AsyncGetAddedQuizCount objAsyncGetAddedQuizCount = null;

	/**
	 * Static, so it outlives any one activity instance, and setViews resets it to false.
	 * AsyncGetCategoryList sets it true only after the categories are stored, and
	 * DialogSelectCategoryList sets it false again when the local table turns out to be empty.
	 */
	public static boolean isCategoryDataLoadedFirstTime = false;
	/**
	 * Shared count of questions in the selected quiz. It is updated from the server after each add
	 * and reset by setViews and addNewField.
	 */
	public static int total_added_question = 0;
	/**
	 * These three strings are filled by AsyncGetAddedQuizCount on response "1" and cleared to
	 * empty strings when that request returns no JSON. DialogSubmitQuiz copies them into its
	 * labels, and an empty remaining-quiz value hides the reward panel.
	 */
	private String submit_quiz_reward = "";
	private String submit_quiz_remaining_quiz = "";
	private String submit_quiz_withdraw_limit = "";

	/**
	 * 0 while the multichoice radio is checked, 2 for matchpair, and 1 for any other choice, which
	 * is the self-assessment radio. checkValidation and AsyncAddQuestion both branch on it, and it
	 * is sent to the server as question_type.
	 */
	private int question_type = 0;
	/**
	 * Set only by checkValidation: "1" for self assessment, otherwise the raw text of the options
	 * or pairs count field. AsyncAddQuestion reads it, so validation has to run right before every
	 * add, which the next-question handler does.
	 */
	private String total_options;
	private Button btnBack, btn_paid, btn_free, btnPreviewOrEdit;
	UserDetails objUser;
	/**
	 * Written by AsyncAddSubCategory in its background step from the name and privacy flag it
	 * sends, before the request runs, so they change even if the request fails. subcatName is the
	 * fallback text in DialogUpdateSubCategory when the stored name is missing.
	 */
	String subcatName = "", isPrivate = "";
	CheckBox cb_addquiz_terms_and_cond;

	private EditText edt_question, edt_answer1, edt_answer2, edt_answer3,
			edt_answer4, no_of_options, no_of_pairs, edt_answer_description,
			edt_answer_self, edt_pair1a, edt_pair1b, edt_pair2a, edt_pair2b,
			edt_pair3a, edt_pair3b, edt_pair4a, edt_pair4b;
	LinearLayout lila_addquiz_selfassesment, lila_addquiz_noofoptions,
			lila_addquiz_multichoice, lila_addquiz_noofpairs,
			lila_addquiz_matchpair;
	LinearLayout ll_answer3, ll_answer4, lila_pair3, lila_pair4, ll_free,
			ll_paid;
	/**
	 * Static so the static addNewField can reach them. setViews rebinds them each time it runs,
	 * and the tags of the three select buttons carry the chosen ids that the rest of the class
	 * reads with getTag().
	 */
	public static Button btn_selectcategory, btn_selectsubcategory,
			btn_selectquiz, btn_addquestion, btn_nextque, btn_submit;
	/**
	 * ll_submit_quiz_$1_reward is bound each time DialogSubmitQuiz builds its dialog, not in
	 * setViews, so it refers to the panel of the most recent submit dialog.
	 */
	public static LinearLayout lila_addque, lila_submitquiz, ll_submit_quiz_$1_reward;
	public static EditText edt_quiz_desc;
	public static TextView tv_total_added_ques,tv_add_quiz_note;
	public static ImageView img_subcat_edit, img_quiz_edit;
	public static TextView txtSubmitedText, tv;

	/**
	 * The stored user is loaded first because the branch below depends on its type. Any exception
	 * in this block, for example from a missing user row, is printed and leaves the screen only
	 * partly built, with at most the back button wired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_quiz);

		try {
			// The helper is created before anything else because both the user lookup and every
			// later task depend on it.
			objDB = new Database_Helper(getContext());
			objUser = objDB.getUserDetail();
			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						closeActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// A user type of "A" waits for AsyncCheckAdminBlock, whose onPostExecute calls
			// setViews on response "1". When offline only a toast appears and setViews never runs,
			// so the back button is the only wired control.
			if (objUser.getUser_type().equalsIgnoreCase("A")) {
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					if (objCheckAdminBlock == null) {
						objCheckAdminBlock = new AsyncCheckAdminBlock();
						objCheckAdminBlock.execute();
					}
				} else
					CommonFunctions.toastLong(getContext(),
							"No Internet Connection");
			} else {
				try {
					setViews();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the OTP value kept in AppPreferences each time this activity is destroyed, including
	 * after closeActivity or AsyncCheckAdminBlock finish it.
	 */
	@Override
	protected void onDestroy() {
		new AppPreferences(getContext()).setOTP("");
		super.onDestroy();
	}

	/**
	 * Binds every view, applies fonts, registers all listeners and resets the per-screen state; it
	 * runs once per screen, from onCreate or from AsyncCheckAdminBlock. Its last step starts
	 * AsyncGetAddedQuizCount when online, so the submit dialog's reward figures load in the
	 * background without a progress dialog.
	 */
	private void setViews() {
		try {
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Add Quiz");
			txtTitle.setBackgroundResource(0);
			

			LinearLayout ad_layout = (LinearLayout) findViewById(R.id.add_quiz_ad_layout);
			CommonFunctions.loadBannerAds(getContext(), ad_layout);
			RadioButton rdb_multi = (RadioButton) findViewById(R.id.radio_addquiz_multichoice);
			rdb_multi.setTypeface(CommonFunctions.getChunkFive(getContext()));
			RadioButton rdb_matchpair = (RadioButton) findViewById(R.id.radio_addquiz_matchpair);
			rdb_matchpair
					.setTypeface(CommonFunctions.getChunkFive(getContext()));
			RadioButton rdb_self = (RadioButton) findViewById(R.id.radio_addquiz_selfasses);
			rdb_self.setTypeface(CommonFunctions.getChunkFive(getContext()));
			TextView tv1 = (TextView) findViewById(R.id.tv_addquiz_text2);
			tv1.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv2 = (TextView) findViewById(R.id.tv_addquiz_text3);
			tv2.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv3 = (TextView) findViewById(R.id.textView1);
			tv3.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv4 = (TextView) findViewById(R.id.textView3);
			tv4.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_quizi_link = (TextView) findViewById(R.id.tv_add_quiz_quizi_link);
			// LinkMovementMethod makes links inside this text tappable instead of plain styled
			// text.
			tv_quizi_link.setMovementMethod(LinkMovementMethod.getInstance());
			tv_quizi_link.setTypeface(CommonFunctions
					.getRockWellBold(getContext()));
			tv_add_quiz_note = (TextView) findViewById(R.id.tv_add_quiz_note);
			tv_add_quiz_note.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtSubmitedText = (TextView) findViewById(R.id.txtSubmitedText);
			txtSubmitedText
					.setTypeface(CommonFunctions.getRockWell(getContext()));

			// Statics persist across activity instances, so the flag and counter are reset here; a
			// fresh screen then fetches categories on the first tap and shows "0 Que" until a
			// question is added.
			isCategoryDataLoadedFirstTime = false;
			categorylist = new ArrayList<Category>();
			subCategorylist = new ArrayList<SubCategory>();
			quizlist = new ArrayList<Quiz>();
			tv_total_added_ques = (TextView) findViewById(R.id.tv_add_quiz_total_addedque);
			tv_total_added_ques
					.setTypeface(CommonFunctions.getChunkFive(getContext()));
			total_added_question = 0;
			tv_total_added_ques.setText("0 Que");
			// Tapping the counter opens AddQuizPreviewActivity for the quiz in btn_selectquiz's
			// tag, but only once at least one question has been counted; at zero the tap is
			// silently ignored.
			tv_total_added_ques.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (total_added_question > 0) {
						Intent i = new Intent(getContext(),
								AddQuizPreviewActivity.class);
						// The quiz id travels as a string extra. With CLEAR_TOP, if
						// AddQuizPreviewActivity is already in this task, the activities above it
						// are closed rather than another copy being stacked on top.
						i.putExtra("quiz_id", btn_selectquiz.getTag()
								.toString());
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				}
			});

			lila_addque = (LinearLayout) findViewById(R.id.lila_addquiz_addquestion);
			lila_submitquiz = (LinearLayout) findViewById(R.id.lila_addquiz_submit);
			// Both panels stay hidden until btn_addquestion passes its selection checks, and
			// addNewField hides them again when a new subcategory or quiz is created.
			lila_addque.setVisibility(View.GONE);
			lila_submitquiz.setVisibility(View.GONE);

			// The header's btnRefresh button is reused as a preview button. Unlike the counter, it
			// explains why nothing opens: no quiz selected, or a count of zero.
			btnPreviewOrEdit = (Button) findViewById(R.id.btnRefresh);
			btnPreviewOrEdit.setVisibility(View.VISIBLE);
			btnPreviewOrEdit.setBackgroundResource(R.drawable.preview);
			btnPreviewOrEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						try {

							if (btn_selectquiz.getTag() != null) {

								if (total_added_question > 0) {
									Intent i = new Intent(getContext(),
											AddQuizPreviewActivity.class);
									i.putExtra("quiz_id", btn_selectquiz
											.getTag().toString());
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);

								} else {
									CommonFunctions.toastLong(getContext(),
											"No Questions added till now.");

								}
							} else {
								CommonFunctions.toastLong(getContext(),
										"Please select quiz to Preview/Edit");
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			tv = (TextView) findViewById(R.id.tv_1);

			btn_addquestion = (Button) findViewById(R.id.btn_add_quiz_add_que);
			btn_addquestion
					.setTypeface(CommonFunctions.getChunkFive(getContext()));
			// Plays the scale animation and, after it ends, waits the scale_animation integer plus
			// 100 ms before checking. The first missing selection, in category, subcategory, quiz
			// order, is reported; when all three are set the form is cleared and the question and
			// submit panels replace the add button and its label tv.
			btn_addquestion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.scale);

						animation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// The Handler is created inside onAnimationEnd, which runs
										// on the main thread, so the runnable also runs there and
										// may touch views. Example: if scale_animation were 200,
										// the checks would run 300 ms after the animation ends.
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														try {

															if (btn_selectcategory
																	.getTag() == null) {
																CommonFunctions
																		.toastShort(
																				getContext(),
																				"Select Category First.");
															} else if (btn_selectsubcategory
																	.getTag() == null) {
																CommonFunctions
																		.toastShort(
																				getContext(),
																				"Select SubCategory First.");
															} else if (btn_selectquiz
																	.getTag() == null) {
																CommonFunctions
																		.toastShort(
																				getContext(),
																				"Select Quiz First.");
															} else {

																// The form is cleared before it is shown so leftover
																// text or errors from an earlier question or a
																// previous quiz do not reappear.
																ClearForm();
																lila_addque
																		.setVisibility(View.VISIBLE);
																lila_submitquiz
																		.setVisibility(View.VISIBLE);
																btn_addquestion
																		.setVisibility(View.GONE);
																tv.setVisibility(View.GONE);
															}
														} catch (Exception e) {

															e.printStackTrace();
														}
													}
												},
												getResources().getInteger(
														R.integer.scale_animation) + 100);

									}
								});
						btn_addquestion.startAnimation(animation);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			lila_pair3 = (LinearLayout) findViewById(R.id.lila_addquiz_pair3);
			lila_pair4 = (LinearLayout) findViewById(R.id.lila_addquiz_pair4);

			ll_answer3 = (LinearLayout) findViewById(R.id.ll_addquiz_answer3_multichoice);
			ll_answer4 = (LinearLayout) findViewById(R.id.ll_addquiz_answer4_multichoice);

			lila_addquiz_selfassesment = (LinearLayout) findViewById(R.id.lila_addquiz_selfassesment);
			lila_addquiz_multichoice = (LinearLayout) findViewById(R.id.lila_addquiz_multichoice);
			lila_addquiz_matchpair = (LinearLayout) findViewById(R.id.lila_addquiz_matchpair);
			lila_addquiz_noofoptions = (LinearLayout) findViewById(R.id.lila_addquiz_noofoptions);
			lila_addquiz_noofpairs = (LinearLayout) findViewById(R.id.lila_addquiz_noofpairs);

			lila_addquiz_selfassesment.setVisibility(View.GONE);
			lila_addquiz_multichoice.setVisibility(View.VISIBLE);
			lila_addquiz_noofoptions.setVisibility(View.VISIBLE);
			lila_addquiz_matchpair.setVisibility(View.GONE);
			lila_addquiz_noofpairs.setVisibility(View.GONE);

			// Only the visibility of the answer panels changes here; text typed into a hidden
			// panel stays, but checkValidation and AsyncAddQuestion read only the fields matching
			// question_type.
			RadioGroup rg_questiontype = (RadioGroup) findViewById(R.id.rg_questiontype);
			rg_questiontype
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Each branch sets question_type and shows one answer panel together
							// with its count field: the options count for multichoice, the pairs
							// count for matchpair, and neither for self assessment.
							if (group.getCheckedRadioButtonId() == R.id.radio_addquiz_multichoice) {
								question_type = 0;
								lila_addquiz_selfassesment
										.setVisibility(View.GONE);
								lila_addquiz_multichoice
										.setVisibility(View.VISIBLE);
								lila_addquiz_noofoptions
										.setVisibility(View.VISIBLE);
								lila_addquiz_matchpair
										.setVisibility(View.GONE);
								lila_addquiz_noofpairs.setVisibility(View.GONE);
							} else if (group.getCheckedRadioButtonId() == R.id.radio_addquiz_matchpair) {
								question_type = 2;
								lila_addquiz_selfassesment
										.setVisibility(View.GONE);
								lila_addquiz_multichoice.setVisibility(View.GONE);
								lila_addquiz_noofoptions.setVisibility(View.GONE);
								
								lila_addquiz_matchpair.setVisibility(View.VISIBLE);
								lila_addquiz_noofpairs.setVisibility(View.VISIBLE);
								
							} else {
								question_type = 1;
								
								lila_addquiz_selfassesment
										.setVisibility(View.VISIBLE);
								lila_addquiz_multichoice
										.setVisibility(View.GONE);
								lila_addquiz_noofoptions
										.setVisibility(View.GONE);
								lila_addquiz_matchpair.setVisibility(View.GONE);
								lila_addquiz_noofpairs.setVisibility(View.GONE);
							}
						}
					});

			btn_selectcategory = (Button) findViewById(R.id.btn_addquiz_selectcat);
			btn_selectcategory.setTypeface(CommonFunctions
					.getRockWell(getContext()));

			btn_selectcategory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The three select buttons share btnClickAnimation, passing 1, 2 or 3 to pick
					// which list is loaded.
					btnClickAnimation(btn_selectcategory, 1);
				}
			});

			btn_selectsubcategory = (Button) findViewById(R.id.btn_addquiz_selectsubcat);
			btn_selectsubcategory.setTypeface(CommonFunctions
					.getRockWell(getContext()));
			btn_selectsubcategory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					btnClickAnimation(btn_selectsubcategory, 2);

				}
			});

			btn_selectquiz = (Button) findViewById(R.id.btn_addquiz_selectquiz);
			btn_selectquiz.setTypeface(CommonFunctions.getRockWell(getContext()));
			btn_selectquiz.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					btnClickAnimation(btn_selectquiz, 3);
				}
			});

			btn_nextque = (Button) findViewById(R.id.btn_addquiz_nextque);
			btn_nextque.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_nextque.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.scale);

						animation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														try {

															// Order matters here: checkValidation fills
															// total_options, then connectivity is checked, then
															// the null guard keeps a second tap from starting
															// another upload while one is running.
															boolean isDataValid = checkValidation();
															if (isDataValid) {
																if (CommonFunctions
																		.isConnectedToInternet(getContext())) {
																	if (objAsyncAddQuestion == null) {
																		objAsyncAddQuestion = new AsyncAddQuestion();
																		objAsyncAddQuestion
																				.execute();
																	}
																} else
																	CommonFunctions
																			.toastLong(
																					getContext(),
																					"No Internet Connection");
															}
														} catch (Exception e) {

															e.printStackTrace();
														}
													}
												},
												getResources().getInteger(
														R.integer.scale_animation) + 100);

									}
								});
						btn_nextque.startAnimation(animation);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			final ImageView img_add_subcategory = (ImageView) findViewById(R.id.img_addquiz_addsubcat);
			img_add_subcategory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.scale);

						animation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														try {

															// A subcategory can only be added under a chosen
															// category, because the category tag becomes the
															// category_id of the request.
															if (btn_selectcategory
																	.getTag() != null) {
																DialogAddSubCategory();
															} else {
																CommonFunctions
																		.toastShort(
																				getContext(),
																				"Select Category First.");
															}
														} catch (Exception e) {

															e.printStackTrace();
														}
													}
												},
												getResources().getInteger(
														R.integer.scale_animation) + 100);

									}
								});
						img_add_subcategory.startAnimation(animation);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			final ImageView img_addquiz_name = (ImageView) findViewById(R.id.img_addquiz_addquiz);
			img_addquiz_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.scale);

						animation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														try {

															// A quiz name can only be added under a chosen
															// subcategory, whose tag is sent as subcategory_id.
															if (btn_selectsubcategory
																	.getTag() != null)
																DialogAddQuizname();
															else
																CommonFunctions
																		.toastShort(
																				getContext(),
																				"Select SubCategory First.");
														} catch (Exception e) {

															e.printStackTrace();
														}
													}
												},
												getResources().getInteger(
														R.integer.scale_animation) + 100);

									}
								});
						img_addquiz_name.startAnimation(animation);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			img_subcat_edit = (ImageView) findViewById(R.id.img_addquiz_editsubcat);
			img_subcat_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.scale);
						animation
								.setAnimationListener(new Animation.AnimationListener() {

									public void onAnimationStart(
											Animation animation) {
									}

									public void onAnimationRepeat(
											Animation animation) {
									}

									public void onAnimationEnd(
											Animation animation) {
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														try {
															// Renaming needs the subcategory tag, which
															// DialogUpdateSubCategory uses both to look up the
															// stored name and as the request id.
															if (btn_selectsubcategory
																	.getTag() != null) {
																DialogUpdateSubCategory();
															} else {
																CommonFunctions
																		.toastShort(
																				getContext(),
																				"Select SubCategory for edit.");
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												},
												getResources().getInteger(
														R.integer.scale_animation) + 100);

									}
								});
						img_subcat_edit.startAnimation(animation);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			img_quiz_edit = (ImageView) findViewById(R.id.img_addquiz_editquiz);
			img_quiz_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.scale);
						animation
								.setAnimationListener(new Animation.AnimationListener() {

									public void onAnimationStart(
											Animation animation) {
									}

									public void onAnimationRepeat(
											Animation animation) {
									}

									public void onAnimationEnd(
											Animation animation) {
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														try {
															// Renaming needs the quiz tag; DialogUpdateQuiz
															// sends it together with the subcategory tag.
															if (btn_selectquiz
																	.getTag() != null) {
																DialogUpdateQuiz();
															} else {
																CommonFunctions
																		.toastShort(
																				getContext(),
																				"Select Quiz for edit.");
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												},
												getResources().getInteger(
														R.integer.scale_animation) + 100);

									}
								});
						img_quiz_edit.startAnimation(animation);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			no_of_options = (EditText) findViewById(R.id.edt_addquiz_noofoptions);
			no_of_options.setTypeface(CommonFunctions.getRockWell(getContext()));

			// Runs on both gaining and losing focus. An empty count is refilled with "4" and both
			// optional rows shown; that setText also fires the TextWatcher below, which parses the
			// "4" and reaches the same visibility.
			no_of_options.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try {

						String no = no_of_options.getText().toString();

						if (no.length() == 0) {

							no_of_options.setText("4");

							ll_answer3.setVisibility(View.VISIBLE);
							ll_answer4.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			no_of_options.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Only 2, 3 or 4 are accepted; they show two, three or four answer rows. Any other
				// number is replaced by "4" with a toast, and that setText re-enters this method
				// once with "4", which takes the valid branch and stops. Example: typing "5" gives
				// "4" and all four rows. An empty field is left alone, and text that is not an
				// integer throws NumberFormatException, which the catch prints.
				public void afterTextChanged(Editable s) {
					try {

						String no = no_of_options.getText().toString();

						if (no.length() > 0) {

							int selected = Integer.parseInt(no);

							if (selected == 2 || selected == 3 || selected == 4) {

								if (selected == 2) {
									ll_answer3.setVisibility(View.GONE);
									ll_answer4.setVisibility(View.GONE);
								} else if (selected == 3) {
									ll_answer3.setVisibility(View.VISIBLE);
									ll_answer4.setVisibility(View.GONE);
								} else if (selected == 4) {
									ll_answer3.setVisibility(View.VISIBLE);
									ll_answer4.setVisibility(View.VISIBLE);
								}
							} else {
								no_of_options.setText("4");

								ll_answer3.setVisibility(View.VISIBLE);
								ll_answer4.setVisibility(View.VISIBLE);
								CommonFunctions
										.toastLong(getContext(),
												"Invalid No. Min is 2 and Max is 4");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			no_of_pairs = (EditText) findViewById(R.id.edt_addquiz_noofpairs);
			no_of_pairs.setTypeface(CommonFunctions.getRockWell(getContext()));

			// Same focus rule as the options count: leaving or entering an empty pairs field puts
			// "4" back and shows pair rows 3 and 4.
			no_of_pairs.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try {
						String no = no_of_pairs.getText().toString();

						if (no.length() == 0) {
							no_of_pairs.setText("4");

							lila_pair3.setVisibility(View.VISIBLE);
							lila_pair4.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			no_of_pairs.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Same rules as the options count, applied to pair rows 3 and 4: "2" hides both,
				// "3" hides only pair 4, "4" shows both, and anything else, such as "7", becomes
				// "4" with a toast.
				public void afterTextChanged(Editable s) {
					try {

						String no = no_of_pairs.getText().toString();

						if (no.length() > 0) {

							int selected = Integer.parseInt(no);

							if (selected == 2 || selected == 3 || selected == 4) {

								if (selected == 2) {
									lila_pair3.setVisibility(View.GONE);
									lila_pair4.setVisibility(View.GONE);
								} else if (selected == 3) {
									lila_pair3.setVisibility(View.VISIBLE);
									lila_pair4.setVisibility(View.GONE);
								} else if (selected == 4) {
									lila_pair3.setVisibility(View.VISIBLE);
									lila_pair4.setVisibility(View.VISIBLE);
								}
							} else {
								no_of_pairs.setText("4");

								lila_pair3.setVisibility(View.VISIBLE);
								lila_pair4.setVisibility(View.VISIBLE);
								CommonFunctions
										.toastLong(getContext(),
												"Invalid No. Min is 2 and Max is 4");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			edt_quiz_desc = (EditText) findViewById(R.id.edt_addquiz_quizdesc);
			edt_quiz_desc
					.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_quiz_desc = (TextView) findViewById(R.id.tv_add_quiz_limit_quiz_desc);
			CommonFunctions.EditTextChangedListener(edt_quiz_desc,
					tv_quiz_desc);

			edt_question = (EditText) findViewById(R.id.edt_addquiz_question);
			edt_question
					.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_question = (TextView) findViewById(R.id.tv_add_quiz_limit_question);
			CommonFunctions.EditTextChangedListener(edt_question, tv_question);

			edt_answer_self = (EditText) findViewById(R.id.edt_addquiz_self);
			edt_answer_self.setTypeface(CommonFunctions
					.getRockWell(getContext()));
			TextView tv_self = (TextView) findViewById(R.id.tv_add_quiz_limit_self);
			CommonFunctions.EditTextChangedListener(edt_answer_self, tv_self);

			edt_answer_description = (EditText) findViewById(R.id.edt_addquiz_answerdesc);
			edt_answer_description.setTypeface(CommonFunctions
					.getRockWell(getContext()));
			TextView tv_answer_desc = (TextView) findViewById(R.id.tv_add_quiz_limit_answer_Desc);
			CommonFunctions.EditTextChangedListener(edt_answer_description,
					tv_answer_desc);

			edt_answer1 = (EditText) findViewById(R.id.edt_addquiz_answer1_multichoice);
			edt_answer1.setTypeface(CommonFunctions
					.getRockWell(getContext()));
			TextView tv_answer1 = (TextView) findViewById(R.id.tv_add_quiz_limit_multi_choice1);
			CommonFunctions.EditTextChangedListener(edt_answer1, tv_answer1);

			edt_answer2 = (EditText) findViewById(R.id.edt_addquiz_answer2_multichoice);
			edt_answer2.setTypeface(CommonFunctions
					.getRockWell(getContext()));
			TextView tv_answer2 = (TextView) findViewById(R.id.tv_add_quiz_limit_multi_choice2);
			CommonFunctions.EditTextChangedListener(edt_answer2, tv_answer2);

			edt_answer3 = (EditText) findViewById(R.id.edt_addquiz_answer3_multichoice);
			edt_answer3.setTypeface(CommonFunctions
					.getRockWell(getContext()));
			TextView tv_answer3 = (TextView) findViewById(R.id.tv_add_quiz_limit_multi_choice3);
			CommonFunctions.EditTextChangedListener(edt_answer3, tv_answer3);

			edt_answer4 = (EditText) findViewById(R.id.edt_addquiz_answer4_multichoice);
			edt_answer4.setTypeface(CommonFunctions
					.getRockWell(getContext()));
			TextView tv_answer4 = (TextView) findViewById(R.id.tv_add_quiz_limit_multi_choice4);
			CommonFunctions.EditTextChangedListener(edt_answer4, tv_answer4);

			edt_pair1a = (EditText) findViewById(R.id.edt_addquiz_pair1a);
			edt_pair1a
					.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair1a = (TextView) findViewById(R.id.tv_add_quiz_limit_pair1a);
			CommonFunctions.EditTextChangedListener(edt_pair1a, tv_pair1a);

			edt_pair1b = (EditText) findViewById(R.id.edt_addquiz_pair1b);
			edt_pair1b
					.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair1b = (TextView) findViewById(R.id.tv_add_quiz_limit_pair1b);
			CommonFunctions.EditTextChangedListener(edt_pair1b, tv_pair1b);

			edt_pair2a = (EditText) findViewById(R.id.edt_addquiz_pair2a);
			edt_pair2a
					.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair2a = (TextView) findViewById(R.id.tv_add_quiz_limit_pair2a);
			CommonFunctions.EditTextChangedListener(edt_pair2a, tv_pair2a);

			edt_pair2b = (EditText) findViewById(R.id.edt_addquiz_pair2b);
			edt_pair2b
					.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair2b = (TextView) findViewById(R.id.tv_add_quiz_limit_pair2b);

			CommonFunctions.EditTextChangedListener(edt_pair2b, tv_pair2b);

			edt_pair3a = (EditText) findViewById(R.id.edt_addquiz_pair3a);
			edt_pair3a
					.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair3a = (TextView) findViewById(R.id.tv_add_quiz_limit_pair3a);
			CommonFunctions.EditTextChangedListener(edt_pair3a, tv_pair3a);

			edt_pair3b = (EditText) findViewById(R.id.edt_addquiz_pair3b);
			edt_pair3b
					.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair3b = (TextView) findViewById(R.id.tv_add_quiz_limit_pair3b);

			CommonFunctions.EditTextChangedListener(edt_pair3b, tv_pair3b);

			edt_pair4a = (EditText) findViewById(R.id.edt_addquiz_pair4a);
			edt_pair4a
					.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair4a = (TextView) findViewById(R.id.tv_add_quiz_limit_pair4a);
			CommonFunctions.EditTextChangedListener(edt_pair4a, tv_pair4a);

			edt_pair4b = (EditText) findViewById(R.id.edt_addquiz_pair4b);
			edt_pair4b
					.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_pair4b = (TextView) findViewById(R.id.tv_add_quiz_limit_pair4b);

			CommonFunctions.EditTextChangedListener(edt_pair4b, tv_pair4b);

			btn_submit = (Button) findViewById(R.id.btn_addquiz_submit);
			btn_submit.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.scale);
						animation
								.setAnimationListener(new Animation.AnimationListener() {

									public void onAnimationStart(
											Animation animation) {
									}

									public void onAnimationRepeat(
											Animation animation) {
									}

									public void onAnimationEnd(
											Animation animation) {
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														try {

															if (btn_selectquiz
																	.getTag() != null) {
																// Submission needs a selected quiz and a count of at
																// least 25 in total_added_question, which holds the
																// server's total_question from the latest add.
																// Example: with 24 counted the alert appears; with
																// 25 askConfirmation opens, and its Yes leads to
																// DialogSubmitQuiz.
																if (total_added_question < 25) {
																	boolean ifFinishActivity = false, ifCancelVisible = false;
																	CommonFunctions
																			.showCustomAlertForSuccess(
																					getActivity(),
																					"Minimum 25 questions required before submitting your Quiz",
																					ifFinishActivity,
																					ifCancelVisible);
																} else {
																	askConfirmation();
																}
															} else {
																CommonFunctions
																		.toastLong(
																				getContext(),
																				"Please select quiz to submit");
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												},
												getResources().getInteger(
														R.integer.scale_animation) + 100);

									}
								});
						btn_submit.startAnimation(animation);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The count request runs silently; if offline it is skipped, and the submit dialog
			// then shows empty reward fields with its reward panel hidden.
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (objAsyncGetAddedQuizCount == null) {
					objAsyncGetAddedQuizCount = new AsyncGetAddedQuizCount();
					objAsyncGetAddedQuizCount.execute();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared handler for the three select buttons; i picks the action: 1 category, 2 subcategory,
	 * 3 quiz. Categories come from the server only until one fetch succeeds, after which the local
	 * table is shown directly. Subcategories and quizzes are fetched on every tap and need the
	 * parent tag set. Each fetch task opens its own dialog on response "1".
	 */
	public void btnClickAnimation(final Button btn, final int i) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scale);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (i == 1) {
								if (!isCategoryDataLoadedFirstTime) {
									if (CommonFunctions
											.isConnectedToInternet(getContext())) {
										// A tap while the category fetch is still running finds
										// the field non-null and does nothing.
										if (objAsyncGetCategoryList == null) {
											objAsyncGetCategoryList = new AsyncGetCategoryList();
											objAsyncGetCategoryList.execute();
										}
									} else
										CommonFunctions.toastLong(getContext(),
												"No Internet Connection");
								} else
									DialogSelectCategoryList();
							} else if (i == 2) {
								// The category tag is sent as category_id, so the subcategory
								// fetch is refused until a category is chosen.
								if (btn_selectcategory.getTag() != null) {
									if (CommonFunctions
											.isConnectedToInternet(getContext())) {
										if (objAsyncGetSubCategoryList == null) {
											objAsyncGetSubCategoryList = new AsyncGetSubCategoryList();
											objAsyncGetSubCategoryList.execute();
										}
									} else
										CommonFunctions.toastLong(getContext(),
												"No Internet Connection");
								} else {
									CommonFunctions
											.toastShort(getContext(),
													"Select Category First.");
								}

							} else if (i == 3) {
								// The subcategory tag is sent as subcategory_id, so the quiz fetch
								// is refused until a subcategory is chosen.
								if (btn_selectsubcategory.getTag() != null) {
									if (CommonFunctions
											.isConnectedToInternet(getContext())) {
										if (objAsyncGetQuizList == null) {
											objAsyncGetQuizList = new AsyncGetQuizList();
											objAsyncGetQuizList.execute();
										}
									} else
										CommonFunctions.toastLong(getContext(),
												"No Internet Connection");
								} else {
									CommonFunctions.toastShort(getContext(),
											"Select SubCategory First.");
								}

							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}, getResources().getInteger(R.integer.scale_animation) + 100);

			}
		});
		btn.startAnimation(animation);
	}

	/**
	 * Asks once more before the submit dialog. Yes dismisses this dialog and opens
	 * DialogSubmitQuiz; Not Now only dismisses, so nothing is sent from here.
	 */
	protected void askConfirmation() {

		try {
			final Dialog dialog = new Dialog(getContext());
			Window w = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_confirmation);
			// The window attributes are copied, then resized to wrap the content and given a
			// transparent background so only the layout's own drawing shows; the other dialogs in
			// this class repeat this setup.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			TextView lblmessage = (TextView) w.findViewById(R.id.txtMessage);
			lblmessage.setTypeface(CommonFunctions.getRockWell(getContext()));
			lblmessage
					.setText("After Quiz approval, you won't be able to edit quiz details and questions. Do you want to continue?");
			Button btnOk = (Button) w.findViewById(R.id.btnYes);
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					DialogSubmitQuiz();
				}
			});
			Button btnCancel = (Button) w.findViewById(R.id.btnNotNow);
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Validates the question form for the current question_type and returns true only if it may be
	 * sent. As a side effect it sets total_options, which AsyncAddQuestion reads, and marks the
	 * first failing field with setError or a toast. Any exception is printed and yields false.
	 */
	private boolean checkValidation() {
		try {
			boolean isDataValid;

			// For multichoice and matchpair the count is taken as raw text and checked below by
			// string comparison, so anything other than exactly "2", "3" or "4", such as "04",
			// fails with the count-field error.
			if (question_type == 0)
				total_options = no_of_options.getText().toString();
			else if (question_type == 1)
				total_options = "1";
			else if (question_type == 2)
				total_options = no_of_pairs.getText().toString();

			String que = edt_question.getText().toString().trim();

			// All three tags and a non-blank trimmed question are required before any answer field
			// is looked at; the else branch reports the first gap.
			if (btn_selectcategory.getTag() != null
					&& btn_selectquiz.getTag() != null
					&& btn_selectsubcategory.getTag() != null
					&& que.length() > 0) {
				isDataValid = false;
				edt_question.setError(null);

				if (question_type == 0) {
					if (total_options.equals("2") || total_options.equals("3")
							|| total_options.equals("4")) {
						String answer1 = edt_answer1.getText().toString()
								.trim();
						String answer2 = edt_answer2.getText().toString()
								.trim();
						String answer3 = edt_answer3.getText().toString()
								.trim();
						String answer4 = edt_answer4.getText().toString()
								.trim();

						// Options 1 and 2 are always required. Option 3 is checked when the count
						// is at least 3; isDataValid is reset to true on each passing step, so a
						// later check decides the result.
						if (answer1.length() > 0 && answer2.length() > 0) {
							edt_answer1.setError(null);
							edt_answer2.setError(null);
							isDataValid = true;
							
							boolean isOption3Valid = false;
							
							if (Integer.parseInt(total_options) >= 3) {
								if (answer3.length() > 0) {
									isOption3Valid = true;
									isDataValid = true;
									edt_answer3.setError(null);

								} else {
									isDataValid = false;
									edt_answer3.setError("Enter Option3");
								}
							}

							// Option 4 is checked only when the count is 4 and option 3 passed, so
							// with both empty only option 3 shows an error on this attempt.
							if (Integer.parseInt(total_options) >= 4 && isOption3Valid) {
								if (answer4.length() > 0) {
									isDataValid = true;
									edt_answer4.setError(null);
								} else {
									isDataValid = false;
									edt_answer4.setError("Enter Option4");
								}
							}
							// Duplicates are compared case-insensitively on trimmed text among the
							// options in use only. Example with 3 options "Paris", "paris",
							// "Rome": answer1 equalsIgnoreCase answer2, so the toast appears and
							// false is returned, and the unused option 4 is ignored.
							if (isDataValid) {
								if (Integer.parseInt(total_options) == 4) {
									if (!answer1.equalsIgnoreCase(answer2)
											&& !answer1.equalsIgnoreCase(answer3)
											&& !answer1.equalsIgnoreCase(answer4)
											&& !answer2.equalsIgnoreCase(answer3)
											&& !answer2.equalsIgnoreCase(answer4)
											&& !answer3.equalsIgnoreCase(answer4))
										isDataValid = true;
									else {
										isDataValid = false;
										CommonFunctions
												.toastLong(getContext(),
														"Same answers must not be given");

									}
								} else if (Integer.parseInt(total_options) == 3) {
									if (!answer1.equalsIgnoreCase(answer2)
											&& !answer1.equalsIgnoreCase(answer3)
											&& !answer2.equalsIgnoreCase(answer3))
										isDataValid = true;
									else {
										isDataValid = false;
										CommonFunctions
												.toastLong(getContext(),
														"Same answers must not be given");

									}
								} else if (Integer.parseInt(total_options) == 2) {
									if (answer1.equalsIgnoreCase(answer2)) {
										isDataValid = false;
										CommonFunctions
												.toastLong(getContext(),
														"Same answers must not be given");

									} else
										isDataValid = true;
								}
							}

						} else {
							// Only the first empty required option gets an error; the other keeps
							// whatever error it already had.
							isDataValid = false;
							if (answer1.length() == 0)
								edt_answer1.setError("Enter Option1");
							else if (answer2.length() == 0)
								edt_answer2.setError("Enter Option2");

						}
					} else {
						isDataValid = false;
						no_of_options.setError("Enter Proper Options No");
					}
				} else if (question_type == 1) {
					// A self-assessment question needs only its single answer; total_options was
					// already set to "1" above.
					String answer_self = edt_answer_self.getText().toString()
							.trim();
					if (answer_self.length() == 0) {
						isDataValid = false;
						edt_answer_self.setError("Enter answer for Self Assessment");
					} else {
						isDataValid = true;
						edt_answer_self.setError(null);

					}
				} else if (question_type == 2) {

					if (total_options.equals("2") || total_options.equals("3")
							|| total_options.equals("4")) {
						String pair1a = edt_pair1a.getText().toString().trim();
						String pair1b = edt_pair1b.getText().toString().trim();
						String pair2a = edt_pair2a.getText().toString().trim();
						String pair2b = edt_pair2b.getText().toString().trim();
						String pair3a = edt_pair3a.getText().toString().trim();
						String pair3b = edt_pair3b.getText().toString().trim();
						String pair4a = edt_pair4a.getText().toString().trim();
						String pair4b = edt_pair4b.getText().toString().trim();

						// Both sides of pairs 1 and 2 are required. Pair 3 is checked when the
						// count is at least 3, and for each pair the left side is reported before
						// the right.
						if (pair1a.length() > 0 && pair1b.length() > 0
								&& pair2a.length() > 0 && pair2b.length() > 0) {
							edt_pair1a.setError(null);
							edt_pair1b.setError(null);
							edt_pair2a.setError(null);
							edt_pair2b.setError(null);
							isDataValid = true;
							
							boolean isOption3Valid = false;
							
							// As with options, pair 4 is checked only when the count is 4 and pair
							// 3 passed, so one incomplete pair is reported at a time.
							if (Integer.parseInt(total_options) >= 3) {
								if (pair3a.length() > 0 && pair3b.length() > 0) {
									isOption3Valid = true;
									isDataValid = true;
									edt_pair3a.setError(null);
									edt_pair3b.setError(null);
								} else {
									isDataValid = false;
									if (pair3a.length() == 0) {
										edt_pair3a.setError("Enter Pair3");
									} else if (pair3b.length() == 0) {
										edt_pair3a.setError(null);
										edt_pair3b.setError("Enter Pair3");
									}
								}
							}
							if (Integer.parseInt(total_options) >= 4 && isOption3Valid) {
								if (pair4a.length() > 0 && pair4b.length() > 0) {
									isDataValid = true;
									edt_pair4a.setError(null);
									edt_pair4b.setError(null);
								} else {
									isDataValid = false;
									if (pair4a.length() == 0) {
										edt_pair4a.setError("Enter Pair4");
									} else if (pair4b.length() == 0) {
										edt_pair4a.setError(null);
										edt_pair4b.setError("Enter Pair4");
									}
								}
							}
							// Left sides are checked for case-insensitive duplicates first, with
							// the "Same questions" toast; only when they are distinct are the
							// right sides checked, with "Same answers". Example with pairs
							// ("Cat","Meow") and ("cat","Bark"): the left sides match, so only the
							// first toast appears.
							if (isDataValid) {
								if (Integer.parseInt(total_options) == 4) {
									if (!pair1a.equalsIgnoreCase(pair2a)
											&& !pair1a.equalsIgnoreCase(pair3a)
											&& !pair1a.equalsIgnoreCase(pair4a)
											&& !pair2a.equalsIgnoreCase(pair3a)
											&& !pair2a.equalsIgnoreCase(pair4a)
											&& !pair3a.equalsIgnoreCase(pair4a))
										isDataValid = true;
									else {
										isDataValid = false;
										CommonFunctions
												.toastLong(getContext(),
														"Same questions must not be given");

									}
								} else if (Integer.parseInt(total_options) == 3) {
									if (!pair1a.equalsIgnoreCase(pair2a)
											&& !pair1a.equalsIgnoreCase(pair3a)
											&& !pair2a.equalsIgnoreCase(pair3a))
										isDataValid = true;
									else {
										isDataValid = false;
										CommonFunctions
												.toastLong(getContext(),
														"Same questions must not be given");

									}
								}
								if (Integer.parseInt(total_options) == 2) {
									if (pair1a.equalsIgnoreCase(pair2a)) {
										isDataValid = false;
										CommonFunctions
												.toastLong(getContext(),
														"Same questions must not be given");

									} else
										isDataValid = true;
								}
								if (isDataValid) {
									if (Integer.parseInt(total_options) == 4) {
										if (!pair1b.equalsIgnoreCase(pair2b)
												&& !pair1b
														.equalsIgnoreCase(pair3b)
												&& !pair1b
														.equalsIgnoreCase(pair4b)
												&& !pair2b
														.equalsIgnoreCase(pair3b)
												&& !pair2b
														.equalsIgnoreCase(pair4b)
												&& !pair3b
														.equalsIgnoreCase(pair4b))
											isDataValid = true;
										else {
											isDataValid = false;
											CommonFunctions
													.toastLong(getContext(),
															"Same answers must not be given");

										}
									} else if (Integer.parseInt(total_options) == 3) {
										if (!pair1b.equalsIgnoreCase(pair2b)
												&& !pair1b
														.equalsIgnoreCase(pair3b)
												&& !pair2b
														.equalsIgnoreCase(pair3b))
											isDataValid = true;
										else {
											isDataValid = false;
											CommonFunctions
													.toastLong(getContext(),
															"Same answers must not be given");

										}
									}
									if (Integer.parseInt(total_options) == 2) {
										if (pair1b.equalsIgnoreCase(pair2b)) {
											isDataValid = false;
											CommonFunctions
													.toastLong(getContext(),
															"Same answers must not be given");

										} else
											isDataValid = true;
									}
								}

							}

						} else {
							isDataValid = false;
							if (pair1a.length() == 0)
								edt_pair1a.setError("Enter Pair1");
							else if (pair1b.length() == 0) {
								edt_pair1a.setError(null);
								edt_pair1b.setError("Enter Pair1");
							} else if (pair2a.length() == 0) {
								edt_pair1b.setError(null);
								edt_pair2a.setError("Enter Pair2");
							} else if (pair2b.length() == 0) {
								edt_pair2a.setError(null);
								edt_pair2b.setError("Enter Pair2");
							}
						}
					} else {
						isDataValid = false;
						no_of_pairs.setError("Enter Proper Pair No");
					}
				}

				if (isDataValid)
					return true;
				else
					return false;

			} else {
				if (btn_selectcategory.getTag() == null)
					CommonFunctions.toastShort(getContext(), "Select Category");
				else if (btn_selectsubcategory.getTag() == null)
					CommonFunctions
							.toastShort(getContext(), "Select SubCategory");
				else if (btn_selectquiz.getTag() == null)
					CommonFunctions.toastShort(getContext(), "Select Quiz");
				else if (que.length() == 0)
					edt_question.setError("Enter Question");
				else
					edt_question.setError(null);

				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Empties the per-question fields and their errors, both when the panel opens and after a
	 * successful add. The options and pairs counts keep their text, and edt_quiz_desc is
	 * untouched, so the same quiz description is sent again with each following question.
	 */
	private void ClearForm() {
		try {
			edt_question.setError(null);
			edt_question.setText("");
			edt_answer_description.setText("");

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

			no_of_options.setError(null);

			no_of_pairs.setError(null);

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

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the screen to its pre-question state after a new subcategory or quiz is created:
	 * panels hidden, add button and label shown, counter reset to 0, submitted text hidden and the
	 * quiz description emptied. It relies on the static views bound by setViews; if they are
	 * unbound the NullPointerException is caught and printed.
	 */
	public static void addNewField() {
		try {
			lila_addque.setVisibility(View.GONE);
			lila_submitquiz.setVisibility(View.GONE);

			tv.setVisibility(View.VISIBLE);
			btn_addquestion.setVisibility(View.VISIBLE);
			total_added_question = 0;
			tv_total_added_ques.setText(String.valueOf(total_added_question)
					+ " Que");
			txtSubmitedText.setVisibility(View.GONE);
			edt_quiz_desc.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the full-screen submit dialog, opening on the free tab with submit_quiz_type "free"
	 * whichever tab was chosen last time. The go button validates the chosen tab and starts
	 * AsyncSubmitQuiz, dismissing this dialog only when the task actually starts.
	 */
	private void DialogSubmitQuiz() {
		try {
			submit_quiz_type = "free";
			final Dialog dialog_submitquiz = new Dialog(getActivity());
			Window w = dialog_submitquiz.getWindow();
			dialog_submitquiz.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_submitquiz.setContentView(R.layout.add_quiz_submit);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			LinearLayout ad_layout = (LinearLayout) w
					.findViewById(R.id.ll_submit_quiz_ad_layout);
			CommonFunctions.loadBannerAds(getContext(), ad_layout);

			ll_free = (LinearLayout) w.findViewById(R.id.ll_submit_quiz_free);
			ll_paid = (LinearLayout) w.findViewById(R.id.ll_submit_quiz_paid);
			ll_submit_quiz_$1_reward = (LinearLayout) w
					.findViewById(R.id.ll_submit_quiz_$1_reward);

			cb_addquiz_terms_and_cond = (CheckBox) w.findViewById(R.id.cb_submit_quiz_terms);
			cb_addquiz_terms_and_cond.setTypeface(CommonFunctions
					.getRockWell(getContext()));

			TextView label1 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label1);
			TextView label2 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label2);
			TextView label3 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label3);
			TextView label4 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label4);
			TextView label5 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label5);
			TextView label6 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label6);
			TextView label7 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label7);
			TextView label8 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label8);
			TextView label9 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label9);
			TextView label10 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label10);
			TextView label11 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label11);
			TextView label12 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_label12);
			TextView label13 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_total_free_que);
			TextView label14 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_price);
			TextView label15 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_total_free);
			TextView label16 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_withdraw_limit);
			TextView label17 = (TextView) w
					.findViewById(R.id.tv_submit_quiz_remaining_quiz);

			label1.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			label2.setTypeface(CommonFunctions.getRockWell(getContext()));
			label3.setTypeface(CommonFunctions.getRockWell(getContext()));
			label4.setTypeface(CommonFunctions.getRockWell(getContext()));
			label5.setTypeface(CommonFunctions.getRockWell(getContext()));
			label6.setTypeface(CommonFunctions.getRockWell(getContext()));
			label7.setTypeface(CommonFunctions.getRockWell(getContext()));
			label8.setTypeface(CommonFunctions.getRockWell(getContext()));
			label9.setTypeface(CommonFunctions.getRockWell(getContext()));
			label10.setTypeface(CommonFunctions.getRockWell(getContext()));
			label11.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			label12.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			label13.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			label14.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			label15.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			label16.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			label17.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			// label10 and label13 both show the local question count, while the reward,
			// withdraw-limit and remaining-quiz labels show the strings saved by
			// AsyncGetAddedQuizCount.
			label10.setText(String.valueOf(total_added_question));
			label13.setText(String.valueOf(total_added_question));
			label14.setText(submit_quiz_reward);
			label16.setText(submit_quiz_withdraw_limit);
			label17.setText(submit_quiz_remaining_quiz);

			final EditText edt_quiz_price = (EditText) w
					.findViewById(R.id.edt_submit_quiz_price);
			final EditText edt_free_ques = (EditText) w
					.findViewById(R.id.edt_submit_quiz_free_ques);

			// An empty remaining-quiz string, as before the count request returns or after it
			// failed, hides the reward panel.
			if (submit_quiz_remaining_quiz.length() > 0) {
				ll_submit_quiz_$1_reward.setVisibility(View.VISIBLE);
				label17.setText(submit_quiz_remaining_quiz);
			} else {
				ll_submit_quiz_$1_reward.setVisibility(View.GONE);
			}
			btn_paid = (Button) w.findViewById(R.id.btn_submit_quiz_paid);
			btn_free = (Button) w.findViewById(R.id.btn_submit_quiz_free);
			btn_free.setTypeface(CommonFunctions.getChunkFive(getContext()));
			// The two tabs only swap panel visibility, the selected background and text colors,
			// and submit_quiz_type; a price or free-question count already typed survives
			// switching.
			btn_free.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						submit_quiz_type = "free";
						ll_free.setVisibility(View.VISIBLE);
						btn_free.setBackgroundResource(R.drawable.submit_score_selected_tab);
						btn_free.setTextColor(Color.WHITE);
						ll_paid.setVisibility(View.GONE);
						btn_paid.setBackgroundResource(R.drawable.submit_score_deselected_tab);
						btn_paid.setTextColor(getResources().getColor(
								R.color.logo_orange));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btn_paid.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_paid.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						submit_quiz_type = "paid";
						ll_paid.setVisibility(View.VISIBLE);
						btn_paid.setBackgroundResource(R.drawable.submit_score_selected_tab);
						btn_paid.setTextColor(Color.WHITE);
						ll_free.setVisibility(View.GONE);
						btn_free.setBackgroundResource(R.drawable.submit_score_deselected_tab);
						btn_free.setTextColor(getResources().getColor(
								R.color.logo_orange));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			Button btn_go = (Button) w.findViewById(R.id.btn_submit_quiz_go);
			btn_go.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_go.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// A free submission sends the quiz id, "Free" and the current count as its
						// number of free questions. The terms checkbox is checked before
						// connectivity.
						if (submit_quiz_type.equals("free")) {
							String[] param = {
									String.valueOf(btn_selectquiz.getTag()),
									"Free",
									String.valueOf(total_added_question) };
							
							// The checkbox is tested before the request is built, so an unchecked
							// box shows the policy alert and the dialog stays open for another
							// try.
							if(!cb_addquiz_terms_and_cond.isChecked())
							{
								CommonFunctions.showCustomAlertForSuccess(getActivity(), "Please Read and accept our Acceptable Use Policy in order to submit your quiz.", false, false);
							}
							else if (CommonFunctions
									.isConnectedToInternet(getContext())) {
								if (objAsyncSubmitQuiz == null) {
									dialog_submitquiz.dismiss();
									objAsyncSubmitQuiz = new AsyncSubmitQuiz();
									objAsyncSubmitQuiz.execute(param);
								}
							} else
								CommonFunctions.toastLong(getContext(),
										"No Internet Connection");

						} else {
							// Paid checks run in order: free-question count present, at least 10,
							// below total_added_question, price present, price within 1 to 18
							// inclusive. Example: 30 questions, 12 free and price 2.5 pass and
							// send {quiz id, "Paid", "12", user id, "2.5"}; 25 free of 25 asks for
							// a free submission instead. Non-numeric input throws in parseInt or
							// parseDouble and is only printed.
							boolean isDataValid = true;
							int total_free_ques;
							double quiz_price = 0;
							if (edt_free_ques.getText().toString().trim()
									.length() > 0) {
								total_free_ques = Integer.parseInt(edt_free_ques
										.getText().toString());
								if (total_free_ques < 10) {
									isDataValid = false;
									CommonFunctions
											.toastShort(getContext(),
													"Minimum 10 free Questions required");
								} else if (total_free_ques > total_added_question) {
									isDataValid = false;
									CommonFunctions.toastLong(getContext(),
											"Invalid Free Questions Limit.");
								} else if (total_free_ques == total_added_question) {
									isDataValid = false;
									CommonFunctions
											.toastLong(getContext(),
													"Submit this Quiz as a Free Quiz.");
								} else if (edt_quiz_price.getText().toString()
										.trim().length() == 0) {
									isDataValid = false;
									CommonFunctions.toastShort(getContext(),
											"Enter Quiz price");
								} else if (edt_quiz_price.getText().toString()
										.trim().length() > 0) {
									quiz_price = Double
											.parseDouble(edt_quiz_price
													.getText().toString());
									if (quiz_price < 1 || quiz_price > 18) {
										isDataValid = false;
										CommonFunctions
												.toastLong(getContext(),
														"Quiz price must be in between from $1 to $18");
									}
								}
								
								// The terms checkbox is tested only after the numeric checks pass,
								// so a user sees number errors before the policy alert.
								if(isDataValid && !cb_addquiz_terms_and_cond.isChecked())
								{
									isDataValid = false;
									CommonFunctions.showCustomAlertForSuccess(getActivity(), "Please Read and accept our Acceptable Use Policy in order to submit your quiz.", false, false);
								}
								if (isDataValid) {

									String[] param = {
											String.valueOf(btn_selectquiz
													.getTag()),
											"Paid",
											String.valueOf(total_free_ques),
											String.valueOf(objDB.getUserID()),
											String.valueOf(quiz_price) };
									if (CommonFunctions
											.isConnectedToInternet(getContext())) {
										// If a submit task is already running the tap does nothing
										// and the dialog stays open; otherwise the dialog closes
										// before the task starts.
										if (objAsyncSubmitQuiz == null) {
											dialog_submitquiz.dismiss();
											objAsyncSubmitQuiz = new AsyncSubmitQuiz();
											objAsyncSubmitQuiz.execute(param);
										}
									} else
										CommonFunctions.toastLong(getContext(),
												"No Internet Connection");
								}
							} else {
								CommonFunctions.toastShort(getContext(),
										"Enter No of free questions");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ImageView img_cancel = (ImageView) w
					.findViewById(R.id.img_submit_quiz_cancel);
			img_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dialog_submitquiz.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			Button btnInfo = (Button) w
					.findViewById(R.id.btnInfo);
			// btnInfo opens WebviewActivity with type "0" on top of this screen; the submit dialog
			// is not dismissed.
			btnInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(getContext(),
								WebviewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("type", "0");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			// The free panel starts visible and the paid panel hidden, matching the "free" value
			// set at the top of this method.
			ll_free.setVisibility(View.VISIBLE);
			ll_paid.setVisibility(View.GONE);
			dialog_submitquiz.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the quizzes stored locally for the selected subcategory, which AsyncGetQuizList has
	 * just written. An empty result clears the quiz selection instead of showing an empty dialog.
	 */
	protected void DialogSelectQuizList() {
		try {
			final Dialog dialog_quiz = new Dialog(getActivity());
			Window w = dialog_quiz.getWindow();
			dialog_quiz.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_quiz.setContentView(R.layout.country_list_dialog);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			Button btnBack = (Button) w.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog_quiz.dismiss();
				}
			});

			TextView txtTitle = (TextView) w.findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Select Quiz");
			txtTitle.setBackgroundResource(0);

			ListView lv_country_list = (ListView) w
					.findViewById(R.id.lv_countrylist);
			final AutoCompleteTextView ac_quizname = (AutoCompleteTextView) w
					.findViewById(R.id.ac_countrylist_search);
			ac_quizname.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Filters by the typed text whenever the adapter has rows; the length test holds
				// for any text, so an emptied query is passed on to the filter too.
				public void afterTextChanged(Editable s) {
					try {
						if (!adapterQuiz.isEmpty()
								&& ac_quizname.getText().toString().trim()
										.length() >= 0) {
							adapterQuiz.getFilter().filter(
									ac_quizname.getText().toString());

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ac_quizname.setThreshold(0);
			// The old list object is emptied before the field is pointed at the list read from
			// objDB for this subcategory tag.
			quizlist.clear();
			quizlist = objDB.getQuizList(btn_selectsubcategory.getTag()
					.toString());
			if (quizlist.size() > 0) {
				adapterQuiz = new AddQuizSelectQuizListAdapterWithFilter(
						getContext(), R.layout.country_list_item, quizlist,
						dialog_quiz);
				lv_country_list.setAdapter(adapterQuiz);
				dialog_quiz.setCancelable(true);
				dialog_quiz.show();
			} else {
				// Clearing the tag as well as the text matters: every later step treats a null
				// quiz tag as no quiz selected.
				btn_selectquiz.setText(getString(R.string.addquiz_txtselectquiz));
				btn_selectquiz.setTag(null);
				CommonFunctions.toastLong(getContext(), "No Quiz Available.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for the subcategories of the selected category, read from objDB after
	 * AsyncGetSubCategoryList stored them.
	 */
	protected void DialogSelectSubCategoryList() {

		try {
			final Dialog dialog_subcategory = new Dialog(getActivity());
			Window w = dialog_subcategory.getWindow();
			dialog_subcategory.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_subcategory.setContentView(R.layout.country_list_dialog);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			Button btnBack = (Button) w.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog_subcategory.dismiss();
				}
			});

			TextView txtTitle = (TextView) w.findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Select Subcategory");
			txtTitle.setBackgroundResource(0);

			ListView lv_country_list = (ListView) w
					.findViewById(R.id.lv_countrylist);
			final AutoCompleteTextView ac_subcategoryname = (AutoCompleteTextView) w
					.findViewById(R.id.ac_countrylist_search);
			ac_subcategoryname.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					try {

						if (!adapterSubCategory.isEmpty()
								&& ac_subcategoryname.getText().toString()
										.trim().length() >= 0) {
							adapterSubCategory.getFilter().filter(
									ac_subcategoryname.getText().toString());

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ac_subcategoryname.setThreshold(0);
			subCategorylist.clear();
			subCategorylist = objDB.getSubCategoryList(btn_selectcategory
					.getTag().toString());
			if (subCategorylist.size() > 0) {
				adapterSubCategory = new AddQuizSelectSubCategoryListAdapterWithFilter(
						getContext(), R.layout.country_list_item,
						subCategorylist, dialog_subcategory);
				lv_country_list.setAdapter(adapterSubCategory);
				dialog_subcategory.setCancelable(true);
				dialog_subcategory.show();
			} else {
				// An empty subcategory list also clears the quiz selection, because the quiz tag
				// is only meaningful under a chosen subcategory.
				btn_selectsubcategory.setText(getString(R.string.addquiz_txtselectsubcat));
				btn_selectsubcategory.setTag(null);
				btn_selectquiz.setText(getString(R.string.addquiz_txtselectquiz));
				btn_selectquiz.setTag(null);
				CommonFunctions.toastLong(getContext(),
						"No Subcategory Available.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Category version of the same dialog; it reads every stored category rather than a filtered
	 * set.
	 */
	protected void DialogSelectCategoryList() {

		try {
			final Dialog dialog_category = new Dialog(getActivity());
			Window w = dialog_category.getWindow();
			dialog_category.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_category.setContentView(R.layout.country_list_dialog);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			Button btnBack = (Button) w.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog_category.dismiss();
				}
			});

			TextView txtTitle = (TextView) w.findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Select Category");
			txtTitle.setBackgroundResource(0);

			ListView lv_country_list = (ListView) w
					.findViewById(R.id.lv_countrylist);
			final AutoCompleteTextView ac_categoryname = (AutoCompleteTextView) w
					.findViewById(R.id.ac_countrylist_search);
			ac_categoryname.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					try {

						if (!adapterCategory.isEmpty()
								&& ac_categoryname.getText().toString().trim()
										.length() >= 0) {
							adapterCategory.getFilter().filter(
									ac_categoryname.getText().toString());

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ac_categoryname.setThreshold(0);
			categorylist.clear();
			categorylist = objDB.getCategoryList();
			if (categorylist.size() > 0) {
				adapterCategory = new AddQuizSelectCategoryListAdapterWithFilter(
						getContext(), R.layout.country_list_item, categorylist,
						dialog_category);
				lv_country_list.setAdapter(adapterCategory);
				dialog_category.setCancelable(true);
				dialog_category.show();
			} else {
				btn_selectcategory.setText(getString(R.string.addquiz_txtselectcat));
				btn_selectcategory.setTag(null);
				btn_selectsubcategory.setText(getString(R.string.addquiz_txtselectsubcat));
				btn_selectsubcategory.setTag(null);
				btn_selectquiz.setText(getString(R.string.addquiz_txtselectquiz));
				btn_selectquiz.setTag(null);
				// With no categories stored, all three selections are cleared and the flag reset,
				// so the next category tap fetches from the server again.
				isCategoryDataLoadedFirstTime = false;
				CommonFunctions.toastLong(getContext(),
						"No Category Available.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prompt for a new subcategory name under the selected category, capped by the
	 * add_quiz_subcategory_name length resource. A blank trimmed name shows an error and keeps
	 * focus in the field.
	 */
	protected void DialogAddSubCategory() {

		try {
			final Dialog dialog_addsubcategory = new Dialog(getActivity());
			Window w = dialog_addsubcategory.getWindow();
			dialog_addsubcategory.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_addsubcategory.setContentView(R.layout.popup_edittext);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			final EditText edt_subcat = (EditText) w
					.findViewById(R.id.edt_popup_edittext_text);
			edt_subcat.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_subcat.setHint("Enter SubCategory");
			InputFilter[] FilterArray = new InputFilter[1];
			// LengthFilter stops input beyond the resource's character count as the user types,
			// rather than rejecting it on OK.
			FilterArray[0] = new InputFilter.LengthFilter(getResources()
					.getInteger(R.integer.add_quiz_subcategory_name));
			edt_subcat.setFilters(FilterArray);

			Button btn_ok = (Button) w.findViewById(R.id.btn_popup_edittext_ok);
			btn_ok.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String str_subcategory_name = edt_subcat.getText()
								.toString().trim();
						if (str_subcategory_name.length() > 0) {
							edt_subcat.setError(null);
							if (CommonFunctions
									.isConnectedToInternet(getContext())) {

								// Parameters are user id, category tag, trimmed name and "0" for
								// isprivate, in the index order AsyncAddSubCategory reads them.
								final String[] param = {
										String.valueOf(objDB.getUserID()),
										String.valueOf(btn_selectcategory
												.getTag()),
										str_subcategory_name, "0" };

								// If an add is already running nothing happens and the dialog
								// stays open; otherwise it closes before the task starts.
								if (objAsyncAddSubCategory == null) {
									dialog_addsubcategory.dismiss();
									objAsyncAddSubCategory = new AsyncAddSubCategory();
									objAsyncAddSubCategory.execute(param);
								}
							} else
								CommonFunctions.toastLong(getContext(),
										"No Internet Connection");

						} else {
							edt_subcat.setError("Enter SubCategory Name");
							edt_subcat.requestFocus();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			Button btn_cancel = (Button) w
					.findViewById(R.id.btn_popup_edittext_cancel);
			btn_cancel.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dialog_addsubcategory.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			dialog_addsubcategory.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prompt for a new quiz name under the selected subcategory, capped by the add_quiz_quizname
	 * length resource.
	 */
	protected void DialogAddQuizname() {
		try {
			final Dialog dialog_addquizname = new Dialog(getActivity());
			Window w = dialog_addquizname.getWindow();
			dialog_addquizname.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_addquizname.setContentView(R.layout.popup_edittext);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			final EditText edt_quizname = (EditText) w
					.findViewById(R.id.edt_popup_edittext_text);
			edt_quizname.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_quizname.setHint("Enter Quiz Name");
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(getResources()
					.getInteger(R.integer.add_quiz_quizname));
			edt_quizname.setFilters(FilterArray);

			Button btn_ok = (Button) w.findViewById(R.id.btn_popup_edittext_ok);
			btn_ok.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String str_quiz_name = edt_quizname.getText()
								.toString().trim();
						if (str_quiz_name.length() > 0) {
							edt_quizname.setError(null);
							if (CommonFunctions
									.isConnectedToInternet(getContext())) {
								// Parameters are user id, subcategory tag and trimmed name;
								// AsyncAddQuizName parses the first two as integers before
								// sending.
								final String[] param = {
										String.valueOf(objDB.getUserID()),
										String.valueOf(btn_selectsubcategory
												.getTag()), str_quiz_name };

								if (objAsyncAddQuizName == null) {
									dialog_addquizname.dismiss();
									objAsyncAddQuizName = new AsyncAddQuizName();
									objAsyncAddQuizName.execute(param);

								}

							} else
								CommonFunctions.toastLong(getContext(),
										"No Internet Connection");

						} else {
							edt_quizname.setError("Enter Quiz Name");
							edt_quizname.requestFocus();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			Button btn_cancel = (Button) w
					.findViewById(R.id.btn_popup_edittext_cancel);
			btn_cancel.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dialog_addquizname.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			dialog_addquizname.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rename prompt for the selected subcategory, prefilled from the locally stored name and
	 * capped like the add prompt.
	 */
	protected void DialogUpdateSubCategory() {
		try {
			final Dialog dialog_updatesubcategory = new Dialog(getActivity());
			Window w = dialog_updatesubcategory.getWindow();
			dialog_updatesubcategory
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_updatesubcategory.setContentView(R.layout.popup_edittext);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			final EditText edt_subcat = (EditText) w
					.findViewById(R.id.edt_popup_edittext_text);
			edt_subcat.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_subcat.setHint("Update SubCategory");
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(getResources()
					.getInteger(R.integer.add_quiz_subcategory_name));
			edt_subcat.setFilters(FilterArray);
			SubCategory objsubcategory = objDB.getSubCategoryFromSubCatId(btn_selectsubcategory.getTag().toString());
			// The stored name is used unless it is null, the text "null" or empty; then
			// subcatName, the last name added on this screen, is used, which is empty if none was
			// added.
			if(objsubcategory.getSubcategory_name()!=null && !objsubcategory.getSubcategory_name().equals("null") && objsubcategory.getSubcategory_name().length()>0)
				CommonFunctions.setCursorENdEditText(edt_subcat, objsubcategory.getSubcategory_name());
			else
				CommonFunctions.setCursorENdEditText(edt_subcat,
						subcatName);

			Button btn_ok = (Button) w.findViewById(R.id.btn_popup_edittext_ok);
			btn_ok.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String str_subcategory_name = edt_subcat.getText()
								.toString().trim();
						if (str_subcategory_name.length() > 0) {
							edt_subcat.setError(null);
							if (CommonFunctions
									.isConnectedToInternet(getContext())) {
								// Parameters are subcategory tag, category tag, new name and "0"
								// for isprivate, matching the indexes AsyncUpdateSubCategory
								// reads.
								final String[] param = {
										String.valueOf(btn_selectsubcategory
												.getTag()),
										String.valueOf(btn_selectcategory
												.getTag()),
										str_subcategory_name, "0" };

								if (objAsyncUpdateSubCategory == null) {
									dialog_updatesubcategory.dismiss();
									objAsyncUpdateSubCategory = new AsyncUpdateSubCategory();
									objAsyncUpdateSubCategory.execute(param);
								}
							} else
								CommonFunctions.toastLong(getContext(),
										"No Internet Connection");

						} else {
							edt_subcat.setError("Enter SubCategory Name");
							edt_subcat.requestFocus();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			Button btn_cancel = (Button) w
					.findViewById(R.id.btn_popup_edittext_cancel);
			btn_cancel.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dialog_updatesubcategory.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			dialog_updatesubcategory.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rename prompt for the selected quiz, capped by the same quiz-name length resource as the add
	 * prompt.
	 */
	protected void DialogUpdateQuiz() {
		try {
			final Dialog dialog_updatequiz = new Dialog(getActivity());
			Window w = dialog_updatequiz.getWindow();
			dialog_updatequiz.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_updatequiz.setContentView(R.layout.popup_edittext);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			final EditText edt_quiz = (EditText) w
					.findViewById(R.id.edt_popup_edittext_text);
			edt_quiz.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_quiz.setHint("Update Quiz Name");
			// The prefill comes from the quiz button's current text, not from objDB, so it shows
			// whatever name was last selected or renamed on this screen.
			CommonFunctions.setCursorENdEditText(edt_quiz, btn_selectquiz
					.getText().toString());
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(getResources()
					.getInteger(R.integer.add_quiz_quizname));
			edt_quiz.setFilters(FilterArray);

			Button btn_ok = (Button) w.findViewById(R.id.btn_popup_edittext_ok);
			btn_ok.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String str_quiz_name = edt_quiz.getText().toString()
								.trim();
						if (str_quiz_name.length() > 0) {
							edt_quiz.setError(null);
							if (CommonFunctions
									.isConnectedToInternet(getContext())) {
								// Parameters are subcategory id, quiz id and new name, matching
								// the indexes AsyncUpdateQuizName reads.
								final String[] param = {
										btn_selectsubcategory.getTag()
												.toString(),
										btn_selectquiz.getTag().toString(),
										str_quiz_name };

								if (objAsyncUpdateQuiz == null) {
									dialog_updatequiz.dismiss();
									objAsyncUpdateQuiz = new AsyncUpdateQuizName();
									objAsyncUpdateQuiz.execute(param);
								}

							} else
								CommonFunctions.toastLong(getContext(),
										"No Internet Connection");
						} else {
							edt_quiz.setError("Enter Quiz Name");
							edt_quiz.requestFocus();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			Button btn_cancel = (Button) w
					.findViewById(R.id.btn_popup_edittext_cancel);
			btn_cancel.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dialog_updatequiz.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			dialog_updatequiz.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the validated question and stores the server's copy locally. It reads the form fields
	 * and total_options directly, so checkValidation must have run just before, as the
	 * next-question handler ensures.
	 */
	private class AsyncAddQuestion extends AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		JSONObject json = null;
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is non-cancelable and shows a looping frame animation, so the
			// user cannot interact with the form until onPostExecute dismisses it. If the
			// animation setup throws, anim stays null.
			pDialog = new ProgressDialog(getActivity());
			LinearLayout v = (LinearLayout) ((LayoutInflater) AddQuizActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);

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
			// setContentView comes after show() so the custom view replaces the layout
			// ProgressDialog builds when it is first shown.
			pDialog.show();
			pDialog.setContentView(v);

		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_add_quiz_question);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quiz_id", btn_selectquiz
						.getTag().toString()));
				// The quiz description is sent with every question, so an edit to it takes effect
				// with the next add.
				params.add(new BasicNameValuePair("quiz_description",
						edt_quiz_desc.getText().toString().trim()));
				params.add(new BasicNameValuePair("question", edt_question
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("question_type",
						String.valueOf(question_type)));
				params.add(new BasicNameValuePair("answer_desc",
						edt_answer_description.getText().toString().trim()));
				params.add(new BasicNameValuePair("total_options", total_options));
				params.add(new BasicNameValuePair("created_from", "android"));
				if (question_type == 0) {
					params.add(new BasicNameValuePair("option1", edt_answer1
							.getText().toString().trim()));
					params.add(new BasicNameValuePair("option2", edt_answer2
							.getText().toString().trim()));
					// Options 3 and 4 are added only when the count reaches them, so text left in
					// hidden rows is not sent.
					if (Integer.parseInt(total_options) >= 3)
						params.add(new BasicNameValuePair("option3", edt_answer3
								.getText().toString().trim()));
					if (Integer.parseInt(total_options) >= 4)
						params.add(new BasicNameValuePair("option4", edt_answer4
								.getText().toString().trim()));

					// right_answer is always sent as "1" for multichoice, whatever the option
					// texts are.
					params.add(new BasicNameValuePair("right_answer", "1"));
				} else if (question_type == 1) {
					// A self-assessment answer travels as option1, with total_options "1".
					params.add(new BasicNameValuePair("option1",
							edt_answer_self.getText().toString().trim()));
				} else if (question_type == 2) {
					params.add(new BasicNameValuePair("pair1a", edt_pair1a
							.getText().toString().trim()));
					params.add(new BasicNameValuePair("pair1b", edt_pair1b
							.getText().toString().trim()));
					params.add(new BasicNameValuePair("pair2a", edt_pair2a
							.getText().toString().trim()));
					params.add(new BasicNameValuePair("pair2b", edt_pair2b
							.getText().toString().trim()));
					if (Integer.parseInt(total_options) >= 3) {
						params.add(new BasicNameValuePair("pair3a", edt_pair3a
								.getText().toString().trim()));
						params.add(new BasicNameValuePair("pair3b", edt_pair3b
								.getText().toString().trim()));
					}
					if (Integer.parseInt(total_options) >= 4) {
						params.add(new BasicNameValuePair("pair4a", edt_pair4a
								.getText().toString().trim()));
						params.add(new BasicNameValuePair("pair4b", edt_pair4b
								.getText().toString().trim()));
					}
				}

				// Only response code "1" leads to local storage; "0" returns its code for the
				// message, and any other code, or a JSONException such as a missing key, ends with
				// null.
				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
				if (json != null) {
					try {
						// On "1" the server's total_question replaces the shared count, and the
						// returned question with its options or pairs is rebuilt for local
						// storage.
						if (json.getString("response_code").equals("1")) {
							total_added_question = json.getInt("total_question");
							Question objquestion = new Question();
							ArrayList<MatchPair> objMatchPairList = new ArrayList<MatchPair>();
							ArrayList<Multichoice> objMultiChoiceOptionList = new ArrayList<Multichoice>();
							objquestion.setQuestion_id(json
									.getInt("question_id"));
							objquestion.setQuiz_id(json.getInt("quiz_id"));
							objquestion.setQuestion(json.getString("question"));
							objquestion.setAnswer_description(json
									.getString("answer_desc"));
							objquestion.setQuestion_type(json
									.getInt("question_type"));
							// option_id may arrive as the text "null"; then it is left unset on
							// the Question.
							if (!json.getString("option_id").equals("null"))
								objquestion.setOption_id(json
										.getInt("option_id"));

							// Types 0 and 1 carry their answer array as Multichoice rows; every
							// other type is read as match pairs with pair1 and pair2.
							if (objquestion.getQuestion_type() == 0
									|| objquestion.getQuestion_type() == 1) {
								JSONArray jArray = json.getJSONArray("answer");
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject jobj = jArray.getJSONObject(i);
									Multichoice objMOption = new Multichoice();
									objMOption.setAnswer(jobj
											.getString("answer"));
									objMOption.setOption_id(jobj
											.getInt("option_id"));
									objMOption.setQuestion_id(jobj
											.getInt("question_id"));
									objMultiChoiceOptionList.add(objMOption);
								}
							} else {
								JSONArray jArray = json.getJSONArray("answer");
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject jobj = jArray.getJSONObject(i);
									MatchPair objMatchPair = new MatchPair();
									objMatchPair.setQuestion_id(jobj
											.getInt("question_id"));
									objMatchPair.setPair_id(jobj
											.getInt("pair_id"));
									objMatchPair.setPair1(jobj
											.getString("pair1"));
									objMatchPair.setPair2(jobj
											.getString("pair2"));
									objMatchPairList.add(objMatchPair);
								}
							}
							// The question and its child rows are stored in one call, which
							// receives both lists even though only one of them was filled.
							objDB.insertQuestion(objquestion,
									objMultiChoiceOptionList, objMatchPairList);
							// The quiz row is updated with the new count and the description as
							// typed now, keeping the local quiz in step with the server.
							objDB.updateTotalAddedQues(btn_selectquiz.getTag()
									.toString(), String
									.valueOf(total_added_question), edt_quiz_desc
									.getText().toString().trim());

							return json.getString("response_code");
						} else if (json.getString("response_code").equals("0")) {
							return json.getString("response_code");
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String reponseString) {
			try {
				if (json != null) {
					// reponseString is null when json exists but the code was neither "1" nor "0"
					// or parsing failed; that case gets the generic problem toast.
					if (reponseString == null) {
						CommonFunctions
								.toastLong(getActivity(),
										"Problem in Adding Questions. Try again later.");
					} else if (reponseString.equals("1")) {
						// The form is cleared only on success, so after a "0" or failed response
						// the user's text stays for another try.
						ClearForm();

						// Label rule: above 1 shows an underlined plural such as "3 Ques"; exactly
						// 0 shows a plain "0 Que"; any other value, as 1, shows an underlined "1
						// Que".
						if (total_added_question > 1) {
							tv_total_added_ques
									.setText(CommonFunctions.getUnderlinedText(String
											.valueOf(total_added_question)
											+ " Ques"));
						} else if (total_added_question == 0) {
							tv_total_added_ques.setText(String
									.valueOf(total_added_question) + " Que");
						} else {
							tv_total_added_ques
									.setText(CommonFunctions.getUnderlinedText(String
											.valueOf(total_added_question)
											+ " Que"));
						}
						edt_question.requestFocus();
						CommonFunctions.toastLong(getActivity(),
								json.getString("message"));
					} else if (reponseString.equals("0")) {
						CommonFunctions.toastLong(getActivity(),
								json.getString("message"));
					}

				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleanup runs after the result handling on every path, and nulling the field lets the
			// next-question button start another add.
			anim.stop();
			pDialog.dismiss();
			objAsyncAddQuestion = null;
		}
	}

	/**
	 * Creates a quiz name on the server and, on "1", caches a local Quiz and selects it. Its
	 * doInBackground returns null on every path, so onPostExecute reads json directly.
	 */
	private class AsyncAddQuizName extends AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private String quiz_name = "";
		private int subcat_id = 0, uid = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			LinearLayout v = (LinearLayout) ((LayoutInflater) AddQuizActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);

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
		}

		@Override
		protected String doInBackground(String... param) {
			try {

				String url = getString(R.string.connection)
						+ getString(R.string.service_add_quizname);

				// The ids are parsed before the request, so a non-numeric id throws here, json
				// stays null and the connection-problem toast is shown.
				quiz_name = param[2].trim();
				uid = Integer.parseInt(param[0]);
				subcat_id = Integer.parseInt(param[1]);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", param[0]));
				params.add(new BasicNameValuePair("subcategory_id", param[1]));
				params.add(new BasicNameValuePair("quiz_name", param[2].trim()));
				params.add(new BasicNameValuePair("created_from", "android"));

				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String status) {
			try {
				if (json != null) {
					try {
						if (json.getString("response_code").equals("1")) {
							// The cached Quiz gets fixed defaults: free, price 0.0, 10 free
							// questions, approved, no likes, creator "ME" and the account read
							// with getPaypal_account; only the returned quiz_id, the name, the
							// subcategory and the user id come from this request.
							Quiz objQuiz = new Quiz();
							objQuiz.setCreated_by("ME");
							objQuiz.setDescription("");
							objQuiz.setIs_approved(1);
							objQuiz.setIs_liked("false");
							objQuiz.setIs_normal_and_time_challenge("false");
							objQuiz.setIs_purchased("true");
							objQuiz.setIs_self_assessment("false");
							objQuiz.setNo_of_free_ques(10);
							objQuiz.setPaypal_account(objDB.getUserDetail()
									.getPaypal_account());
							objQuiz.setQuiz_id(Integer.parseInt(json
									.getString("quiz_id")));
							objQuiz.setQuiz_name(quiz_name);
							objQuiz.setQuiz_price(0.0);
							objQuiz.setQuiz_type("Free");
							objQuiz.setSelf_tot_que("0");
							objQuiz.setStatus(1);
							objQuiz.setSubcategory_id(subcat_id);
							objQuiz.setTotal_added_question(0);
							objQuiz.setTotal_dislikes(0);
							objQuiz.setTotal_likes(0);
							objQuiz.setUser_id(uid);
							// The new quiz is appended to quizlist, and the whole list is written
							// with insertQuizList under the selected subcategory id.
							quizlist.add(objQuiz);
							objDB.insertQuizList(
									quizlist,
									Integer.parseInt(btn_selectsubcategory
											.getTag().toString()));
							boolean ifFInishActivity = false, ifCancelBtnVisible = false;
							// addNewField resets the counter and panels before the new quiz
							// becomes the selection, so the new quiz starts at zero questions.
							addNewField();
							btn_selectquiz.setTag(json.getString("quiz_id"));
							btn_selectquiz.setText(quiz_name);
							img_quiz_edit.setVisibility(View.VISIBLE);
							CommonFunctions.showCustomAlertForSuccess(
									getActivity(), json.getString("message"),
									ifFInishActivity, ifCancelBtnVisible);
						} else if (json.getString("response_code").equals("0")) {
							CommonFunctions.toastLong(getActivity(),
									json.getString("message"));
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}

			anim.stop();
			pDialog.dismiss();
			objAsyncAddQuizName = null;
		}
	}

	/**
	 * Creates a subcategory on the server; on "1" it becomes the selected subcategory using the id
	 * the server returns.
	 */
	private class AsyncAddSubCategory extends AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		JSONObject json = null;
		ProgressDialog pDialog = null;
		String sub_cate_name = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LinearLayout v = (LinearLayout) ((LayoutInflater) AddQuizActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);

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
		}

		@Override
		protected String doInBackground(String... param) {
			try {

				String url = getString(R.string.connection)
						+ getString(R.string.service_add_subcategory);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", param[0]));
				params.add(new BasicNameValuePair("category_id", param[1]));
				params.add(new BasicNameValuePair("subcategory", param[2]
						.trim()));
				params.add(new BasicNameValuePair("isprivate", param[3]));
				params.add(new BasicNameValuePair("created_from", "android"));
				// subcatName and isPrivate are set before the request is made, so they hold the
				// attempted values even when the request fails.
				subcatName = sub_cate_name = param[2];
				isPrivate = param[3];

				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
				if (json != null) {
					try {
						if (json.getString("response_code").equals("1")) {

							return json.getString("response_code");
						} else if (json.getString("response_code").equals("0")) {
							return json.getString("response_code");
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String responsecode) {
			try {
				if (json != null) {
					// When json exists but the code is neither "1" nor "0", responsecode is null
					// and equals throws; the catch prints it and no message is shown.
					if (responsecode.equals("1")) {

						img_subcat_edit.setVisibility(View.VISIBLE);
						btn_selectsubcategory.setTag(json
								.getString("subcategory_id"));
						// The button shows the name as sent, not a name echoed by the server.
						btn_selectsubcategory.setText(sub_cate_name);
						addNewField();
						// The quiz selection is cleared after addNewField, so a quiz from the
						// previous subcategory cannot be used with the new one.
						btn_selectquiz.setTag(null);
						btn_selectquiz
								.setText(getString(R.string.addquiz_txtselectquiz));
						boolean ifFInishActivity = false, ifCancelBtnVisible = false;
						CommonFunctions.showCustomAlertForSuccess(
								getActivity(), json.getString("message"),
								ifFInishActivity, ifCancelBtnVisible);
					} else if (responsecode.equals("0")) {
						CommonFunctions.toastLong(getActivity(),
								json.getString("message"));
					}

				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}

			anim.stop();
			pDialog.dismiss();
			objAsyncAddSubCategory = null;
		}
	}

	/**
	 * Asks the server whether this user may use the screen, holding the UI behind a non-cancelable
	 * progress dialog until it answers.
	 */
	private class AsyncCheckAdminBlock extends
			AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		JSONObject json = null;
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			LinearLayout v = (LinearLayout) ((LayoutInflater) AddQuizActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);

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

		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_check_admin_block);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// user_id comes from the UserDetails loaded in onCreate, not from
				// objDB.getUserID() as in the other tasks.
				params.add(new BasicNameValuePair("user_id",
						AddQuizActivity.this.objUser.getUser_id()));

				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			try {
				// Without JSON only the connection toast appears and setViews never runs, leaving
				// the back button as the only active control.
				if (json != null) {
					try {
						if (json.getString("response_code").equals("1")) {

							// Response "1" builds the screen. Response "0" clears the local user,
							// played-quiz and user-created-quiz tables, returns to HomeScreen with
							// CLEAR_TOP and finishes this activity. The toast is shown after finish,
							// using the still-valid activity context.
							setViews();
						} else if (json.getString("response_code").equals("0")) {
							objDB.truncateTable(DataBase.TBL_USERS_INT);
							objDB.truncateTable(DataBase.TBL_TOTAL_PLAYED_QUIZ_INT);
							objDB.truncateTable(DataBase.TBL_USER_CREATED_QUIZ_INT);
							Intent intent = new Intent(getContext(),
									HomeScreen.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
							CommonFunctions.toastLong(getActivity(),
									json.getString("message"));
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.stop();
			pDialog.dismiss();
			objCheckAdminBlock = null;

		}
	}

	/**
	 * Fetches the reward terms shown later in the submit dialog, with no progress dialog, so the
	 * screen stays usable while it runs.
	 */
	private class AsyncGetAddedQuizCount extends
			AsyncTask<String, String, String> {
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			try {

				String url = getString(R.string.connection)
						+ getString(R.string.service_add_quiz_get_quiz_count);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The request posts an empty parameter list; nothing about the user or quiz is
				// sent.
				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			try {
				if (json != null) {
					try {
						// A code other than "1" leaves the three fields as they were, so earlier
						// values are kept.
						if (json.getString("response_code").equals("1")) {

							submit_quiz_remaining_quiz = json
									.getString("remaining_quiz");
							submit_quiz_reward = json.getString("reward");
							submit_quiz_withdraw_limit = json
									.getString("withdraw_limit");
							// tv_add_quiz_note is bound in setViews before this task starts; the
							// null check skips the note if it is not bound.
							if(tv_add_quiz_note != null){
								tv_add_quiz_note.setVisibility(View.VISIBLE);
								tv_add_quiz_note.setText(json.getString("message"));
							}
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				} else {
					submit_quiz_remaining_quiz = "";
					submit_quiz_reward = "";
					submit_quiz_withdraw_limit = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			objAsyncGetAddedQuizCount = null;
		}
	}

	/**
	 * Fetches the user's categories and, on "1", opens DialogSelectCategoryList, which reads them
	 * back from the table just refilled.
	 */
	private class AsyncGetCategoryList extends AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		JSONObject json = null;
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			LinearLayout v = (LinearLayout) ((LayoutInflater) AddQuizActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);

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
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_get_category_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The user id comes from objDB rather than the UserDetails object loaded in
				// onCreate.
				params.add(new BasicNameValuePair("user_id", String
						.valueOf(objDB.getUserID())));
				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
				if (json != null) {
					try {
						// The cached list is cleared before parsing. The category table is truncated
						// and refilled with the new categories, and the flag is set only on success,
						// so a failed fetch is retried on the next tap.
						categorylist.clear();
						if (json.getString("response_code").equals("1")) {
							JSONArray jarray = json.getJSONArray("data");
							for (int i = 0; i < jarray.length(); i++) {
								Category objCategory = new Category();
								JSONObject jObj = jarray.getJSONObject(i);
								objCategory.setCategory_id(jObj
										.getInt("category_id"));
								objCategory.setCategory_name(jObj
										.getString("category_name"));
								objCategory.setImage_name(jObj
										.getString("image_name"));
								categorylist.add(objCategory);
							}
							objDB.truncateTable(DataBase.TBL_CATEGORY_INT);
							objDB.insertCategoryList(categorylist);
							isCategoryDataLoadedFirstTime = true;
							return json.getString("response_code");
						} else if (json.getString("response_code").equals("0")) {

							return json.getString("response_code");

						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String responsecode) {
			try {
				if (json != null) {
					// As in the other tasks, a null responsecode with non-null json throws here
					// and is only printed.
					if (responsecode.equals("1"))
						DialogSelectCategoryList();
					else if (responsecode.equals("0"))
						CommonFunctions.toastLong(getActivity(),
								json.getString("message"));
				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.stop();
			pDialog.dismiss();
			objAsyncGetCategoryList = null;
		}
	}

	/**
	 * Fetches the quizzes of the selected subcategory, caches them with insertQuizList under that
	 * subcategory id, and on "1" opens DialogSelectQuizList.
	 */
	private class AsyncGetQuizList extends AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		JSONObject json = null;
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			LinearLayout v = (LinearLayout) ((LayoutInflater) AddQuizActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);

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
		}

		@Override
		protected String doInBackground(String... param) {
			try {

				String url = getString(R.string.connection)
						+ getString(R.string.service_get_quiz_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String
						.valueOf(objDB.getUserID())));
				// type "add_quiz" is sent with the list requests made from this screen, as
				// AsyncGetSubCategoryList also does.
				params.add(new BasicNameValuePair("type", "add_quiz"));
				params.add(new BasicNameValuePair("subcategory_id",
						String.valueOf(btn_selectsubcategory.getTag())));

				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
				if (json != null) {
					try {
						// quizlist is emptied first; if a field is missing, parsing stops with the
						// list partly filled, nothing is written to objDB, and null is returned.
						quizlist.clear();
						if (json.getString("response_code").equals("1")) {
							JSONArray jarray = json.getJSONArray("data");
							for (int i = 0; i < jarray.length(); i++) {
								Quiz objquiz = new Quiz();
								JSONObject jObj = jarray.getJSONObject(i);
								objquiz.setSubcategory_id(jObj
										.getInt("subcategory_id"));
								objquiz.setQuiz_name(jObj
										.getString("quiz_name"));
								objquiz.setQuiz_id(jObj.getInt("quiz_id"));
								// quiz_price arrives as a string and is parsed with
								// Double.parseDouble; a non-numeric value aborts the whole list.
								objquiz.setQuiz_price(Double.parseDouble(jObj
										.getString("quiz_price")));
								objquiz.setQuiz_type(jObj.getString("quiz_type"));
								objquiz.setIs_liked(jObj.getString("is_liked"));
								objquiz.setIs_normal_and_time_challenge(jObj
										.getString("is_normal"));
								objquiz.setIs_self_assessment(jObj
										.getString("is_self"));
								objquiz.setIs_purchased(jObj
										.getString("is_purchased"));
								objquiz.setDescription(jObj
										.getString("description"));
								objquiz.setTotal_added_question(jObj
										.getInt("total_question"));
								objquiz.setCreated_by(jObj
										.getString("user_name"));
								objquiz.setUser_id(jObj.getInt("user_id"));
								objquiz.setStatus(jObj.getInt("status"));
								objquiz.setNo_of_free_ques(jObj
										.getInt("no_of_free_ques"));
								objquiz.setIs_approved(jObj
										.getInt("is_approved"));
								objquiz.setPaypal_account(jObj
										.getString("quiz_creator_paypal_account"));
								objquiz.setTotal_likes(jObj
										.getInt("total_likes"));
								objquiz.setTotal_dislikes(jObj
										.getInt("total_dislikes"));
								objquiz.setSelf_tot_que(jObj
										.getString("self_count"));
								objquiz.setNormal_time_tot_que(jObj
										.getString("normal_count"));

								quizlist.add(objquiz);
							}
							// The list is written only after every entry parsed, and under the
							// subcategory id taken from the button tag at this moment.
							objDB.insertQuizList(
									quizlist,
									Integer.parseInt(btn_selectsubcategory
											.getTag().toString()));
							return json.getString("response_code");
						} else if (json.getString("response_code").equals("0")) {
							return json.getString("response_code");
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String reponseString) {
			try {
				if (json != null) {
					// On "0" the server's message explains the empty or refused list and no dialog
					// opens.
					if (reponseString.equals("1"))
						DialogSelectQuizList();
					else if (reponseString.equals("0"))
						CommonFunctions.toastLong(getActivity(),
								json.getString("message"));
				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.stop();
			pDialog.dismiss();
			objAsyncGetQuizList = null;
		}
	}

	/**
	 * Fetches the subcategories of the selected category, caches them with insertSubCategoryList
	 * under that category id, and on "1" opens DialogSelectSubCategoryList.
	 */
	private class AsyncGetSubCategoryList extends
			AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		JSONObject json = null;
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			LinearLayout v = (LinearLayout) ((LayoutInflater) AddQuizActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);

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
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_get_subcategory_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String
						.valueOf(objDB.getUserID())));
				params.add(new BasicNameValuePair("type", "add_quiz"));
				// String.valueOf turns a null tag into the text "null" rather than throwing; the
				// caller has already checked the tag.
				params.add(new BasicNameValuePair("category_id", String
						.valueOf(btn_selectcategory.getTag())));

				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
				if (json != null) {
					try {
						// The list is emptied before parsing, so a failed parse leaves it partly
						// filled and nothing written to objDB.
						subCategorylist.clear();
						if (json.getString("response_code").equals("1")) {
							JSONArray jarray = json.getJSONArray("data");
							for (int i = 0; i < jarray.length(); i++) {
								SubCategory objSubCategory = new SubCategory();
								JSONObject jObj = jarray.getJSONObject(i);
								objSubCategory.setCategory_id(jObj
										.getInt("category_id"));
								objSubCategory.setSubcategory_id(jObj
										.getInt("subcategory_id"));
								objSubCategory.setSubcategory_name(jObj
										.getString("subcategory_name"));
								objSubCategory.setStatus(jObj.getInt("status"));
								objSubCategory.setIsprivate(jObj
										.getInt("isprivate"));
								objSubCategory.setImage_name(jObj
										.getString("image_name"));
								objSubCategory
										.setUser_id(jObj.getInt("user_id"));
								objSubCategory.setRejected_reason(jObj
										.getString("rejected_reason"));
								subCategorylist.add(objSubCategory);
							}
							// Only a complete parse reaches this write, so a partial list never
							// replaces the stored one.
							objDB.insertSubCategoryList(
									subCategorylist,
									Integer.parseInt(btn_selectcategory
											.getTag().toString()));
							return json.getString("response_code");
						} else if (json.getString("response_code").equals("0"))
							return json.getString("response_code");
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String responString) {
			try {
				if (json != null) {
					if (responString.equals("1"))
						DialogSelectSubCategoryList();
					else if (responString.equals("0"))
						CommonFunctions.toastLong(getActivity(),
								json.getString("message"));
				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.stop();
			pDialog.dismiss();
			objAsyncGetSubCategoryList = null;
		}
	}

	/**
	 * Parameter layout: [0] quiz id, [1] "Free" or "Paid", [2] number of free questions (the whole
	 * count for a free quiz), and for paid only [3] user id and [4] price.
	 */
	private class AsyncSubmitQuiz extends AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		JSONObject json = null;
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			LinearLayout v = (LinearLayout) ((LayoutInflater) AddQuizActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);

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
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_submit_quiz);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// user_id and quiz_price are sent only when the type is not "Free", so a free
				// submission needs just the first three entries.
				if (!param[1].equals("Free")) {
					params.add(new BasicNameValuePair("user_id", param[3]));
					params.add(new BasicNameValuePair("quiz_price", param[4]));
				}
				params.add(new BasicNameValuePair("quiz_id", param[0]));
				params.add(new BasicNameValuePair("quiz_type", param[1]));
				params.add(new BasicNameValuePair("no_of_free_ques", param[2]));
				params.add(new BasicNameValuePair("submitted_from", "android"));

				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			try {
				if (json != null) {
					try {
						// On "1" the success popup finishes the activity when its OK is tapped; on
						// "0" the server message is shown and the screen stays.
						if (json.getString("response_code").equals("1")) {
							showCustomAlertForSubmitQuiz(json
									.getString("message"));
						} else if (json.getString("response_code").equals("0")) {
							CommonFunctions.showCustomAlertForSuccess(
									getActivity(), json.getString("message"),
									false, false);
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}

			anim.stop();
			pDialog.dismiss();
			objAsyncSubmitQuiz = null;
		}
	}

	/**
	 * Renames the selected quiz on the server; on "1" the local row is renamed in the background
	 * and the button text follows in onPostExecute.
	 */
	private class AsyncUpdateQuizName extends AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private String quiz_name = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			LinearLayout v = (LinearLayout) ((LayoutInflater) AddQuizActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);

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
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_update_quiz_name);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("subcategory_id", param[0]));
				params.add(new BasicNameValuePair("quiz_id", param[1]));
				// The name is kept in a field so onPostExecute can put it on the quiz button.
				quiz_name = param[2];
				params.add(new BasicNameValuePair("quiz_name", quiz_name));

				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
				if (json != null) {
					try {
						if (json.getString("response_code").equals("1")) {
							// The local rename uses the quiz tag read at this moment, from the
							// background thread.
							objDB.updateSubQuizName(
									btn_selectquiz.getTag().toString(),
									quiz_name);
							return json.getString("response_code");
						} else if (json.getString("response_code").equals("0"))
							return json.getString("response_code");
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String responseString) {
			try {
				if (json != null) {
					if (responseString.equals("1")) {
						// The button shows the name as sent, which later becomes the prefill of
						// DialogUpdateQuiz.
						btn_selectquiz.setText(quiz_name);
						boolean ifFInishActivity = false, ifCancelBtnVisible = false;
						CommonFunctions.showCustomAlertForSuccess(
								getActivity(), json.getString("message"),
								ifFInishActivity, ifCancelBtnVisible);
					} else if (responseString.equals("0")) {
						CommonFunctions.toastLong(getActivity(),
								json.getString("message"));
					}

				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.stop();
			pDialog.dismiss();
			objAsyncUpdateQuiz = null;
		}
	}

	/**
	 * Renames the selected subcategory. Response "1" stores the new name and isprivate locally,
	 * "2" sets the local status to "0" and hides the edit icon, and "0" only shows the message.
	 */
	private class AsyncUpdateSubCategory extends
			AsyncTask<String, String, String> {
		private AnimationDrawable anim;
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private String subcategory_name = "";
		private String isprivate = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			LinearLayout v = (LinearLayout) ((LayoutInflater) AddQuizActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);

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
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_update_subcategory);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("subcategory_id", param[0]));
				params.add(new BasicNameValuePair("category_id", param[1]));
				subcategory_name = param[2];
				params.add(new BasicNameValuePair("subcategory",
						subcategory_name));
				params.add(new BasicNameValuePair("isprivate", param[3]));
				isprivate = param[3];
				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
				if (json != null) {
					try {
						if (json.getString("response_code").equals("1")) {
							// The local row is updated only on "1", with the subcategory tag read
							// at this moment and the isprivate value sent.
							objDB.updateSubCategoryName(
									btn_selectsubcategory.getTag().toString(),
									subcategory_name,
									isprivate);
							return json.getString("response_code");
						} else if (json.getString("response_code").equals("0"))
							return json.getString("response_code");
						else if (json.getString("response_code").equals("2")) {
							// On "2" the name is not changed locally; only the subcategory's
							// status is set to "0".
							objDB.updateSubCategoryStatus(
									btn_selectsubcategory.getTag().toString(),
									"0");
							return json.getString("response_code");
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String responseString) {
			try {
				if (json != null) {
					if (responseString.equals("1")) {
						btn_selectsubcategory.setText(subcategory_name);
						boolean ifFInishActivity = false, ifCancelBtnVisible = false;
						CommonFunctions.showCustomAlertForSuccess(
								getActivity(), json.getString("message"),
								ifFInishActivity, ifCancelBtnVisible);
					} else if (responseString.equals("0")) {
						CommonFunctions.toastLong(getActivity(),
								json.getString("message"));

					} else if (responseString.equals("2")) {
						// INVISIBLE hides the edit icon but keeps its space in the layout, so the
						// row does not shift.
						img_subcat_edit.setVisibility(View.INVISIBLE);
						CommonFunctions.showCustomAlertForSuccess(
								getActivity(), json.getString("message"),
								false, false);
					}

				} else
					CommonFunctions
							.toastLong(getActivity(),
									"Problem in connecting to Internet. Please Try Again Later...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.stop();
			pDialog.dismiss();
			objAsyncUpdateSubCategory = null;
		}
	}

	/**
	 * Final popup after a successful submit. It is not cancelable and its cancel button is hidden,
	 * so OK, which also finishes the activity, is the only way out.
	 */
	private void showCustomAlertForSubmitQuiz(String msg) {
		try {
			final Dialog dialog = new Dialog(getActivity());
			Window w = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			TextView lblmessage = (TextView) w.findViewById(R.id.tv_popup_msg);
			lblmessage.setText(msg);
			lblmessage.setTypeface(CommonFunctions.getRockWell(getActivity()));
			Button btnOk = (Button) w.findViewById(R.id.btn_popup_ok);
			btnOk.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
						closeActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			Button btnCancel = (Button) w.findViewById(R.id.btn_popup_cancel);
			btnOk.setTypeface(CommonFunctions.getChunkFive(getActivity()));
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// The cancel button is wired but then hidden, leaving OK as the only reachable action.
			btnCancel.setVisibility(View.GONE);
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The back button and the submit popup's OK both end the screen here; onDestroy then clears
	 * the stored OTP.
	 */
	private void closeActivity() {
		finish();
	}

	/**
	 * getContext and getActivity both return this activity, giving inner listeners and tasks a
	 * short way to reach it.
	 */
	private Context getContext() {
		return this;
	}

	private Activity getActivity() {
		return this;
	}

}
