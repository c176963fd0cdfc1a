// Stand-in for com.facebook.android.Facebook of the legacy Facebook Android SDK: sign-in, Graph
// requests ("me", wall posts) and the app-request dialog. Facebook can't be reached here, so it
// signs in only the account a test has set with setTestAccount and answers from that account's
// JSON. With no account set, authorize and dialog report a cancel, as on a device without Facebook.
// Callbacks are delivered synchronously on the caller's thread (the app calls from the main thread).
package com.facebook.android;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	// Sixty days, the lifetime Facebook gives a long-lived token.
	private static final long EXPIRES_IN = 5184000L;

	private static volatile JSONObject testAccount = null;
	private static final AtomicLong lastId = new AtomicLong(100000L);

	private String accessToken = null;
	private long accessExpires = 0;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Test hook: the account that signs in, as the JSON "me" answers (id, email, first_name,
	 * last_name, name, gender, birthday "MM/DD/YYYY"), optionally with "friends", an array of the
	 * friend ids an app request goes to. null clears it.
	 */
	public static void setTestAccount(JSONObject me) {
		testAccount = me;
	}

	/**
	 * appId is ignored, null included, whereas the SDK throws IllegalArgumentException for a null
	 * appId.
	 */
	public Facebook(String appId) {
	}

	/**
	 * activity, permissions and activityCode are ignored, and no sign-in screen opens, unlike in
	 * the SDK.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		JSONObject me = testAccount;
		if (me == null) {
			listener.onCancel();
			return;
		}
		setAccessToken(tokenFor(me));
		setAccessExpires(System.currentTimeMillis() + EXPIRES_IN * 1000L);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		JSONObject me = testAccount;
		if (me == null || !isSessionValid() || !accessToken.equals(tokenFor(me))) {
			return error("An active access token must be used to query information about the current user.", 2500);
		}
		try {
			if (graphPath.equals("me") && httpMethod.equals("GET")) {
				JSONObject fields = new JSONObject(me.toString());
				fields.remove("friends");
				return fields.toString();
			}
			if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
				return new JSONObject().put("id", me.optString("id") + "_" + lastId.incrementAndGet()).toString();
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return error("Unsupported request: " + httpMethod + " " + graphPath, 100);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		JSONObject me = testAccount;
		if (me == null) {
			listener.onCancel();
			return;
		}
		// The request goes to every friend of the account; an account without friends sends none.
		Bundle values = new Bundle();
		JSONArray friends = me.optJSONArray("friends");
		if (friends != null && friends.length() > 0) {
			values.putString("request", String.valueOf(lastId.incrementAndGet()));
			for (int i = 0; i < friends.length(); i++) {
				values.putString("to[" + i + "]", friends.optString(i));
			}
		}
		listener.onComplete(values);
	}

	/**
	 * Clears the session locally and always answers "true", where the SDK sends a session-expiry
	 * request to Facebook.
	 */
	public String logout(Context context) throws IOException {
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	private static String tokenFor(JSONObject me) {
		return "fbtok-" + me.optString("id");
	}

	private static String error(String message, int code) {
		try {
			return new JSONObject().put("error", new JSONObject().put("message", message)
					.put("type", "OAuthException").put("code", code)).toString();
		} catch (JSONException e) {
			return "false";
		}
	}
}
