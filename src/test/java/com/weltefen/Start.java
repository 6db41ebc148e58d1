package com.weltefen;

import android.app.Activity;
import android.content.Intent;

import com.weltefen.activity.welcome.welcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the server stand-in, then the launcher activity as a device
 * starts it, following each screen it opens; prints the screen it lands on.
 * Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Screens.setUp();
		Activity screen = Screens.launch(welcomeActivity.class);
		// Follows at most 10 screens, so a loop of redirects still ends.
		for (int i = 0; i < 10; i++) {
			System.out.println("== " + screen.getClass().getSimpleName());
			Intent next = null;
			// Up to 50 passes of 100 ms each, about 5 s of looper time per screen.
			for (int wait = 0; wait < 50 && next == null; wait++) {
				// An always-true condition makes waitFor just run the tasks that are due.
				Screens.waitFor("a moment", () -> true);
				org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
						.idleFor(java.time.Duration.ofMillis(100));
				next = Screens.started(screen);
			}
			// No new screen started: this is where the app settles.
			if (next == null) {
				break;
			}
			// asSubclass fails if the started component is not an Activity.
			screen = Screens.launch(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next);
		}
		System.out.println("Landed on " + screen.getClass().getSimpleName() + ":");
		System.out.println(Screens.texts(screen));
	}
}
