/*
 * Robolectric tests of the home screen's status tab, run against ApiServer. Each test registers
 * users and publishes statuses with direct HTTP calls, then logs in through LoginActivity. It
 * opens one of the three sub-tabs and checks the rows that the feed adapter builds. Three shadows
 * let the TabHost and its LocalActivityManager run their embedded tab activities under
 * Robolectric. setUp gives every test its own coordinate and college and publishes the coordinate
 * as system properties, which tearDown clears. Helpers wrap the server calls (register, key, post)
 * and the list gestures (feed, loadMore, pull, share).
 */
package com.weltefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.information.image.InformationImagePagerActivity;
import com.weltefen.widget.xlistview.XListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.ApiServer;

/** The status tab: the three feeds, like, delete and the image pager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StatusTabTest.TabActivities.class, StatusTabTest.RealTabHost.class, StatusTabTest.RealTabSpec.class })
public class StatusTabTest {

	/** Robolectric can't launch LocalActivityManager's activities: each tab's activity is built as Robolectric builds one. */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * Tab activities already built, keyed by tab id. A repeated startActivity for the same id
		 * returns the existing window instead of building a second instance.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			if (!started.containsKey(id)) {
				// Runs the full create, start, postCreate and resume sequence on the class named
				// in the intent, so the tab's content exists and its resume work has run before
				// its window is handed to the TabHost.
				started.put(id, Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).create().start().postCreate(null).resume().get());
			}
			return started.get(id).getWindow();
		}
	}

	/** Robolectric's TabHost only records its tabs: these let the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	// Same empty shadow for TabSpec, so the tab indicators that feed() clicks are built by the
	// framework's own code.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Seeded with nanoTime modulo 1000 (0 to 999), so separate runs are likely to start from
	// different values. Being static and atomic, it gives each setUp in a run the next value.
	private static final AtomicInteger places = new AtomicInteger((int) (System.nanoTime() % 1000));
	private double lat;
	private double lon;
	private String college;

	/** Each test has its own place and college, so the feeds show only its own statuses. */
	@Before
	public void setUp() {
		Screens.setUp();
		int n = places.incrementAndGet();
		// lat cycles through 25 bands, 5 degrees apart, from -60 to 60. lon moves on by 5 degrees
		// every 25 tests, from -175 to 170 over 70 steps, so 1750 consecutive n give distinct
		// points. Example: n=27 gives lat -60+5*2=-50 and lon -175+5*1=-170.
		lat = -60 + 5 * (n % 25);
		lon = -175 + 5 * (n / 25 % 70);
		// The college code is "9" followed by n, so it also differs per test; register gives it to
		// every user it creates.
		college = "9" + n;
		// These properties carry the test's place to the app under test. The "" concatenation
		// formats the doubles, e.g. -50.0.
		System.setProperty("weltefen.latitude", "" + lat);
		System.setProperty("weltefen.longitude", "" + lon);
	}

	@After
	public void tearDown() {
		// Cleared after each test so the coordinate doesn't leak into tests that don't set one.
		System.clearProperty("weltefen.latitude");
		System.clearProperty("weltefen.longitude");
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Reads alternating key and value arguments. Keys must be Strings, an odd count throws
		// ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps its later
		// value.
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	/** Registers a user of this test's college through the server; returns the mobile. */
	String register(String name) {
		String mobile = Screens.newMobile();
		// Registration is done in its protocol order: request an SMS code, confirm it with the
		// code ApiServer recorded for this mobile, then post the profile.
		Screens.call("GET", "user/reg/" + mobile + "/getsms/", null);
		Screens.call("GET", "user/reg/" + mobile + "/checksms/" + ApiServer.lastSms(mobile), null);
		// SCHOOL is the college code plus 01, so every user of one test shares both college and
		// school; the nearby rows show them as 同校.
		Screens.call("POST", "user/reg/", map("MOBILE", mobile, "PASSWORD", "pw", "NAME", name, "SEX", "男",
				"COLLEGE", college, "SCHOOL", college + "01", "ENROLLMENT", "2024", "INTEREST", Arrays.asList("音乐")));
		return mobile;
	}

	static Map<String, Object> login(String mobile) {
		return Screens.loginUser(mobile, "pw");
	}

	static String key(String mobile) {
		// Logs in afresh on every call and keeps only the session key, so each call to key makes
		// one more login.
		return (String) login(mobile).get("TRANSKEY");
	}

	/** Publishes a status here (100 m north unless LOCATION is given), as the app's state/create does. */
	String post(String key, Object... kv) {
		// 0.0009 degrees of latitude is about 100 m, which the nearby feed shows as 100m. The
		// caller's pairs are merged afterwards, so a LOCATION given there replaces this default.
		Map<String, Object> body = map("LOCATION", map("LATITUDE", lat + 0.0009, "LONGITUDE", lon));
		body.putAll(map(kv));
		return (String) Screens.call("POST", "state/create?TRANSKEY=" + key, body).get("_id");
	}

	static HomeActivity logIn(String mobile) {
		// Logs in through the real login screen, not through the API, so HomeActivity starts from
		// the session the app stored itself.
		LoginActivity login = Screens.launch(LoginActivity.class);
		Screens.type(login, R.id.username, mobile);
		Screens.type(login, R.id.password, "pw");
		Screens.click(login, R.id.login);
		return Screens.next(login, HomeActivity.class);
	}

	/** Opens the status tab's sub-tab (0 nearby, 1 college, 2 followed) and waits for its first answer. */
	static XListView feed(HomeActivity home, int tab) {
		TabHost tabHost = (TabHost) home.findViewById(android.R.id.tabhost);
		// Clicking the indicator switches the TabHost, which starts that sub-tab's activity
		// through the TabActivities shadow and makes its view current.
		tabHost.getTabWidget().getChildTabViewAt(tab).performClick();
		View page = tabHost.getCurrentView();
		XListView list = (XListView) page.findViewById(R.id.techan_xListView);
		// The feed counts as answered once its adapter is set or its blank image is visible, which
		// also covers a feed with nothing to show.
		Screens.waitFor("the feed", () -> list.getAdapter() != null
				|| page.findViewById(R.id.infor_nearby_blank).getVisibility() == View.VISIBLE);
		return list;
	}

	static BaseAdapter rows(XListView list) {
		// XListView wraps the feed adapter in a HeaderViewListAdapter for its header and footer.
		// Unwrapping it gives positions counted from the first status, not from the header.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@SuppressWarnings("unchecked")
	static String text(XListView list, int i) {
		return (String) ((Map<String, Object>) rows(list).getItem(i)).get("TEXT");
	}

	/** Row i as the user sees it. */
	static View row(XListView list, int i) {
		// Builds a fresh row view (no convertView), so the check doesn't depend on which rows the
		// list currently has on screen.
		return rows(list).getView(i, null, list);
	}

	static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void loadMore(XListView list, int count) {
		// Selecting the last position brings the footer into view; clicking it asks for the next
		// page. The wait lasts until the adapter holds exactly count rows.
		list.setSelection(list.getCount() - 1);
		Screens.waitFor("the list's end", () -> list.findViewById(R.id.xlistview_footer_content) != null);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Screens.waitFor(count + " rows", () -> rows(list).getCount() == count);
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(XListView list) {
		// All three events share down time t. Pressing at y=10 and releasing at y=400 gives the
		// 390-pixel downward drag from the top of the list.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** The row's share button opens the repost chooser on its tab. */
	static void share(XListView list, View row) {
		row.findViewById(R.id.infor_nearby_item_tranbutton).performClick();
		// The chooser is a fragment on the tab's own activity, found by its TranSelectDialog tag,
		// which is why the list's context is used rather than HomeActivity.
		Screens.waitFor("the repost chooser", () -> ((Activity) list.getContext()).getFragmentManager()
				.findFragmentByTag("TranSelectDialog") != null);
	}

	static int drawn(android.graphics.drawable.Drawable drawable) {
		// Robolectric records the resource id a drawable was created from, so the tests compare
		// like icons and blank images by R.drawable id.
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void nearbyFeedShowsTheStatusesInRangeAndPagesOn() {
		String author = register("作者");
		String key = key(author);
		// 12 statuses in range are more than one page of 10. The extra status sits 1 degree (about
		// 111 km) north, outside the default range.
		for (int i = 0; i < 12; i++) {
			post(key, "TEXT", "近" + i);
		}
		post(key, "TEXT", "远", "LOCATION", map("LATITUDE", lat + 1, "LONGITUDE", lon));
		XListView list = feed(logIn(register("我")), 0);

		// The first page holds 10, newest first, so 近11 leads.
		assertEquals(10, rows(list).getCount());
		View first = row(list, 0);
		// The body text is shown with two full-width spaces in front of it.
		assertEquals("　　近11", shown(first, R.id.information_card_text_body));
		assertEquals("作者", shown(first, R.id.information_card_name));
		assertEquals("同校", shown(first, R.id.information_card_college));
		assertEquals("100m", shown(first, R.id.information_card_distance));
		// The second page brings in the remaining two, ending with the oldest status at index 11.
		loadMore(list, 12);
		assertEquals("近0", text(list, 11));

		// 50 on the range bar is 250 km: the status 111 km away comes first
		SeekBar range = (SeekBar) ((View) list.getParent()).findViewById(R.id.infor_nearby_seekbar);
		range.setProgress(50);
		// Setting the progress in code doesn't fire the end of a drag, so the test calls
		// onStopTrackingTouch itself, and that call starts the reload.
		shadowOf(range).getOnSeekBarChangeListener().onStopTrackingTouch(range);
		Screens.waitFor("the wider range", () -> "远".equals(text(list, 0)));
		// The wider search starts again from its first page, so the count is 10 again rather than
		// growing.
		assertEquals(10, rows(list).getCount());
	}

	@Test
	public void collegeFeedShowsMyCollegesInterestGroupsAndPagesOn() {
		String key = key(register("社长"));
		String ig = (String) Screens.call("POST", "ig/create?TRANSKEY=" + key, map("NAME", "摄影社")).get("_id");
		// The second group is created with COLLEGE 1, another college, so its status 外校 must stay
		// out of this feed.
		String other = (String) Screens.call("POST", "ig/create?TRANSKEY=" + key, map("NAME", "外校社", "COLLEGE", "1"))
				.get("_id");
		for (int i = 0; i < 11; i++) {
			post(key, "TEXT", "社" + i, "IGID", ig, "TYPE", 2);
		}
		post(key, "TEXT", "外校", "IGID", other, "TYPE", 2);
		// A status with no IGID and no TYPE 2 is not a group post and must also stay out.
		post(key, "TEXT", "不是社团的");
		String me = register("我");
		Screens.call("GET", "state/" + post(key, "TEXT", "我赞的", "IGID", ig, "TYPE", 2, "IMG", Arrays.asList("f1", "f2", "f3"))
				+ "/great/add?TRANSKEY=" + key(me), null);
		Screens.call("GET", "state/" + post(key, "TEXT", "社长赞的", "IGID", ig, "TYPE", 2, "IMG",
				Arrays.asList(map("URL", "f4", "WIDTH", 800, "HEIGHT", 400))) + "/great/add?TRANSKEY=" + key, null);
		XListView list = feed(logIn(me), 1);

		// 11 group posts plus the 2 liked ones make 13 matching statuses; the first page shows 10.
		assertEquals(10, rows(list).getCount());
		View liked = row(list, 1);
		assertEquals("　　我赞的", shown(liked, R.id.information_card_text_body));
		assertEquals("摄影社", shown(liked, R.id.information_card_name));
		assertEquals("同校", shown(liked, R.id.information_card_college));
		assertEquals(R.drawable.icon_like_filled, drawn(liked.findViewById(R.id.infor_nearby_item_likebutton).getBackground()));
		// the same row view shown for a status liked only by someone else: an empty heart
		rows(list).getView(0, liked, list);
		assertEquals(R.drawable.icon_like_empty, drawn(liked.findViewById(R.id.infor_nearby_item_likebutton).getBackground()));
		// and back to the status with three images: its grid loses the wide photo's size
		rows(list).getView(1, liked, list);
		ViewGroup.LayoutParams grid = liked.findViewById(R.id.gridView).getLayoutParams();
		assertEquals(List.of(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
				List.of(grid.width, grid.height));
		// All 13 after the second page, with the oldest, 社0, at index 12.
		loadMore(list, 13);
		assertEquals("社0", text(list, 12));
		View first = row(list, 0);
		// On a group post the avatar opens the group's detail, not the author's page, and passes
		// the group id as IGId.
		first.findViewById(R.id.information_cover_user_photo).performClick();
		Intent group = Screens.started((Activity) list.getContext());
		assertEquals(ig, group.getStringExtra("IGId"));
		assertEquals(com.weltefen.activity.detail.IGDetailActivity.class.getName(), group.getComponent().getClassName());
		share(list, first);
	}

	@Test
	public void followedFeedShowsWhomIFollowAndRefreshes() {
		String followed = register("关注的人");
		String followedKey = key(followed);
		String followedId = (String) ((Map<?, ?>) login(followed).get("ME")).get("_id");
		for (int i = 0; i < 11; i++) {
			post(followedKey, "TEXT", "关注" + i);
		}
		post(key(register("路人")), "TEXT", "路人的");
		String me = register("我");
		Screens.call("GET", "user/attention/" + followedId + "/add?TRANSKEY=" + key(me), null);
		XListView list = feed(logIn(me), 2);

		assertEquals(10, rows(list).getCount());
		assertEquals("关注的人", shown(row(list, 0), R.id.information_card_name));
		// Newest of the 11 first: 关注10.
		assertEquals("关注10", text(list, 0));
		row(list, 0).findViewById(R.id.information_cover_user_photo).performClick();
		Intent author = Screens.started((Activity) list.getContext());
		assertEquals(followedId, author.getStringExtra("userId"));
		assertEquals(com.weltefen.activity.detail.PersonalDetailActivity.class.getName(), author.getComponent().getClassName());
		share(list, row(list, 0));
		// The second page adds the one remaining status, 11 in total.
		loadMore(list, 11);
		assertEquals("关注0", text(list, 10));

		// A status posted after the feed loaded appears only after pulling. The refresh reloads
		// the first page, so the count falls back to 10 although 12 statuses now exist.
		post(followedKey, "TEXT", "新的");
		pull(list);
		Screens.waitFor("the refresh", () -> "新的".equals(text(list, 0)));
		assertEquals(10, rows(list).getCount());
	}

	@Test
	public void likeAndUnlikeAStatus() {
		String other = register("别人");
		String otherKey = key(other);
		String liked = post(otherKey, "TEXT", "赞我");
		String byOther = post(otherKey, "TEXT", "别人赞的");
		// byOther is liked only by its own author, giving a row whose like list doesn't contain
		// me.
		Screens.call("GET", "state/" + byOther + "/great/add?TRANSKEY=" + otherKey, null);
		String me = register("我");
		String myId = (String) ((Map<?, ?>) login(me).get("ME")).get("_id");
		XListView list = feed(logIn(me), 0);
		// byOther was posted later, so it is row 0 and 赞我 is row 1.
		assertEquals("　　赞我", shown(row(list, 1), R.id.information_card_text_body));

		row(list, 1).findViewById(R.id.infor_nearby_item_likebutton).performClick();
		// The wait checks both the server's LIKE list and a row freshly built from the adapter,
		// whose count text must read 1赞.
		Screens.waitFor("the like", () -> ((List<?>) Screens.call("GET", "state/" + liked + "/get", null).get("LIKE"))
				.contains(myId) && shown(row(list, 1), R.id.infor_nearby_item_like).equals("1赞"));
		View row = row(list, 1);
		assertEquals(R.drawable.icon_like_filled, drawn(row.findViewById(R.id.infor_nearby_item_likebutton).getBackground()));
		// the same row view shown for a status liked only by someone else: an empty heart
		rows(list).getView(0, row, list);
		assertEquals(R.drawable.icon_like_empty, drawn(row.findViewById(R.id.infor_nearby_item_likebutton).getBackground()));

		row(list, 1).findViewById(R.id.infor_nearby_item_likebutton).performClick();
		// After the second click LIKE is empty again, and the count text becomes a space before 赞
		// instead of a number.
		Screens.waitFor("the unlike", () -> ((List<?>) Screens.call("GET", "state/" + liked + "/get", null).get("LIKE"))
				.isEmpty() && shown(row(list, 1), R.id.infor_nearby_item_like).equals(" 赞"));
		assertEquals(R.drawable.icon_like_empty,
				drawn(row(list, 1).findViewById(R.id.infor_nearby_item_likebutton).getBackground()));
	}

	@Test
	public void deleteMyOwnStatus() {
		post(key(register("别人")), "TEXT", "别人的");
		String me = register("我");
		String mine = post(key(me), "TEXT", "我的");
		XListView list = feed(logIn(me), 0);
		// The delete button shows only on my own status, which is row 0 here because it was posted
		// last.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.infor_card_delete).getVisibility());
		View delete = row(list, 0).findViewById(R.id.infor_card_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());

		delete.performClick();
		// This AlertDialog is the activity of that name in this package, started from the tab's
		// activity, not a framework dialog.
		AlertDialog dialog = Screens.next((Activity) list.getContext(), AlertDialog.class);
		assertEquals("确定删除这条状态吗？", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		Screens.click(dialog, R.id.btn_ok);
		Screens.waitFor("the delete", dialog::isFinishing);
		// Confirming finishes the dialog with RESULT_OK, and the server then answers
		// state_not_found for the deleted id.
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals("state_not_found", Screens.call("GET", "state/" + mine + "/get", null).get("RETCODE"));
		// The list keeps the deleted row until a refresh; afterwards only the other user's status
		// is left.
		pull(list);
		Screens.waitFor("the refresh", () -> rows(list).getCount() == 1);
		assertEquals("别人的", text(list, 0));
	}

	@Test
	public void imagesOpenFullScreenAndAWidePhotoFitsTheCard() {
		String key = key(register("摄影师"));
		post(key, "TEXT", "三张", "IMG", Arrays.asList("f1", "f2", "f3"));
		// The wide photo is given as a map with WIDTH 800 and HEIGHT 400. It is posted last, so it
		// is row 0.
		post(key, "TEXT", "宽的", "IMG", Arrays.asList(map("URL", "f4", "WIDTH", 800, "HEIGHT", 400)));
		XListView list = feed(logIn(register("我")), 0);

		View wide = row(list, 0);
		GridView grid = (GridView) wide.findViewById(R.id.gridView);
		View photo = grid.getAdapter().getView(0, null, grid).findViewById(R.id.album_image);
		// A single wide photo takes the full width of the grid.
		assertEquals(grid.getLayoutParams().width, photo.getLayoutParams().width);
		// the same row view shown for the status with three images: its grid loses the photo's size
		rows(list).getView(1, wide, list);
		assertEquals(List.of(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
				List.of(grid.getLayoutParams().width, grid.getLayoutParams().height));

		grid = (GridView) row(list, 1).findViewById(R.id.gridView);
		// Item position 1 is the second of the three images, so the pager opens on 2/3.
		grid.performItemClick(null, 1, 1);
		InformationImagePagerActivity pager = Screens.next((Activity) list.getContext(), InformationImagePagerActivity.class);
		assertEquals("2/3", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) pager.findViewById(R.id.pager)).getAdapter();
		assertEquals(3, pages.getCount());
		// Each page's fragment gets a URL made from the ApiServer base and the image id; the third
		// page is f3.
		assertEquals(ApiServer.start() + "file/get/f3", pages.getItem(2).getArguments().getString("url"));
	}

	@Test
	public void emptyFeedsShowTheirBlankImage() {
		HomeActivity home = logIn(register("新人"));
		// The expected blank drawable for each sub-tab, indexed 0 to 2 as in feed().
		int[] blanks = { R.drawable.empty_statement, R.drawable.empty_statement2, R.drawable.empty_statement3 };
		for (int tab = 0; tab < 3; tab++) {
			XListView list = feed(home, tab);
			ImageView blank = (ImageView) ((View) list.getParent()).findViewById(R.id.infor_nearby_blank);
			Screens.waitFor("the blank image", () -> blank.getVisibility() == View.VISIBLE);
			assertEquals(blanks[tab], drawn(blank.getDrawable()));
			View more = list.findViewById(R.id.xlistview_footer_content);
			// With no statuses, the footer that loads more is either absent or hidden.
			assertTrue(more == null || more.getVisibility() == View.GONE);
		}
	}
}
