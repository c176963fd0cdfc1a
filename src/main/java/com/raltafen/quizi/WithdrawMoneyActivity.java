/*
 * Shows the user's earnings, lets them request an emailed balance sheet and submits a withdrawal
 * request to the server. On create, AsyncGetData posts the user id and stores the returned
 * balance, credit and debit as strings in fields that the download and withdraw checks read later.
 * Withdraw checks the typed amount against a $50 minimum and the fetched balance, then opens
 * SetupPaypalActivity with request code 1. When that screen returns RESULT_OK, onActivityResult
 * starts AsyncWithDrawMoney with the PayPal address from the local database and the returned OTP
 * code. The task fields are null when idle, which stops a second start while one is running.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WithdrawMoneyActivity extends Activity {

	private Database_Helper objDB;
	private Button btnBack, btnWithdraw, btnDownload;
	private TextView lblBalance, lblDash, lblAvailableBalance,
			txtAvailableBalance, lblAvailableBalance1, lblDownload, lblDollar,
			lblTotalCredit, txtTotalCredit, lblTotalDebit, txtTotalDebit;
	private EditText edtAvailableBal;

	/**
	 * Each is non-null only while its task runs; its onPostExecute sets it back to null.
	 */
	private AsyncSendExcel objAsyncSendExcel = null;
	private AsyncWithDrawMoney objAsyncWithDrawMoney = null;

	/**
	 * Amounts are kept as the server's text and stay "0" until AsyncGetData succeeds, so both
	 * click checks parse them on every tap.
	 */
	private String strAvailableBal = "0", strTotalCredit = "0", strTotalDebit = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.withdraw_money);

		objDB = new Database_Helper(getContext());

		setViews();
	}

	private void setViews() {
		try {
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Withdraw Money");
			txtTitle.setBackgroundResource(0);

			lblBalance = (TextView) findViewById(R.id.lblBalance);
			lblBalance.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			lblTotalCredit = (TextView) findViewById(R.id.lblTotalCredit);
			lblTotalCredit.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			txtTotalCredit = (TextView) findViewById(R.id.txtTotalCredit);
			txtTotalCredit.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			lblTotalDebit = (TextView) findViewById(R.id.lblTotalDebit);
			lblTotalDebit.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			txtTotalDebit = (TextView) findViewById(R.id.txtTotalDebit);
			txtTotalDebit.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			lblDash = (TextView) findViewById(R.id.lblDash);
			lblDash.setTypeface(CommonFunctions.getRockWell(getContext()));

			lblAvailableBalance = (TextView) findViewById(R.id.lblAvailableBalance);
			lblAvailableBalance.setTypeface(CommonFunctions
					.getRockWellBold(getContext()));

			txtAvailableBalance = (TextView) findViewById(R.id.txtAvailableBalance);
			txtAvailableBalance.setTypeface(CommonFunctions
					.getRockWell(getContext()));

			lblAvailableBalance1 = (TextView) findViewById(R.id.lblAvailableBalance1);
			lblAvailableBalance1.setTypeface(CommonFunctions
					.getRockWellBold(getContext()));

			edtAvailableBal = (EditText) findViewById(R.id.edtAvailableBal);
			edtAvailableBal.setTypeface(CommonFunctions.getRockWell(getContext()));

			lblDownload = (TextView) findViewById(R.id.lblDownload);
			lblDownload.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			lblDollar = (TextView) findViewById(R.id.lblDollar);
			lblDollar.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						closeActivity();
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnWithdraw = (Button) findViewById(R.id.btnWithdraw);
			btnWithdraw.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnWithdraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// An empty or non-numeric amount makes parseDouble throw; the catch below
						// marks the field.
						double entered_bal = Double.parseDouble(edtAvailableBal
								.getText().toString().trim());

						// The minimum is checked first: with a balance of "100", entering 40 shows
						// the minimum message, 120 shows the over-balance message, and 75 opens
						// the PayPal setup screen.
						if (entered_bal < 50) {
							showWithdrawDialog("You can only withdraw when your balance is $50 or above, If you found any issue, please drop your suggestion to us.");
						} else if (entered_bal > Double
								.parseDouble(strAvailableBal)) {
							showWithdrawDialog("You can't withdraw money more than available balance : $ "
									+ strAvailableBal);
						} else {
							// Request code 1 is the only code onActivityResult acts on.
							startActivityForResult(new Intent(getContext(),
									SetupPaypalActivity.class).putExtra("from",
									"withdraw"), 1);
						}
					} catch (NumberFormatException e) {
						edtAvailableBal.setError("Please Enter Valid Amount");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnDownload = (Button) findViewById(R.id.btnDownload);
			btnDownload.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// If the fetch never filled strTotalCredit it is still "0", so the alert
						// shows instead of a request.
						if(Double.parseDouble(strTotalCredit) > 0){
							if (CommonFunctions.isConnectedToInternet(getContext())) {
								// A tap while a send is running is ignored because the field is
								// still set.
								if (objAsyncSendExcel == null) {
									objAsyncSendExcel = new AsyncSendExcel();
									objAsyncSendExcel.execute();
								}
							} else {
								CommonFunctions.toastShort(getContext(),
										"No Internet Connection");
							}
						}else{
							CommonFunctions.showCustomAlertForSuccess(
									WithdrawMoneyActivity.this,
									"It seems like you haven't earn money till now. Please add awesome paid quizzes in order to earn money & then request balance sheet.",
									false, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// This fetch is started only here, once per onCreate, and is not stored in a field.
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				new AsyncGetData().execute();
			} else {
				CommonFunctions.toastShort(getContext(),
						"No Internet Connection");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed setup screen falls through and nothing is sent.
		if (resultCode == RESULT_OK && requestCode == 1) {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				// A result arriving while a withdrawal is still running is dropped rather than
				// starting a second request.
				if (objAsyncWithDrawMoney == null) {
					objAsyncWithDrawMoney = new AsyncWithDrawMoney();
					// The PayPal address is read from the local database after the setup screen
					// returns, not from the result intent, which brings the OTP code typed there.
					objAsyncWithDrawMoney.execute(objDB.getUserDetail()
							.getPaypal_account().trim(), data.getStringExtra("otp_no"));
				}
			} else {
				CommonFunctions.toastLong(getContext(),
						"No Internet Connection");
			}
		}
	}

	/**
	 * Reuses the OK/Cancel popup layout, relabeling the cancel button to open the suggestion
	 * screen with flag "suggest" after closing the dialog.
	 */
	protected void showWithdrawDialog(String msg) {

		final Dialog dialog = new Dialog(getContext());
		Window w = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		// The window's current attributes are copied first so only width and height change.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		// A transparent window background means the window draws nothing of its own behind the
		// popup layout.
		w.setBackgroundDrawableResource(android.R.color.transparent);

		TextView lblmessage = (TextView) w.findViewById(R.id.tv_popup_msg);
		lblmessage.setText(msg);
		lblmessage.setTypeface(CommonFunctions.getRockWell(getContext()));

		Button btnOk = (Button) w.findViewById(R.id.btn_popup_ok);
		btnOk.setTypeface(CommonFunctions.getChunkFive(getContext()));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Button btnReport = (Button) w.findViewById(R.id.btn_popup_cancel);
		btnReport.setText("Report Issue");
		btnReport.setTypeface(CommonFunctions.getChunkFive(getContext()));
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent i = new Intent(getContext(), SuggestionAndReportBugActivity.class);
				i.putExtra("flag", "suggest");
				startActivity(i);
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	private void closeActivity() {
		super.finish();
	}

	private Context getContext() {
		return this;
	}

	/**
	 * Fetches the three amounts for the user id. Response code "1" stores them, "0" returns the
	 * server message. onPostExecute closes the screen on no JSON or a message, and otherwise shows
	 * the amounts and pre-fills the amount field with the full balance.
	 */
	private class AsyncGetData extends AsyncTask<String, String, String> {
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LinearLayout loadingLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);
			try {
				ImageView mImageView = (ImageView) loadingLayout.findViewById(R.id.image);
				mImageView.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) mImageView.getBackground();
				anim.setOneShot(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.start();
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled with back, so it stays until onPostExecute dismisses
			// it.
			pDialog.setCancelable(false);
			pDialog.show();
			// The custom layout is set after show so it replaces the content the progress dialog
			// builds when it is first shown.
			pDialog.setContentView(loadingLayout);
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection)+ getString(R.string.service_get_withdrawal_data);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));

				// getting JSON string from URL
				json = new JSONParser().makeHttpRequestReturnJsonObject(url,"POST", params);
				if (json != null) {
					try {
						// The code is compared as text; any other value returns null with the
						// fields unchanged, so onPostExecute shows them as they stand, "0" if
						// never set.
						if (json.getString("response_code").equals("1")) {
							strAvailableBal = json.getString("available_bal");
							strTotalCredit = json.getString("total_credit");
							strTotalDebit = json.getString("total_debit");
						} else if (json.getString("response_code").equals("0")) {
							return json.getString("message");
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			try {
				// A null JSON means no usable reply, and the screen closes because the amounts it
				// depends on are unknown.
				if (json == null) {
					CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
					closeActivity();
				} else {
					if (status != null) {
						CommonFunctions.toastLong(getContext(), status);
						closeActivity();
					} else {
						// For available_bal "120.5", the field holds 120.5 and the label reads "$
						// 120.5".
						edtAvailableBal.setText(strAvailableBal);
						txtAvailableBalance.setText("$ " + strAvailableBal);
						txtTotalCredit.setText("$ " + strTotalCredit);
						txtTotalDebit.setText("$ " + strTotalDebit);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.stop();
			pDialog.dismiss();
		}
	}
	
	/**
	 * Asks the server to email the user's balance sheet. Status is null on code "1", which
	 * onPostExecute treats as success and names the email address from the local database.
	 * Failures only toast and keep the screen open.
	 */
	private class AsyncSendExcel extends AsyncTask<String, String, String> {  
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LinearLayout loadingLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			try {
				ImageView mImageView = (ImageView) loadingLayout.findViewById(R.id.image);
				mImageView.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) mImageView.getBackground();
				anim.setOneShot(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.start();
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(loadingLayout);
		}
		
		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection)+ getString(R.string.service_send_excelsheet);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));
				
				// getting JSON string from URL
				json = new JSONParser().makeHttpRequestReturnJsonObject(url,"POST", params);
				if (json != null) {
					try {
						// The empty branch leaves status null, which is how onPostExecute
						// recognises success.
						if (json.getString("response_code").equals("1")) {
						} else if (json.getString("response_code").equals("0")) {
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
				if (json == null) {
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				} else {
					if (status != null) {
						CommonFunctions.toastLong(getContext(), status);
					} else {
						String msg = "Balance sheet has been sent to "+ objDB.getUserDetail().getEmail_id() +". Please check your inbox.";
						CommonFunctions.showCustomAlertForSuccess(WithdrawMoneyActivity.this, msg, false, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.stop();
			pDialog.dismiss();
			// Clearing the field lets the next download tap start a new task.
			objAsyncSendExcel = null;
		}
	}

	/**
	 * Posts a withdrawal with param[0] as the PayPal address and param[1] as the OTP code. Both
	 * response codes return the server message, so status is null only when there is no JSON, a
	 * field is missing or the code is unknown.
	 */
	private class AsyncWithDrawMoney extends AsyncTask<String, String, String> {
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LinearLayout loadingLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);
			try {
				ImageView mImageView = (ImageView) loadingLayout.findViewById(R.id.image);
				mImageView.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) mImageView.getBackground();
				anim.setOneShot(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			anim.start();
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(loadingLayout);
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_withdrawal_request);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String
						.valueOf(objDB.getUserID())));
				// The amount is re-read from the field as text, not taken from the double the
				// click handler checked.
				params.add(new BasicNameValuePair("amount", edtAvailableBal
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("paypal_email", param[0]));
				params.add(new BasicNameValuePair("submitted_from", "android"));
				params.add(new BasicNameValuePair("otp_no", param[1]));

				// getting JSON string from URL
				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);
				if (json != null) {
					try {
						// Success and refusal both come back as the server's message, so
						// onPostExecute can only tell them apart by the text itself.
						if (json.getString("response_code").equals("1")) {
							return json.getString("message");
						} else if (json.getString("response_code").equals("0")) {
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
				if (json == null) {
					CommonFunctions
							.toastLong(getContext(),
									"Problem in connecting to Internet. Please Try Again Later...");
				} else {
					// A mistyped OTP code leaves the screen open; the mailed code can be typed
					// again at Withdraw.
					boolean otpRefused = "Invalid OTP Code".equals(status);
					// The match is exact, so a refusal worded or cased differently is treated like
					// any other message and the OTP preference is left unchanged.
					if (otpRefused)
						new AppPreferences(getContext()).setOTP("sent");
					CommonFunctions.showCustomAlertForSuccess(
							WithdrawMoneyActivity.this, status, !otpRefused, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Clearing the field lets a later return from the setup screen start a new withdrawal.
			objAsyncWithDrawMoney = null;
			anim.stop();
			pDialog.dismiss();
		}
	}
}
