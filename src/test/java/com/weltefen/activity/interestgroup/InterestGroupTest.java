/*
 * Drives the me tab's interest-group rows on Robolectric against the stub API server. The static
 * helpers set up server-side state directly through Screens.call: they register users, create
 * groups and read groups back. Screens are reached the way a user would, by logging in on
 * LoginActivity and clicking rows of the me tab. Each test makes its own college with college(),
 * so the zone and the lists hold only the groups that test created. Assertions read the rendered
 * text through Screens.texts and then ask the server again (ig, ig/query) to confirm that a tap
 * changed stored data.
 */
package com.weltefen.activity.interestgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.LoginActivity;
import com.weltefen.activity.activities.details.MorePicSelectActivity;
import com.weltefen.activity.attenionig.AttentionIGNewActivity;
import com.weltefen.activity.detail.IGDetailActivity;
import com.weltefen.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The interest-group rows of the me tab: the zone, creating a group, my followed and joined groups. */
@RunWith(RobolectricTestRunner.class)
public class InterestGroupTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** A college of its own, so that no other test's groups or users show. */
	public static String college() {
		// A second call in the same test gives a different college, which the first test uses to
		// create a group that must stay out of the zone.
		return "c" + Screens.newMobile();
	}

	/** Registers a user of the college through the server's registration steps; returns the mobile. */
	public static String register(String name, String college) {
		String mobile = Screens.newMobile();
		// The order matters: getsms makes the server hold a code for this mobile. checksms then
		// sends back exactly that code, read from ApiServer.lastSms, before the final POST
		// registers the user.
		Screens.call("GET", "user/reg/" + mobile + "/getsms/", null);
		Screens.call("GET", "user/reg/" + mobile + "/checksms/" + ApiServer.lastSms(mobile), null);
		Map<String, Object> user = new HashMap<String, Object>();
		// Every user gets the password "pw", which meTab and other rely on when logging in. SCHOOL
		// and ENROLLMENT are fixed, so only the name and college vary between users.
		for (String[] field : new String[][] { { "MOBILE", mobile }, { "PASSWORD", "pw" }, { "NAME", name },
				{ "SEX", "男" }, { "COLLEGE", college }, { "SCHOOL", "1000101" }, { "ENROLLMENT", "2024" } }) {
			user.put(field[0], field[1]);
		}
		Screens.call("POST", "user/reg/", user);
		return mobile;
	}

	/** A new user of the college logs in on the login screen and opens the me tab. */
	public static HomeActivity meTab(String name, String college) {
		LoginActivity login = Screens.launch(LoginActivity.class);
		// The registered mobile is the login name, so each call of meTab logs in a user no other
		// test knows.
		Screens.type(login, R.id.username, register(name, college));
		Screens.type(login, R.id.password, "pw");
		Screens.click(login, R.id.login);
		// Screens.next returns the HomeActivity that the login click started. The me tab is then
		// clicked so that its rows can be used by row().
		HomeActivity home = Screens.next(login, HomeActivity.class);
		Screens.click(home, R.id.home_tab_me);
		return home;
	}

	/** The screen a row of the me tab opens. */
	public static <T extends Activity> T row(HomeActivity home, int row, Class<T> cls) {
		Screens.click(home, row);
		// Returns whatever activity the clicked row started, typed as cls.
		return Screens.next(home, cls);
	}

	public static String key(Context context) {
		// This is the TRANSKEY the app saved after logging in. Passing it to server calls acts as
		// the user shown on screen, as the third test does to follow a group and to create one.
		return PreferenceUtils.getInstance(context).getSettingUserTRANSKEY();
	}

	/** Another user of the college, logged in on the server: {TRANSKEY, ME}. */
	public static Map<String, Object> other(String name, String college) {
		// This logs in on the server only and leaves the app's stored login untouched, so the
		// screen keeps showing the user from meTab.
		return Screens.loginUser(register(name, college), "pw");
	}

	public static String id(Map<String, Object> login) {
		// Reads the user's id from the "ME" map of a loginUser reply.
		return (String) ((Map<?, ?>) login.get("ME")).get("_id");
	}

	/** A group of the college created on the server by the holder of key; returns its id. */
	public static String createIG(Object key, String name, String college) {
		Map<String, Object> ig = new HashMap<String, Object>();
		ig.put("NAME", name);
		ig.put("INTRODUCE", name + "简介");
		ig.put("COLLEGE", college);
		// The key goes in as the TRANSKEY query parameter, so the holder of that key becomes the
		// creator. The tests expect a new group to show "1人关注", one follower, before anyone else
		// follows it.
		return (String) Screens.call("POST", "ig/create?TRANSKEY=" + key, ig).get("_id");
	}

	public static Map<String, Object> ig(String id) {
		// The "ATTENTION" list of this reply holds the ids of the group's followers.
		return Screens.call("GET", "ig/" + id + "/get", null);
	}

	/** A small picture on the device. */
	public static File picture(Context context) throws IOException {
		// The file name is fixed, so a second call in the same context overwrites the same file.
		File file = new File(context.getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a 40 by 30 bitmap as PNG. The picker result in the second test passes its
			// path.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void theZoneShowsMyCollegesGroupsTwoToARowAndATileFollowsAndUnfollows() {
		// Another user creates two groups in this college and one in a fresh college. Only the
		// first two may appear.
		String college = college();
		Map<String, Object> other = other("老张", college);
		createIG(other.get("TRANSKEY"), "篮球社", college);
		String chess = createIG(other.get("TRANSKEY"), "棋社", college);
		createIG(other.get("TRANSKEY"), "外院社", college());

		HomeActivity home = meTab("小王", college);
		String me = PreferenceUtils.getInstance(home).getSettingUserID();
		IGZoneActivity zone = row(home, R.id.fragment_me_ig_zone_rel, IGZoneActivity.class);
		// The tiles load from the server asynchronously, so the test waits for them before
		// asserting.
		Screens.waitFor("the tiles", () -> Screens.texts(zone).contains("棋社"));
		// Tiles show the name followed by the follower count, and the left tile comes before the
		// right one. 篮球社 is therefore on the left and 棋社 on the right, which is why the right-hand
		// buttons below act on 棋社.
		assertTrue(Screens.texts(zone).contains("篮球社\n1人关注\n棋社\n1人关注"));
		assertFalse(Screens.texts(zone).contains("外院社"));

		// The right follow button toggles. The first click moves 棋社 from 1 to 2 followers and adds
		// this user to ATTENTION. The second click goes back to 1 and removes the user.
		Screens.click(zone, R.id.ig_zone_image_button_right);
		Screens.waitFor("the follow", () -> Screens.texts(zone).contains("棋社\n2人关注"));
		assertTrue(((List<?>) ig(chess).get("ATTENTION")).contains(me));
		Screens.click(zone, R.id.ig_zone_image_button_right);
		Screens.waitFor("the unfollow", () -> Screens.texts(zone).contains("棋社\n1人关注"));
		assertFalse(((List<?>) ig(chess).get("ATTENTION")).contains(me));

		Screens.click(zone, R.id.ig_zone_image_right_fr);
		// Tapping the right tile opens the group's detail page with the group's id in the "IGId"
		// extra.
		assertEquals(chess, Screens.next(zone, IGDetailActivity.class).getIntent().getStringExtra("IGId"));
	}

	@Test
	public void aGroupCreatedWithItsPicturesIsFoundInTheZoneButNotWithoutAName() throws IOException {
		String college = college();
		HomeActivity home = meTab("小创", college);
		IGZoneActivity zone = row(home, R.id.fragment_me_ig_zone_rel, IGZoneActivity.class);
		// The college is new, so the zone starts empty and shows the blank image.
		Screens.waitFor("the empty zone", () -> zone.findViewById(R.id.blankImg).isShown());
		Screens.click(zone, R.id.interest_group_zone_create);
		CreateIGActivity create = Screens.next(zone, CreateIGActivity.class);
		// This intent imitates a picker result: a list holding one path under "selectedImage".
		Intent picked = new Intent().putExtra("selectedImage", new ArrayList<String>(Arrays.asList(picture(create).getPath())));
		// Each of the three image views starts MorePicSelectActivity. A cancelled result comes
		// back first and an OK result with the picture second, so the cancel path must not disturb
		// the pick that follows.
		for (int view : new int[] { R.id.create_ig_image_icon, R.id.create_ig_background, R.id.create_ig_evidence }) {
			Screens.click(create, view);
			Intent pick = Screens.started(create);
			assertEquals(MorePicSelectActivity.class.getName(), pick.getComponent().getClassName());
			shadowOf(create).receiveResult(pick, Activity.RESULT_CANCELED, null);
			shadowOf(create).receiveResult(pick, Activity.RESULT_OK, picked);
		}
		Screens.type(create, R.id.create_ig_about, "每周下棋");
		Screens.click(create, R.id.create_ig_right_btn);
		// With only the introduction filled in and no name, sending shows "信息请填写完整" and the screen
		// stays open.
		assertEquals("信息请填写完整", ShadowToast.getTextOfLatestToast());

		Screens.type(create, R.id.create_ig_name, "围棋社");
		Screens.click(create, R.id.create_ig_right_btn);
		// The create screen finishes once the server has accepted the group.
		Screens.waitFor("the new group", create::isFinishing);
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("COLLEGE", college);
		// The college is new, so the first group the query returns is the one just created.
		Map<?, ?> ig = (Map<?, ?>) ((List<?>) Screens.call("POST", "ig/query", query).get("IGS")).get(0);
		assertEquals("每周下棋", ig.get("INTRODUCE"));
		// One evidence picture was picked, so CHECKIMG holds exactly one entry.
		assertEquals(1, ((List<?>) ig.get("CHECKIMG")).size());
		assertTrue(!ig.get("ICON").equals("") && !ig.get("BACKGROUND").equals(""));

		IGZoneActivity again = row(home, R.id.fragment_me_ig_zone_rel, IGZoneActivity.class);
		// Opening the zone again reloads it. The new group shows with one follower, its creator.
		Screens.waitFor("the group in the zone", () -> Screens.texts(again).contains("围棋社\n1人关注"));
	}

	@Test
	public void myFollowedGroupsListEveryGroupIFollowAndMyJoinedGroupsThoseIManage() {
		String college = college();
		Map<String, Object> other = other("老李", college);
		// The other user creates 音乐社 and 书法社. This user then follows 音乐社 on the server and creates
		// 摄影社.
		String music = createIG(other.get("TRANSKEY"), "音乐社", college);
		createIG(other.get("TRANSKEY"), "书法社", college);
		HomeActivity home = meTab("小关", college);
		Screens.call("GET", "ig/" + music + "/attention?TRANSKEY=" + key(home), null);
		createIG(key(home), "摄影社", college);

		AttentionIGNewActivity followed = row(home, R.id.fragment_me_attention_ig_lin, AttentionIGNewActivity.class);
		Screens.waitFor("my followed groups", () -> Screens.texts(followed).contains("摄影社"));
		// The followed list shows the name, the college and the follower count. That count is 2
		// for 音乐社: its creator plus this user.
		assertTrue(Screens.texts(followed).contains("音乐社\n" + college + "\n2 人关注"));
		// 书法社 was never followed by this user, so it is absent.
		assertFalse(Screens.texts(followed).contains("书法社"));
		ListView list = (ListView) followed.findViewById(R.id.list);
		// The first row is 音乐社, as the IGId extra of the detail page that opens confirms.
		list.getChildAt(0).findViewById(R.id.attention_ig_fr).performClick();
		assertEquals(music, Screens.next(followed, IGDetailActivity.class).getIntent().getStringExtra("IGId"));

		MyManageNewActivity joined = row(home, R.id.fragment_me_our_ig_lin, MyManageNewActivity.class);
		Screens.waitFor("my joined groups", () -> Screens.texts(joined).contains("摄影社"));
		// The joined list holds only groups this user created. 音乐社 is followed but not managed, so
		// it is absent.
		assertFalse(Screens.texts(joined).contains("音乐社"));
		Screens.click(joined, R.id.manage_ig_right_btn);
		// The right button of the joined list starts the create screen.
		assertEquals(CreateIGActivity.class.getName(), Screens.started(joined).getComponent().getClassName());
	}
}
