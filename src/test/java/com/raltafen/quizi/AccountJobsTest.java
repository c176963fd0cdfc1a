package com.raltafen.quizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.raltafen.quizi.adapter.LeftMenuAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-10: registering, logging in (e-mail, Facebook, Google), a forgotten password, logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	@Before
	public void startBackend()
	{
		AppDriver.startBackend();
	}

	@After
	public void clearFacebookAccount()
	{
		Facebook.setTestAccount(null);
	}

	@Test
	public void registerWithEmailPasswordAndCountry()
	{
		Registeration form = fromHome(R.id.btn_mainscreen_signup, Registeration.class);
		AppDriver.runUntil("countries", () -> form.findViewById(R.id.pb_register).getVisibility() != View.VISIBLE);
		String email = "reg" + System.nanoTime() + "@quizi.test";
		fill(form, "Reg Tester", email, "secret1", "secret1");
		form.findViewById(R.id.btn_register_select_country).performClick();
		ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.lv_countrylist);
		search("xyz");
		settle();
		assertEquals(10, countries.getAdapter().getCount());
		pickCountry("ger", "Germany");
		assertEquals("Germany", text(form, R.id.btn_register_select_country));
		form.findViewById(R.id.btn_register_joinus).performClick();
		click(popup("Please confirm your email address as we will send activation link on it."), R.id.btn_popup_ok);
		click(popup("Congratulations! You have successfully registered with Quizi. Please check your email and activate Quizi account."), R.id.btn_popup_ok);
		AppDriver.next(LoginActivity.class);
		JSONObject account = AppDriver.post("api/login", "email", email, "password", "secret1");
		assertEquals("Reg Tester", account.optString("display_name"));
		assertEquals("6", account.optString("country_id"));
	}

	@Test
	public void registrationChecksTheFormThenTheServer()
	{
		Registeration form = fromHome(R.id.btn_mainscreen_signup, Registeration.class);
		form.findViewById(R.id.btn_register_joinus).performClick();
		toast("Select Country");
		assertEquals("Enter Display Name", error(form, R.id.edt_register_displayname));
		assertEquals("Enter Email Address", error(form, R.id.edt_register_emailid));
		assertEquals("Enter Password", error(form, R.id.edt_register_password));
		assertEquals("Re-type Password", error(form, R.id.edt_confirm_password));
		AppDriver.runUntil("countries", () -> form.findViewById(R.id.pb_register).getVisibility() != View.VISIBLE);
		form.findViewById(R.id.btn_register_select_country).performClick();
		pickCountry("fra", "France");
		fill(form, "Reg Tester", "abc@", "secret1", "secret1");
		form.findViewById(R.id.btn_register_joinus).performClick();
		assertEquals("Invalid Email Address", error(form, R.id.edt_register_emailid));
		fill(form, "Reg Tester", "alice@quizi.test", "abc12", "abc12");
		form.findViewById(R.id.btn_register_joinus).performClick();
		assertEquals("Password must be atleast of 6 characters", error(form, R.id.edt_register_password));
		fill(form, "Reg Tester", "alice@quizi.test", "secret1", "secret2");
		form.findViewById(R.id.btn_register_joinus).performClick();
		assertEquals("Password Mismatch", error(form, R.id.edt_confirm_password));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		fill(form, "Reg Tester", "alice@quizi.test", "secret1", "secret1");
		form.findViewById(R.id.btn_register_joinus).performClick();
		click(popup("Please confirm your email address as we will send activation link on it."), R.id.btn_popup_ok);
		toast("This email address is already registered with Quizi.");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginWithEmailShowsNameAndPointsInMenu()
	{
		LoginActivity login = fromHome(R.id.btn_mainscreen_login, LoginActivity.class);
		type(login, R.id.edt_login_emailid, "bob@quizi.test");
		type(login, R.id.edt_login_password, "bob123");
		login.findViewById(R.id.btn_login_playnow).performClick();
		View header = menuRow(AppDriver.next(DashboardActivity.class), "UserProfile");
		assertEquals("Bob Player", text(header, R.id.leftmenu_displayname));
		assertEquals("320 QP", text(header, R.id.leftmenu_totalscore));
	}

	@Test
	public void loginChecksTheFormThenTheServer()
	{
		LoginActivity login = fromHome(R.id.btn_mainscreen_login, LoginActivity.class);
		type(login, R.id.edt_login_emailid, "bob@quizi.test");
		login.findViewById(R.id.btn_login_playnow).performClick();
		assertEquals("Enter Password", error(login, R.id.edt_login_password));
		type(login, R.id.edt_login_emailid, "bob@quizi");
		type(login, R.id.edt_login_password, "bob123");
		login.findViewById(R.id.btn_login_playnow).performClick();
		assertEquals("Invalid Email Address", error(login, R.id.edt_login_emailid));
		type(login, R.id.edt_login_emailid, "bob@quizi.test");
		type(login, R.id.edt_login_password, "wrong1");
		login.findViewById(R.id.btn_login_playnow).performClick();
		toast("Invalid Email Address or Password");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordShowsServerMessageAndCloses()
	{
		String email = AppDriver.newUser("1");
		LoginActivity login = fromHome(R.id.btn_mainscreen_login, LoginActivity.class);
		login.findViewById(R.id.tv_login_forgot_password).performClick();
		ForgotPasswordActivity forgot = AppDriver.next(ForgotPasswordActivity.class);
		type(forgot, R.id.edtEmailId, email);
		forgot.findViewById(R.id.btnSend).performClick();
		click(popup("A new password has been sent to your email address."), R.id.btn_popup_ok);
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordChecksTheEmailAndStaysOnRefusal()
	{
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		forgot.findViewById(R.id.btnSend).performClick();
		assertEquals("Enter Email Address", error(forgot, R.id.edtEmailId));
		type(forgot, R.id.edtEmailId, "abc@");
		forgot.findViewById(R.id.btnSend).performClick();
		assertEquals("Invalid Email Address", error(forgot, R.id.edtEmailId));
		type(forgot, R.id.edtEmailId, "nobody@quizi.test");
		forgot.findViewById(R.id.btnSend).performClick();
		click(popup("This email address is not registered with Quizi."), R.id.btn_popup_ok);
		assertFalse(forgot.isFinishing());
	}

	@Test
	public void loginWithFacebook() throws Exception
	{
		String email = "fb" + System.nanoTime() + "@quizi.test";
		Facebook.setTestAccount(new JSONObject().put("id", "4711").put("email", email).put("first_name", "Fay")
				.put("last_name", "Book").put("name", "Fay Book").put("gender", "female").put("birthday", "03/25/1990"));
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.findViewById(R.id.btn_mainscreen_fblogin).performClick();
		AppDriver.next(DashboardActivity.class);
		JSONObject account = AppDriver.post("api/login_fb_gmail", "from", "1", "email", email);
		assertEquals("Fay Book", account.optString("display_name"));
		assertEquals("1990-03-25", account.optString("birthdate"));
	}

	@Test
	public void facebookCancelledOrWithoutEmail() throws Exception
	{
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.findViewById(R.id.btn_mainscreen_fblogin).performClick();
		toast("Authentication with Facebook cancelled!");
		assertTrue(home.findViewById(R.id.btn_mainscreen_fblogin).isEnabled());
		Facebook.setTestAccount(new JSONObject().put("id", "4712").put("first_name", "No").put("last_name", "Mail").put("name", "No Mail"));
		home.findViewById(R.id.btn_mainscreen_fblogin).performClick();
		click(popup("Failed to retrieve your facebook account details. Join us by Quizi."), R.id.btn_popup_ok);
		AppDriver.next(Registeration.class);
	}

	@Test
	public void loginWithGoogle()
	{
		String email = "jane.doe" + System.nanoTime() + "@gmail.test";
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.findViewById(R.id.btn_mainscreen_gmaillogin).performClick();
		AppDriver.next(DashboardActivity.class);
		JSONObject account = AppDriver.post("api/login_fb_gmail", "from", "2", "email", email);
		assertEquals("Jane", account.optString("fname"));
		assertEquals("2", account.optString("register_from"));
	}

	@Test
	public void googleWithoutAccountOrOffline()
	{
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.findViewById(R.id.btn_mainscreen_gmaillogin).performClick();
		toast("No Google Account Found!");
		assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar1).getVisibility());
		assertTrue(home.findViewById(R.id.btn_mainscreen_gmaillogin).isEnabled());
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		home.findViewById(R.id.btn_mainscreen_gmaillogin).performClick();
		toast("No Internet Connection");
	}

	@Test
	public void logoutFromMenuGoesHomeAndStaysLoggedOut()
	{
		DashboardActivity dashboard = AppDriver.login(AppDriver.newUser("1"), AppDriver.PASSWORD);
		menuRow(dashboard, "Logout").performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Exit Quizi?", text(confirm.getWindow().getDecorView(), R.id.txtMessage));
		click(confirm, R.id.btnYes);
		AppDriver.next(HomeScreen.class);
		assertTrue(dashboard.isFinishing());
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.next(HomeScreen.class);
	}

	@Test
	public void logoutNotNowStaysOnDashboard()
	{
		DashboardActivity dashboard = AppDriver.login("bob@quizi.test", "bob123");
		menuRow(dashboard, "Logout").performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		click(confirm, R.id.btnNotNow);
		assertFalse(confirm.isShowing());
		assertFalse(dashboard.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void backFromLoginAndRegistrationGoesHome()
	{
		LoginActivity login = fromHome(R.id.btn_mainscreen_login, LoginActivity.class);
		login.findViewById(R.id.btnBack).performClick();
		AppDriver.next(HomeScreen.class);
		assertTrue(login.isFinishing());
		Registeration form = fromHome(R.id.btn_mainscreen_signup, Registeration.class);
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.next(HomeScreen.class);
		assertTrue(form.isFinishing());
	}

	private static <T extends Activity> T fromHome(int button, Class<T> screen)
	{
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.findViewById(button).performClick();
		return AppDriver.next(screen);
	}

	private static void fill(Registeration form, String name, String email, String password, String confirm)
	{
		type(form, R.id.edt_register_displayname, name);
		type(form, R.id.edt_register_emailid, email);
		type(form, R.id.edt_register_password, password);
		type(form, R.id.edt_confirm_password, confirm);
	}

	private static void search(String prefix)
	{
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ac_countrylist_search)).setText(prefix);
	}

	/** Types a prefix into the open country dialog's search box and taps the one row left. */
	private static void pickCountry(String prefix, String country)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		search(prefix);
		ListView list = dialog.findViewById(R.id.lv_countrylist);
		AppDriver.runUntil("countries starting with " + prefix, () -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		TextView row = list.getChildAt(0).findViewById(R.id.tv_countrylist_countryname);
		assertEquals(country, row.getText().toString());
		row.performClick();
		assertFalse(dialog.isShowing());
	}

	/** The row of the Dashboard's left menu for the given entry. */
	private static View menuRow(DashboardActivity dashboard, String entry)
	{
		ListView menu = find(dashboard.getWindow().getDecorView());
		shadowOf(menu).populateItems();
		for (int i = 0; i < menu.getChildCount(); i++)
		{
			if (text(menu.getChildAt(i), R.id.leftmenu_categoryname).equals(entry))
			{
				return menu.getChildAt(i);
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	private static ListView find(View view)
	{
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof LeftMenuAdapter)
		{
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			ListView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** The popup (layout popup_ok_cancel) showing the given message, once it shows. */
	private static Dialog popup(String message)
	{
		AppDriver.runUntil("popup " + message, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_popup_msg);
			return text != null && text.getText().toString().equals(message);
		});
		return ShadowDialog.getLatestDialog();
	}

	private static void toast(String message)
	{
		AppDriver.runUntil("toast " + message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Half a second of real time for background work, with the main looper running. */
	private static void settle()
	{
		for (int i = 0; i < 50; i++)
		{
			AppDriver.idle(10);
		}
	}

	private static String error(Activity screen, int id)
	{
		CharSequence error = ((EditText) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	private static void click(Dialog dialog, int id)
	{
		dialog.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id)
	{
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
