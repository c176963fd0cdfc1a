/*
 * Shows a list of quizzes and, when one is tapped, opens a circular dialog for choosing how to
 * play it. The constructor copies the given quizzes into a master list that the name filter
 * searches, while the adapter displays a separate visible list. A tap stores the chosen quiz in
 * selectedQuizObject, and a mode choice in onItemClick sets play_screen and the target intent
 * before calling doForSelfAssess or doForNormalAndTimeChallenge. Those methods set question_type,
 * start_limit and max_limit, then launch the play screen, open the download screen or start
 * AsyncGetQuestionsList, which reads those same fields. Because of this, the fields must be set in
 * that order before the background task runs.
 */
package com.raltafen.quizi.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.AddQuizActivity;
import com.raltafen.quizi.CircleImageView;
import com.raltafen.quizi.CircleLayout;
import com.raltafen.quizi.PlayQuizNormalActivity;
import com.raltafen.quizi.PlayQuizSelfAssessActivity;
import com.raltafen.quizi.PlayQuizTimeChallengeActivity;
import com.raltafen.quizi.QuizSelectionActivity;
import com.raltafen.quizi.R;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.JSONParser;
import com.raltafen.quizi.util.ProgressExample;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuizSelectionListAdapterWithFilter extends ArrayAdapter<Quiz> implements Filterable, CircleLayout.OnItemClickListener, CircleLayout.OnCenterClickListener, CircleLayout.OnRotationFinishedListener {

	/**
	 * The list currently displayed; it is swapped by addAll and by the filter, while
	 * listQuizAdapter keeps the constructor's data.
	 */
	private ArrayList<Quiz> items;
	private LayoutInflater mInflater;
	Context c;
	/**
	 * Static, and reassigned each time the mode dialog opens, so it holds the status text view of
	 * the most recent dialog.
	 */
	public static TextView txtQuestionText;
	Dialog dialog;
	Intent intent;
	/**
	 * Set by the doFor methods: start_limit is the number of questions of the chosen mode already
	 * stored locally, and max_limit is how many the quiz offers for that mode; both are sent to
	 * the server as the download range.
	 */
	int max_limit, start_limit;
	Database_Helper objDB;

	public QuizSelectionListAdapterWithFilter(Context context, int viewResourceId, ArrayList<Quiz> DATA) {

		super(context, viewResourceId, DATA);

		this.mInflater = LayoutInflater.from(context);
		this.items = DATA;
		this.c = context;

		// The field initializer for listQuizAdapter has already run, so this fills the master list
		// that the filter always searches.
		for (int i = 0; i < DATA.size(); i++) {

			listQuizAdapter.add(DATA.get(i));
		}

		objDB = new Database_Helper(c);

	}

	/**
	 * Replaces only the visible list; a later filter still searches the quizzes captured by the
	 * constructor.
	 */
	public void addAll(ArrayList<Quiz> quizzes) {

		items = quizzes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null list reports -1 rather than 0.
		return items == null ? -1 : items.size();
	}

	@Override
	public Quiz getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids are stable only while the visible list keeps its
		// order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so the holder is never
		// attached to the view for reuse.
		convertView = mInflater.inflate(R.layout.quiz_selection_item, null);

		ViewHolder holder = new ViewHolder();

		holder.txtQuizName = (TextView) convertView.findViewById(R.id.txtQuizName);
		holder.txtQuizName.setTypeface(CommonFunctions.getRockWellBold(c));

		holder.txtCreatedBy = (TextView) convertView.findViewById(R.id.txtCreatedBy);
		holder.txtCreatedBy.setTypeface(CommonFunctions.getRockWell(c));

		holder.txtFreeQues = (TextView) convertView.findViewById(R.id.txtFreeQues);
		holder.txtFreeQues.setTypeface(CommonFunctions.getRockWell(c));

		holder.txtLike = (TextView) convertView.findViewById(R.id.txtLike);
		holder.txtLike.setTypeface(CommonFunctions.getRockWellBold(c));

		holder.txtDislike = (TextView) convertView.findViewById(R.id.txtDislike);
		holder.txtDislike.setTypeface(CommonFunctions.getRockWellBold(c));

		holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);

		holder.layoutQuize = (LinearLayout) convertView.findViewById(R.id.layoutQuiz);

		holder.txtQuizName.setText(items.get(position).getQuiz_name());
		holder.txtCreatedBy.setText("By " + items.get(position).getCreated_by());
		holder.txtLike.setText(String.valueOf(items.get(position).getTotal_likes()));
		holder.txtDislike.setText(String.valueOf(items.get(position).getTotal_dislikes()));

		// Purchased paid quizzes and free quizzes get their own backgrounds and show the full
		// question count. Any other case, such as an unpurchased paid quiz, keeps the layout's
		// default background and shows the free share, for example "5 Free out of 20 Ques".
		if (items.get(position).getQuiz_type().equalsIgnoreCase("paid") && items.get(position).getIs_purchased().equals("true")) {

			holder.mainLayout.setBackgroundResource(R.drawable.bg_select_quiz_owned);
			holder.mainLayout.setPadding(0, 0, 0, 0);

			holder.txtFreeQues.setText(items.get(position).getTotal_added_question() + " Ques");

		} else if (items.get(position).getQuiz_type().equalsIgnoreCase("free")) {

			holder.mainLayout.setBackgroundResource(R.drawable.bg_select_quiz_free);
			holder.mainLayout.setPadding(0, 0, 0, 0);

			holder.txtFreeQues.setText(items.get(position).getTotal_added_question() + " Ques");
		} else {

			holder.txtFreeQues.setText(items.get(position).getNo_of_free_ques() + " Free out of " + items.get(position).getTotal_added_question() + " Ques");
		}

		holder.layoutQuize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The final position captured by the listener picks the quiz; the new Quiz is
				// replaced at once by the list element.
				selectedQuizObject = new Quiz();
				selectedQuizObject = items.get(position);
				Debugger.debugE("quiz id : " + selectedQuizObject.getQuiz_id() + " = " + selectedQuizObject.getQuiz_name());

				showQuizModeSelectionDialog();
			}
		});

		return convertView;
	}

	/**
	 * Master copy of every quiz given to the constructor; it is the source for filtering and the
	 * fallback when a filter matches nothing.
	 */
	ArrayList<Quiz> listQuizAdapter = new ArrayList<Quiz>();

	Quiz selectedQuizObject;

	/**
	 * Builds a full-screen dialog with a transparent background and reports how many questions are
	 * stored locally. It also enables only the play modes that the quiz supports.
	 */
	protected void showQuizModeSelectionDialog() {

		dialog = new Dialog(getContext());
		Window w = dialog.getWindow();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.play_quiz_circle);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		w.setAttributes(lp);
		w.setBackgroundDrawableResource(android.R.color.transparent);

		txtQuestionText = (TextView) w.findViewById(R.id.txtQuestionText);
		txtQuestionText.setTypeface(CommonFunctions.getRockWellBold(c));

		// Counts every locally stored question for this quiz, whatever its type.
		int totalDownloadedQue = objDB.getRowCountFromQuizTable("questiontbl", "quiz_id", String.valueOf(selectedQuizObject.getQuiz_id()));

		// An unpurchased paid quiz measures progress against its free questions only. For example,
		// 10 stored with 5 free is capped to 5 and shows "5 / 5 FREE Questions are downloaded."; 3
		// stored shows "3 / 5" plus the request to stay online.
		if (selectedQuizObject.getQuiz_type().equalsIgnoreCase("paid") && !selectedQuizObject.getIs_purchased().equals("true")) {

			if (totalDownloadedQue > selectedQuizObject.getNo_of_free_ques()) {

				totalDownloadedQue = selectedQuizObject.getNo_of_free_ques();
			}

			if (totalDownloadedQue == selectedQuizObject.getNo_of_free_ques()) {

				txtQuestionText.setText(totalDownloadedQue + " / " + selectedQuizObject.getNo_of_free_ques() + " FREE Questions are downloaded.");

			} else {

				txtQuestionText.setText(totalDownloadedQue + " / " + selectedQuizObject.getNo_of_free_ques() + " FREE Questions are downloaded. Please keep your internet ON to download remaining questions.");
			}

		} else {

			if (totalDownloadedQue == selectedQuizObject.getTotal_added_question()) {

				txtQuestionText.setText(totalDownloadedQue + " / " + selectedQuizObject.getTotal_added_question() + " Questions are downloaded.");

			} else {

				txtQuestionText.setText(totalDownloadedQue + " / " + selectedQuizObject.getTotal_added_question() + " Questions are downloaded. Please keep your internet ON to download remaining questions.");
			}
		}

		CircleLayout circleMenu = (CircleLayout) w.findViewById(R.id.main_circle_layout);
		circleMenu.setOnItemClickListener(this);
		circleMenu.setOnRotationFinishedListener(this);
		circleMenu.setOnCenterClickListener(this);

		CircleImageView img_normal = (CircleImageView) w.findViewById(R.id.main_normal);
		CircleImageView img_time = (CircleImageView) w.findViewById(R.id.main_time);
		CircleImageView img_self = (CircleImageView) w.findViewById(R.id.main_self);

		// These flags are the only check onItemClick makes before running a mode, so they must be
		// set before the dialog is shown.
		if (selectedQuizObject.getIs_normal_and_time_challenge().equals("true")) {

			isNormalTimeChallengeAvail = true;
			img_normal.setEnabled(true);
			img_time.setEnabled(true);

		} else {

			isNormalTimeChallengeAvail = false;
			img_normal.setEnabled(false);
			img_time.setEnabled(false);
		}

		if (selectedQuizObject.getIs_self_assessment().equals("true")) {

			isSelfAvail = true;
			img_self.setEnabled(true);
		} else {

			isSelfAvail = false;
			img_self.setEnabled(false);
		}

		dialog.show();

	}

	/**
	 * Does nothing while a fetch is already running, because objAsyncGetQuestionsList is cleared
	 * only at the end of onPostExecute; repeated taps therefore do not start parallel downloads.
	 */
	protected void getQuizeDataFromServer() {

		if (objAsyncGetQuestionsList == null) {

			if (CommonFunctions.isConnectedToInternet(c)) {

				objAsyncGetQuestionsList = new AsyncGetQuestionsList();
				// The task reads question_type, start_limit and max_limit from this adapter, so
				// the caller must have set them first.
				objAsyncGetQuestionsList.execute(String.valueOf(selectedQuizObject.getQuiz_id()));
			} else {

				CommonFunctions.toastLong(c, "No Internet Connection");
			}
		}
	}

	AsyncGetQuestionsList objAsyncGetQuestionsList = null;
	Boolean isSelfAvail = false;
	Boolean isNormalTimeChallengeAvail = false;
	/**
	 * Sent to the server to pick question kinds: "1" for self assessment, "0,2" for normal and
	 * time challenge.
	 */
	String question_type = "";
	/**
	 * Tells the download screen and onPostExecute which mode was chosen: "self", "time" or
	 * "normal".
	 */
	String play_screen = "";

	Filter nameFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {

			// Chooses what text represents a quiz when a filter result is converted to a string.
			String str = ((Quiz) (resultValue)).getQuiz_name();
			return str;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			ArrayList<Quiz> new_res = new ArrayList<Quiz>();

			// The match ignores case. A quiz matches if its name contains the text or its type
			// starts with it, so "pa" matches every quiz of type "paid".
			if (constraint != null && constraint.toString().length() > 0) {

				for (int index = 0; index < listQuizAdapter.size(); index++) {
					try {
						Quiz si = listQuizAdapter.get(index);

						if (si.getQuiz_name().toLowerCase().contains(constraint.toString().toLowerCase()) || (si.getQuiz_type().toLowerCase().startsWith(constraint.toString().toLowerCase()))) {

							new_res.add(si);
						}
					} catch (Exception e) {

						// A quiz that throws here, for example one with a null name, is logged and
						// left out, and filtering continues with the rest.
						e.printStackTrace();
					}
				}
				results.values = new_res;
				results.count = new_res.size();

				return results;

			} else {

				// An empty or null constraint returns the master list itself, not a copy.
				results.values = listQuizAdapter;
				results.count = listQuizAdapter.size();

				return results;
			}
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			items = (ArrayList<Quiz>) results.values;

			// When nothing matches, the full master list is shown instead of an empty list.
			if (results != null && results.count > 0) {

				notifyDataSetChanged();

			} else {

				items = listQuizAdapter;
				notifyDataSetChanged();
			}
		}
	};

	@Override
	public Filter getFilter() {

		return nameFilter;
	}

	/**
	 * Tapping the centre of the circle only closes the mode dialog.
	 */
	@Override
	public void onCenterClick() {

		if (dialog != null) {

			dialog.dismiss();
		}
	}

	@Override
	public void onRotationFinished(View view, String name) {

		// Spins the selected view through one full turn around its own centre over 300 ms.
		Animation animation = new RotateAnimation(0, 360, view.getWidth() / 2, view.getHeight() / 2);
		animation.setDuration(300);
		view.startAnimation(animation);
	}

	static class ViewHolder {

		LinearLayout layoutQuize, mainLayout;
		TextView txtQuizName, txtCreatedBy, txtFreeQues, txtLike, txtDislike;
	}

	/**
	 * Decides whether the self-assessment screen can open from stored questions or more must be
	 * downloaded first.
	 */
	private void doForSelfAssess() {

		// For SELF ASSESSMENT
		String where = "quiz_id=" + selectedQuizObject.getQuiz_id() + " AND question_type= 1";

		question_type = "1";

		// Only self-assessment questions (type 1) count toward what is already stored for this
		// mode.
		start_limit = objDB.getRowCountFromWhere("questiontbl", where);

		// A purchased paid quiz may download everything it has; otherwise the mode's own total
		// applies. parseInt runs outside this method's try, so a non-numeric total propagates to
		// onItemClick's catch and nothing opens.
		if ((selectedQuizObject.getQuiz_type().equalsIgnoreCase("paid")) && (selectedQuizObject.getIs_purchased().equalsIgnoreCase("true"))) {

			max_limit = selectedQuizObject.getTotal_added_question();

		} else {

			max_limit = Integer.parseInt(selectedQuizObject.getSelf_tot_que());
		}

		try {

			// For example, 4 stored with a limit of 10 while online means questions are missing,
			// so a download path is chosen.
			if (CommonFunctions.isConnectedToInternet(c) && start_limit < max_limit) {

				if (selectedQuizObject.getQuiz_type().equalsIgnoreCase("paid") && selectedQuizObject.getIs_purchased().equalsIgnoreCase("true")) {

					String where_1 = "quiz_id=" + selectedQuizObject.getQuiz_id();

					// For purchased quizzes, every stored question of any type is counted, because
					// the download screen fetches the whole quiz.
					int s_limit = objDB.getRowCountFromWhere("questiontbl", where_1);

					if (CommonFunctions.isConnectedToInternet(c) && s_limit < max_limit) {

						openDownloadScreen();

					} else {

						if (dialog != null) {

							dialog.dismiss();
						}

						// The intent was created by onItemClick for the chosen mode; without it
						// this would have nothing to start.
						intent.putExtra("quizId", selectedQuizObject.getQuiz_id());
						c.startActivity(intent);
					}

				} else {

					getQuizeDataFromServer();
				}

			} else if (objDB.isSelfAssessQuestionAddedToLocal(selectedQuizObject.getQuiz_id())) {

				if (dialog != null) {

					dialog.dismiss();
				}

				intent.putExtra("quizId", selectedQuizObject.getQuiz_id());
				c.startActivity(intent);

			} else {

				CommonFunctions.toastShort(c, "No Internet Connection");
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Closes the mode dialog and hands the quiz id and chosen mode to the download screen, which
	 * then decides where to go next.
	 */
	private void openDownloadScreen() {

		if (dialog != null) {

			dialog.dismiss();
		}

		Intent i = new Intent(getContext(), ProgressExample.class);
		i.putExtra("quizId", String.valueOf(selectedQuizObject.getQuiz_id()));
		i.putExtra("navigate_screen", play_screen);
		c.startActivity(i);
	}

	/**
	 * Follows the same flow as doForSelfAssess, but counts question types 0 and 2, which the
	 * normal and time challenge modes share.
	 */
	private void doForNormalAndTimeChallenge() {

		// For Normal Challenge and Time Challenge
		String where = "quiz_id=" + selectedQuizObject.getQuiz_id() + " AND (question_type= 0 OR question_type=2)";

		question_type = "0,2";

		start_limit = objDB.getRowCountFromWhere("questiontbl", where);

		if ((selectedQuizObject.getQuiz_type().equalsIgnoreCase("paid")) && (selectedQuizObject.getIs_purchased().equalsIgnoreCase("true"))) {

			max_limit = selectedQuizObject.getTotal_added_question();

		} else {

			max_limit = Integer.parseInt(selectedQuizObject.getNormal_time_tot_que());
		}

		try {

			if (CommonFunctions.isConnectedToInternet(c) && start_limit < max_limit) {

				if (selectedQuizObject.getQuiz_type().equalsIgnoreCase("paid") && selectedQuizObject.getIs_purchased().equalsIgnoreCase("true")) {

					String where_1 = "quiz_id=" + selectedQuizObject.getQuiz_id();
					int s_limit = objDB.getRowCountFromWhere("questiontbl", where_1);

					if (CommonFunctions.isConnectedToInternet(c) && s_limit < max_limit) {

						openDownloadScreen();

					} else {

						if (dialog != null) {

							dialog.dismiss();
						}

						intent.putExtra("quizId", selectedQuizObject.getQuiz_id());
						c.startActivity(intent);
					}

				} else {

					getQuizeDataFromServer();
				}

			} else if (objDB.isNormalTimeChallengeQuestionsAddedToLocal(selectedQuizObject.getQuiz_id())) {

				if (dialog != null) {

					dialog.dismiss();
				}

				intent.putExtra("quizId", selectedQuizObject.getQuiz_id());
				c.startActivity(intent);

			} else {

				CommonFunctions.toastShort(c, "No Internet Connection");
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(View view, String name) {

		try {

			// Play-mode cases set play_screen and the intent before calling the doFor method,
			// since those methods and the background task rely on both.
			switch (view.getId()) {

			case R.id.main_self:
				if (isSelfAvail) {

					play_screen = "self";
					intent = new Intent(c, PlayQuizSelfAssessActivity.class);
					doForSelfAssess();
				} else {

					CommonFunctions.toastShort(c, "This mode is not Available");
				}

				break;
			case R.id.main_time:
				if (isNormalTimeChallengeAvail) {

					play_screen = "time";
					intent = new Intent(c, PlayQuizTimeChallengeActivity.class);
					doForNormalAndTimeChallenge();

				} else {

					CommonFunctions.toastShort(c, "This mode is not Available");
				}

				break;
			case R.id.main_create_quiz:

				if (dialog != null) {

					dialog.dismiss();
				}

				intent = new Intent(c, AddQuizActivity.class);
				c.startActivity(intent);

				((Activity) c).finish();
				break;
			case R.id.main_share:

				try {

					// Sets a static flag on the selection screen before the share chooser opens,
					// so that screen can tell it was left for sharing.
					QuizSelectionActivity.isFromScoreSubmitActivity = true;

					if (dialog != null) {

						dialog.dismiss();
					}

					String txt = "Hey, I' m playing " + selectedQuizObject.getQuiz_name() + " in Quizi App. \nCome and play awesome quiz. \n\nEarn money by adding your own Quiz & increase your  knowledge by playing available quiz. \n\n" + c.getString(R.string.download_string) + c.getString(R.string.download_app) + " \n\n Thanks.";

					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, selectedQuizObject.getQuiz_name() + " - " + c.getString(R.string.app_name_with_app));
					sendIntent.setType("text/plain");
					c.startActivity(Intent.createChooser(sendIntent, "Spread the Word on..."));

				} catch (Exception e) {
				}
				break;
			case R.id.main_normal:
				if (isNormalTimeChallengeAvail) {

					play_screen = "normal";
					intent = new Intent(c, PlayQuizNormalActivity.class);
					doForNormalAndTimeChallenge();
				} else {

					CommonFunctions.toastShort(c, "This mode is not Available");
				}
				break;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Fetches the missing questions of the chosen mode for one quiz id, stores them, then opens
	 * the play screen. While it runs, a non-cancelable progress dialog blocks the screen.
	 */
	private class AsyncGetQuestionsList extends AsyncTask<String, String, String> {

		JSONObject json = null;
		private ProgressDialog pDialog = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());

			LinearLayout v = (LinearLayout) ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);

			try {
				ImageView image = (ImageView) v.findViewById(R.id.image);
				// The progress image plays a frame animation set to loop until onPostExecute stops
				// it.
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
			// The content view is replaced only after show(), which swaps the standard progress
			// layout for the custom one.
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... param) {

			try {
				String url = c.getString(R.string.connection) + c.getString(R.string.service_get_question_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quiz_id", param[0]));
				// The range is start_limit to max_limit, so only questions beyond those already
				// stored are requested.
				params.add(new BasicNameValuePair("question_type", question_type));
				params.add(new BasicNameValuePair("start_limit", String.valueOf(start_limit)));
				params.add(new BasicNameValuePair("max_limit", String.valueOf(max_limit)));
				params.add(new BasicNameValuePair("type", "play"));

				JSONParser jParser = new JSONParser();
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);

				try {

					if (json != null) {

						// A response_code of "1" updates the quiz's stored total and saves each
						// question. An empty question array returns a message, and "0" returns the
						// server's message. Any other outcome returns null.
						if (json.getString("response_code").equals("1")) {
							Debugger.debugE("Got Response---");

							objDB.updateTotalAddedQues(param[0], json.getString("total_question"), "");

							JSONArray jarray = json.getJSONArray("question");

							if (jarray.length() > 0) {

								for (int i = 0; i < jarray.length(); i++) {

									ProgressExample.storeQuestion(objDB, jarray.getJSONObject(i));

								} // end of for loop

							} else {

								return "No Question Available";
							}

						} else if (json.getString("response_code").equals("0")) {
							return json.getString("message");
						}

					}

				} catch (Exception jee) {

					jee.printStackTrace();
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {

			try {

				if (dialog != null) {

					dialog.dismiss();
				}

				anim.stop();
				pDialog.dismiss();

				// A null json means no usable reply arrived, so play falls back to questions
				// already stored for the chosen mode.
				if (json == null) {

					if (play_screen.equals("self")) {

						if (objDB.isSelfAssessQuestionAddedToLocal(selectedQuizObject.getQuiz_id())) {

							intent.putExtra("quizId", selectedQuizObject.getQuiz_id());
							c.startActivity(intent);
						} else {

							CommonFunctions.toastLong(c, "Problem in connecting to Internet. Please Try Again Later...");
						}
					} else {

						if (objDB.isNormalTimeChallengeQuestionsAddedToLocal(selectedQuizObject.getQuiz_id())) {

							intent.putExtra("quizId", selectedQuizObject.getQuiz_id());
							c.startActivity(intent);
						} else {

							CommonFunctions.toastLong(c, "Problem in connecting to Internet. Please Try Again Later...");
						}
					}

				} else {

					// A non-null status is a message to show instead of playing; null with a reply
					// means the questions were stored and play can start.
					if (status != null) {

						CommonFunctions.toastLong(c, status);
					} else {

						intent.putExtra("quizId", selectedQuizObject.getQuiz_id());
						c.startActivity(intent);
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			// Cleared last so that getQuizeDataFromServer can start a new fetch.
			objAsyncGetQuestionsList = null;
		}
	}
}
