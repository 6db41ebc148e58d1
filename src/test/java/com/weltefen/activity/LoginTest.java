/*
 * Tests the login screen. A good login must reach the home screen, store the server's key and the
 * user's name, pass the key and user id in the home intent, and write local Couchbase documents. A
 * wrong password or empty fields must start nothing and store no key. A later launch of
 * welcomeActivity must log in with the saved credentials, or open the login screen once they no
 * longer work.
 */
package com.weltefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.welcome.welcomeActivity;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.button.CircularProgressButton;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** Logs in from the login screen and returns the home screen's intent. */
	public static Intent logIn(String mobile, String password) {
		LoginActivity login = Screens.launch(LoginActivity.class);
		Screens.type(login, R.id.username, mobile);
		Screens.type(login, R.id.password, password);
		Screens.click(login, R.id.login);
		return Screens.next(login, HomeActivity.class).getIntent();
	}

	@Test
	public void goodLoginReachesHomeWithTheServersKeyAndLocalDocuments() throws Exception {
		String mobile = Screens.registerUser("小明", "secret");
		// The user id comes from a separate login; the key from that reply is not used.
		String myId = (String) ((Map) Screens.loginUser(mobile, "secret").get("ME")).get("_id");

		Intent home = logIn(mobile, "secret");

		PreferenceUtils prefs = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
		String key = prefs.getSettingUserTRANSKEY();
		// The stored key and the key in the intent must match.
		assertEquals(key, home.getStringExtra("TRANSKEY"));
		assertEquals(myId, home.getStringExtra("userId"));
		assertEquals("小明", prefs.getSettingUserName());
		// the key is the server's: it logs this user out
		assertEquals("success", Screens.call("GET", "user/logout?TRANSKEY=" + key, null).get("RETCODE"));
		Couchdb couchdb = new Couchdb(RuntimeEnvironment.getApplication());
		// These local documents exist only once the login has finished; MyFans must also carry an
		// "infor" entry.
		assertNotNull(couchdb.getExistingLocalDocumentById("MyAttention"));
		assertNotNull(couchdb.getExistingLocalDocumentById("MyAttentingIG"));
		assertNotNull(couchdb.getExistingLocalDocumentById("MyFans").get("infor"));
	}

	@Test
	public void wrongPasswordIsRefusedAndAnEmptyFieldSendsNothing() {
		String mobile = Screens.registerUser("小红", "right");
		LoginActivity login = Screens.launch(LoginActivity.class);
		Screens.click(login, R.id.login);
		// With both fields empty, the button's progress stays 0.
		assertEquals(0, ((CircularProgressButton) login.findViewById(R.id.login)).getProgress());

		Screens.type(login, R.id.username, mobile);
		Screens.type(login, R.id.password, "wrong");
		Screens.click(login, R.id.login);
		// Waits for the latest toast to show the refusal text.
		Screens.waitFor("the refusal", () -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Screens.started(login));
		// No key is stored after a refused login.
		assertEquals("", PreferenceUtils.getInstance(login).getSettingUserTRANSKEY());
	}

	@Test
	public void nextLaunchLogsInByItselfOrFallsBackToLogin() {
		String mobile = Screens.registerUser("小刚", "pw1");
		logIn(mobile, "pw1");
		welcomeActivity welcome = Screens.launch(welcomeActivity.class);
		// logIn saved the credentials, so the welcome screen goes straight to the home screen.
		Screens.next(welcome, HomeActivity.class);

		// With the saved password changed, the automatic login fails and the welcome screen opens
		// the login screen instead.
		PreferenceUtils.getInstance(welcome).setSettingUserPWD("changed");
		welcomeActivity refused = Screens.launch(welcomeActivity.class);
		Screens.next(refused, LoginActivity.class);
	}
}
