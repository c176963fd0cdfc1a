/*
 * Shows a full-screen activity with the title and message passed in by the push notification, plus
 * an OK button whose action depends on the other extras. A non-empty url opens in a viewer, type
 * "new_quiz" with a quiz id downloads that quiz into the local database through AsyncGetQuiz, and
 * any other case returns to SplashActivity; type "Reminder" hides the button. After a download the
 * task reports the outcome in a toast and moves on to DashboardActivity. The objAsyncGetQuiz field
 * is set when a download starts and cleared when it ends, so repeated taps cannot start a second
 * one.
 */
package com.raltafen.quizi.pushnotification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.DashboardActivity;
import com.raltafen.quizi.R;
import com.raltafen.quizi.SplashActivity;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushNotificationDialog extends Activity {

	final Context context = this;

	String quizId = "";
	AsyncGetQuiz objAsyncGetQuiz = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_push_notification);

		Window w = getWindow();
		// The current window attributes are copied first so that only width and height change; the
		// transparent background lets the layout's own drawing show around its content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		w.setAttributes(lp);
		w.setBackgroundDrawableResource(android.R.color.transparent);

		try {
			// If the intent has no extras this throws, and the catch leaves the views without text
			// and the button without a listener.
			Bundle extras = getIntent().getExtras();

			final String titleText = extras.getString("title");
			final String msg = extras.getString("message");
			final String type = extras.getString("type");
			final String url = extras.getString("url");

			quizId = extras.getString("quizId");

			// set message to view
			TextView title = (TextView) findViewById(R.id.txt_title);
			title.setTypeface(CommonFunctions.getRockWellBold(this));
			title.setText(titleText);
			
			
			TextView Message = (TextView) findViewById(R.id.txt_message);
			Message.setTypeface(CommonFunctions.getRockWell(this));
			Message.setText(msg);

			// open browser on btn click
			Button btnOk = (Button) findViewById(R.id.btnOk);
			btnOk.setTypeface(CommonFunctions.getChunkFive(this));

			// The match ignores case, so "reminder" also hides the button and leaves the message
			// as read-only.
			if (type != null && type.trim().length() > 0
					&& type.equalsIgnoreCase("Reminder")) {
				btnOk.setVisibility(View.GONE);
			}

			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Database_Helper obj = new Database_Helper(getContext());

					// A url takes precedence over the type, so a message that has both a url and
					// "new_quiz" opens the link and downloads nothing.
					if (url != null && url.trim().length() > 0) {

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));

						startActivity(intent);
						finish();
					} else if (type != null && type.trim().length() > 0
							&& type.equalsIgnoreCase("new_quiz")
							&& quizId.length() > 0) {

						if (CommonFunctions.isConnectedToInternet(getContext())) {

							// A stored user id of 0 is treated as no signed-in user; the download
							// needs the id as its user_id parameter.
							if (obj.getUserID() == 0) {
								CommonFunctions
										.showCustomAlertForSuccess(
												PushNotificationDialog.this,
												"It seems you are not logged in. Please login and refresh data to get new stunning quizzes.",
												true, false);
							} else {
								// A tap while a download is running does nothing, because the
								// field is only cleared in onPostExecute.
								if (objAsyncGetQuiz == null) {
									objAsyncGetQuiz = new AsyncGetQuiz();
									objAsyncGetQuiz.execute();
								}
							}
							
						} else {
							CommonFunctions.toastShort(getContext(),
									"No Internet Connection");
						}

					} else {
						Intent intent = new Intent(PushNotificationDialog.this,
								SplashActivity.class);
						// CLEAR_TOP reuses an existing SplashActivity in the task by closing the
						// activities above it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one quiz by id from the server and stores it locally. A modal progress dialog covers
	 * the screen until the task ends in onPostExecute, which always leaves this activity for the
	 * dashboard.
	 */
	private class AsyncGetQuiz extends AsyncTask<String, String, String> {

		private AnimationDrawable anim;
		/**
		 * Set only by the request in doInBackground; onPostExecute reads it to tell a failed
		 * connection (null) apart from a reply the server sent.
		 */
		JSONObject json = null;
		ProgressDialog pDialog = null;
		Database_Helper objDB = new Database_Helper(getContext());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getContext());

			LayoutInflater inflater = (LayoutInflater) PushNotificationDialog.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);

			// An animation failure is caught so the dialog still appears, but anim then stays
			// null.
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
			// With cancel disabled, the dialog can only be closed by the dismiss in onPostExecute.
			pDialog.setCancelable(false);
			pDialog.show();
			// The dialog's default layout is replaced with the inflated custom progress view once
			// it is showing.
			pDialog.setContentView(v);

		}

		@Override
		protected String doInBackground(String... param) {
			try {
				// The endpoint is the "connection" base string followed by the service path, both
				// read from string resources.
				String URL = getString(R.string.connection) + getString(R.string.service_get_new_quiz);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("quiz_id", quizId));
				params.add(new BasicNameValuePair("user_id", String
						.valueOf(objDB.getUserID())));

				JSONParser jParser = new JSONParser();
				json = jParser.makeHttpRequestReturnJsonObject(URL,
						"POST", params);
				if (json != null) {
					try {
						// Returns null on success. A "0" reply returns the server message, and a
						// reply that cannot be read returns an error text.
						if (json.getString("response_code").equals("1")) {

							JSONArray jArr = json.getJSONArray("data");

							ArrayList<Quiz> listQuiz = new ArrayList<Quiz>();

							for (int i = 0; i < jArr.length(); i++) {

								// The list holds only the current quiz, so each insert call writes
								// that one entry and not the earlier ones again.
								listQuiz.clear();

								JSONObject jObj = jArr.getJSONObject(i);

								Quiz objQuiz = new Quiz();

								// Any missing key or non-numeric value throws here and ends the
								// loop with an error text. Quizzes stored on earlier passes remain.
								objQuiz.setSubcategory_id(Integer.parseInt(jObj
										.getString("subcategory_id")));
								objQuiz.setQuiz_name(jObj
										.getString("quiz_name"));
								objQuiz.setQuiz_id(jObj.getInt("quiz_id"));
								objQuiz.setQuiz_price(jObj.getInt("quiz_price"));
								objQuiz.setQuiz_type(jObj
										.getString("quiz_type"));
								objQuiz.setIs_liked(jObj.getString("is_liked"));
								objQuiz.setIs_normal_and_time_challenge(jObj
										.getString("is_normal"));
								objQuiz.setIs_self_assessment(jObj.getString("is_self"));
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
								objQuiz.setPaypal_account(jObj.getString("quiz_creator_paypal_account"));
								objQuiz.setIs_approved(jObj.getInt("is_approved"));
								
								objQuiz.setTotal_likes(jObj
										.getInt("total_likes"));
								objQuiz.setTotal_dislikes(jObj
										.getInt("total_dislikes"));
								objQuiz.setSelf_tot_que(jObj.getString("self_count"));
								objQuiz.setNormal_time_tot_que(jObj.getString("normal_count"));
								
								listQuiz.add(objQuiz);
								
								// The quiz's questions and its row are deleted before the insert,
								// so downloading an existing quiz again replaces it rather than
								// duplicating it.
								objDB.deleteRecordWithWhere("questiontbl",
										"quiz_id", objQuiz.getQuiz_id());
								objDB.deleteRecordWithWhere("quiztbl",
										"quiz_id", objQuiz.getQuiz_id());

								objDB.insertQuizListPlayQuiz(listQuiz,
										objQuiz.getSubcategory_id());

							}

							return null;

						} else if (json.getString("response_code").equals("0")) {
							return json.getString("message");
						}
					} catch (Exception jee) {
						jee.printStackTrace();
						return "An unexpected error occured Please try again later.";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also reached when json is null, when response_code is neither "1" nor "0", or when
			// building the request throws; with a non-null json and an unknown code, onPostExecute
			// reports success.
			return null;

		}

		@Override
		protected void onPostExecute(String status) {
			try {
				// Status is checked only once a reply arrived: a non-null status is the server
				// message or the error text, and null means every quiz was stored.
				if (json == null) {
					CommonFunctions
							.toastLong(getContext(),
									"Problem in connecting to Internet. Please Try Again Later...");
				} else {
					if (status != null) {
						CommonFunctions.toastLong(getContext(), status);
					} else {
						CommonFunctions.toastLong(getContext(),
								"Download Successful. Enjoy New Quizzes");
					}
				}

				anim.stop();
				pDialog.dismiss();

				// Clearing the field lets a later tap start a new download.
				objAsyncGetQuiz = null;

				// Runs whatever the outcome, so a failed download also ends on the dashboard once
				// the toast is shown.
				Intent intent = new Intent(PushNotificationDialog.this,
						DashboardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Gives the click listener and the task a way to reach this activity as a Context, since this
	 * means the inner object there.
	 */
	protected Context getContext() {
		return this;
	}
}
