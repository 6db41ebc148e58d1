/*
 * Drives the interest-group page end to end under Robolectric. Each test seeds users, groups,
 * events and posts through the backend with Screens.call and the shared InterestGroupTest helpers.
 * It then reaches the page through detail, which taps the zone's left tile and waits for the admin
 * icons. The tests check paging of the event list across a tab switch, following and unfollowing
 * by a non-admin, and an admin's background change from an album picture. rows reads the adapter
 * wrapped inside the list's header adapter, so header and footer views are not counted.
 */
package com.weltefen.activity.detail;

import static com.weltefen.activity.interestgroup.InterestGroupTest.college;
import static com.weltefen.activity.interestgroup.InterestGroupTest.createIG;
import static com.weltefen.activity.interestgroup.InterestGroupTest.ig;
import static com.weltefen.activity.interestgroup.InterestGroupTest.key;
import static com.weltefen.activity.interestgroup.InterestGroupTest.meTab;
import static com.weltefen.activity.interestgroup.InterestGroupTest.other;
import static com.weltefen.activity.interestgroup.InterestGroupTest.picture;
import static com.weltefen.activity.interestgroup.InterestGroupTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.fansig.FansIGActivity;
import com.weltefen.activity.interestgroup.IGZoneActivity;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A group's page, opened from its tile in the zone. */
@RunWith(RobolectricTestRunner.class)
public class IGDetailTest {

	/**
	 * Runs before every test, so each test starts from Screens' prepared state and builds its own
	 * users and groups on top of it.
	 */
	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** The page of the zone's first group, once the group and its admins have come. */
	public static IGDetailActivity detail(HomeActivity home) {
		IGZoneActivity zone = row(home, R.id.fragment_me_ig_zone_rel, IGZoneActivity.class);
		// The tile only enters the view tree once the zone has loaded its groups, so a click
		// before this wait would find no view.
		Screens.waitFor("the tile", () -> zone.findViewById(R.id.ig_zone_image_left_fr) != null);
		Screens.click(zone, R.id.ig_zone_image_left_fr);
		IGDetailActivity detail = Screens.next(zone, IGDetailActivity.class);
		// The first admin icon showing means the group and its admins have both loaded, so callers
		// can read the header as soon as this returns.
		Screens.waitFor("the admins", () -> detail.findViewById(R.id.user_icon1).isShown());
		return detail;
	}

	private static int rows(IGDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.personal_detail_list);
		// The outer adapter also counts header and footer views; the wrapped adapter's count is
		// the number of data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void theTabsShowTheGroupsEventsAndPostsAndLoadMoreAddsEachEventOnce() {
		String college = college();
		HomeActivity home = meTab("小社长", college);
		String ig = createIG(key(home), "登山社", college);
		Map<String, Object> time = new HashMap<String, Object>();
		for (String[] field : new String[][] { { "STARTDATE", "20250301" }, { "ENDDATE", "20250301" },
				{ "STARTTIME", "0800" }, { "ENDTIME", "1700" } }) {
			time.put(field[0], field[1]);
		}
		// With the page size of 10 seen in the waits below, 21 events give pages of 10, 10 and 1,
		// so the last load must add exactly one row.
		for (int i = 0; i < 21; i++) {
			Map<String, Object> event = new HashMap<String, Object>();
			event.put("IGID", ig);
			event.put("TITLE", "第" + i + "次登山");
			event.put("TIME", time);
			Screens.call("POST", "ig/event/create?TRANSKEY=" + key(home), event);
		}
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("IGID", ig);
		post.put("TYPE", 2);
		post.put("TEXT", "山顶见");
		Screens.call("POST", "state/create?TRANSKEY=" + key(home), post);

		IGDetailActivity detail = detail(home);
		assertTrue(Screens.texts(detail).contains("登山社简介"));
		// The first page holds 10 of the 21 events.
		Screens.waitFor("the first events", () -> rows(detail) == 10);
		Screens.click(detail, R.id.xlistview_footer_content);
		Screens.waitFor("the next events", () -> rows(detail) == 20);
		// The posts tab holds only the single post created above, so it shows one row; switching
		// back must show the 20 events already loaded rather than starting again from page one.
		Screens.click(detail, R.id.detail_head_switch_grid);
		assertEquals(1, rows(detail));
		Screens.click(detail, R.id.detail_head_switch_infor);
		assertEquals(20, rows(detail));
		// A third load from 20 rows must reach 21, not 30 or 31, which shows the earlier pages are
		// not appended a second time after the tab switch.
		Screens.click(detail, R.id.xlistview_footer_content);
		Screens.waitFor("the last event", () -> rows(detail) == 21);
	}

	@Test
	public void aFollowerSeesTheFollowersFollowsAndUnfollowsButHasNoManageButton() throws Exception {
		String college = college();
		Map<String, Object> other = other("老社长", college);
		String ig = createIG(other.get("TRANSKEY"), "跑步社", college);
		HomeActivity home = meTab("小跑", college);
		IGDetailActivity detail = detail(home);
		// Another user created the group, so for this follower the manage button is gone; the
		// admin test below checks the opposite case.
		assertEquals(View.GONE, detail.findViewById(R.id.ig_detail_head_manage).getVisibility());

		Screens.click(detail, R.id.detail_num_attention);
		FansIGActivity fans = Screens.next(detail, FansIGActivity.class);
		// The followers screen must list the group's creator, who was set up as a separate user.
		Screens.waitFor("the followers", () -> Screens.texts(fans).contains("老社长"));

		TextView follow = (TextView) detail.findViewById(R.id.ig_detail_head_attention);
		Screens.click(detail, R.id.ig_detail_head_attention);
		// The label only changes after the server answers, so the wait comes before the check of
		// the group's ATTENTION list on the server.
		Screens.waitFor("the follow", () -> follow.getText().equals("已关注"));
		String me = PreferenceUtils.getInstance(detail).getSettingUserID();
		assertTrue(((List<?>) ig(ig).get("ATTENTION")).contains(me));
		// Following also writes the group into the local Couchbase document "MyAttentingIG" under
		// "infor", and its first entry must carry this group's id.
		List<?> cached = (List<?>) new Couchdb(detail).getExistingLocalDocumentById("MyAttentingIG").get("infor");
		assertEquals(ig, ((Map<?, ?>) cached.get(0)).get("_id"));
		// A second tap on the same button unfollows: the label goes back to "+ 关注" and the server
		// list no longer holds the user.
		Screens.click(detail, R.id.ig_detail_head_attention);
		Screens.waitFor("the unfollow", () -> follow.getText().equals("+ 关注"));
		assertFalse(((List<?>) ig(ig).get("ATTENTION")).contains(me));
	}

	@Test
	public void anAdminChangesTheBackgroundWithAPictureFromTheAlbum() throws Exception {
		String college = college();
		HomeActivity home = meTab("小美", college);
		String ig = createIG(key(home), "美术社", college);
		IGDetailActivity detail = detail(home);
		// Here the viewer created the group, so the manage button is visible.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ig_detail_head_manage).getVisibility());

		Screens.click(detail, R.id.personal_detail_head_fr_imageview);
		// Tapping the header image opens a dialog, and its picture choice starts an ACTION_PICK
		// intent for the album.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_detail_picture).performClick();
		Intent album = Screens.started(detail);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Robolectric has no album app, so the pick result is delivered by hand, carrying the URI
		// of the file the picture helper returns.
		shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(detail))));
		Screens.waitFor("the new background", () -> "背景图片更换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((String) ig(ig).get("BACKGROUND")).startsWith("f"));
	}
}
