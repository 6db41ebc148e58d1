/*
 * Robolectric tests of a user's personal page and of the follow and fan lists reached from it.
 * Static helpers are shared with other tests: user registers and logs in a uniquely named user,
 * follow and ids call the server directly, shown and clickRow find views in the live hierarchy,
 * and openBySearch reaches someone's page through the me tab's search. The tests compare what the
 * screens show with the server's replies and with the app's local Couchdb documents MyAttention
 * and MyFans.
 */
package com.weltefen.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.ChatActivity;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.attention.AttentionActivity;
import com.weltefen.activity.attention.AttentionByUserIdActivity;
import com.weltefen.activity.fans.FansByUserIdActivity;
import com.weltefen.activity.search.SearchActivity;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.firstletter.Content;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalDetailTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/**
	 * A user registered under the name plus digits no other test uses (the server stand-in lives
	 * as long as the test run): {TRANSKEY, _id, name}.
	 */
	public static String[] user(String name) {
		// substring(7) keeps the mobile's characters from index 7 on and appends them to the name.
		// The value registerUser returns is what loginUser takes to log in.
		name += Screens.newMobile().substring(7);
		Map<String, Object> login = Screens.loginUser(Screens.registerUser(name, "pw"), "pw");
		return new String[] { (String) login.get("TRANSKEY"), (String) ((Map<?, ?>) login.get("ME")).get("_id"), name };
	}

	/** The names in an A-Z list. */
	public static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only Content items carry a name; other item types are skipped. The result is the
			// List's toString, e.g. [] when empty.
			if (list.getAdapter().getItem(i) instanceof Content) {
				names.add(((Content) list.getAdapter().getItem(i)).getName());
			}
		}
		return names.toString();
	}

	public static void follow(String key, String id) {
		Screens.call("GET", "user/attention/" + id + "/add?TRANSKEY=" + key, null);
	}

	/** The ids of the users in a list reply (user/attention/...). */
	public static String ids(String path) {
		StringBuilder sb = new StringBuilder();
		// Joins the _id of each USERLIST entry with single spaces. An empty list gives the empty
		// string that the unfollow test expects.
		for (Object u : (List<?>) Screens.call("GET", path, null).get("USERLIST")) {
			sb.append(((Map<?, ?>) u).get("_id")).append(' ');
		}
		return sb.toString().trim();
	}

	/** The first shown view with this id under v, or null. */
	public static View shown(View v, int id) {
		// A hidden view hides its whole subtree, so the search stops there. This picks the visible
		// copy when several views share the id.
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		// Depth-first in child order; for a view that isn't a ViewGroup the loop condition ends at
		// once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the view with id in the list's row at position (header rows count). */
	public static void clickRow(ListView list, int position, int id) {
		// ListView has children only for rows on screen, so the position becomes a child index by
		// subtracting the first visible position. Example: position 1 with first visible 0 is
		// child 1. The wait lasts until that child exists.
		Screens.waitFor("row " + position, () -> list.getChildCount() > position - list.getFirstVisiblePosition());
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id).performClick();
	}

	/** Opens a person's page from the me tab's search: the people search is the default kind. */
	public static PersonalDetailActivity openBySearch(HomeActivity home, String name) {
		Screens.click(home, R.id.home_tab_me);
		// The home window is searched for the shown view with this id, so only a visible search
		// entry is clicked.
		shown(home.getWindow().getDecorView(), R.id.search).performClick();
		SearchActivity search = Screens.next(home, SearchActivity.class);
		Screens.type(search, R.id.search_edit, name);
		Screens.click(search, R.id.search_send);
		clickRow((ListView) search.findViewById(R.id.search_listview), 0, R.id.search_item_rel);
		PersonalDetailActivity page = Screens.next(search, PersonalDetailActivity.class);
		// The page is ready once its header shows the name followed by 的个人主页.
		Screens.waitFor("the header", () -> Screens.texts(page).contains(name + " 的个人主页"));
		return page;
	}

	/** The TEXT of each post row of the list. */
	static String posts(ListView list) {
		List<Object> texts = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Post rows hold a Map with TEXT; rows of any other type are skipped.
			if (list.getAdapter().getItem(i) instanceof Map) {
				texts.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("TEXT"));
			}
		}
		return texts.toString();
	}

	static String myAttention(Activity a) throws Exception {
		return String.valueOf(new Couchdb(a).getExistingLocalDocumentById("MyAttention").get("infor"));
	}

	@Test
	public void myPageShowsMyPostsPageByPageAndMyAlbum() {
		HomeActivity home = Screens.home("小李", "pw");
		String key = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		for (int i = 1; i <= 12; i++) {
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("TEXT", "第" + i + "条");
			// Post 1 has one wide photo, 800 by 400, given as a map. Post 2 has four image ids,
			// and the other posts have no image.
			body.put("IMG", i == 2 ? Arrays.asList("f1", "f2", "f3", "f4")
					: i == 1 ? Arrays.asList(Map.of("URL", "f0", "WIDTH", 800, "HEIGHT", 400)) : null);
			Screens.call("POST", "state/create?TRANSKEY=" + key, body);
		}
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.cover_user_photo);
		PersonalDetailActivity page = Screens.next(home, PersonalDetailActivity.class);
		ListView list = (ListView) page.findViewById(R.id.personal_detail_list);
		// More than 3 rows means posts have arrived beyond the header and footer.
		Screens.waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		int extra = list.getAdapter().getCount() - 10; // the list's header and footer rows
		String texts = Screens.texts(page);
		assertTrue(texts, texts.contains("小李 的个人主页") && texts.contains("12\n动态") && texts.contains("第12条"));
		// on my own page there is no follow or chat row
		assertFalse(texts.contains("聊天"));

		// at the end of the list, the footer loads more
		list.setSelection(list.getAdapter().getCount() - 1);
		Screens.waitFor("the footer", () -> page.findViewById(R.id.xlistview_footer_content) != null);
		Screens.click(page, R.id.xlistview_footer_content);
		// The first page holds 10 posts; the second brings in the last two, so all 12 appear
		// newest first.
		Screens.waitFor("the second page", () -> list.getAdapter().getCount() > 10 + extra);
		assertEquals("[第12条, 第11条, 第10条, 第9条, 第8条, 第7条, 第6条, 第5条, 第4条, 第3条, 第2条, 第1条]", posts(list));
		// a row shown for the one-photo post, then for the four-photo one: its grid loses the photo's size
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 11, null, list);
		// Position header+11 is 第1条, the one-photo post; reusing its row view for header+10, 第2条
		// with four images, checks that the grid's size is reset.
		list.getAdapter().getView(list.getHeaderViewsCount() + 10, row, list);
		ViewGroup.LayoutParams grid = row.findViewById(R.id.personal_detail_infor_gridview).getLayoutParams();
		assertEquals(List.of(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
				List.of(grid.width, grid.height));

		// the album: 5 images in rows of 3; back to the posts: all 12 again
		Screens.click(page, R.id.detail_head_switch_grid);
		// 5 images in rows of 3 make 2 album rows once the header and footer rows are taken off.
		assertEquals(2, list.getAdapter().getCount() - extra);
		Screens.click(page, R.id.detail_head_switch_infor);
		assertEquals(12, list.getAdapter().getCount() - extra);
		// Switching back shows the posts already loaded, both pages of them.
		assertTrue(posts(list).endsWith("第2条, 第1条]"));
	}

	@Test
	public void followAndUnfollowShowInMyFollowsAndTheirFans() throws Exception {
		String[] wang = user("王五");
		HomeActivity home = Screens.home("小李", "pw");
		String me = PreferenceUtils.getInstance(home).getSettingUserID();
		String myKey = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		// wang[2] carries this test's digits, so the search matches this test's user.
		PersonalDetailActivity page = openBySearch(home, wang[2]);
		TextView button = (TextView) page.findViewById(R.id.detail_attention_button);
		assertEquals("+ 关注", button.getText().toString());

		Screens.click(page, R.id.detail_attention_button);
		Screens.waitFor("followed", () -> button.getText().toString().equals("已关注"));
		// On the server, wang's follower list holds only my id; locally, MyAttention now contains
		// wang's id.
		assertEquals(me, ids("user/attention/" + wang[1] + "/list/by?TRANSKEY=" + myKey));
		assertTrue(myAttention(page).contains(wang[1]));
		Screens.click(page, R.id.detail_num_fans);
		FansByUserIdActivity fans = Screens.next(page, FansByUserIdActivity.class);
		Screens.waitFor("their fans", () -> Screens.texts(fans).contains("小李"));
		// HomeActivity stays underneath the page, so its me tab can open my follow list while the
		// page remains open.
		Screens.click(home, R.id.fragment_me_attention_lin);
		AttentionActivity mine = Screens.next(home, AttentionActivity.class);
		Screens.waitFor("my follows", () -> Screens.texts(mine).contains(wang[2]));

		Screens.click(page, R.id.detail_attention_button);
		Screens.waitFor("unfollowed", () -> button.getText().toString().equals("+ 关注"));
		// After unfollowing, my own follow list on the server is empty and MyAttention no longer
		// has wang.
		assertEquals("", ids("user/attention/list/to?TRANSKEY=" + myKey));
		assertFalse(myAttention(page).contains(wang[1]));
		Screens.click(page, R.id.detail_num_fans);
		FansByUserIdActivity none = Screens.next(page, FansByUserIdActivity.class);
		ListView noFans = (ListView) none.findViewById(R.id.list);
		// The fan list must end with no names once its adapter is set.
		Screens.waitFor("no fans", () -> noFans.getAdapter() != null && names(noFans).equals("[]"));

		// Chat starts ChatActivity with the other user's id and name as extras.
		Screens.click(page, R.id.detail_chat_button);
		Intent chat = Screens.started(page);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(wang[1], chat.getStringExtra("userId"));
		assertEquals(wang[2], chat.getStringExtra("userName"));
	}

	@Test
	public void theirFollowsAndFansLeaveMyOwnListsAlone() throws Exception {
		String[] wang = user("王五");
		String[] zhao = user("赵六");
		follow(wang[0], zhao[1]);
		HomeActivity home = Screens.home("小李", "pw");
		String myKey = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		follow(myKey, wang[1]);
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.fragment_me_attention_lin);
		AttentionActivity mine = Screens.next(home, AttentionActivity.class);
		// Position 1 counts header rows, as clickRow's positions do.
		clickRow((ListView) mine.findViewById(R.id.list), 1, R.id.attention_list_item_lin);
		PersonalDetailActivity page = Screens.next(mine, PersonalDetailActivity.class);
		Screens.waitFor("王五's page", () -> Screens.texts(page).contains("已关注"));

		Screens.click(page, R.id.detail_num_fans);
		FansByUserIdActivity fans = Screens.next(page, FansByUserIdActivity.class);
		Screens.waitFor("王五's fans", () -> Screens.texts(fans).contains("小李"));
		Screens.click(page, R.id.detail_num_attention);
		AttentionByUserIdActivity follows = Screens.next(page, AttentionByUserIdActivity.class);
		ListView list = (ListView) follows.findViewById(R.id.list);
		// wang's follows hold only zhao; the list must come from wang, not from my own follows.
		Screens.waitFor("王五's follows", () -> list.getAdapter() != null && names(list).equals("[" + zhao[2] + "]"));
		// their search reads their list
		Screens.type(follows, R.id.editText1, zhao[2]);
		((TextView) follows.findViewById(R.id.editText1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Filtering wang's list by zhao's name still finds him.
		assertEquals("[" + zhao[2] + "]", names((ListView) follows.findViewById(R.id.list)));

		clickRow((ListView) follows.findViewById(R.id.list), 1, R.id.attention_list_item_lin);
		PersonalDetailActivity zhaoPage = Screens.next(follows, PersonalDetailActivity.class);
		Screens.waitFor("赵六's page", () -> Screens.texts(zhaoPage).contains(zhao[2] + " 的个人主页"));
		assertEquals("+ 关注", ((TextView) zhaoPage.findViewById(R.id.detail_attention_button)).getText().toString());
		// Browsing wang's lists leaves my local MyAttention with wang and without zhao, and my
		// MyFans empty.
		assertTrue(myAttention(page).contains(wang[1]) && !myAttention(page).contains(zhao[1]));
		assertEquals("[]", String.valueOf(new Couchdb(page).getExistingLocalDocumentById("MyFans").get("infor")));
	}

	@Test
	public void onMyPageANewBackgroundIsUploadedAndSaved() throws Exception {
		HomeActivity home = Screens.home("小李", "pw");
		String me = PreferenceUtils.getInstance(home).getSettingUserID();
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.cover_user_photo);
		PersonalDetailActivity page = Screens.next(home, PersonalDetailActivity.class);
		Screens.waitFor("the header", () -> Screens.texts(page).contains("小李 的个人主页"));

		// Tapping the header area opens the select dialog. Its picture choice starts a pick that
		// the test answers with a file Uri to a 40x20 PNG.
		Screens.click(page, R.id.personal_detail_head_fr);
		Dialog select = ShadowDialog.getLatestDialog();
		select.findViewById(R.id.photo_detail_picture).performClick();
		Intent pick = Screens.started(page);
		File png = File.createTempFile("background", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Screens.waitFor("the upload", () -> "图片更换成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server now stores a BACKGROUND file id starting with f, and that file is served with
		// HTTP 200.
		String background = (String) Screens.call("GET", "user/get/" + me, null).get("BACKGROUND");
		assertTrue(background, background.startsWith("f"));
		HttpURLConnection file = (HttpURLConnection) new URL(ApiServer.start() + "file/get/" + background).openConnection();
		assertEquals(200, file.getResponseCode());

		// signed out elsewhere: the server refuses the next one, and the page says so
		Screens.call("GET", "user/logout?TRANSKEY=" + PreferenceUtils.getInstance(page).getSettingUserTRANSKEY(), null);
		Screens.click(page, R.id.personal_detail_head_fr);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_detail_picture).performClick();
		shadowOf(page).receiveResult(Screens.started(page), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Screens.waitFor("the refusal", () -> "图片更换失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed upload leaves the stored background unchanged.
		assertEquals(background, Screens.call("GET", "user/get/" + me, null).get("BACKGROUND"));
	}
}
