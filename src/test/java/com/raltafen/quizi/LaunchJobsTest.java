/*
 * Checks where the splash screen leads at launch. Logged out, it reaches HomeScreen with its four
 * login and sign-up buttons. Logged in, it reaches the Dashboard with the category list and the
 * notification badge. Offline, it still moves on but leaves install tracking and today's date
 * unset. Each test starts SplashActivity itself. loggedIn first stores a login and drains the
 * activity starts that the login left recorded, so the next start read is the splash's own. The
 * background test runs the registration service by hand from the intent the splash started, then
 * waits for the preferences it writes.
 */
package com.raltafen.quizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.raltafen.quizi.adapter.DashboardListAdapter;
import com.raltafen.quizi.pushnotification.RegistrationIntentService;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.GlobalApplicationClass;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2 and 80: opening the app logged out or in, and the calls it makes in the background at launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest
{
	/**
	 * Reads the same application-wide preferences the activities write, so the assertions see what
	 * the app stored.
	 */
	private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void launchLoggedOutGoesToHomeScreen()
	{
		Robolectric.buildActivity(SplashActivity.class).setup();
		HomeScreen home = AppDriver.next(HomeScreen.class);
		for (int id : new int[] { R.id.btn_mainscreen_login, R.id.btn_mainscreen_signup, R.id.btn_mainscreen_fblogin, R.id.btn_mainscreen_gmaillogin })
		{
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		}
	}

	@Test
	public void launchOfflineWithNoCachedCategoriesStillGoesOn()
	{
		AppDriver.offline();
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.next(HomeScreen.class);
		// Offline, the launch leaves the install-tracking flag false and the stored date empty.
		assertFalse(prefs.isInstallTrackSubmitted());
		assertEquals("", prefs.getTodayDate());
	}

	@Test
	public void launchLoggedInGoesToDashboard()
	{
		loggedIn();
		Robolectric.buildActivity(SplashActivity.class).setup();
		DashboardActivity dashboard = AppDriver.next(DashboardActivity.class);
		// lv_category_list is a static field, so the wait reads whichever list the current
		// Dashboard set. It waits until the adapter is a header wrapper around a
		// DashboardListAdapter; no adapter, or another kind, keeps it waiting.
		AppDriver.runUntil("categories", () -> DashboardActivity.lv_category_list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) DashboardActivity.lv_category_list.getAdapter()).getWrappedAdapter() instanceof DashboardListAdapter);
		// The count is taken from the wrapped adapter, so rows added by the header wrapper are not
		// counted.
		assertEquals(4, ((HeaderViewListAdapter) DashboardActivity.lv_category_list.getAdapter()).getWrappedAdapter().getCount());
		TextView badge = dashboard.findViewById(R.id.tv_dashboard_notify_count);
		AppDriver.runUntil("notification badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void launchTracksInstallRegistersDeviceAndChecksVersion()
	{
		loggedIn();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Robolectric only records the service start, so the test builds the service from that
		// intent and runs onStartCommand with flags 0 and start id 1.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
		AppDriver.runUntil("install tracked", prefs::isInstallTrackSubmitted);
		AppDriver.runUntil("device token", () -> prefs.getDeviceToken().length() > 0);
		// The stored device token must equal the static GlobalApplicationClass.registrationId.
		assertEquals(GlobalApplicationClass.registrationId, prefs.getDeviceToken());
		// The stored date must be today in the dd-MM-yyyy pattern, with dashes between the
		// two-digit day, the two-digit month and the four-digit year.
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), prefs.getTodayDate());
		AppDriver.next(DashboardActivity.class);
	}

	/** A stored login as the Login screen leaves it, once its Dashboard has reported the installed version. */
	private void loggedIn()
	{
		AppDriver.login(AppDriver.newUser("2"), AppDriver.PASSWORD);
		// Waits until the Dashboard left by the login has stored the reported version, so no late
		// write from it lands during the launch under test.
		AppDriver.runUntil("installed version reported", () -> prefs.getLatestAppVersion().equals("13.0"));
		// The empty loop discards every recorded activity start, so the next start a test reads
		// comes from the splash built afterwards.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
		{
		}
	}
}
