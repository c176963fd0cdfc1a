/*
 * Robolectric tests that drive the account screens as a user would. They use AppDriver helpers for
 * clicks, typing, toasts, dialogs and the next started activity, and check results both on screen
 * and by posting to the server's login endpoints. Tests that create accounts build their e-mails
 * from System.nanoTime, so repeated runs never collide with an earlier registration. The login
 * tests rely on one existing e-mail account and its password. Facebook.setTestAccount and the
 * shadow AccountManager supply the Facebook and Google identities.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.closePopup;
import static com.raltafen.quizi.AppDriver.dialog;
import static com.raltafen.quizi.AppDriver.error;
import static com.raltafen.quizi.AppDriver.menu;
import static com.raltafen.quizi.AppDriver.menuRow;
import static com.raltafen.quizi.AppDriver.offline;
import static com.raltafen.quizi.AppDriver.settle;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static com.raltafen.quizi.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3-10: registering, logging in (e-mail, Facebook, Google), a forgotten password, logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	/**
	 * Runs after every test, whether it passed or failed, so a Facebook identity set by one test
	 * never reaches the next.
	 */
	@After
	public void clearFacebookAccount()
	{
		Facebook.setTestAccount(null);
	}

	@Test
	public void registerWithEmailPasswordAndCountry()
	{
		Registeration form = fromHome(R.id.btn_mainscreen_signup, Registeration.class);
		// Waits until the register progress bar is no longer visible, so the country list has
		// loaded before the dialog is opened.
		AppDriver.runUntil("countries", () -> form.findViewById(R.id.pb_register).getVisibility() != View.VISIBLE);
		String email = "reg" + System.nanoTime() + "@quizi.test";
		fill(form, "Reg Tester", email, "secret1", "secret1");
		click(form, R.id.btn_register_select_country);
		ListView countries = dialog(R.id.lv_countrylist).findViewById(R.id.lv_countrylist);
		search("xyz");
		settle();
		// After a search that matches no country, the list must still hold 10 rows rather than be
		// empty.
		assertEquals(10, countries.getAdapter().getCount());
		pickCountry("ger", "Germany");
		assertEquals("Germany", text(form, R.id.btn_register_select_country));
		click(form, R.id.btn_register_joinus);
		// Joining shows the e-mail confirmation popup first and the success popup second, and both
		// are closed in that order before LoginActivity is expected.
		closePopup("Please confirm your email address as we will send activation link on it.");
		closePopup("Congratulations! You have successfully registered with Quizi. Please check your email and activate Quizi account.");
		AppDriver.next(LoginActivity.class);
		// Reads the new account back from the login endpoint, which shows that the display name
		// and the chosen country (id "6" for Germany) were saved.
		JSONObject account = AppDriver.post("api/login", "email", email, "password", "secret1");
		assertEquals("Reg Tester", account.optString("display_name"));
		assertEquals("6", account.optString("country_id"));
	}

	@Test
	public void registrationChecksTheFormThenTheServer()
	{
		Registeration form = fromHome(R.id.btn_mainscreen_signup, Registeration.class);
		// An empty form flags all four fields and toasts about the country in a single tap.
		click(form, R.id.btn_register_joinus);
		toast("Select Country");
		assertEquals("Enter Display Name", error(form, R.id.edt_register_displayname));
		assertEquals("Enter Email Address", error(form, R.id.edt_register_emailid));
		assertEquals("Enter Password", error(form, R.id.edt_register_password));
		assertEquals("Re-type Password", error(form, R.id.edt_confirm_password));
		AppDriver.runUntil("countries", () -> form.findViewById(R.id.pb_register).getVisibility() != View.VISIBLE);
		click(form, R.id.btn_register_select_country);
		pickCountry("fra", "France");
		// After a country is picked, each later attempt clears the previous error and hits the
		// next one: a malformed e-mail, a 5-character password, then mismatched passwords.
		fill(form, "Reg Tester", "abc@", "secret1", "secret1");
		click(form, R.id.btn_register_joinus);
		assertEquals("Invalid Email Address", error(form, R.id.edt_register_emailid));
		fill(form, "Reg Tester", "alice@quizi.test", "abc12", "abc12");
		click(form, R.id.btn_register_joinus);
		assertEquals("Password must be atleast of 6 characters", error(form, R.id.edt_register_password));
		fill(form, "Reg Tester", "alice@quizi.test", "secret1", "secret2");
		click(form, R.id.btn_register_joinus);
		assertEquals("Password Mismatch", error(form, R.id.edt_confirm_password));
		// No dialog is showing after the mismatch, so form errors stop the flow before the
		// confirmation popup.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		fill(form, "Reg Tester", "alice@quizi.test", "secret1", "secret1");
		click(form, R.id.btn_register_joinus);
		closePopup("Please confirm your email address as we will send activation link on it.");
		// An e-mail that is already registered passes the form checks and the confirmation popup.
		// The server's refusal only shows a toast, and no screen is started.
		toast("This email address is already registered with Quizi.");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginWithEmailShowsNameAndPointsInMenu()
	{
		LoginActivity login = fromHome(R.id.btn_mainscreen_login, LoginActivity.class);
		type(login, R.id.edt_login_emailid, "bob@quizi.test");
		type(login, R.id.edt_login_password, "bob123");
		click(login, R.id.btn_login_playnow);
		// The menu's "UserProfile" row must show the account's display name and its score followed
		// by " QP".
		View header = menuRow(AppDriver.next(DashboardActivity.class), "UserProfile");
		assertEquals("Bob Player", text(header, R.id.leftmenu_displayname));
		assertEquals("320 QP", text(header, R.id.leftmenu_totalscore));
	}

	@Test
	public void loginChecksTheFormThenTheServer()
	{
		LoginActivity login = fromHome(R.id.btn_mainscreen_login, LoginActivity.class);
		type(login, R.id.edt_login_emailid, "bob@quizi.test");
		// With a valid e-mail and no password, only the password field is flagged.
		click(login, R.id.btn_login_playnow);
		assertEquals("Enter Password", error(login, R.id.edt_login_password));
		// An address with no domain suffix fails the format check even though it contains "@".
		type(login, R.id.edt_login_emailid, "bob@quizi");
		type(login, R.id.edt_login_password, "bob123");
		click(login, R.id.btn_login_playnow);
		assertEquals("Invalid Email Address", error(login, R.id.edt_login_emailid));
		type(login, R.id.edt_login_emailid, "bob@quizi.test");
		type(login, R.id.edt_login_password, "wrong1");
		click(login, R.id.btn_login_playnow);
		// Wrong credentials only show a toast: no activity starts and the login screen stays open.
		toast("Invalid Email Address or Password");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordShowsServerMessageAndCloses()
	{
		// Uses an account made by AppDriver.newUser, so the reset is sent for an address the
		// server knows.
		String email = AppDriver.newUser("1");
		LoginActivity login = fromHome(R.id.btn_mainscreen_login, LoginActivity.class);
		click(login, R.id.tv_login_forgot_password);
		ForgotPasswordActivity forgot = AppDriver.next(ForgotPasswordActivity.class);
		type(forgot, R.id.edtEmailId, email);
		click(forgot, R.id.btnSend);
		closePopup("A new password has been sent to your email address.");
		// On success the screen closes after its popup, unlike the refusal in the next test.
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordChecksTheEmailAndStaysOnRefusal()
	{
		// Started directly rather than through the login screen, because only its own checks are
		// under test.
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		click(forgot, R.id.btnSend);
		assertEquals("Enter Email Address", error(forgot, R.id.edtEmailId));
		type(forgot, R.id.edtEmailId, "abc@");
		click(forgot, R.id.btnSend);
		assertEquals("Invalid Email Address", error(forgot, R.id.edtEmailId));
		type(forgot, R.id.edtEmailId, "nobody@quizi.test");
		click(forgot, R.id.btnSend);
		closePopup("This email address is not registered with Quizi.");
		assertFalse(forgot.isFinishing());
	}

	@Test
	public void loginWithFacebook() throws Exception
	{
		String email = "fb" + System.nanoTime() + "@quizi.test";
		Facebook.setTestAccount(new JSONObject().put("id", "4711").put("email", email).put("first_name", "Fay")
				.put("last_name", "Book").put("name", "Fay Book").put("gender", "female").put("birthday", "03/25/1990"));
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		click(home, R.id.btn_mainscreen_fblogin);
		AppDriver.next(DashboardActivity.class);
		JSONObject account = AppDriver.post("api/login_fb_gmail", "from", "1", "email", email);
		assertEquals("Fay Book", account.optString("display_name"));
		assertEquals("1990-03-25", account.optString("birthdate"));
	}

	@Test
	public void facebookCancelledOrWithoutEmail() throws Exception
	{
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		// With no Facebook test account set, login behaves as cancelled: a toast appears and the
		// button is enabled again.
		click(home, R.id.btn_mainscreen_fblogin);
		toast("Authentication with Facebook cancelled!");
		assertTrue(home.findViewById(R.id.btn_mainscreen_fblogin).isEnabled());
		// A profile with no e-mail makes the app give up on Facebook and, after a popup, open the
		// registration screen.
		Facebook.setTestAccount(new JSONObject().put("id", "4712").put("first_name", "No").put("last_name", "Mail").put("name", "No Mail"));
		click(home, R.id.btn_mainscreen_fblogin);
		closePopup("Failed to retrieve your facebook account details. Join us by Quizi.");
		AppDriver.next(Registeration.class);
	}

	@Test
	public void loginWithGoogle()
	{
		String email = "jane.doe" + System.nanoTime() + "@gmail.test";
		// Adds an account of type "com.google" to the shadow AccountManager so the Google button
		// finds it.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		click(home, R.id.btn_mainscreen_gmaillogin);
		AppDriver.next(DashboardActivity.class);
		JSONObject account = AppDriver.post("api/login_fb_gmail", "from", "2", "email", email);
		assertEquals("Jane", account.optString("fname"));
		// register_from "2" is the Google code, matching UserDetails.registered_from.
		assertEquals("2", account.optString("register_from"));
	}

	@Test
	public void googleSignInThatFailsSaysSoAndGivesTheButtonsBack()
	{
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).addAccount(new Account("gone" + System.nanoTime() + "@gmail.test", "com.google"));
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		click(home, R.id.btn_mainscreen_gmaillogin);
		// The account is removed right after the click, so the sign-in started for it fails and
		// the error path runs.
		shadowOf(accounts).removeAllAccounts();
		toast("There is a problem in connecting with gmail, Please try again later.");
		// On failure the progress bar is hidden and the Google button is enabled again, so the
		// user can retry.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar1).getVisibility());
		assertTrue(home.findViewById(R.id.btn_mainscreen_gmaillogin).isEnabled());
	}

	@Test
	public void anotherUserLoggingInBecomesTheStoredUser() throws Exception
	{
		AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		AppDriver.login("bob@quizi.test", "bob123");
		String gmail = "gina" + System.nanoTime() + "@gmail.test";
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(gmail, "com.google"));
		click(Robolectric.buildActivity(HomeScreen.class).setup().get(), R.id.btn_mainscreen_gmaillogin);
		AppDriver.next(DashboardActivity.class);
		// After each login the stored user id must equal the server's id for that account, so a
		// Google or Facebook login replaces an earlier e-mail login.
		assertEquals(AppDriver.post("api/login_fb_gmail", "from", "2", "email", gmail).optString("user_id"), prefs.getUserId());
		String fbmail = "fb" + System.nanoTime() + "@quizi.test";
		Facebook.setTestAccount(new JSONObject().put("id", "4713").put("email", fbmail).put("first_name", "Fay")
				.put("last_name", "Book").put("name", "Fay Book").put("gender", "female").put("birthday", "03/25/1990"));
		click(Robolectric.buildActivity(HomeScreen.class).setup().get(), R.id.btn_mainscreen_fblogin);
		AppDriver.next(DashboardActivity.class);
		assertEquals(AppDriver.post("api/login_fb_gmail", "from", "1", "email", fbmail).optString("user_id"), prefs.getUserId());
		AppDriver.login("bob@quizi.test", "bob123");
		// Logging back in by e-mail restores id 2, held as text in the preferences and as an int
		// in the local database.
		assertEquals("2", prefs.getUserId());
		assertEquals(2, new Database_Helper(RuntimeEnvironment.getApplication()).getUserID());
	}

	@Test
	public void googleWithoutAccountOrOffline()
	{
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		// With no Google account on the device, a toast explains why and the progress bar and
		// button are restored.
		click(home, R.id.btn_mainscreen_gmaillogin);
		toast("No Google Account Found!");
		assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar1).getVisibility());
		assertTrue(home.findViewById(R.id.btn_mainscreen_gmaillogin).isEnabled());
		// Offline, the same click is refused with a connection toast.
		offline();
		click(home, R.id.btn_mainscreen_gmaillogin);
		toast("No Internet Connection");
	}

	@Test
	public void logoutFromMenuGoesHomeAndStaysLoggedOut()
	{
		DashboardActivity dashboard = AppDriver.login(AppDriver.newUser("1"), AppDriver.PASSWORD);
		menu(dashboard, "Logout");
		Dialog confirm = dialog(R.id.btnYes);
		// Logout asks for confirmation in a dialog whose message reads "Exit Quizi?".
		assertEquals("Exit Quizi?", text(confirm, R.id.txtMessage));
		click(confirm, R.id.btnYes);
		AppDriver.next(HomeScreen.class);
		assertTrue(dashboard.isFinishing());
		// A fresh splash screen must lead to HomeScreen, which shows the logout was stored and not
		// only reflected on screen.
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.next(HomeScreen.class);
	}

	@Test
	public void logoutNotNowStaysOnDashboard()
	{
		DashboardActivity dashboard = AppDriver.login("bob@quizi.test", "bob123");
		menu(dashboard, "Logout");
		Dialog confirm = dialog(R.id.btnNotNow);
		click(confirm, R.id.btnNotNow);
		// "Not now" only closes the dialog: the dashboard stays open and no activity starts.
		assertFalse(confirm.isShowing());
		assertFalse(dashboard.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void backFromLoginAndRegistrationGoesHome()
	{
		LoginActivity login = fromHome(R.id.btn_mainscreen_login, LoginActivity.class);
		click(login, R.id.btnBack);
		AppDriver.next(HomeScreen.class);
		assertTrue(login.isFinishing());
		Registeration form = fromHome(R.id.btn_mainscreen_signup, Registeration.class);
		// The back key is sent straight to onKeyDown, so the registration screen's own handler
		// must open HomeScreen and finish.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.next(HomeScreen.class);
		assertTrue(form.isFinishing());
	}

	/**
	 * Starts a fresh HomeScreen, taps the given button and returns the activity that
	 * AppDriver.next reports as started.
	 */
	private static <T extends Activity> T fromHome(int button, Class<T> screen)
	{
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		click(home, button);
		return AppDriver.next(screen);
	}

	/**
	 * Overwrites all four text fields on each call, so every validation step starts from a fully
	 * known form.
	 */
	private static void fill(Registeration form, String name, String email, String password, String confirm)
	{
		type(form, R.id.edt_register_displayname, name);
		type(form, R.id.edt_register_emailid, email);
		type(form, R.id.edt_register_password, password);
		type(form, R.id.edt_confirm_password, confirm);
	}

	private static void search(String prefix)
	{
		// Types into the search box of whichever open dialog holds it.
		type(dialog(R.id.ac_countrylist_search), R.id.ac_countrylist_search, prefix);
	}

	/** Types a prefix into the open country dialog's search box and taps the one row left. */
	private static void pickCountry(String prefix, String country)
	{
		Dialog countries = dialog(R.id.lv_countrylist);
		search(prefix);
		ListView list = countries.findViewById(R.id.lv_countrylist);
		// Waits for exactly one remaining row rather than reading the count at once, since the
		// filtered list is checked only after runUntil sees it.
		AppDriver.runUntil("countries starting with " + prefix, () -> list.getAdapter().getCount() == 1);
		// populateItems lays out the ListView's rows, so getChildAt(0) returns a row to click.
		shadowOf(list).populateItems();
		TextView row = list.getChildAt(0).findViewById(R.id.tv_countrylist_countryname);
		assertEquals(country, row.getText().toString());
		row.performClick();
		// Tapping the row must also close the country dialog.
		assertFalse(countries.isShowing());
	}
}
