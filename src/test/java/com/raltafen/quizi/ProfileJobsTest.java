/*
 * End-to-end Robolectric tests of the user profile screens against a running backend. Each test
 * logs in or creates a user through AppDriver, then opens My Profile from the Dashboard menu. Its
 * refresh button leads on to the edit screen, where the tests drive the name, birthdate, country,
 * picture, sound and password controls. Results are checked on screen and by reading the user back
 * from the backend's login response. openEditProfile stores the profile controller in a field, so
 * tests that later pause and resume the profile must call it first.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.closePopup;
import static com.raltafen.quizi.AppDriver.dialog;
import static com.raltafen.quizi.AppDriver.error;
import static com.raltafen.quizi.AppDriver.menu;
import static com.raltafen.quizi.AppDriver.row;
import static com.raltafen.quizi.AppDriver.settle;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static com.raltafen.quizi.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.android.Facebook;
import com.raltafen.quizi.cropimage.CropImage;
import com.raltafen.quizi.util.AppPreferences;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest
{
	/**
	 * Read once when the class loads; YEAR + 1 is always a future year and YEAR - 1 an age under
	 * three.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Set by openEditProfile and reused afterwards to pause and resume the profile so it redraws
	 * with saved changes.
	 */
	private ActivityController<UserProfileActivity> profile;

	@After
	public void forgetFacebook()
	{
		// Runs after every test so the account set in the Facebook test does not carry into tests
		// run after it.
		Facebook.setTestAccount(null);
	}

	@Test
	public void profileShowsPictureNameLevelEarningsPointsAndPaypal() throws Exception
	{
		// The expected earnings and score are fetched from the backend rather than hard-coded, so
		// the assertions hold whatever values user 1 has.
		JSONObject alice = AppDriver.post("api/get_user_profile", "user_id", "1");
		UserProfileActivity shown = openProfile(AppDriver.login("alice@quizi.test", "alice123")).get();
		assertEquals("Alice Author", text(shown, R.id.tv_user_profile_username));
		assertEquals("Skilled", text(shown, R.id.tv_user_profile_user_expertise));
		assertEquals("$ " + alice.getString("total_amount_earned"), text(shown, R.id.tv_user_profile_amount_earned));
		assertEquals(alice.getString("total_score") + " QP", text(shown, R.id.tv_user_profile_totalscore));
		assertEquals("alice.pay@quizi.test", text(shown, R.id.tv_user_profile_paypal));
		ImageView picture = shown.findViewById(R.id.img_user_profile_userphoto);
		// The picture loads asynchronously; polling until the view no longer shows the no_image
		// resource proves a real picture arrived.
		AppDriver.runUntil("picture", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.no_image);
	}

	@Test
	public void restrictedAccountShowsRestrictedWithoutPaypalOrWithdraw()
	{
		UserProfileActivity shown = openProfile(AppDriver.login("carol@quizi.test", "carol123")).get();
		assertEquals("Restricted", text(shown, R.id.tv_user_profile_amount_earned));
		assertEquals(View.INVISIBLE, shown.findViewById(R.id.tv_user_profile_paypal).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.btn_user_profile_withdrawmoney).getVisibility());
	}

	@Test
	public void editNameBirthdateAndCountryThenProfileShowsThem() throws Exception
	{
		String email = AppDriver.newUser("1");
		UserProfileEditActivity edit = openEditProfile(email, AppDriver.PASSWORD);
		type(edit, R.id.edt_edit_profile_displayname, "Renamed Tester");
		// The picker month is zero-based, so 4 is May: the screen shows 12-05-1990 and the backend
		// stores 1990-05-12.
		pickBirthdate(edit, 1990, 4, 12);
		assertEquals("12-05-1990", text(edit, R.id.tv_edit_profile_birthdate));
		click(edit, R.id.img_edit_profile_country);
		// Picks Germany by its row text in the country list dialog; the chosen country is then
		// read back from the backend below as country_id.
		click(row(dialog(R.id.lv_countrylist), R.id.lv_countrylist, R.id.tv_countrylist_countryname, "Germany"), R.id.tv_countrylist_countryname);
		click(edit, R.id.btn_edit_profile_update);
		closePopup("Profile updated successfully.");
		assertTrue(edit.isFinishing());
		// Pausing and resuming the profile mirrors returning from the closed edit screen, which is
		// when the profile shows the new name.
		profile.pause().resume();
		assertEquals("Renamed Tester", text(profile.get(), R.id.tv_user_profile_username));
		// The login response carries the saved profile fields, so it serves as a read-back of what
		// the update stored.
		JSONObject saved = AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD);
		assertEquals("1990-05-12", saved.getString("birthdate"));
		assertEquals(6, saved.getInt("country_id"));
	}

	@Test
	public void updateNeedsNameAndBirthdate()
	{
		UserProfileEditActivity edit = openEditProfile(AppDriver.newUser("1"), AppDriver.PASSWORD);
		click(edit, R.id.btn_edit_profile_update);
		// With no birthdate picked, the update is refused by a toast first.
		toast("Set your Birthdate");
		// A name of only a space is treated as empty.
		type(edit, R.id.edt_edit_profile_displayname, " ");
		click(edit, R.id.btn_edit_profile_update);
		assertEquals("Username cannot be empty", error(edit, R.id.edt_edit_profile_displayname));
	}

	@Test
	public void birthdatePickerRefusesFutureDatesAndAgesUnderThree()
	{
		UserProfileEditActivity edit = openEditProfile(AppDriver.newUser("1"), AppDriver.PASSWORD);
		pickBirthdate(edit, YEAR + 1, 0, 1);
		toast("Birthdate cannot be future date");
		pickBirthdate(edit, YEAR - 1, 0, 1);
		toast("You should me minimum 3 years old to play this game");
		assertEquals("", text(edit, R.id.tv_edit_profile_birthdate));
	}

	@Test
	public void updateRefusesAStoredBirthdateInTheFutureOrUnderThreeYears()
	{
		String email = AppDriver.newUser("1");
		String[][] cases = { { (YEAR + 1) + "-01-20", "Birthdate cannot be future date" },
				{ (YEAR - 1) + "-01-20", "You should be minimum 3 years old to play this game" } };
		for (String[] c : cases)
		{
			// Each pass writes the bad birthdate straight through the API, because the picker
			// itself would refuse it; the edit screen then loads it and the check on Update runs.
			JSONObject user = AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD);
			AppDriver.post("api/update_user_profile", "user_id", user.optString("user_id"), "country_id", "1",
					"display_name", "Young Tester", "birthdate", c[0]);
			UserProfileEditActivity edit = openEditProfile(email, AppDriver.PASSWORD);
			click(edit, R.id.btn_edit_profile_update);
			toast(c[1]);
			// Waits long enough for a finish that might follow the toast, so the assertion below
			// is meaningful.
			AppDriver.idle(500);
			assertFalse(edit.isFinishing());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cropAPictureUploadItAndSeeItOnTheProfile() throws Exception
	{
		String email = AppDriver.newUser("1");
		UserProfileEditActivity edit = openEditProfile(email, AppDriver.PASSWORD);
		click(edit, R.id.img_edit_profile_logo);
		CropImage crop = AppDriver.next(CropImage.class);
		click(crop, R.id.btnCamera);
		// A plain 400 by 300 red bitmap stays red at its centre whatever the crop keeps.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// Answers the captured camera intent the way a camera thumbnail result does, with the
		// bitmap in the "data" extra.
		shadowOf(crop).receiveResult(AppDriver.nextStarted("camera"), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		click(crop, R.id.save);
		// Hands the crop screen's result back to the edit screen, which Robolectric does not do on
		// its own.
		AppDriver.returnResult(edit, crop);
		// A birthdate must be set, or Update stops at the birthdate toast.
		pickBirthdate(edit, 1990, 4, 12);
		click(edit, R.id.btn_edit_profile_update);
		closePopup("Profile updated successfully.");
		String name = AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).getString("profile_pic");
		assertTrue(name, name.endsWith(".jpg"));
		profile.pause().resume();
		ImageView picture = profile.get().findViewById(R.id.img_user_profile_userphoto);
		// Polls until the profile image is a bitmap drawable whose centre is red, so any other
		// picture fails.
		AppDriver.runUntil("the red picture", () -> picture.getDrawable() instanceof BitmapDrawable && isRed(((BitmapDrawable) picture.getDrawable()).getBitmap()));
	}

	@Test
	public void soundCheckboxTurnsSoundsOffAndOn()
	{
		UserProfileEditActivity edit = openEditProfile(AppDriver.newUser("1"), AppDriver.PASSWORD);
		click(edit, R.id.cb_edit_profile_play_sound);
		toast("Sound is Off");
		// A fresh AppPreferences is read after each click to check the stored value, not just the
		// toast.
		assertFalse(new AppPreferences(edit).isPlaySound());
		click(edit, R.id.cb_edit_profile_play_sound);
		toast("Sound is On");
		assertTrue(new AppPreferences(edit).isPlaySound());
	}

	@Test
	public void changePasswordTwiceInARow()
	{
		String email = AppDriver.newUser("1");
		UserProfileEditActivity edit = openEditProfile(email, AppDriver.PASSWORD);
		changePassword(edit, AppDriver.PASSWORD, "secret3", "secret3");
		closePopup("Password Updated Successfully!");
		// The second change uses the first new password as the old one, so it passes only if the
		// first change was saved; the login below must succeed with the latest.
		changePassword(edit, "secret3", "secret4", "secret4");
		closePopup("Password Updated Successfully!");
		AppDriver.login(email, "secret4");
	}

	@Test
	public void changePasswordChecksOldPasswordLengthAndRetype()
	{
		UserProfileEditActivity edit = openEditProfile(AppDriver.newUser("1"), AppDriver.PASSWORD);
		String[][] cases = { { "", "secret5", "secret5", "Enter Old Password" }, { "wrong11", "secret5", "secret5", "Invalid Old Password" },
				{ AppDriver.PASSWORD, "abc", "abc", "Too Short Password" }, { AppDriver.PASSWORD, "secret5", "secret6", "Password Mismatch" } };
		for (String[] c : cases)
		{
			Dialog dialog = changePassword(edit, c[0], c[1], c[2]);
			assertTrue(dialog.isShowing());
			String shown = null;
			for (int id : new int[] { R.id.edt_change_password_old, R.id.edt_change_password_new, R.id.edt_change_password_retypenew })
			{
				// Keeps the first non-null error in field order, so the test does not depend on
				// which field carries the message.
				shown = shown != null ? shown : error(dialog, id);
			}
			assertEquals(c[3], shown);
			// Dismissed so the next case's dialog lookup finds the newly opened dialog.
			dialog.dismiss();
		}
	}

	@Test
	public void setAPasswordForAFacebookAccountThenLogInWithIt() throws Exception
	{
		// nanoTime keeps the email and Facebook id unique per run, so the backend creates a new
		// account each time.
		String email = "fb" + System.nanoTime() + "@quizi.test";
		Facebook.setTestAccount(new JSONObject().put("id", "77" + System.nanoTime() % 100000).put("email", email)
				.put("first_name", "Fay").put("last_name", "Book").put("name", "Fay Book").put("gender", "female")
				.put("birthday", "04/12/1991"));
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		click(home, R.id.btn_mainscreen_fblogin);
		// The Facebook login lands on the Dashboard, from which the usual profile path is
		// followed.
		UserProfileEditActivity edit = openEditProfile(AppDriver.next(DashboardActivity.class));
		// An account created through Facebook has no password yet, so the link reads Set Password
		// and the old-password field is hidden.
		assertEquals("Set Password", text(edit, R.id.tv_edit_profile_change_password));
		Dialog dialog = changePassword(edit, null, "secret7", "secret8");
		assertEquals("Password Mismatch", error(dialog, R.id.edt_change_password_retypenew));
		dialog.dismiss();
		changePassword(edit, null, "secret7", "secret7");
		closePopup("Congratulations! Password Set Successfully. Now you can access your account with 'Quizi Login' also..!");
		// Logging in with the set password shows it now works for the email login.
		AppDriver.login(email, "secret7");
	}

	/** Opens My Profile from the Dashboard's menu and waits for its refresh from the backend; also used by MoneyJobsTest. */
	static ActivityController<UserProfileActivity> openProfile(Activity dashboard)
	{
		// Robolectric only records the started intent, so the profile activity is built from that
		// intent here.
		menu(dashboard, "UserProfile");
		ActivityController<UserProfileActivity> shown = Robolectric.buildActivity(UserProfileActivity.class,
				AppDriver.nextStarted("profile")).setup();
		// Lets the profile's refresh from the backend finish before callers read its views.
		settle();
		return shown;
	}

	private UserProfileEditActivity openEditProfile(String email, String password)
	{
		return openEditProfile(AppDriver.login(email, password));
	}

	private UserProfileEditActivity openEditProfile(DashboardActivity dashboard)
	{
		profile = openProfile(dashboard);
		// The refresh button on the profile opens the edit screen, as the tests rely on.
		click(profile.get(), R.id.btnRefresh);
		return AppDriver.next(UserProfileEditActivity.class);
	}

	private static void pickBirthdate(UserProfileEditActivity edit, int year, int month, int day)
	{
		click(edit, R.id.layoutBDate);
		// The birthdate row opens a DatePickerDialog, the newest dialog at this point.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the date listener time to show its toast or update the label before the caller
		// checks.
		AppDriver.idle(100);
	}

	/** Opens the password dialog, types into its fields (old is null when it is hidden) and taps Update. */
	private static Dialog changePassword(UserProfileEditActivity edit, String old, String password, String retype)
	{
		click(edit, R.id.tv_edit_profile_change_password);
		Dialog dialog = dialog(R.id.edt_change_password_new);
		// A null old password means the dialog is expected to hide that field, as for an account
		// with no password yet.
		assertEquals(old == null ? View.GONE : View.VISIBLE, dialog.findViewById(R.id.edt_change_password_old).getVisibility());
		type(dialog, R.id.edt_change_password_old, old);
		type(dialog, R.id.edt_change_password_new, password);
		type(dialog, R.id.edt_change_password_retypenew, retype);
		click(dialog, R.id.btn_change_password_update);
		return dialog;
	}

	private static boolean isRed(Bitmap bitmap)
	{
		int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// The loose thresholds allow for JPEG compression and scaling of the uploaded picture.
		return Color.red(centre) > 200 && Color.green(centre) < 60 && Color.blue(centre) < 60;
	}
}
