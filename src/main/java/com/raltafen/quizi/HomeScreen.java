/*
 * Runs the app's entry screen, which offers four ways in: email login, sign-up, Google account and
 * Facebook. Login and sign-up only open their own screens and finish this one. The Google path
 * checks connectivity and Play services, then gives the first Google account on the device and the
 * OAuth scope to a GetNameInForeground task. The Facebook path restores or authorizes a session
 * and fetches the "me" profile on a worker thread. It then sends that profile to the server
 * through AsyncLoginWithFB, caches the returned user in the local database and opens the
 * dashboard. The four buttons are static so both login paths can disable and re-enable them while
 * a login is in flight.
 */
package com.raltafen.quizi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.AbstractGetNameTask;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.GetNameInForeground;
import com.raltafen.quizi.util.GlobalApplicationClass;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen extends Activity {

	/**
	 * The static buttons hold whatever the latest onCreate found, so onCreate must have run before
	 * enableLoginButtons or disableLoginButtons is called.
	 */
	private static Button btn_loginwith_gmail;
	private static Button btn_loginwith_facebook;
	private static Button btn_login;
	private static Button btn_signup;
	/**
	 * A new session object is created on every Facebook button press in restoreFBCredentials, and
	 * the listener and postToWall then read it.
	 */
	private Facebook facebook;
	/**
	 * Non-null while a server login is running; postToWall starts a task only when this is null,
	 * and onPostExecute clears it, so repeated profile results cannot start duplicate requests.
	 */
	private AsyncLoginWithFB objLoginWithFB = null;
	AccountManager mAccountManager;
	/**
	 * OAuth2 scope passed with the chosen account name to the Google name task.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
	/**
	 * Shown when a Google sync starts; syncGoogleAccount hides it again only when no account is
	 * found.
	 */
	public static ProgressBar progressBar1;
	String token;
	int serverCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);

		// Any exception while wiring the views is only logged, and buttons after the failing one
		// are left without listeners.
		try {
			progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
			btn_login = (Button) findViewById(R.id.btn_mainscreen_login);
			btn_login.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent nextAct = new Intent(getActivity(),
								LoginActivity.class);
						// Because this screen is finished right after, pressing back on the login
						// screen does not return here.
						nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nextAct);
						closeActivity();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			btn_signup = (Button) findViewById(R.id.btn_mainscreen_signup);
			btn_signup.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_signup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent nextAct = new Intent(getActivity(),
								Registeration.class);
						nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nextAct);
						closeActivity();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			btn_loginwith_gmail = (Button) findViewById(R.id.btn_mainscreen_gmaillogin);
			btn_loginwith_gmail.setTypeface(CommonFunctions.getRockWell(getContext()));
			btn_loginwith_gmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Connectivity is checked before Play services, so offline users get a
						// toast instead of a Play services dialog.
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							try {
								int checkGooglePlayServices = GooglePlayServicesUtil
										.isGooglePlayServicesAvailable(HomeScreen.this.getBaseContext());
								// On any code other than SUCCESS, the Play services recovery
								// dialog is shown with request code 10; its outcome arrives in
								// onActivityResult.
								if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
									// google play services is not available
									/*
									 * Returns status code indicating whether
									 * there was an error. Can be one of
									 * following in GooglePlayServicesUtil:
									 * ConnectionResult.SUCCESS,
									 * ConnectionResult.SERVICE_MISSING,
									 * ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
									 * ConnectionResult.SERVICE_DISABLED,
									 * ConnectionResult.SERVICE_INVALID.
									 */
									final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 10;
									Dialog googlePlayServicesErrorDialog = GooglePlayServicesUtil
											.getErrorDialog(
													checkGooglePlayServices,
													getActivity(),
													REQUEST_CODE_RECOVER_PLAY_SERVICES);
									googlePlayServicesErrorDialog.show();
								} else {
									// The bar is made visible before the sync, because
									// syncGoogleAccount only hides it on the no-account branch.
									progressBar1.setVisibility(View.VISIBLE);
									syncGoogleAccount();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							CommonFunctions.toastShort(getContext(),
									"No Internet Connection");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			btn_loginwith_facebook = (Button) findViewById(R.id.btn_mainscreen_fblogin);
			btn_loginwith_facebook.setTypeface(CommonFunctions.getRockWell(getContext()));
			btn_loginwith_facebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (CommonFunctions.isConnectedToInternet(getContext()))
							{
							// Buttons are disabled first so a second tap cannot start another
							// Facebook flow; the listener's failure callbacks or the start of
							// postToWall turn them back on.
							disableLoginButtons();
							restoreFBCredentials();
							}
						else
							CommonFunctions.toastShort(getContext(),
									"No Internet Connection");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//To enable login buttons
	public static void enableLoginButtons()
	{
		btn_loginwith_gmail.setEnabled(true);
		btn_loginwith_facebook.setEnabled(true);
		btn_login.setEnabled(true);
		btn_signup.setEnabled(true);
	}
	
	//To disable login buttons
	public static void disableLoginButtons()
	{
		btn_loginwith_gmail.setEnabled(false);
		btn_loginwith_facebook.setEnabled(false);
		btn_login.setEnabled(false);
		btn_signup.setEnabled(false);
	}

	/**
	 * If CommonFunctions.restoreCredentials reports that no stored session could be restored, the
	 * user goes through the authorization dialog; otherwise the profile is fetched at once.
	 */
	private void restoreFBCredentials() {
		facebook = new Facebook(
				"YOUR_FACEBOOK_APP_ID");
		if (!(CommonFunctions.restoreCredentials(facebook, getContext()))) {
			authorizeFB();
		} else {
			postToWall();
		}
	}

	/**
	 * Any RESULT_OK, whatever the request code, starts the Google sync again, for example after
	 * Play services has been repaired through the recovery dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			progressBar1.setVisibility(View.VISIBLE);
			syncGoogleAccount();
		}
	}

	/**
	 * onComplete saves the credentials so a later press can skip authorization, then fetches the
	 * profile; the other three callbacks show a toast and re-enable the buttons.
	 */
	private class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			CommonFunctions.saveCredentials(facebook, getContext());
			postToWall();
		}

		public void onFacebookError(FacebookError error) {
			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook failed!");
			enableLoginButtons();
		}

		public void onError(DialogError error) {
			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook failed!");
			enableLoginButtons();
		}

		public void onCancel() {
			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook cancelled!");
			enableLoginButtons();
		}
	}

	/**
	 * Forces the dialog-based authorization with CommonFunctions.PERMISSIONS, and the result is
	 * delivered to LoginDialogListener.
	 */
	public void authorizeFB() {
		facebook.authorize(getActivity(), CommonFunctions.PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
				new LoginDialogListener());
	}

	/**
	 * Reads the user's "me" profile. The buttons are re-enabled first, but a non-cancelable dialog
	 * blocks input while the blocking network request runs on a separate thread.
	 */
	public void postToWall() {
		enableLoginButtons();
		final ProgressDialog pDialog = new ProgressDialog(getContext());
		pDialog.setMessage("Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						// The request blocks, and the response is parsed here; a body that is not
						// a JSON object, such as "false", throws and takes the catch path below,
						// which shows the failure toast.
						String response = facebook.request("me");
						Debugger.debugE("FB Response : " + response);
						final String res = response;
						final JSONObject json = new JSONObject(response);

						// Validation and starting the task run on the UI thread, after the wait
						// dialog has been dismissed.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (pDialog != null)
										pDialog.dismiss();
									if (res == null || res.equals("")
											|| res.equals("false")) {
										CommonFunctions.toastLong(getContext(),
												"Problem While Facebook Login");
										return;
									} else {
										// A missing or invalid email sends the user to the
										// registration alert instead of logging in.
										if (!json.has("email")) {
											showCustomAlertForFBEmailGetFailed();
											return;
										}
										// The email is passed through Html.fromHtml so any HTML
										// entities are decoded before it is validated and sent.
										if (!(CommonFunctions.isEmailValid(String
												.valueOf(Html.fromHtml(json
														.getString("email")))))) {
											showCustomAlertForFBEmailGetFailed();
											return;
										} else if (objLoginWithFB == null) {
											if (CommonFunctions
													.isConnectedToInternet(getContext())) {
												// Fixed slot order read by doInBackground: 0 first
												// name, 1 last name, 2 email, 3 gender, 4 birthday,
												// 5 picture URL, 6 full name.
												String[] param = new String[7];
												objLoginWithFB = new AsyncLoginWithFB();
												try {
													param[0] = json
															.getString("first_name");
													param[1] = json
															.getString("last_name");
													param[2] = String
															.valueOf(Html
																	.fromHtml(json
																			.getString("email")));
													param[3] = json
															.getString("gender");
													// For example, "07/04/1990" splits into
													// ["07","04","1990"] and becomes "1990-07-04". A
													// missing key throws JSONException, which is logged;
													// the task still runs, and the later slots stay
													// null. A birthday with fewer than three parts
													// throws an index exception instead, which reaches
													// the outer catch, so no task is started.
													String[] bdayarr = json
															.getString(
																	"birthday")
															.split("/");
													// Facebook gives MM/DD/YYYY; the app keeps yyyy-MM-dd.
													String bday = bdayarr[2]
															+ "-" + bdayarr[0]
															+ "-" + bdayarr[1];
													param[4] = bday;
													// The picture URL is built from the Graph id, and an
													// empty string is sent when the profile has no id.
													if (json.has("id"))
														param[5] = "https://graph.facebook.com/"
																+ json.getString("id")
																+ "/picture";
													else
														param[5] = "";
													param[6] = json.getString("name");
												} catch (JSONException e) {
													e.printStackTrace();
												}
												objLoginWithFB
														.execute(param);
											} else
												CommonFunctions.toastShort(
														getContext(),
														"No Internet Connection");
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});

					} catch (Exception e) {
						// Any failure in the request or the parsing dismisses the wait dialog and
						// shows a toast through the UI thread.
						e.printStackTrace();
						if (pDialog != null)
							pDialog.dismiss();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CommonFunctions.toastLong(getContext(),
										"Problem While Facebook Login");
							}
						});
					}
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
			if (pDialog != null)
				pDialog.dismiss();
		}

	}
	
	/**
	 * Builds a full-width dialog with a transparent background whose only button, OK, opens
	 * registration and finishes this screen; because the dialog is not cancelable, OK is the only
	 * way out.
	 */
	private void showCustomAlertForFBEmailGetFailed() {
		final Dialog dialog = new Dialog(getActivity());
		final Window w = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The existing window attributes are copied first, so only width and height change and the
		// other window settings are kept.
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		w.setBackgroundDrawableResource(android.R.color.transparent);
		TextView lblmessage = (TextView) w.findViewById(R.id.tv_popup_msg);
		lblmessage
				.setText("Failed to retrieve your facebook account details. Join us by Quizi.");
		lblmessage.setTypeface(CommonFunctions.getRockWell(getActivity()));
		Button btnOk = (Button) w.findViewById(R.id.btn_popup_ok);
		btnOk.setTypeface(CommonFunctions.getChunkFive(getActivity()));
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();

				Intent nextAct = new Intent(getActivity(),
						Registeration.class);
				nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nextAct);
				finish();
			}
		});

		Button btnCancel = (Button) w.findViewById(R.id.btn_popup_cancel);
		btnCancel.setVisibility(View.GONE);

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Logs in to the server with the profile array built in postToWall. doInBackground returns the
	 * server's message when the response code is "0" and null otherwise, and it leaves json null
	 * on any failure. onPostExecute uses those two values to pick the outcome.
	 */
	private class AsyncLoginWithFB extends
			AsyncTask<String, String, String> {

		ProgressDialog pDialog = null;
		JSONObject json = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a non-cancelable dialog whose content is an inflated layout running a looping
			// frame animation.
			pDialog = new ProgressDialog(getActivity());
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = (LinearLayout) vi.inflate(R.layout.custom_progress, null);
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
				// The endpoint is the base connection string followed by the shared Facebook/Gmail
				// login service path.
				String url = getString(R.string.connection)
						+ getString(R.string.service_login_fb_gmail);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("from", "1"));
				params.add(new BasicNameValuePair("email", param[2]));
				params.add(new BasicNameValuePair("fname", param[0]));
				params.add(new BasicNameValuePair("lname", param[1]));
				params.add(new BasicNameValuePair("gender", param[3]));
				params.add(new BasicNameValuePair("birthdate", param[4]));
				params.add(new BasicNameValuePair("profile_pic", param[5]));
				params.add(new BasicNameValuePair("name", param[6]));
				params.add(new BasicNameValuePair("device_type", "android"));
				params.add(new BasicNameValuePair("device_token",
						GlobalApplicationClass.registrationId));
				// The push registration id is both sent to the server and saved in preferences.
				AppPreferences appPref = new AppPreferences(getContext());
				appPref.setDeviceToken(GlobalApplicationClass.registrationId);
				params.add(new BasicNameValuePair("ipaddress", CommonFunctions
						.getIpAddress()));
				params.add(new BasicNameValuePair("deviceid", CommonFunctions
						.getDeviceId(getActivity())));

				// getting JSON Object
				json = new JSONParser().makeHttpRequestReturnJsonObject(url,
						"POST", params);

				// A null reply leaves json null, so onPostExecute shows the connection-problem
				// toast.
				if (json == null)
					return null;

				// On "1" every listed key must be present, because a missing one throws, the catch
				// sets json to null and the user sees the connection toast.
				if (json.getString("response_code").equals("1")) {
					Database_Helper dbHelper = new Database_Helper(
							getActivity());
					UserDetails objUser = new UserDetails();
					objUser.setBirth_date(json.getString("birthdate"));
					objUser.setCountry_id(json.getString("country_id"));
					objUser.setDisplay_name(json.getString("display_name"));
					objUser.setEmail_id(json.getString("email_id"));
					objUser.setFname(json.getString("fname"));
					objUser.setGender(json.getString("gender"));
					objUser.setPassword(json.getString("password"));
					objUser.setLname(json.getString("lname"));
					objUser.setProfilepic(json.getString("profile_pic"));
					objUser.setTotal_score(json.getString("total_score"));
					objUser.setUser_id(json.getString("user_id"));
					objUser.setRegistered_from(json
							.getString("register_from"));
					objUser.setPaypal_account(json
							.getString("paypal_account"));
					objUser.setTotal_amount_earned(json
							.getString("total_amount_earned"));
					objUser.setTotal_quiz_played(json
							.getString("total_quiz_played"));
					objUser.setUser_type(json.getString("user_type"));
					// With no stored user id, the new id is simply stored; with a different id,
					// the cached tables are cleared before the new id is stored; with the same id,
					// nothing changes. In every case the user row is then inserted.
					if (appPref.getUserId().equals(""))
						appPref.setUserId(json.getString("user_id"));
					else {
						if (!appPref.getUserId().equals(
								json.getString("user_id"))) {
							// different user is logged in...delete previous
							// cached things...
							CommonFunctions.clearTables(getContext());
							appPref.setUserId(json.getString("user_id"));
						}
					}
					dbHelper.insertUserDetail(objUser);
				} else {
					// A "0" code returns the server's message for display; any other code nulls
					// json and falls through to the generic toast.
					if (json.getString("response_code").equals("0")) {
						return json.getString("message");
					}
					json = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				json = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			try {
				// Outcomes: json null shows the connection toast, a non-null status shows the
				// server message, and both null open the dashboard and finish this screen.
				if (json == null) {
					CommonFunctions
							.toastLong(getContext(),
									"Problem in connecting to Internet. Please Try Again Later...");
				} else {
					if (status != null) {
						CommonFunctions.toastLong(getContext(), status);
					} else {
						Intent intent = new Intent(getActivity(),
								DashboardActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						closeActivity();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Clearing the task reference lets a later Facebook login start a new task.
			objLoginWithFB = null;
			anim.stop();
			pDialog.dismiss();
		}
	}
	
	/**
	 * Pairs the account email and scope into a GetNameInForeground task for this activity.
	 */
	private AbstractGetNameTask getTask(HomeScreen activity, String email,
			String scope) {
		return new GetNameInForeground(activity, email, scope);
	}

	/**
	 * Collects the names of every "com.google" account; the array is empty when there are none.
	 */
	private String[] getAccountNames() {
		mAccountManager = AccountManager.get(this);
		Account[] accounts = mAccountManager
				.getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	/**
	 * Only the first account is used. The buttons are disabled after the task starts, and nothing
	 * in this method re-enables them on that path.
	 */
	public void syncGoogleAccount() {
		String[] accountarrs = getAccountNames();
		if (accountarrs.length > 0) {
			getTask(this, accountarrs[0], SCOPE).execute();
			disableLoginButtons();
		} else {
			// No Google Account Found
			CommonFunctions.toastLong(getContext(), "No Google Account Found!");
			progressBar1.setVisibility(View.INVISIBLE);
			enableLoginButtons();
		}
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Returns the activity itself, so the anonymous listeners and inner classes can get a Context
	 * without writing HomeScreen.this.
	 */
	private Context getContext() {
		return this;
	}

	private Activity getActivity() {
		return this;
	}
}
