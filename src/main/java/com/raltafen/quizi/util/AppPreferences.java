/*
 * Wraps the app's private SharedPreferences file, named after the package, with typed getters and
 * setters for each setting. Every setter writes through the one Editor created in the constructor
 * and calls commit, so the value is saved synchronously on the calling thread before the setter
 * returns. Each getter returns a fixed default when its key has never been written.
 */
package com.raltafen.quizi.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppPreferences {

	private SharedPreferences appSharedPrefs;
	private Editor prefsEditor;

	/**
	 * Every instance opens the same named file, so a value written through one instance can be
	 * read through any other.
	 */
	public AppPreferences(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(
				"com.raltafen.quizi", Activity.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	public String getDeviceToken() {
		return appSharedPrefs.getString("device_token", "");
	}

	public void setDeviceToken(String device_token) {
		prefsEditor.putString("device_token", device_token);
		// commit blocks until the write finishes; AbstractGetNameTask calls this setter from a
		// background thread.
		prefsEditor.commit();
	}

	public String getTodayDate() {
		return appSharedPrefs.getString("today_date", "");
	}

	public void setTodayDate(String today_date) {
		prefsEditor.putString("today_date", today_date);
		prefsEditor.commit();
	}

	public boolean isInstallTrackSubmitted() {
		return appSharedPrefs.getBoolean("install_track", false);
	}

	public void setInstallTrackSubmitted(boolean install_track) {
		prefsEditor.putBoolean("install_track", install_track);
		prefsEditor.commit();
	}

	public String getLatestAppVersion() {
		// Versions and counts are stored as strings, and their default is the string "0" rather
		// than an empty string.
		return appSharedPrefs.getString("latest_app_version", "0");
	}

	public void setLatestAppVersion(String appversion) {
		prefsEditor.putString("latest_app_version", appversion);
		prefsEditor.commit();
	}

	public String getOTP() {
		return appSharedPrefs.getString("otp", "");
	}

	public void setOTP(String otp) {
		prefsEditor.putString("otp", otp);
		prefsEditor.commit();
	}

	public String getUserId() {
		// The empty default is how AbstractGetNameTask tells that no user has logged in on this
		// device yet.
		return appSharedPrefs.getString("UserId", "");
	}

	public void setUserId(String UserId) {
		prefsEditor.putString("UserId", UserId);
		prefsEditor.commit();
	}

	public String getNewNotificationCount() {
		// Stored under the key "Count"; unlike the invite count, its default is empty rather than
		// "0".
		return appSharedPrefs.getString("Count", "");
	}

	public void setNewNotificationCount(String notification_count) {
		prefsEditor.putString("Count", notification_count);
		prefsEditor.commit();
	}

	public boolean isShowContestPopupAgain() {
		// Defaults to true, so the popup keeps showing until it is explicitly set to false.
		return appSharedPrefs.getBoolean("show_contest_popup_again", true);
	}

	public void setShowContestPopupAgain(boolean show_contest_popup_again) {
		prefsEditor.putBoolean("show_contest_popup_again",
				show_contest_popup_again);
		prefsEditor.commit();
	}

	public boolean isCalledAppVersionServiceFirstTime() {
		return appSharedPrefs.getBoolean("called_app_version_service", false);
	}

	public void setCalledAppVersionServiceFirstTime(
			boolean called_app_version_service) {
		prefsEditor.putBoolean("called_app_version_service",
				called_app_version_service);
		prefsEditor.commit();
	}

	public String getTotalInviteFriendsCount() {
		return appSharedPrefs.getString("invite_friends_count", "0");
	}

	public void setTotalInviteFriendsCount(String invite_friends_count) {
		prefsEditor.putString("invite_friends_count", invite_friends_count);
		prefsEditor.commit();
	}

	public boolean isPlaySound() {
		// Sound is on by default until it is explicitly set to false.
		return appSharedPrefs.getBoolean("play_sound", true);
	}

	public void setPlaySound(boolean play_sound) {
		prefsEditor.putBoolean("play_sound", play_sound);
		prefsEditor.commit();
	}

}
