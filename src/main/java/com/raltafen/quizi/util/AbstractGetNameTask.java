/*
 * Signs a user in with a Google account in two stages. A subclass supplies an access token through
 * fetchToken, and the background step uses it to download the profile JSON into the static
 * GOOGLE_USER_DATA. onPostExecute then turns that JSON into a five-element parameter array for the
 * inner LoginWithGmail task. LoginWithGmail posts those details to the app's login service, stores
 * the returned user in the database and preferences, and opens DashboardActivity on success. A
 * failure at either stage is reported on the UI thread, where HomeScreen.progressBar1 is hidden
 * and the login buttons are enabled again so the user can retry.
 */
package com.raltafen.quizi.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.raltafen.quizi.DashboardActivity;
import com.raltafen.quizi.HomeScreen;
import com.raltafen.quizi.R;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.UserDetails;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Holds the raw profile response body. Because it is static, every instance shares it, and it
	 * keeps the last successful download until a later one replaces it.
	 */
	public static String GOOGLE_USER_DATA = "No_data";
	protected HomeScreen mActivity;
	protected String mScope;
	protected String mEmail;
	protected int mRequestCode;
	/**
	 * Set only after a 200 response has been read; while it is false onPostExecute skips the
	 * second stage, so every failure path stops the login after its error message.
	 */
	private boolean isGotUserProfile = false;
	private String token = "";

	/**
	 * Non-null while a LoginWithGmail run is pending; LoginWithGmail.onPostExecute sets it back to
	 * null, so a new login can start only after the previous one has finished.
	 */
	LoginWithGmail objLoginWithGmail = null;

	AbstractGetNameTask(HomeScreen activity, String email, String scope) {
		this.mActivity = activity;
		this.mScope = scope;
		this.mEmail = email;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			if (isGotUserProfile) {

				// optString returns an empty string for a missing key, so absent profile fields
				// reach the server as empty values instead of stopping the login.
				JSONObject profileData = new JSONObject(GOOGLE_USER_DATA);
				if (objLoginWithGmail == null) {
					// The order matters: LoginWithGmail.doInBackground reads index 0 as first
					// name, 1 as last name, 2 as email, 3 as gender and 4 as picture.
					String[] param = new String[5];
					objLoginWithGmail = new LoginWithGmail();
					try {
						param[0] = profileData.optString("given_name");
						param[1] = profileData.optString("family_name");
						param[2] = mEmail;
						param[3] = profileData.optString("gender");
						param[4] = profileData.optString("picture");
					} catch (Exception je) {
						je.printStackTrace();
					}
					HomeScreen.progressBar1.setVisibility(View.INVISIBLE);
					objLoginWithGmail.execute(param);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			onError("Bad response: " + ex.getMessage(), ex);
		}
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			fetchNameFromProfileServer();
		} catch (IOException ex) {
			// fetchNameFromProfileServer catches every exception inside its own try block, so this
			// handler is reached only when closing the stream in its finally block throws.
			onError("Following Error occured, please try again. "
					+ ex.getMessage(), ex);
		} catch (JSONException e) {
			onError("Bad response: " + e.getMessage(), e);
		}
		return null;
	}

	protected abstract String fetchToken() throws IOException;

	/**
	 * Called from background threads, so the UI changes are posted with runOnUiThread; msg is
	 * shown as a long toast and the exception argument is not used.
	 */
	protected void onError(final String msg, Exception e) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					HomeScreen.progressBar1.setVisibility(View.INVISIBLE);
					HomeScreen.enableLoginButtons();
					CommonFunctions.toastLong(mActivity, msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Resets the UI the same way as onError but ignores msg and always asks the user to press the
	 * Gmail button again; it is used when the token is rejected or the request throws.
	 */
	protected void onErrorRetryLogin(String msg, Exception e) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HomeScreen.progressBar1.setVisibility(View.INVISIBLE);
				HomeScreen.enableLoginButtons();
				CommonFunctions.toastLong(
						mActivity,
						"Please Click Login With Gmail Button Again To Login");
			}
		});
	}

	/**
	 * Fetches an access token and loads the user's Google profile into
	 * GOOGLE_USER_DATA.
	 */
	@SuppressWarnings("deprecation")
	private void fetchNameFromProfileServer() throws IOException, JSONException {
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			token = fetchToken();
			// A null token from fetchToken is treated as a failed connection rather than sent to
			// the profile server.
			if (token != null) {
				// Get the user's name from a profile API.
				URL url = new URL(
						mActivity.getString(mActivity.getResources().getIdentifier("google_profile_url", "string", mActivity.getPackageName()))
								+ token);
				con = (HttpURLConnection) url.openConnection();
				// getResponseCode sends the request and blocks until the status line arrives.
				int sc = con.getResponseCode();
				if (sc == 200) {
					is = con.getInputStream();
					Debugger.debugE(is.toString());
					GOOGLE_USER_DATA = readResponse(is);
					isGotUserProfile = true;
					is.close();
					// Returning here still runs the finally block, which disconnects the
					// connection.
					return;
				} else if (sc == 401) {
					// Invalidating the rejected token removes it from the cache, so the next
					// fetchToken call gets a new one instead of the same rejected token.
					GoogleAuthUtil.invalidateToken(mActivity, token);
					onErrorRetryLogin("Server auth error, please try again.", null);
				} else {
					onError("Server returned the following error code: " + sc,
							null);
				}
			} else {
				onError(
						"There is a problem in connecting with gmail, Please try again later.",
						null);
			}
		} catch (Exception ex) {
			// Catches any failure in the try block, including one thrown by fetchToken, and asks
			// the user to log in again.
			ex.printStackTrace();
			onErrorRetryLogin("Problem in login with gmail", null);
		} finally {
			if (is != null) {
				is.close();
			}
			if (con != null) {
				con.disconnect();
			}
		}

	}

	/**
	 * Copies the stream in chunks of up to 2048 bytes until read returns -1, then decodes the
	 * bytes as UTF-8. For example, a 3000-byte body might arrive as a 2048-byte chunk followed by
	 * a 952-byte chunk.
	 */
	private static String readResponse(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[2048];
		int len = 0;
		while ((len = is.read(data, 0, data.length)) >= 0) {
			bos.write(data, 0, len);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}

	public void closeActivity() {
		mActivity.finish();
	}

	/**
	 * Second stage of the login. It shows a dialog that cannot be cancelled while it posts the
	 * profile to the login service. It returns the server's message when response_code is "0" and
	 * null otherwise, and a null json tells onPostExecute that the request or parsing failed.
	 */
	private class LoginWithGmail extends AsyncTask<String, String, String> {
		ProgressDialog pDialog = null;

		private AnimationDrawable anim;
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before starting background task

			pDialog = new ProgressDialog(mActivity);
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.custom_progress, null);
			try {
				// If the animation cannot be set up, the exception is caught and the dialog is
				// still shown, just without the animation.
				ImageView image = (ImageView) layout.findViewById(R.id.image);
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
			// setContentView is called after show so that the custom layout replaces the content
			// the dialog builds on first show.
			pDialog.setContentView(layout);
		}

		@Override
		protected String doInBackground(String... param) {
			try {

				// Building Parameters
				String service_login_fb_gmail = mActivity
						.getString(R.string.connection)
						+ mActivity.getString(R.string.service_login_fb_gmail);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("from", "2"));
				params.add(new BasicNameValuePair("email", param[2]));
				params.add(new BasicNameValuePair("fname", param[0]));
				params.add(new BasicNameValuePair("lname", param[1]));
				params.add(new BasicNameValuePair("gender", param[3]));
				// No birthdate is sent, and the "name" field reuses the first name.
				params.add(new BasicNameValuePair("birthdate", ""));
				params.add(new BasicNameValuePair("name", param[0]));
				params.add(new BasicNameValuePair("profile_pic", param[4]));
				params.add(new BasicNameValuePair("device_type", "android"));
				params.add(new BasicNameValuePair("device_token",
						GlobalApplicationClass.registrationId));
				AppPreferences apppref = new AppPreferences(mActivity);
				// Every login attempt saves the current registration id as the device token in
				// preferences.
				apppref.setDeviceToken(GlobalApplicationClass.registrationId);

				params.add(new BasicNameValuePair("ipaddress", CommonFunctions
						.getIpAddress()));
				params.add(new BasicNameValuePair("deviceid", CommonFunctions
						.getDeviceId(mActivity)));

				JSONParser objectParser = new JSONParser();
				json = objectParser.makeHttpRequestReturnJsonObject(
						service_login_fb_gmail, "POST", params);
				if (json != null) {
					// getString throws if response_code is missing; the catch below then sets json
					// to null, which makes onPostExecute show the connection message.
					if (json.getString("response_code").equals("1")) {
						Database_Helper objDatabase = new Database_Helper(
								mActivity);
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
						// An empty stored id means this is the first login, so the id is simply
						// saved. A different stored id means another account is signing in, so
						// clearTables wipes the local data before the new id is saved; the same id
						// keeps the existing data.
						if (apppref.getUserId().equals("")) {
							apppref.setUserId(json.getString("user_id"));
						} else if (!apppref.getUserId().equals(
								json.getString("user_id"))) {
							CommonFunctions.clearTables(mActivity);
							apppref.setUserId(json.getString("user_id"));
						}
						// The insert runs after any clearing, so the new user's row is not wiped.
						objDatabase.insertUserDetail(objUser);
						Intent objIntent = new Intent(mActivity,
								DashboardActivity.class);
						// CLEAR_TOP together with finishing HomeScreen keeps the login screen from
						// remaining under the dashboard.
						objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(objIntent);
						mActivity.finish();
					} else if (json.getString("response_code").equals("0")) {
						// This message reaches onPostExecute as show_msg and is shown as a toast.
						return json.getString("message");
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				// Nulling json marks the attempt as failed even if a response had already been
				// parsed.
				json = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String show_msg) {
			// The buttons are enabled again in every outcome, including success.
			HomeScreen.enableLoginButtons();
			try {
				if (json == null) {
					CommonFunctions
							.toastLong(
									mActivity,
									"Problem in connecting to Internet. Please Try Again Later...");

				} else if (show_msg != null) {
					CommonFunctions.toastLong(mActivity, show_msg);
				}
				// Clearing the reference lets a later outer onPostExecute start a new login.
				objLoginWithGmail = null;
				anim.stop();
				pDialog.dismiss();
			} catch (Exception ex) {
				objLoginWithGmail = null;
				anim.stop();
				pDialog.dismiss();
				ex.printStackTrace();
			}
		}
	}

}
