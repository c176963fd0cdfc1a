/*
 * Shows an email and password login screen, checks the input locally and, on a connected device,
 * runs at most one AsyncLogin at a time to post the credentials and device details to the login
 * service. A successful response is stored as a UserDetails row in the local database, and its
 * user id is stored in AppPreferences. If that id differs from the one stored before, the local
 * tables are cleared first. onPostExecute then either shows an error toast or opens the dashboard
 * and finishes this screen. The back button and the hardware Back key both return to HomeScreen.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.GlobalApplicationClass;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity 
{
	private EditText edt_pswd,edt_email;	
	private Button playnow;
	private TextView tv_forgot_pswd;
    private Button btnBack;
    /**
     * Holds the running login task. While it is non-null, further taps on play now start nothing;
     * onPostExecute sets it back to null.
     */
    private AsyncLogin objAsyncLogin=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Any exception while wiring views is only logged, so a failure part way leaves the
		// remaining controls without listeners.
		try
		{
			edt_email = (EditText)findViewById(R.id.edt_login_emailid);
			edt_email.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_pswd = (EditText)findViewById(R.id.edt_login_password);
			edt_pswd.setTypeface(CommonFunctions.getRockWell(getContext()));
			tv_forgot_pswd=(TextView)findViewById(R.id.tv_login_forgot_password);
			tv_forgot_pswd.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			tv_forgot_pswd.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					try
					{	
						Intent forgotPasswordIntent=new Intent(getActivity(), ForgotPasswordActivity.class);
						// With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is brought
						// forward and the activities above it are removed.
						forgotPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(forgotPasswordIntent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			btnBack=(Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						Intent mainScreenHomeintent=new Intent(getActivity(), HomeScreen.class);
						mainScreenHomeintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainScreenHomeintent);
						// Finishing after starting HomeScreen keeps the login screen off the back
						// stack.
						closeActivity();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			playnow=(Button)findViewById(R.id.btn_login_playnow);
			playnow.setTypeface(CommonFunctions.getChunkFive(getContext()));
			playnow.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					try
					{
						String strEmail = edt_email.getText().toString().trim();
						String strPswd = edt_pswd.getText().toString().trim();
						
						// The checks run in order: both fields non-empty, then email format, then
						// connectivity. For example, a password of "  " trims to empty, so the
						// else branch flags the password and clears the email error.
						if (strEmail.length() > 0 && strPswd.length() > 0) 
						{
							if (CommonFunctions.isEmailValid(strEmail)) 
							{
								if(CommonFunctions.isConnectedToInternet(getContext()))
								{
									if (objAsyncLogin == null) 
									{
										objAsyncLogin = new AsyncLogin();
										objAsyncLogin.execute(strEmail, edt_pswd.getText().toString());
									}
								}
								else
								{
									CommonFunctions.toastShort(getContext(), "No Internet Connection");
								}
							}
							else 
							{
								edt_email.setError("Invalid Email Address");
							}
						} 
						else 
						{
							// Each field's error is set or cleared on its own, so both fields can
							// be flagged at once.
							if (strPswd.length() == 0) 
							{
								edt_pswd.setError("Enter Password");
							} 
							else
							{
								edt_pswd.setError(null);
							}
	
							if (strEmail.length() == 0)
							{
								edt_email.setError("Enter Email Address");
							} 
							else
							{
								edt_email.setError(null);
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	

	/**
	 * Runs the login request off the UI thread. doInBackground returns the server message for
	 * response code "0" and null otherwise. The json field tells onPostExecute whether the
	 * exchange succeeded, because it is set to null on any other code or on any exception.
	 */
	private class AsyncLogin extends AsyncTask<String, String, String>
	{
		ProgressDialog pDialog = null;
		JSONObject json = null;
		private AnimationDrawable anim;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.custom_progress,null);
			try
			{
				final ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			// The dialog can't be dismissed by the user; only onPostExecute closes it.
			pDialog.setCancelable(false);
			pDialog.show();
			// The animated layout replaces the dialog's body only after show().
			pDialog.setContentView(v);
		}

		/**
		 * param[0] is the email and param[1] the password, in the order passed to execute.
		 */
		protected String doInBackground(String... param) {
			try
			{
				String url = getString(R.string.connection) + getString(R.string.service_login);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", param[0]));
				params.add(new BasicNameValuePair("password", param[1]));
				params.add(new BasicNameValuePair("device_type", "android"));
				//Getting the device token
				params.add(new BasicNameValuePair("device_token", GlobalApplicationClass.registrationId));
				// save Device Token for Later Use
				AppPreferences appPref= new AppPreferences(getContext());
				// The device token is saved to preferences before the request, whatever the
				// request's outcome.
				appPref.setDeviceToken(GlobalApplicationClass.registrationId);
				params.add(new BasicNameValuePair("ipaddress",CommonFunctions.getIpAddress()));
				params.add(new BasicNameValuePair("deviceid",CommonFunctions.getDeviceId(getActivity())));
				JSONParser jsonParser = new JSONParser();
				json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", params);
				// A null json here falls through to return null, and onPostExecute reports a
				// connection problem.
				if (json != null) 
				{
					String response_code = json.getString("response_code");
					if (response_code.equals("1")) 
					{
					    Database_Helper objDB= new Database_Helper(getActivity());
					    UserDetails objUser= new UserDetails();
					    objUser.setBirth_date(json.getString("birthdate")); 
					    objUser.setPassword(json.getString("password"));
					    objUser.setCountry_id(json.getString("country_id"));
					    objUser.setDisplay_name(json.getString("display_name"));
					    objUser.setEmail_id(json.getString("email_id"));
					    objUser.setFname(json.getString("fname"));
						objUser.setGender(json.getString("gender"));
						objUser.setLname(json.getString("lname"));
						//save user profile image in local database
						objUser.setProfilepic(json.getString("profile_pic"));
						objUser.setTotal_score(json.getString("total_score"));
						objUser.setUser_id(json.getString("user_id"));
						objUser.setRegistered_from(json.getString("register_from"));
						objUser.setPaypal_account(json.getString("paypal_account"));
						objUser.setTotal_amount_earned(json.getString("total_amount_earned"));
						objUser.setTotal_quiz_played(json.getString("total_quiz_played"));
						objUser.setUser_type(json.getString("user_type"));
						
						// An empty stored id means no earlier login, so the id is simply stored. A
						// different id means another account has logged in, so the tables are
						// cleared before the id is replaced. With the same id, nothing is cleared.
						if(appPref.getUserId().equals(""))
						{
							appPref.setUserId(json.getString("user_id"));
						}
						else
						{
							if(!appPref.getUserId().equals(json.getString("user_id")))
							{
								// a different user has logged in, so clear the local tables
								CommonFunctions.clearTables(getContext());
								appPref.setUserId(json.getString("user_id"));
							}
						}
						// The insert comes after any clearing, so the new profile is not wiped by
						// clearTables.
						objDB.insertUserDetail(objUser);
					}
					else if(response_code.equals("0"))
					{
						// json stays non-null on this path, so onPostExecute shows this message as
						// a toast.
						return json.getString("message");
					}
					else
					{
						// Any response code other than "1" or "0" is handled like a connection
						// failure.
						json = null;
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// A missing key makes getString throw, so an incomplete response also ends as a
				// connection failure.
				json = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) 
		{
			try 
			{
				// A null json gives the generic toast. A non-null status shows the server message.
				// Otherwise the login succeeded and the dashboard opens.
				if (json == null) 
				{
					CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
				} 
				else
				{
					if (status != null) 
					{
						CommonFunctions.toastLong(getContext(), status);
					} 
					else
					{
					    Intent dashboardIntent=new Intent(getActivity(), DashboardActivity.class);
						dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(dashboardIntent);
						closeActivity();
					}
				}
				// Clearing the guard lets a later tap start a new attempt.
				objAsyncLogin = null;
				anim.stop();
				pDialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *  Close the current Activity 
	 */
	private void closeActivity() 
	{
		finish();
	}


	/**
	 * Returns the activity itself, so inner listeners and the task can reach it where "this" would
	 * mean the inner object.
	 */
	private Context getContext()
	{
		return LoginActivity.this;
	}
	private Activity getActivity()
	{
		return LoginActivity.this;
	}

	
	/**
	 * The Back key does the same as btnBack and is consumed by returning true. Other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
					
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
		    try
			{
				Intent mainScreenHomeintent=new Intent(getActivity(), HomeScreen.class);
				mainScreenHomeintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainScreenHomeintent);
				closeActivity();
		    }
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
}
