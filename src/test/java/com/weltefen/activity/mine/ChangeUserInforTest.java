/*
 * Robolectric tests of the profile editor, opened from the me tab of a freshly logged-in user. The
 * first test sets a birthday, a blood type, interests and a signature, and saves them. It then
 * checks the stored user record and a second visit to the screen. The other tests upload an
 * avatar, once accepted and once refused after logging out. forResult and answer carry the round
 * trip to the interest and signature screens. me() fetches the user record with the id and key
 * held in preferences.
 */
package com.weltefen.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.RegistInterestActivity;
import com.weltefen.activity.activities.date.WheelView;
import com.weltefen.utils.PreferenceUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeUserInforTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** The profile screen, from the "me" tab of a new user's home. */
	private static ChangeUserInforActivity profile(HomeActivity home) {
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.fragment_me_infor_rel);
		return Screens.next(home, ChangeUserInforActivity.class);
	}

	/** Opens the screen {@code from} started for a result. */
	private static <T extends Activity> T forResult(Activity from, Class<T> cls) {
		// getNextStartedActivityForResult is read here, so this must follow the click that started
		// the screen, and it takes each pending start only once.
		return Screens.launch(cls, shadowOf(from).getNextStartedActivityForResult().intent);
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	private static void answer(Activity from, Activity to) {
		// The screen must have finished before its result is passed back with receiveResult,
		// because Robolectric does not deliver it on its own.
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	private static Map<String, Object> me(Activity activity) {
		PreferenceUtils prefs = PreferenceUtils.getInstance(activity);
		return Screens.call("GET", "user/get/" + prefs.getSettingUserID() + "?TRANSKEY=" + prefs.getSettingUserTRANSKEY(), null);
	}

	@Test
	public void birthdayBloodTypeInterestsAndSignatureAreSavedAndShownOnTheNextVisit() {
		HomeActivity home = Screens.home("小明", "pw");
		ChangeUserInforActivity change = profile(home);

		Screens.click(change, R.id.mine_change_user_infor_birth_rel);
		PopupWindow birth = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) birth.getContentView().findViewById(R.id.year_date)).setCurrentItem(2000 - 1950);
		((WheelView) birth.getContentView().findViewById(R.id.month_date)).setCurrentItem(4);
		((WheelView) birth.getContentView().findViewById(R.id.day_date)).setCurrentItem(20);
		// The wheels were set to zero-based indexes from 1950, January and day 1: 50, 4 and 20
		// give the 2000-05-21 asserted after saving.
		birth.getContentView().findViewById(R.id.submit).performClick();

		Screens.click(change, R.id.mine_change_user_infor_bloodtype_rel);
		// The third blood-type button is stored as AB型.
		ShadowDialog.getLatestDialog().findViewById(R.id.type_button_3).performClick();

		Screens.click(change, R.id.mine_change_user_infor_interest_rel);
		RegistInterestActivity interests = forResult(change, RegistInterestActivity.class);
		Screens.click(interests, R.id.regist_interest_movie);
		Screens.click(interests, R.id.regist_interest_travel);
		Screens.click(interests, R.id.reg);
		answer(change, interests);

		Screens.click(change, R.id.mine_change_user_infor_sign_rel);
		EditSignActivity sign = forResult(change, EditSignActivity.class);
		Screens.type(sign, R.id.signature, "爱生活，爱旅行");
		Screens.click(sign, R.id.title_right_btn);
		answer(change, sign);
		// Once the signature is answered, the row shows 已修改 in place of the text.
		assertTrue(Screens.texts(change).contains("已修改"));

		Screens.click(change, R.id.mine_change_user_infor_right_btn);
		// The save is taken as done when the latest dialog is no longer showing.
		Screens.waitFor("the save", () -> !ShadowDialog.getLatestDialog().isShowing());
		Map<String, Object> me = me(change);
		assertEquals("2000-05-21", me.get("BIRTHDAY"));
		// No constellation was chosen on screen. 双子座 is stored next to the 2000-05-21 birthday.
		assertEquals("双子座", me.get("CONSTELLATION"));
		assertEquals("AB型", me.get("BLOODTYPE"));
		assertEquals(Arrays.asList("电影", "旅行"), me.get("INTEREST"));
		assertEquals("爱生活，爱旅行", me.get("ABOUT"));

		ChangeUserInforActivity again = profile(home);
		// The second visit shows the interests joined by two spaces, in the order they were
		// picked.
		for (String saved : new String[] { "2000-05-21", "双子座", "AB型", "电影  旅行" }) {
			assertTrue(saved, Screens.texts(again).contains(saved));
		}
		// A save that leaves the signature alone keeps it.
		Screens.click(again, R.id.mine_change_user_infor_right_btn);
		Screens.waitFor("the second save", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("爱生活，爱旅行", me(again).get("ABOUT"));
	}

	/** Picks the app's own icon from the album as the new avatar. */
	private static void pickAvatar(ChangeUserInforActivity change) {
		Screens.click(change, R.id.cover_user_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_detail_picture).performClick();
		// The photo dialog must have started an ACTION_PICK. It is answered with a PNG from the
		// source tree, found through a relative path, so the tests must run from the module's
		// root.
		IntentForResult pick = shadowOf(change).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri png = Uri.fromFile(new File("src/main/res/drawable/icon_test.png").getAbsoluteFile());
		shadowOf(change).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png));
	}

	@Test
	public void aNewAvatarIsUploadedAndBecomesMyIcon() {
		ChangeUserInforActivity change = profile(Screens.home("小明", "pw"));
		pickAvatar(change);
		Screens.waitFor("the new avatar", () -> "头像更换成功".equals(ShadowToast.getTextOfLatestToast()));
		String icon = PreferenceUtils.getInstance(change).getSettingUserICON();
		// The saved icon begins with "f" and must equal the ICON in the server's user record.
		assertTrue(icon.startsWith("f"));
		assertEquals(icon, me(change).get("ICON"));
	}

	@Test
	public void anAvatarTheServerRefusesIsReportedAndNotKept() {
		ChangeUserInforActivity change = profile(Screens.home("小明", "pw"));
		// Logging out first makes the screen's key stale. The upload is refused and the icon
		// preference keeps its value.
		Screens.call("GET", "user/logout?TRANSKEY=" + PreferenceUtils.getInstance(change).getSettingUserTRANSKEY(), null);
		pickAvatar(change);
		Screens.waitFor("the refusal", () -> "头像更换失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", PreferenceUtils.getInstance(change).getSettingUserICON());
	}
}
