/*
 * Robolectric tests of the app's start-up path. On a first launch the welcome screen leads through
 * the guide to the login screen and writes isFirstIn as false to the first_pref preferences; a
 * later launch goes from welcome straight to login. A reply that is not JSON, injected into the
 * welcome screen's handler, also ends on the login screen with a toast. Screens.setUp runs before
 * each test.
 */
package com.weltefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.welcome.welcomeActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	@Test
	public void firstLaunchGoesThroughTheGuideAndTheNextOneStraightToLogin() {
		welcomeActivity welcome = Screens.launch(welcomeActivity.class);
		Whatsnew guide = Screens.next(welcome, Whatsnew.class);
		((ViewPager) guide.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(5);
		Screens.click(guide, R.id.whats_start);
		LoginActivity login = Screens.next(guide, LoginActivity.class);
		assertTrue(Screens.texts(login).contains(login.getString(R.string.login_phone_hint)));
		// The default passed here is true, so the assertion only holds if the guide run actually
		// stored isFirstIn as false.
		assertFalse(login.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));

		// A second launch in the same test reads that flag, so it skips the guide and goes to
		// LoginActivity.
		welcomeActivity again = Screens.launch(welcomeActivity.class);
		Screens.next(again, LoginActivity.class);
		assertEquals(null, Screens.started(again));
	}

	@Test
	public void anAutoLoginReplyThatIsNotJsonLeadsToTheLoginScreen() throws Exception {
		welcomeActivity welcome = Screens.launch(welcomeActivity.class);
		// mainHandler is private, so reflection fetches it to post a message as if a login request
		// had answered.
		Field field = welcomeActivity.class.getDeclaredField("mainHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(welcome);
		// the login reply (MSG_LOGIN_2) as a proxy's error page
		Message reply = handler.obtainMessage(1002);
		reply.getData().putString("json", "<html>502 Bad Gateway</html>");
		handler.sendMessage(reply);
		Screens.next(welcome, LoginActivity.class);
		// The welcome screen is expected to handle the HTML body by showing the network-failure
		// toast and moving on to login.
		assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
	}
}
