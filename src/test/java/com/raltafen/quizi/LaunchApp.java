/*
 * Boots the app under Robolectric with native graphics, starting from the manifest's launch
 * intent, and follows each activity the app starts until three quiet seconds pass. It then prints
 * the last activity's class and saves a PNG of its window. The backend starts first so the first
 * screens find it running. The loop idles in steps of 100 ms and, after each step, asks the
 * application shadow for a newly started activity. start turns that intent's component class name
 * into an activity class and runs it through setup.
 */
package com.raltafen.quizi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would (run with mvn test -Dtest=LaunchApp): the backend replacement,
 * then the manifest's launcher activity, following each activity the app starts until it rests;
 * prints the activity shown and writes a picture of its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp
{
	@Test
	public void launch() throws Exception
	{
		AppDriver.startBackend();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity shown = start(intent);
		// The quiet window uses wall-clock time and restarts whenever a new activity is built, so
		// a chain of redirects is followed to its end.
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 3000)
		{
			AppDriver.idle(100);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents with no component, such as implicit view or share intents, are skipped
			// because start needs a class name to load.
			if (next != null && next.getComponent() != null)
			{
				shown = start(next);
				quietSince = System.currentTimeMillis();
			}
		}
		System.out.println("Activity shown: " + shown.getClass().getName());
		View screen = shown.getWindow().getDecorView();
		// The size comes from the decor view's layout after setup; a zero width or height would
		// make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException
	{
		// The component must name a class on the test classpath, or Class.forName throws
		// ClassNotFoundException.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
