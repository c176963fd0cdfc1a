/*
 * Lets the signed-in user set or change the PayPal email on their account, behind a one-time code
 * that the server mails to the user's email address. Generate OTP runs AsyncSendOTP, which on
 * success marks the OTP preference as non-empty. Validate OTP swaps from the code panel to the
 * PayPal panel once a code is typed. Update runs isValidate, then either finishes at once when the
 * address is unchanged or runs AsyncUpdatePaypal, which posts the address and code and saves the
 * address locally once the server accepts it. The OTP preference decides whether leaving asks for
 * confirmation, and every successful or confirmed exit clears it.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SetupPaypalActivity extends Activity {

	private Button btnBack,btnGenerateOTP;

	private LinearLayout layoutOTP,layoutSetupPaypal;
	private EditText edtPaypal,edtOTPCode;
	private TextView txtOTPDesc,txtPaypalDesc;

	private Button btnValidateOTP,btnUpdate;

	/**
	 * Null while no send request is running; the click handler starts a task only when it is null
	 * and onPostExecute resets it, so at most one send runs at a time.
	 */
	private AsyncSendOTP objAsyncSendOTP=null;
	/**
	 * Same rule as the send task: the Update click is ignored while this is non-null, and
	 * onPostExecute clears it.
	 */
	private AsyncUpdatePaypal objAsyncUpdatePaypal=null;

	/**
	 * Loaded once in onCreate; its email, display name, id, type and saved PayPal account feed
	 * both requests and the unchanged-address check.
	 */
	UserDetails objUser;
	private Database_Helper objDB;

	AppPreferences appPref;

	/**
	 * True when the launching intent has a "from" extra, whatever its value; it changes the
	 * description texts and makes every exit set an activity result for the caller.
	 */
	private boolean isFromWithdraw=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_paypal_activity);

		// The helper must exist before getUserDetail, and objUser must be loaded before setViews
		// reads it.
		objDB=new Database_Helper(getContext());

		objUser=objDB.getUserDetail();
		appPref=new AppPreferences(getContext());
		
		// Any exception here is swallowed and the flag stays false.
		try {
			if(getIntent().getExtras()!=null)
				if(getIntent().getExtras().containsKey("from"))
					isFromWithdraw=true;
		} catch (Exception e) {
		}
		
		// Called last because the description texts depend on isFromWithdraw.
		setViews();
	}

	private void setViews(){
		try {
			final TextView txtTitle=(TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Setup Paypal A/c");

			txtTitle.setBackgroundResource(0);

			btnBack=(Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A non-empty preference means a code was sent and not yet used, so leaving
					// first asks for confirmation.
					if(appPref.getOTP().length()>0)
						showGiveUpDialog();
					else
						closeActivity();
				}
			});

			layoutOTP=(LinearLayout)findViewById(R.id.layoutOTP);
			layoutSetupPaypal=(LinearLayout)findViewById(R.id.layoutSetupPaypal);

			//**************		SETUP PAYPAL 			*******************************************
			edtPaypal=(EditText)findViewById(R.id.edtPaypal);
			edtPaypal.setTypeface(CommonFunctions.getRockWell(getContext()));
			// Pre-fills only when the saved account is non-blank and is not the literal text
			// "null"; otherwise the field stays empty.
			if(objUser.getPaypal_account().trim().length()>0 && !objUser.getPaypal_account().trim().equals("null"))
				edtPaypal.setText(objUser.getPaypal_account().trim());


			//**************		GENERATE OTP 			*******************************************
			edtOTPCode=(EditText)findViewById(R.id.edtOTPCode);
			edtOTPCode.setTypeface(CommonFunctions.getRockWell(getContext()));

			txtOTPDesc=(TextView)findViewById(R.id.txtOTPDesc);
			txtOTPDesc.setTypeface(CommonFunctions.getRockWell(getContext()));
			// Outside withdraw mode the layout's own text is kept.
			if(isFromWithdraw)
				txtOTPDesc.setText("Click Below Button to generate 'One Time Password (OTP)' Code. This will send OTP Code to your email address. Enter that OTP Code and Verify your identity.");

			txtPaypalDesc=(TextView)findViewById(R.id.txtPaypalDesc);
			txtPaypalDesc.setTypeface(CommonFunctions.getRockWell(getContext()));
			if(isFromWithdraw)
				txtPaypalDesc.setText("Please setup a valid Paypal A/c detail in order to Withdraw money. Double check whether your Paypal A/c is verified for receiving payments.");

			btnValidateOTP=(Button)findViewById(R.id.btnValidateOTP);
			btnValidateOTP.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnValidateOTP.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						validateOPT();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnUpdate=(Button)findViewById(R.id.btnUpdate);
			btnUpdate.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnUpdate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// isValidate puts the error on the field itself, so a failed check just
						// ends the click.
						if(isValidate()){
							// The address is unchanged, so no request is sent; in withdraw mode
							// the typed code goes back to the caller as "otp_no" with RESULT_OK
							// and the preference is cleared.
							if(edtPaypal.getText().toString().trim().equals(objUser.getPaypal_account().trim())) {
								if(isFromWithdraw)
								{
									appPref.setOTP("");
									setResult(RESULT_OK, new Intent().putExtra("otp_no", edtOTPCode.getText().toString().trim()));
								}

								finish();
							}
							else{
								if(objAsyncUpdatePaypal==null){
									if (CommonFunctions.isConnectedToInternet(getContext())) {
										objAsyncUpdatePaypal=new AsyncUpdatePaypal();
										// The trimmed code becomes param[0] in doInBackground and
										// is sent as "otp_no".
										objAsyncUpdatePaypal.execute(edtOTPCode.getText().toString().trim());
									} else
										CommonFunctions.toastShort(getContext(), "No Internet Connection");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnGenerateOTP=(Button)findViewById(R.id.btnGenerateOTP);
			btnGenerateOTP.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnGenerateOTP.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Both checks must pass to start a send; the task is created only when
						// none is running.
						if (CommonFunctions.isConnectedToInternet(getContext()) && objAsyncSendOTP==null) {
							objAsyncSendOTP=new AsyncSendOTP();
							objAsyncSendOTP.execute();
						} else{
							CommonFunctions.toastShort(getContext(), "No Internet Connection");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks only that a code was requested and that something was typed, then swaps panels; the
	 * code itself is not compared here.
	 */
	protected void validateOPT() {
		if(appPref.getOTP().length()>0)
		{
			// The server checks the typed code: the update or withdrawal request carries it.
			if(edtOTPCode.getText().toString().trim().length()>0)
			{
				layoutOTP.setVisibility(View.GONE);
				layoutSetupPaypal.setVisibility(View.VISIBLE);
			}
			else{
				edtOTPCode.setError("Please enter OTP Code");
			}
		}
		else{
			CommonFunctions.toastLong(getContext(), "Please Generate OTP");
		}
	}

	/**
	 * Returns false and sets an error on edtPaypal for an empty, malformed or reserved address; if
	 * a check throws, the result stays true.
	 */
	private boolean isValidate() {
		boolean isValidData = true;
		try {
			String paypal_ac=edtPaypal.getText().toString().trim();
			if (paypal_ac.length()>0) {
				if(!CommonFunctions.isEmailValid(paypal_ac)){
					isValidData = false;
					edtPaypal.setError("Invalid Email Address");
					edtPaypal.requestFocus();
				}else{
					// The comparison ignores case, so any capitalisation of this one address is
					// rejected.
					if(paypal_ac.equalsIgnoreCase("contact@studio.example")){
						isValidData = false;
						edtPaypal.setError("This Paypal A/c is Reserved");
						edtPaypal.requestFocus();
					}
				}
			} else {
				isValidData = false;
				edtPaypal.setError("Please Enter Paypal A/c");
				edtPaypal.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValidData;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The back key follows the same rule as btnBack; returning true stops the default back
		// handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(appPref.getOTP().length()>0)
				showGiveUpDialog();
			else
				closeActivity();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * The dialog is not cancelable, so only its two buttons close it; Yes clears the preference
	 * and leaves, and Not Now keeps the screen.
	 */
	private void showGiveUpDialog() {

		final Dialog dialog = new Dialog(getContext());

		Window w = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirmation);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The current window attributes are copied first, so only the size changes to wrap the
		// content.
		lp.copyFrom(w.getAttributes());
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		w.setBackgroundDrawableResource(android.R.color.transparent);

		TextView txtMessage=(TextView)w.findViewById(R.id.txtMessage);
		txtMessage.setTypeface(CommonFunctions.getRockWell(getContext()));
		txtMessage.setText("Your OTP Code will be lost, Are you sure you want to go back?");

		Button btnOk=(Button)w.findViewById(R.id.btnYes);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cleared in either mode before closing; closeActivity clears it again only in
				// withdraw mode.
				appPref.setOTP("");
				closeActivity();
			}
		});

		Button btnNotNow=(Button)w.findViewById(R.id.btnNotNow);
		btnNotNow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * In withdraw mode the caller gets RESULT_CANCELED and the preference is emptied; otherwise
	 * the activity simply finishes.
	 */
	private void closeActivity()
	{
		if(isFromWithdraw)
		{
			appPref.setOTP("");
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	/**
	 * Posts the user's email and display name to the send-OTP service; doInBackground stores the
	 * reply in json, which onPostExecute reads on the UI thread, and the String result is always
	 * null.
	 */
	private class AsyncSendOTP extends AsyncTask<String, String, String> {

		JSONObject json = null;
		private ProgressDialog pDialog = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress dialog with a looping frame animation; its content view is set after
			// show().
			pDialog = new ProgressDialog(getContext());
			View v = (LinearLayout) ((LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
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

				// The endpoint is the base connection string resource joined with the service path
				// resource.
				String URL_Services = getString(R.string.connection)+ getString(R.string.service_send_otp);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", objUser.getEmail_id()));
				params.add(new BasicNameValuePair("displayname", objUser.getDisplay_name()));

				JSONParser jsonParser = new JSONParser();
				json = jsonParser.makeHttpRequestReturnJsonObject(URL_Services,
						"POST", params);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String status) {
			try {
				// A null json means the request failed or threw, and a generic connection toast is
				// shown.
				if (json != null) {
					try {
						// "1" means the mail was sent and "0" shows a failure alert; any other
						// code shows nothing, but the dialog still closes below.
						if (json.getString("response_code").equals("1")) {
							// The code is only mailed; the pref just marks that one was sent.
							appPref.setOTP("sent");
							CommonFunctions.showCustomAlertForSuccess(SetupPaypalActivity.this,
									"OTP Code has been sent to '"+ objUser.getEmail_id() +"' email address.", false, false);
						} else if (json.getString("response_code").equals("0")) {
							CommonFunctions.showCustomAlertForSuccess(SetupPaypalActivity.this,
									"Problem while sending OTP Code, Please try again later...", false, false);
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				} else {
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs after every branch, so the dialog always closes and the null reset allows
			// another send.
			anim.stop();
			pDialog.dismiss();

			objAsyncSendOTP=null;

		}
	}

	/**
	 * Posts the user id, new address, user type and typed code; the server checks the code and
	 * replies with response_code and message.
	 */
	private class AsyncUpdatePaypal extends AsyncTask<String, String, String> {

		JSONObject json = null;
		private ProgressDialog pDialog = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			View v = (LinearLayout) ((LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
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

				String URL_Services = getString(R.string.connection)+ getString(R.string.service_setup_paypal_account);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", objUser.getUser_id()));
				params.add(new BasicNameValuePair("paypal_ac", edtPaypal.getText().toString().trim()));
				params.add(new BasicNameValuePair("usertype", objUser.getUser_type()));
				params.add(new BasicNameValuePair("otp_no", param[0]));

				JSONParser jsonParser = new JSONParser();
				json = jsonParser.makeHttpRequestReturnJsonObject(URL_Services,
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
							// The local row changes only after the server accepts, so the next
							// unchanged-address check compares against the accepted value.
							objDB.updatePaypalAC(objUser.getUser_id(),edtPaypal.getText().toString().trim());

							CommonFunctions.toastLong(getContext(), "Paypal A/c Updated Successfully!");

							UserProfileEditActivity.is_profile_edited=true;

							// The code is used up, so the preference is emptied and leaving no
							// longer asks for confirmation.
							appPref.setOTP("");

							// In withdraw mode the same typed code goes back to the caller as
							// "otp_no".
							if(isFromWithdraw)
								setResult(RESULT_OK, new Intent().putExtra("otp_no", edtOTPCode.getText().toString().trim()));

							finish();

						} else if (json.getString("response_code").equals("0")) {
							// The server's message is shown as it is; only the exact text "Invalid
							// OTP Code" also swaps the panels back.
							CommonFunctions.showCustomAlertForSuccess(SetupPaypalActivity.this,
									json.getString("message"), false, false);
							if (json.getString("message").equals("Invalid OTP Code")) {
								// Back to the code field: the mailed code can be typed again.
								layoutSetupPaypal.setVisibility(View.GONE);
								layoutOTP.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				} else {
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// As in the send task, cleanup runs on every path, and the null reset lets Update
			// start a new request.
			anim.stop();
			pDialog.dismiss();

			objAsyncUpdatePaypal=null;

		}
	}

	/**
	 * Returns the activity itself, so listeners and inner tasks can get a Context where `this`
	 * would refer to themselves.
	 */
	private Context getContext() {

		return this;

	}

}
