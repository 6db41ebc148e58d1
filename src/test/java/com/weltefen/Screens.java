package com.weltefen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.map.ObjectMapper;

import org.robolectric.Robolectric;

import stubserver.ApiServer;

/**
 * Drives the app's screens as a user would: starts the server stand-in, opens the screens
 * the app starts, and lets the main looper run until a reply has come.
 */
public class Screens {

	/**
	 * The counter starts at a clock-dependent value below 100000, so numbers vary between runs.
	 * Each call adds one first: a seed of 4217 gives "13900004218" as the first number.
	 */
	private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 100000));

	/**
	 * Each test is a fresh install on a device: the server stand-in runs, and the app's static
	 * singletons, which a new process would not have, are cleared.
	 */
	public static void setUp() {
		ApiServer.start();
		// Only static fields can be cleared here (set on a null target). A renamed field throws
		// NoSuchFieldException, wrapped in a RuntimeException, which fails every test in setUp.
		clearStatic(com.weltefen.utils.PreferenceUtils.class, "mPreferenceUtils");
		clearStatic(com.weltefen.db.couchbase.Couchdb.class, "manager");
	}

	private static void clearStatic(Class<?> cls, String field) {
		try {
			java.lang.reflect.Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A mobile number no other test has used in this run. */
	public static String newMobile() {
		return "139" + String.format("%08d", mobiles.incrementAndGet());
	}

	/** Calls the server stand-in as the app does: GET with the query in the path, POST with a JSON body. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> call(String method, String path, Map<String, Object> body) {
		try {
			// Paths are relative and have no leading slash; they are appended straight to the base
			// URL.
			HttpURLConnection conn = (HttpURLConnection) new URL(ApiServer.start() + path).openConnection();
			conn.setRequestMethod(method);
			// A null body sends no content and no Content-Type, which is how every GET here is
			// made.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(new ObjectMapper().writeValueAsBytes(body));
				}
			}
			// A 4xx or 5xx status makes getInputStream throw, and the reply must be a JSON object.
			// Either failure ends the test as a RuntimeException.
			try (InputStream in = conn.getInputStream()) {
				return new ObjectMapper().readValue(in, Map.class);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a user through the server's own registration steps; returns the mobile. */
	public static String registerUser(String name, String password) {
		String mobile = newMobile();
		call("GET", "user/reg/" + mobile + "/getsms/", null);
		call("GET", "user/reg/" + mobile + "/checksms/" + ApiServer.lastSms(mobile), null);
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("MOBILE", mobile);
		user.put("PASSWORD", password);
		user.put("NAME", name);
		user.put("SEX", "男");
		// Every user registered here gets this college and school; other tests expect "10001" and
		// "1000101" on screen.
		user.put("COLLEGE", "10001");
		user.put("SCHOOL", "1000101");
		user.put("ENROLLMENT", "2024");
		user.put("INTEREST", java.util.Arrays.asList("音乐"));
		user.put("ICON", "");
		call("POST", "user/reg/", user);
		return mobile;
	}

	/** A new user, registered on the server, logs in on the login screen: their home screen. */
	public static com.weltefen.activity.HomeActivity home(String name, String password) {
		// The user is registered through the server directly, but the login goes through the real
		// screen.
		String mobile = registerUser(name, password);
		com.weltefen.activity.LoginActivity login = launch(com.weltefen.activity.LoginActivity.class);
		type(login, com.weltefen.R.id.username, mobile);
		type(login, com.weltefen.R.id.password, password);
		click(login, com.weltefen.R.id.login);
		return next(login, com.weltefen.activity.HomeActivity.class);
	}

	/** Logs a user in through the server; returns the whole reply (TRANSKEY, ME ...). */
	public static Map<String, Object> loginUser(String mobile, String password) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("MOBILE", mobile);
		body.put("PASSWORD", password);
		return call("POST", "user/login", body);
	}

	/** Runs the main looper, clock included, until the condition holds (20 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The 20 s limit is wall-clock time. The looper's own clock moves 100 ms per pass.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Advancing the looper clock lets delayed posts (timers, postDelayed) fire. The short
			// sleep gives the server and network threads time to reply.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Runs tasks that are already due once the condition holds, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent());
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so it is on screen
		// when returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until {@code from} starts an activity of class {@code cls}, then opens it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// A one-slot array, because the lambda can only capture effectively final variables.
		Intent[] started = new Intent[1];
		waitFor(cls.getSimpleName(), () -> {
			Intent i;
			// getNextStartedActivity consumes each intent. Intents of other classes skipped here
			// are lost to later checks.
			while ((i = shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					started[0] = i;
					return true;
				}
			}
			return false;
		});
		// The new activity gets the captured intent, so its extras reach it as they would on a
		// device.
		return launch(cls, started[0]);
	}

	/** The next activity that {@code from} started, of whatever class, or null. */
	public static Intent started(Activity from) {
		// This consumes the intent it returns; a second call gives the next one, or null.
		return shadowOf(from).getNextStartedActivity();
	}

	public static void type(Activity activity, int id, String text) {
		TextView view = (TextView) activity.findViewById(id);
		assertNotNull(view);
		view.setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		// Runs handlers the click posted, so results are visible right after click().
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of a screen, one a line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Depth-first, so texts come in layout order. A view that is not VISIBLE hides its whole
	 * subtree.
	 */
	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint, as the screen does; the login hint is found this way.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				sb.append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
