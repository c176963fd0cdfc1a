/*
 * Static helpers used across the quiz app: text and date formatting, MD5 hex digests,
 * score-to-rank mapping, toasts and custom dialogs, staggered answer animations, sound playback,
 * Facebook session persistence in SharedPreferences, and one contest lookup that picks the next
 * screen. The contest lookup is the only stateful part. AsyncTaskGetContestDetail stores the
 * caller's context and screen name in static fields, then starts a single AsyncGetContest. That
 * task reads those fields, posts the user id to the server, copies the reply into
 * DashboardActivity's static fields and opens one of four activities. The task reference is
 * cleared at the end of onPostExecute, so only one lookup can run at a time.
 */
package com.raltafen.quizi.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.raltafen.quizi.Contest_Advertise;
import com.raltafen.quizi.DashboardActivity;
import com.raltafen.quizi.Force_Stop_Contest;
import com.raltafen.quizi.LeaderBoardAuthorInfoActivity;
import com.raltafen.quizi.No_Contest_Available;
import com.raltafen.quizi.R;
import com.raltafen.quizi.database.DataBase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Contest_Leaderboard;
import com.raltafen.quizi.objects.UserDetails;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It holds many utilities method
 */

public class CommonFunctions {

	/**
	 * Context of the most recent AsyncTaskGetContestDetail call; AsyncGetContest uses it to build
	 * its dialog, read resources and start activities, so each new call replaces the one an
	 * earlier task would see.
	 */
	private static Context context;
	/**
	 * Name of the calling screen; when it equals "advertise", onPostExecute finishes that activity
	 * after navigating, and for response code 3 it opens nothing.
	 */
	private static String from_screen;
	/**
	 * Non-null while a contest lookup is running; AsyncTaskGetContestDetail starts a new task only
	 * when this is null, and onPostExecute sets it back to null.
	 */
	private static AsyncGetContest objAsyncGetContest = null;

	/**
	 * Name of the SharedPreferences file that restoreCredentials, saveCredentials and
	 * deleteCredentials share; TOKEN and EXPIRES below are the keys inside it.
	 */
	public static String KEY = "facebook-credentials1";
	public static String TOKEN = "access_token1";
	public static String EXPIRES = "expires_in1";

	public static final String[] PERMISSIONS = new String[] {
			"email,user_birthday,user_status", "publish_stream",
			"status_update", "publish_actions", "user_friends" };

	/*
	 * Shows in tv the number of characters still allowed in edt; the maximum
	 * length is read from the tag of tv.
	 */
	public static void EditTextChangedListener(final EditText edt,
			final TextView tv) {
		try {
			// The counter is updated on every edit, so tv always shows the room left for the
			// current text.
			edt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
						// tv's tag must hold an integer such as "140"; with a missing or
						// non-numeric tag the exception is caught and the counter stays as it was.
						int maxLength = Integer.parseInt(tv.getTag()
								.toString());
						// With a tag of 140 and 20 typed characters tv shows 120; once the text is
						// longer than the maximum, tv keeps its last value instead of going
						// negative.
						if (s.length() <= maxLength) {
							int remaining_length = maxLength - s.length();
							tv.setText(remaining_length + "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks every network interface and every address on it, so when several qualify the value
	 * returned is the last non-loopback IPv4 address found; it returns "" when none is found or
	 * enumeration throws.
	 */
	public static String getIpAddress() {

		String ipaddress = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The IPv4 check on the textual address skips IPv6 addresses, such as
					// link-local ones, that interfaces usually carry as well.
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						ipaddress = inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipaddress;
	}

	/**
	 * Each of these three font getters loads the Typeface from the app's assets again on every
	 * call, with no caching.
	 */
	public static Typeface getChunkFive(Context c) {
		return Typeface.createFromAsset(c.getAssets(), "chunkfive.ttf");
	}

	public static Typeface getRockWell(Context c) {
		return Typeface.createFromAsset(c.getAssets(), "rockwell.TTF");
	}

	public static Typeface getRockWellBold(Context c) {
		return Typeface.createFromAsset(c.getAssets(), "rockwell_bold.TTF");
	}

	/**
	 * Only installs a layout animation on the panel; it plays when the panel next lays out its
	 * children, and each child slides down from one own height above into place.
	 */
	public static void setLayoutAnim_slidedown(final LinearLayout panel,
			final Context ctx) {
		AnimationSet set = new AnimationSet(true);

		// Y goes from -1.0 to 0.0 relative to the view's own height, so a 50-pixel-high child
		// starts 50 pixels above its final position and moves down over 700 ms.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(700);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Debugger.debugE("=== VISIBLE ===");
			}
		});
		set.addAnimation(animation);

		// A delay of 0.25 starts each child a quarter of the animation length (175 ms) after the
		// one before, which gives the cascade effect.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		panel.setLayoutAnimation(controller);
	}

	/**
	 * Mirror of setLayoutAnim_slidedown: each child moves from its place to one own height above
	 * (Y 0.0 to -1.0) over 700 ms, with the same 175 ms stagger between children.
	 */
	public static void setLayoutAnim_slideup(final LinearLayout panel,
			final Context ctx) {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(700);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		panel.setLayoutAnimation(controller);
	}

	// formatting date from "yyyy-MM-dd" to "dd MMM yyyy"; text in another form is returned as it is
	public static String DateFormat(String dt) {
		DateFormat df1 = null;
		Date d1 = null;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// parse reads from the start of the text and ignores anything after a complete date,
			// so a value with a trailing time part still reformats and loses the time.
			d1 = df.parse(dt);
			df1 = new SimpleDateFormat("dd MMM yyyy");
		} catch (Exception e) {
			e.printStackTrace();
			return dt;
		}
		return df1.format(d1);
	}

