/*
 * Lists the quizzes of one subcategory, whose id comes from the launching intent, keeping a local
 * database copy in step with a web service. onCreate reads the id and wires the views. Each
 * onResume picks between the cached rows and a full reload through AsyncGetQuizList, which
 * replaces the cached rows for the subcategory. Scrolling to the end runs LoadMoreDataTask, which
 * appends the next page using the current list size as the offset. Both tasks end on the UI thread
 * in showQuizList, which rebuilds the adapter over the shared listQuiz, scrolls to count, and lets
 * the search box filter through the adapter.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.quizi.adapter.QuizSelectionListAdapterWithFilter;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.GlobalApplicationClass;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuizSelectionActivity extends Activity {

	private Button btnBack, btnAddQuiz;
	private LoadMoreListView listViewQuiz;
	/**
	 * Non-null while a full reload is running. onResume starts a new one only when this is null,
	 * and onPostExecute sets it back to null, so reloads never overlap.
	 */
	private AsyncGetQuizList objAsyncGetQuizList = null;
	/**
	 * Shared by the UI thread and both tasks. Their doInBackground clears or appends to it off the
	 * UI thread, and showQuizList hands this same list object to the adapter.
	 */
	private ArrayList<Quiz> listQuiz = new ArrayList<Quiz>();
	/**
	 * Stays null when the intent has no "subCategoryId" extra. onResume then loads nothing, and a
	 * value of 0 is treated the same way.
	 */
	private Integer subCategoryId;
	private QuizSelectionListAdapterWithFilter adapter;
	private Database_Helper objDB = null;
	private LinearLayout layoutNoQuiz;
	private TextView txtNoQuiz;
	/**
	 * Non-null while a page load runs, so a second scroll to the end cannot start another one.
	 */
	private LoadMoreDataTask objLoadMoreDataTask = null;
	private EditText edtSearch;
	/**
	 * Public and static, so it outlives this instance. The share button sets it so that the next
	 * onResume shows the cached list instead of fetching.
	 */
	public static boolean isFromScoreSubmitActivity = false;
	/**
	 * Row to scroll to after showQuizList rebuilds the adapter. A full reload sets it to 0. A page
	 * load sets it to the old size: with 20 rows and 10 more arriving, count is 20 and the list
	 * lands on the first new row.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Must come before setContentView, since window features cannot be requested once
			// content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.quiz_selection_activity);
			objDB = new Database_Helper(getContext());
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("subCategoryId")) {
				// The extra is read as a String and parsed. A non-numeric value throws, the catch
				// below swallows it, and setViews never runs.
				subCategoryId = Integer.parseInt(getIntent().getExtras()
						.getString("subCategoryId"));
			}
			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		try {
			txtNoQuiz = (TextView) findViewById(R.id.txtNoQuiz);
			txtNoQuiz.setTypeface(CommonFunctions
					.getRockWellBold(getContext()));
			layoutNoQuiz = (LinearLayout) findViewById(R.id.layoutNoQuiz);
			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btnAddQuiz = (Button) findViewById(R.id.btnAddQuiz);
			btnAddQuiz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							AddQuizActivity.class);
					startActivity(intent);
					// Finishing after the start takes this screen off the back stack, so it is
					// rebuilt from scratch later.
					finish();
				}
			});
			listViewQuiz = (LoadMoreListView) findViewById(R.id.listViewQuiz);
			listViewQuiz.setDividerHeight(0);
			listViewQuiz.setFadingEdgeLength(0);
			// Runs when the list is scrolled to its end. Offline, onLoadMoreComplete resets the
			// footer right away so a later scroll can trigger a load again.
			listViewQuiz.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				public void onLoadMore() {
					if (objLoadMoreDataTask == null) {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							objLoadMoreDataTask = new LoadMoreDataTask();
							objLoadMoreDataTask.execute();
						} else {
							listViewQuiz.onLoadMoreComplete();
							CommonFunctions.toastShort(getContext(),
									"No Internet Connection");
						}
					}
				}
			});
			edtSearch = (EditText) findViewById(R.id.edtSearch);
			edtSearch.setTypeface(CommonFunctions
					.getRockWell(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// One-shot global flag, cleared before the dialog is shown so the award appears only once.
		if (GlobalApplicationClass.hasWonAwardInLastGamePlay) {
			GlobalApplicationClass.hasWonAwardInLastGamePlay = false;
			showNewAwardDialog();
		}
		if (subCategoryId != null && subCategoryId != 0) {
			// The cached rows are read on every resume. They are the list shown when returning
			// from sharing, and the fallback when offline.
			listQuiz = objDB.getQuizListPlay(String.valueOf(subCategoryId));
			// Returning from the share chooser: cached rows are shown without any network call. A
			// fetch happens only when the cache is empty.
			if (isFromScoreSubmitActivity) {
				isFromScoreSubmitActivity = false;
				if (listQuiz != null && listQuiz.size() > 0) {
					showQuizList();
				} else {
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						if (objAsyncGetQuizList == null) {
							objAsyncGetQuizList = new AsyncGetQuizList();
							objAsyncGetQuizList.execute();
						}
					} else {
						CommonFunctions.toastShort(getContext(),
								"No Internet Connection");
					}
				}
			} else {
				// Usual path: the network is always tried first, and the cache is used only when
				// there is no connection.
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					if (objAsyncGetQuizList == null) {
						objAsyncGetQuizList = new AsyncGetQuizList();
						objAsyncGetQuizList.execute();
					}
				} else {
					if (listQuiz != null && listQuiz.size() > 0) {
						showQuizList();
					} else {
						CommonFunctions.toastShort(getContext(),
								"No Internet Connection");
					}
				}
			}
		}
		super.onResume();
	}

	/**
	 * Show Dialog for New Award if user has won in previous game play
	 */
	private void showNewAwardDialog() {
		// Builds a non-cancelable award dialog. The total score from the local user row picks the
		// award name through getUserExpertise, and that name also selects the "large" ribbon
		// drawable.
		final Dialog dialog = new Dialog(getContext());
		Window w = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_new_award);
		// The window attributes are copied and only the size is changed, so the dialog fills the
		// screen width while keeping its other window settings.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		w.setBackgroundDrawableResource(android.R.color.transparent);
		TextView txtMessage = (TextView) w.findViewById(R.id.txtNewAward);
		ImageView img_award = (ImageView) w.findViewById(R.id.img_award);
		final String totalScore = objDB.getUserDetail().getTotal_score();
		TextView txtScore = (TextView) w.findViewById(R.id.txtScore);
		txtScore.setTypeface(CommonFunctions.getChunkFive(getContext()));
		txtScore.setText(totalScore + " Quizi Points");
		txtMessage.setTypeface(CommonFunctions.getChunkFive(getContext()));
		final String expertise = CommonFunctions
				.getUserExpertise(totalScore);
		txtMessage.setText("Congratulation! You Won "
				+ expertise + " Award!!");
		int ribbonid = CommonFunctions.getRibbonIDFromDrawable(
				expertise, getContext(), "large");
		img_award.setImageResource(ribbonid);
		Button btnOk = (Button) w.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnShare = (Button) w.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Set before the chooser opens, so the onResume that follows the share skips
					// the network reload.
					isFromScoreSubmitActivity = true;
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent
							.putExtra(Intent.EXTRA_SUBJECT, "Quizi : New Award");
					String share_text = "Hey guys, I Won "
							+ expertise
							+ " Award!! And now my score is "
							+ totalScore
							+ " QP. Download the Quizi app from - "
							+ getString(R.string.download_app)
							+ ". I challenge you to play quizi & beat my score.";
					sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent,
							"Share about new award on.."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Back does not close the dialog, and Share leaves it open, so only Ok dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		CommonFunctions.playSound(getContext(), R.raw.award_win);
	}

	/**
	 * Show quiz list in listview
	 */
	public void showQuizList() {
		try {
			if (listQuiz != null && listQuiz.size() > 0) {
				// A new adapter is built on every call over the same listQuiz reference, which
				// discards any search filter that was active.
				adapter = new QuizSelectionListAdapterWithFilter(
						getContext(), R.layout.quiz_selection_item, listQuiz);
				listViewQuiz.setAdapter(adapter);
				listViewQuiz.setDivider(null);
				adapter.notifyDataSetChanged();
				// Restores the position recorded in count, which is either the top of the list or
				// the first newly appended row.
				listViewQuiz.setSelection(count);
				edtSearch.addTextChangedListener(search_whatcher);
				edtSearch.setVisibility(View.VISIBLE);
				listViewQuiz.setVisibility(View.VISIBLE);
				layoutNoQuiz.clearAnimation();
				layoutNoQuiz.setVisibility(View.GONE);
				txtNoQuiz.setVisibility(View.GONE);
			} else {
				// Empty or null list: the search box and list are hidden and the "no quiz" panel
				// slides up. clearAnimation first makes the slide restart on each call.
				edtSearch.setVisibility(View.GONE);
				listViewQuiz.setVisibility(View.GONE);
				txtNoQuiz.setVisibility(View.VISIBLE);
				layoutNoQuiz.setVisibility(View.VISIBLE);
				layoutNoQuiz.clearAnimation();
				Animation slide = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.slide_up);
				layoutNoQuiz.startAnimation(slide);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Background thread to get quiz list. It sends user_id, subcategory_id,
	 * limit_start = 0 and type = play in request and gets
	 * response_code,response_message(message) & data in response. Data include
	 * quiz_id,quiz_name,quiz_price,quiz_type,is_liked,is_normal,is_self,
	 * is_purchased,description, total_question,user_name,user_id,status,
	 * no_of_free_ques,quiz_creator_paypal_account,is_approved,total_likes,
	 * total_dislikes, normal_count, self_count
	 */
	private class AsyncGetQuizList extends AsyncTask<String, String, String> {
		ProgressDialog pDialog = null;
		JSONObject json = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The custom layout is set after show(), so it replaces the content the ProgressDialog
			// builds when it is first shown.
			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
			ImageView image;
			try {
				image = (ImageView) v.findViewById(R.id.image);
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
				params.add(new BasicNameValuePair("subcategory_id",
						String.valueOf(subCategoryId)));
				// A full reload always asks for the first page.
				params.add(new BasicNameValuePair("limit_start", "0"));
				params.add(new BasicNameValuePair("type", "play"));
				json = new JSONParser().makeHttpRequestReturnJsonObject(
						url, "POST", params);
				if (json != null) {
					try {
						if (json.getString("response_code").equals("1")) {
							JSONArray jarray = json.getJSONArray("data");
							// Clearing also resets count to 0, so the rebuilt list opens at the
							// top.
							listQuiz.clear();
							count = listQuiz.size();
							for (int i = 0; i < jarray.length(); i++) {
								Quiz objQuiz = new Quiz();
								JSONObject jObj = jarray.getJSONObject(i);
								objQuiz.setSubcategory_id(subCategoryId);
								objQuiz.setQuiz_name(jObj
										.getString("quiz_name"));
								objQuiz.setQuiz_id((jObj.getInt("quiz_id")));
								objQuiz.setQuiz_price(jObj
										.getInt("quiz_price"));
								objQuiz.setQuiz_type(jObj
										.getString("quiz_type"));
								objQuiz.setIs_liked(jObj
										.getString("is_liked"));
								objQuiz.setIs_normal_and_time_challenge(jObj
										.getString("is_normal"));
								objQuiz.setIs_self_assessment(jObj
										.getString("is_self"));
								objQuiz.setIs_purchased(jObj
										.getString("is_purchased"));
								objQuiz.setDescription(jObj
										.getString("description"));
								objQuiz.setTotal_added_question(jObj
										.getInt("total_question"));
								objQuiz.setCreated_by(jObj
										.getString("user_name"));
								objQuiz.setUser_id(jObj.getInt("user_id"));
								objQuiz.setStatus(jObj.getInt("status"));
								objQuiz.setNo_of_free_ques(jObj
										.getInt("no_of_free_ques"));
								objQuiz.setPaypal_account(jObj
										.getString("quiz_creator_paypal_account"));
								objQuiz.setIs_approved(jObj
										.getInt("is_approved"));
								objQuiz.setTotal_likes(jObj
										.getInt("total_likes"));
								objQuiz.setTotal_dislikes(jObj
										.getInt("total_dislikes"));
								objQuiz.setSelf_tot_que(jObj
										.getString("self_count"));
								objQuiz.setNormal_time_tot_que(jObj
										.getString("normal_count"));
								listQuiz.add(objQuiz);
							}
							// The cached rows for this subcategory are deleted and then rewritten
							// from the fresh first page. Earlier appended pages are dropped from
							// the cache too.
							objDB.deleteRecordWithWhere("quiztbl",
									"subcategory_id", subCategoryId);
							objDB.insertQuizListPlayQuiz(listQuiz,
									subCategoryId);
						} else if (json.getString("response_code").equals(
								"0")
								&& !json.getString("message")
										.equalsIgnoreCase("No Quiz found")) {
							return json.getString("message");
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
		protected void onPostExecute(String status) {
			try {
				// A null json means the request itself failed. A non-null status is a server
				// message passed up from doInBackground.
				if (json == null)
					CommonFunctions
							.toastLong(
									getContext(),
									"Problem in connecting to Internet. Please Try Again Later...");
				else if (status != null)
					CommonFunctions.toastLong(getContext(), status);
				anim.stop();
				pDialog.dismiss();
				objAsyncGetQuizList = null;
				// Runs whatever the outcome, so the list or the empty panel always reflects the
				// current listQuiz.
				showQuizList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Background Task for Load More data
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, String> {
		JSONObject json = null;

		@Override
		protected String doInBackground(Void... p) {
			if (!isCancelled()) {
				try {
					String url = getString(R.string.connection)
							+ getString(R.string.service_get_quiz_list);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("user_id", String
							.valueOf(objDB.getUserID())));
					params.add(new BasicNameValuePair("subcategory_id",
							String.valueOf(subCategoryId)));
					// The offset is the number of rows already held. With 20 loaded, limit_start
					// is 20, so the server returns the rows after those.
					params.add(new BasicNameValuePair("limit_start",
							String.valueOf(listQuiz.size())));
					params.add(new BasicNameValuePair("type", "play"));
					json = new JSONParser().makeHttpRequestReturnJsonObject(
							url, "POST", params);
					ArrayList<Quiz> list = new ArrayList<Quiz>();
					if (json != null) {
						try {
							// Recorded before appending, so the scroll lands on the first new row.
							count = listQuiz.size();
							if (json.getString("response_code").equals("1")) {
								JSONArray jarray = json.getJSONArray("data");
								for (int i = 0; i < jarray.length(); i++) {
									Quiz objQuiz = new Quiz();
									JSONObject jObj = jarray.getJSONObject(i);
									objQuiz.setSubcategory_id(subCategoryId);
									objQuiz.setQuiz_name(jObj
											.getString("quiz_name"));
									objQuiz.setQuiz_id((jObj.getInt("quiz_id")));
									objQuiz.setQuiz_price(jObj
											.getInt("quiz_price"));
									objQuiz.setQuiz_type(jObj
											.getString("quiz_type"));
									objQuiz.setIs_liked(jObj
											.getString("is_liked"));
									objQuiz.setIs_normal_and_time_challenge(jObj
											.getString("is_normal"));
									objQuiz.setIs_self_assessment(jObj
											.getString("is_self"));
									objQuiz.setIs_purchased(jObj
											.getString("is_purchased"));
									objQuiz.setDescription(jObj
											.getString("description"));
									objQuiz.setTotal_added_question(jObj
											.getInt("total_question"));
									objQuiz.setCreated_by(jObj
											.getString("user_name"));
									objQuiz.setUser_id(jObj.getInt("user_id"));
									objQuiz.setStatus(jObj.getInt("status"));
									objQuiz.setPaypal_account(jObj
											.getString("quiz_creator_paypal_account"));
									objQuiz.setNo_of_free_ques(jObj
											.getInt("no_of_free_ques"));
									objQuiz.setIs_approved(jObj
											.getInt("is_approved"));
									objQuiz.setTotal_likes(jObj
											.getInt("total_likes"));
									objQuiz.setTotal_dislikes(jObj
											.getInt("total_dislikes"));
									objQuiz.setSelf_tot_que(jObj
											.getString("self_count"));
									objQuiz.setNormal_time_tot_que(jObj
											.getString("normal_count"));
									// Each parsed quiz goes into both lists. The local list holds
									// only the new page, so only those rows are inserted into the
									// cache below, on top of the existing ones.
									list.add(objQuiz);
									listQuiz.add(objQuiz);
								}
								objDB.insertQuizListPlayQuiz(list, subCategoryId);
							}
						} catch (Exception jee) {
							jee.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, even when the page was empty or failed, so
		 * the footer is always reset.
		 */
		protected void onPostExecute(String str) {
			if (json == null)
				CommonFunctions
						.toastLong(
								getContext(),
								"Problem in connecting to Internet. Please Try Again Later...");
			showQuizList();
			listViewQuiz.onLoadMoreComplete();
			// Cleared last, so the next scroll to the end can start another page load.
			objLoadMoreDataTask = null;
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the footer is reset here instead.
			listViewQuiz.onLoadMoreComplete();
		}
	}

	TextWatcher search_whatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// The watcher is registered only in showQuizList after an adapter exists. The
				// whole current text is refiltered on every edit.
				if (!listQuiz.isEmpty()) {
					adapter.getFilter().filter(edtSearch.getText().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Return Context of this Activity
	 * @return Context
	 */
	private Context getContext() {
		// Returns the outer Activity, since `this` inside the listeners and tasks refers to those
		// inner objects.
		return QuizSelectionActivity.this;
	}
}
