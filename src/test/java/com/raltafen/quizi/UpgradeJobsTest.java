/*
 * Checks the version check the app makes at launch. SplashActivity stores the backend's latest
 * version in AppPreferences and opens AppVersionUpgrade instead of the dashboard when that version
 * is higher. Tests set the server's version through admin/app_version, and the After method resets
 * it to 13.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raltafen.quizi.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest
{
	private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

	/** Logs a new user in, as a launch after an earlier session finds one stored. */
	@Before
	public void logIn()
	{
		AppDriver.login(AppDriver.newUser("2"), AppDriver.PASSWORD);
		// Setup finishes only once the app has reported the installed version, as the
		// AppPreferences flag shows.
		AppDriver.runUntil("installed version reported", prefs::isCalledAppVersionServiceFirstTime);
	}

	@After
	public void resetServerVersion()
	{
		AppDriver.post("admin/app_version", "latest_app_version", "13");
	}

	@Test
	public void higherServerVersionOpensTheUpgradeWhoseUpdateOpensTheStore()
	{
		AppDriver.post("admin/app_version", "latest_app_version", "14");
		launchAndAwaitVersion("14");
		// With a higher server version, the dashboard opens and is finished at once, and the
		// upgrade screen follows.
		assertTrue(AppDriver.next(DashboardActivity.class).isFinishing());
		AppVersionUpgrade upgrade = AppDriver.next(AppVersionUpgrade.class);
		click(upgrade, R.id.btn_app_version_update);
		Intent store = AppDriver.nextStarted("store page");
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Update opens the market page named by the string resource market_quizi.
		assertEquals(upgrade.getString(R.string.market_quizi), store.getDataString());
	}

	@Test
	public void sameServerVersionKeepsTheDashboardAndIsCheckedOnceADay() throws Exception
	{
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.runBackground();
		// The first launch finds no newer version and leaves the dashboard open.
		assertFalse(AppDriver.next(DashboardActivity.class).isFinishing());
		AppDriver.post("admin/app_version", "latest_app_version", "14");
		// A second launch on the same day must not ask again, so the stored version stays 13.0
		// even though the server now has 14.
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.runBackground();
		assertEquals("13.0", prefs.getLatestAppVersion());
		assertFalse(AppDriver.next(DashboardActivity.class).isFinishing());
	}

	/**
	 * Launches the app and waits, with the main looper standing still, until the daily check
	 * has stored the server's version.
	 */
	private void launchAndAwaitVersion(String version)
	{
		Robolectric.buildActivity(SplashActivity.class).setup();
		// runBackground runs the AsyncTasks that TestGlobalApplicationClass routed to
		// AppDriver.BACKGROUND.
		AppDriver.runBackground();
		assertEquals(version, prefs.getLatestAppVersion());
	}
}