	/**
	 * Hashes the string's bytes in the platform default charset and writes each of the 16 digest
	 * bytes as two lowercase hex digits, giving 32 characters; "" if MD5 is unavailable.
	 */
	public final static String md5(final String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Gives the same 32-character lowercase hex as md5, padding each single hex digit with a
	 * leading zero (a byte of 10 becomes "0a").
	 */
	public final static String md51(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());

			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the 16-byte digest as one positive BigInteger and formats it with zero padding to 32
	 * hex digits, so a digest whose first byte is 0 still keeps its leading "00"; the text matches
	 * md5 and md51.
	 */
	public static String md52(String input) {
		String hexHash;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			hexHash = String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			hexHash = "";
		}
		return hexHash;

	}

	/**
	 * 
	 * @param score
	 *            : Current User score
	 * @return User expertise i.e "Newbie" i.e "Beginner" , "Talented" ,
	 *         "Skilled" ,
	 *         "Proficient" , "Experienced" , "Senior" , "Expert"
	 */
	public static String getUserExpertise(String score) {
		String expertise = "";
		try {
			// A score that does not parse as an int is caught and gives "".
			int total_score = Integer.parseInt(score);
			// Thresholds are checked from highest to lowest, so the first that matches wins; for
			// example 1500 fails 10000, 5000, 3600 and 2000 and stops at 1200, giving "Skilled". A
			// negative score matches none and gives "".
			if (total_score >= 10000)
				expertise = "Expert";
			else if (total_score >= 5000)
				expertise = "Senior";
			else if (total_score >= 3600)
				expertise = "Experienced";
			else if (total_score >= 2000)
				expertise = "Proficient";
			else if (total_score >= 1200)
				expertise = "Skilled";
			else if (total_score >= 700)
				expertise = "Talented";
			else if (total_score >= 300)
				expertise = "Beginner";
			else if (total_score >= 0)
				expertise = "Newbie";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return expertise;
	}

	/**
	 * This method is used to truncate database tables.
	 */
	public static String clearTables(Context c) {
		String result = "";
		try {
			DataBase objDb = new DataBase(c);
			// Tables are cleared in this order. DataBase.truncateTable catches its own failures, so
			// one that fails does not stop the ones after it.
			objDb.truncateTable(DataBase.TBL_CATEGORY_INT);
			objDb.truncateTable(DataBase.TBL_SUBCATEGORY_INT);
			objDb.truncateTable(DataBase.TBL_QUIZ_INT);
			objDb.truncateTable(DataBase.TBL_QUESTION_INT);
			objDb.truncateTable(DataBase.TBL_MATCHPAIR_INT);
			objDb.truncateTable(DataBase.TBL_MULTICHOICE_INT);
			objDb.truncateTable(DataBase.TBL_TOTAL_PLAYED_QUIZ_INT);
			objDb.truncateTable(DataBase.TBL_USER_CREATED_QUIZ_INT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps one of the eight rank names from getUserExpertise, in any letter case, to a drawable id
	 * looked up by name at run time; an unknown rank leaves 0, and getIdentifier also returns 0
	 * when no drawable has that name.
	 */
	public static int getRibbonIDFromDrawable(String expertise, Context c,
			String type) {
		int ribbonid = 0;
		try {
			// Any type containing "large", such as "large" or "xlarge", selects the names with the
			// "_large" suffix; any other type selects the plain names.
			if (type.contains("large")) {

				if (expertise.equalsIgnoreCase("Newbie")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_newbie_large", "drawable",
							c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Beginner")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_beginner_large", "drawable",
							c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Talented")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_talented_large", "drawable",
							c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Skilled")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_skilled_large", "drawable",
							c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Proficient")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_proficient_large", "drawable",
							c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Experienced")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_experienced_large", "drawable",
							c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Senior")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_senior_large", "drawable",
							c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Expert")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_expert_large", "drawable",
							c.getPackageName());
				}
			} else {

				if (expertise.equalsIgnoreCase("Newbie")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_newbie", "drawable", c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Beginner")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_beginner", "drawable",
							c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Talented")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_talented", "drawable",
							c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Skilled")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_skilled", "drawable", c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Proficient")) {
					ribbonid = c.getResources()
							.getIdentifier("expertise_proficient", "drawable",
									c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Experienced")) {
					ribbonid = c.getResources().getIdentifier(
							"expertise_experienced", "drawable",
							c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Senior")) {
					ribbonid = c.getResources().getIdentifier("expertise_senior",
							"drawable", c.getPackageName());
				} else if (expertise.equalsIgnoreCase("Expert")) {
					ribbonid = c.getResources().getIdentifier("expertise_expert",
							"drawable", c.getPackageName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ribbonid;
	}

	/**
	 * Returns true as soon as any network the ConnectivityManager reports is in the CONNECTED
	 * state; false when none is, or when the service or its list is null.
	 */
	public static boolean isConnectedToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
		}
		return false;
	}

	/**
	 * Underlines the whole string with one span from 0 to its length; if construction fails, the
	 * exception is caught and null is returned.
	 */
	public static SpannableString getUnderlinedText(String text) {
		SpannableString spannable = null;
		try {
			spannable = new SpannableString(text);
			spannable.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			spannable = null;
		}
		return spannable;
	}

	/**
	 * Both toast helpers center the toast on screen instead of using the default bottom placement.
	 */
	public static void toastLong(Context c, String msg) {
		Toast t = Toast.makeText(c, msg, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	public static void toastShort(Context c, String msg) {
		Toast t = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/**
	 * The whole string must match, because matches() anchors at both ends.
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Returns the value of Settings.Secure.ANDROID_ID, or the text "No DeviceId" when that value
	 * is null, empty, or reading it throws.
	 */
	public static String getDeviceId(Context c) {
		String deviceId = "No DeviceId";
		try {
			deviceId = Settings.Secure.getString(c.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (deviceId == null)
				deviceId = "No DeviceId";
			else if (deviceId.length() <= 0)
				deviceId = "No DeviceId";
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = "No DeviceId";
		}
		return deviceId;
	}

	/**
	 * Formats the current system date as day-month-year with two-digit day and month, using the
	 * device's default time zone.
	 */
	public static String getTodayDate() {
		String todaydate = "";
		try {
			DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
			todaydate = inputFormat.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return todaydate;
	}

	/**
	 * This method formats the string date from "yyyy-MM-dd HH:mm:ss" to
	 * "dd-MM-yyyy hh:mm a"
	 * 
	 * @param strDate
	 * @return
	 */
	public static String formatDate(String strDate) {
		String outputDateStr1 = "";
		try {
			DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// hh with the a marker gives a 12-hour clock, so an input hour of 14 comes out as 02
			// with PM.
			DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
			// Returns "" when the input does not match "yyyy-MM-dd HH:mm:ss".
			Date date = inputFormat.parse(strDate.trim());
			outputDateStr1 = outputFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputDateStr1;
	}

	/**
	 * This method formats the string date from "dd-MM-yyyy hh:mm a" to
	 * "yyyy-MM-dd HH:mm:ss"
	 * 
	 * @param strDate
	 * @return
	 */
	public static String formatDateReverse(String strDate) {
		String outputDateStr1 = "";
		try {
			DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Parsing the "a" marker reads AM/PM names in the device's default locale, so text
			// written under another locale may fail to parse and give "".
			DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
			// Returns "" when the input does not match "dd-MM-yyyy hh:mm a".
			Date date = inputFormat.parse(strDate.trim());
			outputDateStr1 = outputFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputDateStr1;
	}

	/**
	 * 
	 * @param activity
	 *            : Parent Activity
	 * @param msg
	 *            : message to show in popup
	 */
	public static void showCustomAlertForSuccess(final Activity activity,
			String msg, final boolean ifFinishActivity, boolean ifCancelVisible) {
		// Builds the popup_ok_cancel dialog: the message uses the RockWell font and the buttons
		// use ChunkFive; OK either just closes the dialog or also finishes the activity, and the
		// Cancel button can be hidden.
		final Dialog dialog = new Dialog(activity);
		Window w = dialog.getWindow();
		// The no-title feature must be requested before setContentView, because Android allows
		// window features only before content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The dialog keeps its current window attributes and only width and height change: full
		// screen width, height fitted to the content.
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		// A transparent window background lets the layout's own shape show without the default
		// dialog frame.
		w.setBackgroundDrawableResource(android.R.color.transparent);

		TextView lblmessage = (TextView) w.findViewById(R.id.tv_popup_msg);
		lblmessage.setText(msg);
		lblmessage.setTypeface(CommonFunctions.getRockWell(activity));
		Button btnOk = (Button) w.findViewById(R.id.btn_popup_ok);
		btnOk.setTypeface(CommonFunctions.getChunkFive(activity));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ifFinishActivity is final so the click listener can read it; when it is true the
				// dialog is dismissed before the activity finishes.
				if (ifFinishActivity) {
					dialog.dismiss();
					activity.finish();
				} else
					dialog.dismiss();
			}
		});

		final Button btnCancel = (Button) w.findViewById(R.id.btn_popup_cancel);
		btnCancel.setTypeface(CommonFunctions.getChunkFive(activity));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// GONE rather than INVISIBLE, so a hidden Cancel button takes no space and OK can take up
		// the row.
		if (ifCancelVisible)
			btnCancel.setVisibility(View.VISIBLE);
		else
			btnCancel.setVisibility(View.GONE);

		// Back presses and touches outside are ignored, so the user must press one of the buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void showCustomAlertForExitApp(final Activity activity,
			String msg, boolean ifFinishActivity, boolean ifCancelVisible) {
		// Shows the dialog_confirmation layout sized to its content; Yes dismisses it and finishes
		// the activity, Not Now only dismisses it, and back or an outside touch can also close it
		// because cancelable is left at its default.
		final Dialog dialog = new Dialog(activity);
		Window w = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirmation);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		w.setBackgroundDrawableResource(android.R.color.transparent);
		TextView lblmessage = (TextView) w.findViewById(R.id.txtMessage);
		lblmessage.setTypeface(CommonFunctions.getRockWell(activity));
		lblmessage.setText(msg);
		Button btnOk = (Button) w.findViewById(R.id.btnYes);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});

		Button btnCancel = (Button) w.findViewById(R.id.btnNotNow);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Returns a value in the range min to max-1; for min 1 and max 5 nextInt(4) gives 0 to 3, so
	 * the result is 1 to 4. max must be greater than min, or nextInt throws
	 * IllegalArgumentException.
	 */
	public static int getRandomNumber(int min, int max) {
		Random r = new Random();
		int number = r.nextInt(max - min) + min;
		return number;
	}

	/**
	 * This method is used to get credentials of fb
	 * 
	 * @param facebook
	 * @param c
	 * @return
	 */
	public static boolean restoreCredentials(Facebook facebook, Context c) {
		boolean isValid = false;

		try {
			// Reads from the same preferences file that saveCredentials writes; with nothing
			// stored the token is null and expiry is 0.
			SharedPreferences sharedPreferences = c.getSharedPreferences(
					CommonFunctions.KEY, Context.MODE_PRIVATE);
			facebook.setAccessToken(sharedPreferences.getString(
					CommonFunctions.TOKEN, null));
			facebook.setAccessExpires(sharedPreferences.getLong(
					CommonFunctions.EXPIRES, 0));
			// The session is judged by the Facebook object itself after the stored token and
			// expiry are loaded into it; any exception leaves false.
			isValid = facebook.isSessionValid();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isValid;
	}

	/**
	 * This method is used to store credentials for fb
	 * 
	 * @param facebook
	 * @param c
	 */
	public static boolean saveCredentials(Facebook facebook, Context c) {
		// Writes the Facebook object's current token and expiry under TOKEN and EXPIRES, then
		// commits synchronously and returns whether the write succeeded.
		SharedPreferences.Editor editor = null;
		try {
			editor = c.getApplicationContext().getSharedPreferences(KEY,
					Context.MODE_PRIVATE).edit();
			editor.putString(TOKEN, facebook.getAccessToken());
			editor.putLong(EXPIRES, facebook.getAccessExpires());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return editor.commit();
	}

	/**
	 * This method is used to delete credentials of fb
	 * 
	 * @param facebook
	 * @param c
	 */
	public static boolean deleteCredentials(Facebook facebook, Context c) {
		// Overwrites the stored values rather than removing the keys: a null token and expiry 0,
		// which restoreCredentials then reads back as its defaults.
		SharedPreferences.Editor editor = null;
		try {
			editor = c.getApplicationContext().getSharedPreferences(KEY,
					Context.MODE_PRIVATE).edit();
			editor.putString(TOKEN, null);
			editor.putLong(EXPIRES, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return editor.commit();
	}

	public static void playSong(Activity a, String filename) {
	}

	/**
	 * Plays a raw sound resource only when the app's sound preference is on; the player releases
	 * itself when playback completes.
	 */
	public static void playSound(Context c, int resid) {
		try {
			AppPreferences appPrefs = new AppPreferences(c);
			if (appPrefs.isPlaySound()) {

				MediaPlayer mplayer = MediaPlayer.create(c, resid);

				AudioManager am = ((AudioManager) c
						.getSystemService(Context.AUDIO_SERVICE));
				// In silent or vibrate mode the sound still plays but at zero volume, so
				// completion and release happen the same way as in normal mode.
				if ((am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
						|| (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
					mplayer.setVolume(0, 0);
				}

				// Releasing on completion frees the player created for this one sound, since
				// nothing else holds a reference to it.
				mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mplayer.start();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the display density factor truncated to an int, with 0 raised to 1: a density of 1.5
	 * gives 1, 3.0 gives 3, and 0.75 gives 0 and then 1.
	 */
	public static int getDensityOfThisDevice(Context c) {
		int density = 0;
		try {
			DisplayMetrics metrics = c.getResources().getDisplayMetrics();

			density = metrics.densityDpi;
			density = (int) (metrics.density);

			if (density == 0)
				density = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return density;
	}

	/**
	 * Reveals the answer buttons one by one with the scale animation, 200 ms apart; the first two
	 * always show, the third only when size > 2 and the fourth only when size > 3, so size 3 shows
	 * buttons at 0, 200 and 400 ms.
	 */
	public static void setAnimationForMultiChoiceAnswers(Button txtAnswer1,
			Button txtAnswer2, Button txtAnswer3, Button txtAnswer4,
			final Context c, int size) {
		try {
			try {

				txtAnswer1.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(c,
						R.anim.scale);
				txtAnswer1.startAnimation(animation);

			} catch (Exception ex) {

			}
			try {
				// new Handler() binds to the calling thread's Looper, so this method must run on a
				// thread that has one, normally the UI thread, where the delayed runnables then
				// touch the views.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {

							txtAnswer2.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									c, R.anim.scale);
							txtAnswer2.startAnimation(animation);

						} catch (Exception ex) {
						}
					}
				}, 200);

				if (size > 2)
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							try {

								txtAnswer3.setVisibility(View.VISIBLE);
								Animation animation = AnimationUtils
										.loadAnimation(c, R.anim.scale);
								txtAnswer3.startAnimation(animation);

							} catch (Exception ex) {
							}

						}
					}, 400);

				if (size > 3)

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							try {

								txtAnswer4.setVisibility(View.VISIBLE);
								Animation animation = AnimationUtils
										.loadAnimation(c, R.anim.scale);
								txtAnswer4.startAnimation(animation);

							} catch (Exception ex) {
							}

						}
					}, 600);
			} catch (Exception ex) {

			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Same staggered reveal as the multi-choice version, but by pairs: pairs 1 and 2 always show,
	 * pair 3 when size > 2 and pair 4 when size > 3, at 0, 200, 400 and 600 ms.
	 */
	public static void setAnimationForMatchPairAnswers(Button btnPair1a,
			Button btnPair1b, Button btnPair2a, Button btnPair2b,
			Button btnPair3a, Button btnPair3b, Button btnPair4a,
			Button btnPair4b, final Context c, int size) {
		try {
			try {

				btnPair1a.setVisibility(View.VISIBLE);
				btnPair1b.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(c,
						R.anim.scale);
				// Both buttons of a pair start the same Animation object, so they scale together
				// in step.
				btnPair1a.startAnimation(animation);
				btnPair1b.startAnimation(animation);
			} catch (Exception ex) {
			}
			try {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {

							btnPair2a.setVisibility(View.VISIBLE);
							btnPair2b.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									c, R.anim.scale);
							btnPair2a.startAnimation(animation);
							btnPair2b.startAnimation(animation);

						} catch (Exception ex) {
						}
					}
				}, 200);

				if (size > 2)
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							try {

								btnPair3a.setVisibility(View.VISIBLE);
								btnPair3b.setVisibility(View.VISIBLE);
								Animation animation = AnimationUtils
										.loadAnimation(c, R.anim.scale);
								btnPair3a.startAnimation(animation);
								btnPair3b.startAnimation(animation);

							} catch (Exception ex) {
							}

						}
					}, 400);

				if (size > 3)

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							try {

								btnPair4a.setVisibility(View.VISIBLE);
								btnPair4b.setVisibility(View.VISIBLE);
								Animation animation = AnimationUtils
										.loadAnimation(c, R.anim.scale);
								btnPair4a.startAnimation(animation);
								btnPair4b.startAnimation(animation);

							} catch (Exception ex) {
							}

						}
					}, 600);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void loadFullScreenAds(Context c) {
	}

	public static void loadBannerAds(Context c, LinearLayout layout) {
	}

	public static void generateNoteOnSD(String sBody) {
	}
	
	/**
	 * 
	 * @param c: Current Activity Context
	 * @param from: Name of the Activity from where this AsyncTask is calling
	 */
	public static void AsyncTaskGetContestDetail(Context c, String from)
	{
		try
		{
			// The context and screen name go into static fields because the nested static task
			// reads them later, on its callbacks.
			context= c;
			from_screen = from;
			if (isConnectedToInternet(context))
			{
				// A lookup already in progress makes this call a no-op, so repeated taps start no
				// second request or dialog; the stored context and screen name are still replaced.
				if (objAsyncGetContest == null)
				{
					objAsyncGetContest = new AsyncGetContest();
					objAsyncGetContest.execute(new String[0]);
				}
			} else {
				toastLong(context,"No Internet Connection");
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the text, then moves the cursor to its end in a runnable posted to the view, which runs
	 * after the current UI work is done.
	 */
	public static void setCursorENdEditText(final EditText edt, String text)
	{
		try
		{
			edt.setText(text);
			edt.post(new Runnable()
			{
	            @Override
	            public void run() {
	                edt.setSelection(edt.getText().length());
	            }
	        });
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs the contest lookup: onPreExecute shows a progress dialog, doInBackground fetches the
	 * JSON reply into the json field, and onPostExecute reads it on the UI thread to pick the next
	 * screen.
	 */
	private static class AsyncGetContest extends
			AsyncTask<String, String, String> {
		/**
		 * Frame animation inside the progress dialog; onPostExecute stops it before dismissing the
		 * dialog.
		 */
		private AnimationDrawable anim;
		/**
		 * Filled by doInBackground and read by onPostExecute; it stays null when the request
		 * fails, which leads to the connection-problem toast.
		 */
		JSONObject json = null;
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the static context from AsyncTaskGetContestDetail, which must be an activity
			// able to host a dialog.
			pDialog = new ProgressDialog(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = (LinearLayout) inflater.inflate(
					R.layout.custom_progress, null);
			try {
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			// setContentView is called after show so the custom animated layout replaces the
			// content ProgressDialog sets up when first shown.
			pDialog.show();
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... param) {

			try {
				// The user id sent comes from the locally stored user record; the URL is the base
				// connection string followed by the leaderboard-author service path, both from
				// string resources.
				Database_Helper objDB = new Database_Helper(context);
				UserDetails objUser = objDB.getUserDetail();
				String url = context.getString(R.string.connection)
						+ context.getString(R.string.service_leaderboard_author);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", objUser
						.getUser_id()));

				JSONParser jsonParser = new JSONParser();
				// The result goes to the json field, not the return value; doInBackground always
				// returns null.
				json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST",
						params);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String reponseString) {
			try {
				if (json != null) {

					// Response codes pick the screen: 1 means a contest is running, 2 means no
					// contest, 3 means a contest is being advertised, and 4 means it was
					// force-stopped; any other code does nothing but close the dialog.
					if (json.getString("response_code").equals("1")) {
						DashboardActivity.contest_start_dt = json
								.getString("contest_start_time");
						DashboardActivity.contest_end_dt = json
								.getString("contest_end_time");
						DashboardActivity.reward = json.getString("reward");
						DashboardActivity.title = json.getString("contest_name");
						DashboardActivity.desc = json.getString("description");
						DashboardActivity.total_participants = json
								.getString("total_participants");
						DashboardActivity.remaining_final = json
								.getString("contest_review_time");
						DashboardActivity.minimum_participants = json
								.getString("minimum_participants");
						if (json.has("contest_over_message"))
							DashboardActivity.contest_over_message = json
									.getString("contest_over_message");

						JSONArray jarray = json.getJSONArray("data");
						// A fresh list replaces the previous leaderboard, so entries never pile up
						// across lookups.
						DashboardActivity.Author_List = new ArrayList<Contest_Leaderboard>();
						for (int i = 0; i < jarray.length(); i++) {
							Contest_Leaderboard objAuthor = new Contest_Leaderboard();
							JSONObject jObj = jarray.getJSONObject(i);
							objAuthor.setAuthor_points(jObj
									.getString("author_points"));
							objAuthor.setSubmited_date(jObj
									.getString("submitted_date"));
							objAuthor.setDisplay_name(jObj
									.getString("display_name"));
							objAuthor.setUser_image(jObj
									.getString("profile_pic"));
							// An empty country_id becomes 0; otherwise getInt parses the value, so
							// "12" gives 12.
							if (jObj.getString("country_id").length() > 0)
								objAuthor.setCountry_id(jObj
										.getInt("country_id"));
							else
								objAuthor.setCountry_id(0);
							objAuthor.setUser_id(jObj.getInt("user_id"));
							DashboardActivity.Author_List.add(objAuthor);

						}
						// Only the exact string "yes" marks the user as a top author; any other
						// value clears the flag.
						if (json.getString("in_top_authors")
								.equals("yes"))
							DashboardActivity.in_top_authors = true;
						else
							DashboardActivity.in_top_authors = false;

						Intent intent = new Intent(context,
								LeaderBoardAuthorInfoActivity.class);
						intent.putExtra("remaining_time",
								json.getString("remaining_time"));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						// When the lookup came from the advertise screen, that screen is closed
						// after the next one starts, so Back does not return to it.
						if(from_screen.equals("advertise"))
							((Activity) context).finish();

					}
					/*
					 * If no contest is available
					 */
					else if (json.getString("response_code").equals("2")) {

						Intent intent = new Intent(context,
								No_Contest_Available.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						if(from_screen.equals("advertise"))
							((Activity) context).finish();
					}
					/*
					 * If the contest has been advertised
					 */
					else if (json.getString("response_code").equals("3")) {

						// When already on the advertise screen, code 3 opens nothing and leaves
						// the user where they are; from other screens it passes the contest
						// details to Contest_Advertise as extras.
						if(!from_screen.equals("advertise"))
						{
							Intent intent = new Intent(context,
									Contest_Advertise.class);
							intent.putExtra("contest_id", json.getString("contest_id"));
							intent.putExtra("title", json.getString("title"));
							intent.putExtra("description", json.getString("description"));
							intent.putExtra("reward", json.getString("reward"));
							intent.putExtra("contest_start_time", json.getString("contest_start_time"));
							intent.putExtra("contest_end_time", json.getString("contest_end_time"));
							intent.putExtra("remaining_time", json.getString("remaining_time"));
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						}
					}
					/*
					 * If the contest has been forcefully stopped
					 */
					else if (json.getString("response_code").equals("4")) {

						Intent intent = new Intent(context,
								Force_Stop_Contest.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						if(from_screen.equals("advertise"))
							((Activity) context).finish();
					}
				} else {
					// A null json means the request failed or threw in the background, so the user
					// is asked to try again.
					toastLong(
							context,
							"Problem in connecting to Internet. Please Try Again Later...");

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleanup runs after the try block so the dialog closes and the task slot is freed
			// even when reading the reply throws.
			anim.stop();
			pDialog.dismiss();
			// Clearing the static reference lets the next AsyncTaskGetContestDetail call start a
			// new task.
			objAsyncGetContest = null;
		}
	}

}
