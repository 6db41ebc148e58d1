/*
 * Checks three actions of the settings screen, each reached from the me tab of a new user's home.
 * Clearing the cache goes through an AlertDialog started for a result. Feedback is sent from
 * SettingReportDialogFragment and lands in ApiServer.advices(). Logging out empties the stored key
 * and password and ends the session on the server.
 */
package com.weltefen.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.AlertDialog;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.LoginActivity;
import com.weltefen.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** The settings screen, from the "me" tab of a new user's home. */
	private static SettingActivity settings(HomeActivity home) {
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.fragment_me_right_btn);
		return Screens.next(home, SettingActivity.class);
	}

	private static String cacheShown(SettingActivity setting) {
		return ((TextView) setting.findViewById(R.id.setting_cache_text)).getText().toString();
	}

	@Test
	public void clearingTheCacheAsksFirstThenEmptiesIt() throws IOException {
		HomeActivity home = Screens.home("小明", "pw");
		// A 2048-byte file in the cache directory. The regex accepts any two decimals after "2.",
		// so the shown size must round to two point something KB.
		File cached = new File(home.getCacheDir(), "picture.cache");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		SettingActivity setting = settings(home);
		assertTrue(cacheShown(setting), cacheShown(setting).matches("2\\.\\d\\dKB"));

		Screens.click(setting, R.id.setting_clean_cache_rel);
		// The cache row starts AlertDialog for a result. The test launches that dialog itself,
		// using the same intent.
		IntentForResult asked = shadowOf(setting).getNextStartedActivityForResult();
		AlertDialog dialog = Screens.launch(AlertDialog.class, asked.intent);
		assertTrue(Screens.texts(dialog).contains(setting.getString(R.string.sure_to_cache)));
		// The OK click alone sets RESULT_OK and empties the cache directory, since both are
		// checked before the settings screen gets any result.
		Screens.click(dialog, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertFalse(cached.exists());
		assertEquals(0, home.getCacheDir().list().length);
		// Only after the dialog's result is handed back does the settings screen show "0". A
		// freshly opened settings screen shows "0" too.
		shadowOf(setting).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), null);
		assertEquals("0", cacheShown(setting));
		assertEquals("0", cacheShown(settings(home)));
	}

	@Test
	public void feedbackIsSentOnlyWithText() {
		SettingActivity setting = settings(Screens.home("小明", "pw"));
		Screens.click(setting, R.id.setting_report_rel);
		SettingReportDialogFragment report = (SettingReportDialogFragment) setting.getFragmentManager()
				.findFragmentByTag("SettingReportDialog");
		View send = report.getView().findViewById(R.id.setting_report_send);
		// Counts the feedback the server held before, so the check below works whatever earlier
		// tests sent.
		int before = ApiServer.advices().size();

		// Sending with an empty field shows one toast and keeps the dialog open.
		send.performClick();
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(report.getDialog().isShowing());

		((EditText) report.getView().findViewById(R.id.setting_edit_text)).setText("希望能加上夜间模式");
		send.performClick();
		// The second toast comes after the server replies. By then the dialog is gone or hidden.
		Screens.waitFor("the thanks", () -> ShadowToast.shownToastCount() == 2);
		assertFalse(report.getDialog() != null && report.getDialog().isShowing());
		List<Map<String, Object>> advices = ApiServer.advices();
		assertEquals(before + 1, advices.size());
		assertEquals("希望能加上夜间模式", advices.get(before).get("CONTENT"));
		// The stored feedback carries the text and the logged-in user's id as "UID".
		assertEquals(PreferenceUtils.getInstance(setting).getSettingUserID(), advices.get(before).get("UID"));
	}

	@Test
	public void loggingOutEndsTheSessionAndGoesBackToLogin() {
		SettingActivity setting = settings(Screens.home("小明", "pw"));
		PreferenceUtils prefs = PreferenceUtils.getInstance(setting);
		// The key is read before logging out, because logging out empties it in the preferences.
		String key = prefs.getSettingUserTRANSKEY();

		Screens.click(setting, R.id.setting_logout);
		Screens.next(setting, LoginActivity.class);
		assertTrue(setting.isFinishing());
		assertEquals("", prefs.getSettingUserTRANSKEY());
		assertEquals("", prefs.getSettingUserPWD());
		// The old key no longer works on the server: logging out with it again gets
		// "not_logged_in".
		assertEquals("not_logged_in", Screens.call("GET", "user/logout?TRANSKEY=" + key, null).get("RETCODE"));
	}
}
