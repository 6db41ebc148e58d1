/*
 * Robolectric tests of the message list opened from the me tab. Another user comments on, likes or
 * reposts a status of the logged-in user, and each action shows up as a message. The tests check
 * paging, refresh, the first image of a liked status, and the extras that a row passes to
 * InforDetailActivity. newestRow waits for the list's second child to have a click handler before
 * returning it. Each test builds its data through Screens.call before opening the list.
 */
package com.weltefen.activity.mine.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.information.detail.InforDetailActivity;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.xlistview.XListView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** The message list, from the "me" tab. */
	private static MessageListActivity messages(HomeActivity home) {
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.fragment_me_message_queue_lin);
		return Screens.next(home, MessageListActivity.class);
	}

	/** The row for the newest message, once its status has come. */
	private static View newestRow(MessageListActivity list) {
		XListView view = (XListView) list.findViewById(R.id.mine_message_list);
		// Child 1 is read as the newest message's row. It is waited on until its message_item has
		// a click listener.
		Screens.waitFor("the status of the newest message", () -> view.getChildCount() > 1
				&& view.getChildAt(1).findViewById(R.id.message_item).hasOnClickListeners());
		return view.getChildAt(1);
	}

	@Test
	public void myMessagesComePagedAndARowOpensItsStatus() {
		HomeActivity home = Screens.home("小明", "pw");
		String key = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		String state = (String) Screens.call("POST", "state/create?TRANSKEY=" + key, Map.of("TEXT", "周末去爬山")).get("_id");
		String other = (String) Screens.loginUser(Screens.registerUser("小红", "pw"), "pw").get("TRANSKEY");
		// Eight comments from 小红 make eight messages, one more than the first page of 7 holds.
		for (int i = 1; i <= 8; i++) {
			Screens.call("POST", "state/commit?TRANSKEY=" + other, Map.of("STATE_ID", state, "CONTENT", "评论" + i));
		}

		MessageListActivity list = messages(home);
		Screens.waitFor("the first page", () -> list.adapter.getCount() == 7);
		assertEquals(View.VISIBLE, list.findViewById(R.id.mine_message_list).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.blankImg).getVisibility());
		// Clicking the footer loads the next page, which brings the single message left over and
		// makes 8.
		Screens.click(list, R.id.xlistview_footer_content);
		Screens.waitFor("the next page", () -> list.adapter.getCount() == 8);
		// a refresh brings the first page back, and the list is told of it
		Screens.call("POST", "state/commit?TRANSKEY=" + other, Map.of("STATE_ID", state, "CONTENT", "评论9"));
		list.onRefresh();
		Screens.waitFor("the refresh", () -> list.adapter.getCount() == 7);
		XListView view = (XListView) list.findViewById(R.id.mine_message_list);
		assertEquals(view.getHeaderViewsCount() + 7 + view.getFooterViewsCount(), view.getCount());

		View row = newestRow(list);
		String shown = Screens.texts(list);
		// The first page after the refresh still includes 评论8, shown with its author and the
		// commented status's text.
		assertTrue(shown, shown.contains("小红") && shown.contains("评论8") && shown.contains("周末去爬山"));
		row.findViewById(R.id.message_item).performClick();
		InforDetailActivity detail = Screens.next(list, InforDetailActivity.class);
		// A comment row opens the commented status itself, with isTran set to the string false.
		assertEquals(state, detail.getIntent().getStringExtra("inforId"));
		assertEquals("false", detail.getIntent().getStringExtra("isTran"));
	}

	@Test
	public void aLikedStatusWithSeveralImagesShowsItsFirstImage() throws IOException {
		HomeActivity home = Screens.home("小明", "pw");
		String key = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon_test.png"));
		// The PNG is uploaded twice in one multi-upload. The two returned FIDS become the status's
		// two images, and 小红 then likes it.
		List<?> fids = (List<?>) HttpUtil.upload(ApiServer.start() + "file/multi/upload", key, new byte[][] { png, png }).get("FIDS");
		String state = (String) Screens.call("POST", "state/create?TRANSKEY=" + key, Map.of("TEXT", "两张图",
				"IMG", List.of(Map.of("URL", fids.get(0)), Map.of("URL", fids.get(1))))).get("_id");
		String other = (String) Screens.loginUser(Screens.registerUser("小红", "pw"), "pw").get("TRANSKEY");
		Screens.call("GET", "state/" + state + "/great/add?TRANSKEY=" + other, null);

		ImageView image = (ImageView) newestRow(messages(home)).findViewById(R.id.message_image);
		// The row's image counts as loaded once it has a drawable, and it must then be visible.
		Screens.waitFor("the first image", () -> image.getDrawable() != null);
		assertEquals(View.VISIBLE, image.getVisibility());
	}

	@Test
	public void aRepostsRowOpensTheRepostWithItsOriginal() {
		HomeActivity home = Screens.home("小明", "pw");
		String key = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		String state = (String) Screens.call("POST", "state/create?TRANSKEY=" + key, Map.of("TEXT", "周末去爬山")).get("_id");
		String other = (String) Screens.loginUser(Screens.registerUser("小红", "pw"), "pw").get("TRANSKEY");
		// BYID marks 小红's status as a repost of 小明's.
		String repost = (String) Screens.call("POST", "state/create?TRANSKEY=" + other, Map.of("TEXT", "同去", "BYID", state)).get("_id");

		MessageListActivity list = messages(home);
		newestRow(list).findViewById(R.id.message_item).performClick();
		InforDetailActivity detail = Screens.next(list, InforDetailActivity.class);
		// The repost's row opens the repost, not the original. It sets isTran to true, url to
		// noUrl and tranText to the original's text.
		assertEquals(repost, detail.getIntent().getStringExtra("inforId"));
		assertEquals("true", detail.getIntent().getStringExtra("isTran"));
		assertEquals("noUrl", detail.getIntent().getSerializableExtra("url"));
		assertEquals("周末去爬山", detail.getIntent().getStringExtra("tranText"));
	}
}
