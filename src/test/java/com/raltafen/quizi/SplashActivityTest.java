package com.raltafen.quizi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
	@Before
	public void startBackend()
	{
		AppDriver.startBackend();
	}

	@Test
	public void launchWithNoStoredUserGoesToHomeScreen()
	{
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.next(HomeScreen.class);
	}
}
