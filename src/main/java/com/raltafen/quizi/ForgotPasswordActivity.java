/*
 * Lets the user request a password reset by email address. The send button checks the address and
 * the connection, then runs AsyncSendPassword. That task POSTs the address to the forgot-password
 * service and shows the server's msg in an alert. The objAsyncSendPwd field keeps requests from
 * running in parallel: it is set when a task starts and cleared at the end of onPostExecute.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity {
	TextView txtForgotText;
	private Button btnBack, btnSend;
	private EditText edtEmailId;
	private AsyncSendPassword objAsyncSendPwd = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		setViews();
	}

	private void setViews() {
		try {
			edtEmailId = (EditText) findViewById(R.id.edtEmailId);
			edtEmailId.setTypeface(CommonFunctions.getRockWell(getContext()));

			txtForgotText = (TextView) findViewById(R.id.txtForgotText);
			txtForgotText.setTypeface(CommonFunctions.getRockWell(getContext()));

			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});

			btnSend = (Button) findViewById(R.id.btnSend);
			btnSend.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The checks run in order. An empty field (after trimming) sets an error
						// on the field, then the email format is checked, then connectivity, which
						// fails with a toast. A request starts only when all three pass.
						if (edtEmailId.getText().toString().trim().length() > 0) {
							if (CommonFunctions.isEmailValid(edtEmailId
									.getText().toString().trim())) {
								if (CommonFunctions
										.isConnectedToInternet(getContext())) {
									// A tap while a request is still running does nothing, because
									// the field is cleared only in onPostExecute.
									if (objAsyncSendPwd == null) {
										objAsyncSendPwd = new AsyncSendPassword();
										objAsyncSendPwd.execute();
									}
								} else {
									CommonFunctions.toastShort(getContext(),
											"No Internet Connection");
								}
							} else {
								edtEmailId
										.setError("Invalid Email Address");
							}
						} else {
							edtEmailId.setError("Enter Email Address");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**************** Async Task to Send Password ************************/
	private class AsyncSendPassword extends AsyncTask<String, String, String> {
		/**
		 * Holds the response from doInBackground; it is kept in a field because the task's String
		 * result is always null.
		 */
		ProgressDialog pDialog = null;
		JSONObject json = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(getContext());
			LinearLayout loadingLayout = (LinearLayout) ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);
			try {
				ImageView image = (ImageView) loadingLayout
						.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// Set after show() so the animated custom layout replaces the dialog's own content.
			pDialog.setContentView(loadingLayout);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// The URL joins two string resources: the server base and the service path.
				String url = getString(R.string.connection)
						+ getString(R.string.service_forgotpassword);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The address is sent as typed, without the trim that the click handler's checks
				// apply.
				params.add(new BasicNameValuePair("email",
						edtEmailId.getText().toString()));
				JSONParser jParser = new JSONParser();
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST",
						params);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			try {
				anim.stop();
				pDialog.dismiss();
				if (json != null) {
					// Both "1" and "0" show the server's msg and differ only in the alert's first
					// flag; any other value shows nothing.
					if (json.getString("success").equals("1")) {
						CommonFunctions.showCustomAlertForSuccess(
								ForgotPasswordActivity.this,
								json.getString("msg"), true, false);
					} else if (json.getString("success").equals("0")) {
						CommonFunctions.showCustomAlertForSuccess(
								ForgotPasswordActivity.this,
								json.getString("msg"), false, false);
					}
				} else {
					// A null json means no JSON object came back from the request in
					// doInBackground.
					CommonFunctions.toastLong(getContext(),
							"Problem in connecting to Internet. Please Try Again Later...");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placed outside the try so a later tap can start a new request even if showing the
			// result failed.
			objAsyncSendPwd = null;
		}
	}

	/************* Close Activity ************/
	private void closeActivity() {
		finish();
	}

	/************** Get CLass Object **********/
	private Context getContext() {
		return this;
	}
}
