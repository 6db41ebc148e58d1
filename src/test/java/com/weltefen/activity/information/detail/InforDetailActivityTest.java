/*
 * Tests the status detail page. Users are registered and logged in through the backend, a status
 * is posted at a fixed location so the nearby feed lists it, and openDetail taps a view on the
 * card holding given text. forResult and result carry out the startActivityForResult round trip by
 * hand: the first launches the recorded request, the second hands that screen's result back. The
 * tests cover comments and replies with an @ mention, refusal of empty comments and self-replies,
 * comment paging and liking.
 */
package com.weltefen.activity.information.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.AlertDialog;
import com.weltefen.activity.Status_Tab1Activity;
import com.weltefen.activity.at.AtActivity;
import com.weltefen.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InforDetailActivityTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** A registered, logged-in user: {TRANSKEY, _id}. */
	public static String[] user(String name) {
		// The registered user is logged in with the same password, and the array keeps the key
		// first and the id second, so callers use [0] and [1].
		Map<String, Object> login = Screens.loginUser(Screens.registerUser(name, "pw"), "pw");
		return new String[] { (String) login.get("TRANSKEY"), (String) ((Map<?, ?>) login.get("ME")).get("_id") };
	}

	/** The user posts a status where the device is (the nearby feed finds it); returns its id. */
	public static String post(String key, String text) {
		Map<String, Object> location = new HashMap<String, Object>();
		location.put("LONGITUDE", 116.3975);
		location.put("LATITUDE", 39.9087);
		Map<String, Object> state = new HashMap<String, Object>();
		state.put("TEXT", text);
		state.put("LOCATION", location);
		// The new status id is taken from the _id of the create reply.
		return (String) Screens.call("POST", "state/create?TRANSKEY=" + key, state).get("_id");
	}

	static void comment(String key, String stateId, String content) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("STATE_ID", stateId);
		body.put("CONTENT", content);
		Screens.call("POST", "state/commit?TRANSKEY=" + key, body);
	}

	/** The status tab's nearby feed: taps a view of the card with this text (the card or its comment button). */
	public static InforDetailActivity openDetail(String text, String author, int view) {
		Status_Tab1Activity feed = Screens.launch(Status_Tab1Activity.class);
		Screens.waitFor("the feed", () -> Screens.texts(feed).contains(text));
		ListView list = (ListView) feed.findViewById(R.id.techan_xListView);
		// populateItems lays the rows out so that getChildAt can reach them; without it the list
		// may have no children to search.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only the first row whose view tree holds the text and has the requested view is
			// tapped; if no row matches, nothing is tapped.
			if (shows(list.getChildAt(i), text) && list.getChildAt(i).findViewById(view) != null) {
				list.getChildAt(i).findViewById(view).performClick();
				break;
			}
		}
		InforDetailActivity detail = Screens.next(feed, InforDetailActivity.class);
		// Waiting for the author's name means the status itself has loaded into the detail page.
		Screens.waitFor("the status", () -> Screens.texts(detail).contains(author));
		return detail;
	}

	private static boolean shows(android.view.View view, String text) {
		// Depth-first search through the view tree: it returns true at the first TextView whose
		// text contains the string, and false for any other leaf.
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The activity that {@code from} started for result, opened. */
	public static <T extends Activity> T forResult(Activity from, Class<T> cls) {
		// peek leaves the request queued, so result can later take the same request with
		// getNextStartedActivityForResult; forResult has to come before result.
		return Screens.launch(cls, shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	/** Hands {@code to}'s result back to {@code from}, which started it for result. */
	public static void result(Activity from, Activity to) {
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		Screens.waitFor("the result", () -> true);
	}

	/** Picks the first user of the @ list. */
	public static void pickAt(Activity from) {
		AtActivity at = forResult(from, AtActivity.class);
		ListView list = (ListView) at.findViewById(R.id.list);
		// Row 1 is tapped below, so the adapter must hold at least two items before the rows are
		// laid out.
		Screens.waitFor("the people I follow", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.attention_list_item_lin).performClick();
		result(from, at);
	}

	/** Taps comment i (newest first) and chooses 回复 (0) or 举报 (1) in the dialog. */
	public static void tapComment(InforDetailActivity detail, int i, int choice) {
		ListView list = (ListView) detail.findViewById(R.id.infor_detail_xListView);
		// Comment i sits at position 4 + i because the list puts header positions before the
		// comments; position 1, used in the first test, is the status itself.
		list.performItemClick(null, 4 + i, 0);
		// A tapped comment starts the app's own AlertDialog screen for result, and choice is the
		// position in that screen's list.
		AlertDialog dialog = forResult(detail, AlertDialog.class);
		shadowOf((ListView) dialog.findViewById(R.id.alert_dialog_listview)).performItemClick(choice);
		result(detail, dialog);
	}

	static List<Map<String, Object>> comments(String stateId) {
		return (List<Map<String, Object>>) Screens.call("GET", "state/" + stateId + "/commit", null).get("COMMITS");
	}

	static int shown(InforDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.infor_detail_xListView);
		// Before an adapter is set this reports 0, so waits on shown can poll from the moment the
		// page opens.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static String hint(InforDetailActivity detail) {
		return String.valueOf(((EditText) detail.findViewById(R.id.infor_details_reply_edittext)).getHint());
	}

	static String likes(InforDetailActivity detail) {
		return ((TextView) detail.findViewById(R.id.infor_detail_bottom_like)).getText().toString();
	}

	static List<?> history(String key) {
		return (List<?>) Screens.call("GET", "user/history?TRANSKEY=" + key, null).get("HISTORY");
	}

	@Test
	public void commentThenReplyToACommentWithAnAt() {
		String[] red = user("小红");
		String[] ding = user("小丁");
		String stateId = post(red[0], "天气不错");
		comment(red[0], stateId, "是啊");
		String key = PreferenceUtils.getInstance(Screens.home("小明", "pw")).getSettingUserTRANSKEY();
		// Following the second user puts them in the @ list that pickAt opens.
		Screens.call("GET", "user/attention/" + ding[1] + "/add?TRANSKEY=" + key, null);
		InforDetailActivity detail = openDetail("天气不错", "小红", R.id.infor_nearby_item_commentbutton);
		// The author's own comment is already there, so one row shows at first.
		Screens.waitFor("the comments", () -> shown(detail) == 1);

		Screens.type(detail, R.id.infor_details_reply_edittext, "第一");
		Screens.click(detail, R.id.infor_details_reply_send);
		Screens.waitFor("my comment", () -> shown(detail) == 2);
		// A plain comment leaves the hint at its default.
		assertEquals("留下你的足迹.......", hint(detail));
		// a tap on the status above the comments replies to no one
		((ListView) detail.findViewById(R.id.infor_detail_xListView)).performItemClick(null, 1, 0);
		assertEquals("留下你的足迹.......", hint(detail));

		// Newest first: after the viewer's comment, index 1 is the author's earlier comment, so
		// the hint names the author.
		tapComment(detail, 1, 0);
		assertEquals("回复  小红 :", hint(detail));
		Screens.click(detail, R.id.detail_infor_at);
		pickAt(detail);
		((EditText) detail.findViewById(R.id.infor_details_reply_edittext)).append("你好");
		Screens.click(detail, R.id.infor_details_reply_send);
		Screens.waitFor("my reply", () -> shown(detail) == 3);
		// The screen shows the mention by name, while the server stores the user's id in CONTENT
		// and maps that id to "@" plus the name in ATMAPPING.
		assertTrue(Screens.texts(detail).contains("@小丁你好"));

		// comments returns the newest first, so index 0 is the reply just sent.
		Map<String, Object> reply = comments(stateId).get(0);
		assertEquals("@" + ding[1] + " 你好", reply.get("CONTENT"));
		assertEquals(red[1], reply.get("REPLY"));
		assertEquals("小红", reply.get("REPLYNAME"));
		assertEquals("@小丁", ((Map<?, ?>) reply.get("ATMAPPING")).get(ding[1]));
		// The author's history holds two entries after the comment and the reply; the mentioned
		// user's newest entry has funcId 103.
		assertEquals(2, history(red[0]).size());
		assertEquals(103, ((Map<?, ?>) ((Map<?, ?>) history(ding[0]).get(0)).get("message")).get("funcId"));
	}

	@Test
	public void aReplyAfterTheCommentsReloadGoesToTheUserTapped() {
		String[] red = user("小红");
		String[] ding = user("小丁");
		String stateId = post(red[0], "天气不错");
		comment(red[0], stateId, "是啊");
		comment(ding[0], stateId, "不错");
		Screens.home("小明", "pw");
		InforDetailActivity detail = openDetail("天气不错", "小红", R.id.information_card_relativelayout);
		// Two comments, with the second user's newer one at index 0 and the author's at index 1.
		Screens.waitFor("the comments", () -> shown(detail) == 2);
		tapComment(detail, 1, 0);
		assertEquals("回复  小红 :", hint(detail));
		Screens.type(detail, R.id.infor_details_reply_edittext, "是的");
		Screens.click(detail, R.id.infor_details_reply_send);
		Screens.waitFor("my reply", () -> shown(detail) == 3);

		// the comments reloaded with my reply first: row 1 is now 小丁's
		tapComment(detail, 1, 0);
		assertEquals("回复  小丁 :", hint(detail));
		Screens.type(detail, R.id.infor_details_reply_edittext, "你好");
		Screens.click(detail, R.id.infor_details_reply_send);
		Screens.waitFor("my second reply", () -> shown(detail) == 4);
		// The newest reply went to the second user and the one before it to the author, which
		// shows the reply target follows the reloaded rows.
		assertEquals(ding[1], comments(stateId).get(0).get("REPLY"));
		assertEquals(red[1], comments(stateId).get(1).get("REPLY"));
	}

	@Test
	public void anEmptyCommentAndAReplyToMyselfAreRefused() {
		String stateId = post(user("小红")[0], "天气不错");
		Screens.home("小明", "pw");
		InforDetailActivity detail = openDetail("天气不错", "小红", R.id.information_card_relativelayout);
		// Whitespace-only input counts as empty and is refused with a toast.
		Screens.type(detail, R.id.infor_details_reply_edittext, "  ");
		Screens.click(detail, R.id.infor_details_reply_send);
		assertEquals("来都来了,就说点什么吧！", ShadowToast.getTextOfLatestToast());

		Screens.type(detail, R.id.infor_details_reply_edittext, "第一");
		Screens.click(detail, R.id.infor_details_reply_send);
		Screens.waitFor("my comment", () -> shown(detail) == 1);
		// Index 0 is the viewer's own comment, so the reply is refused: the hint stays at its
		// default and the server still has one comment.
		tapComment(detail, 0, 0);
		assertEquals("不能回复自己评论", ShadowToast.getTextOfLatestToast());
		assertEquals("留下你的足迹.......", hint(detail));
		assertEquals(1, comments(stateId).size());
	}

	@Test
	public void commentsComeTenAtATime() {
		String[] red = user("小红");
		String stateId = post(red[0], "天气不错");
		// Twelve comments give a first page of 10 and a second of 2; since the newest comes first,
		// item 11 is the first one posted, "评论1".
		for (int i = 1; i <= 12; i++) {
			comment(red[0], stateId, "评论" + i);
		}
		Screens.home("小明", "pw");
		InforDetailActivity detail = openDetail("天气不错", "小红", R.id.information_card_relativelayout);
		Screens.waitFor("the first page", () -> shown(detail) == 10);
		Screens.click(detail, R.id.xlistview_footer_content);
		Screens.waitFor("the next page", () -> shown(detail) == 12);
		ListView list = (ListView) detail.findViewById(R.id.infor_detail_xListView);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals("评论1", ((Map<?, ?>) adapter.getWrappedAdapter().getItem(11)).get("CONTENT"));
	}

	@Test
	public void likeThenUnlikeFromTheDetail() {
		String[] red = user("小红");
		String stateId = post(red[0], "天气不错");
		String myId = PreferenceUtils.getInstance(Screens.home("小明", "pw")).getSettingUserID();
		InforDetailActivity detail = openDetail("天气不错", "小红", R.id.information_card_relativelayout);
		Screens.click(detail, R.id.infor_detail_bottom_likebutton);
		// With one like the label reads "1赞"; after an unlike it reads " 赞", with a leading space
		// and no count.
		Screens.waitFor("the like", () -> "1赞".equals(likes(detail)));
		String get = "state/" + stateId + "/get";
		assertEquals(List.of(myId), Screens.call("GET", get, null).get("LIKE"));
		assertEquals(101, ((Map<?, ?>) ((Map<?, ?>) history(red[0]).get(0)).get("message")).get("funcId"));

		// Opening the page again loads the liker grid from the server, and waiting for one liker
		// makes sure the like has shown up before it is undone.
		InforDetailActivity again = openDetail("天气不错", "小红", R.id.information_card_relativelayout);
		GridView likers = (GridView) again.findViewById(R.id.like_gridView);
		Screens.waitFor("the likers", () -> likers.getAdapter() != null && likers.getAdapter().getCount() == 1);
		Screens.click(again, R.id.infor_detail_bottom_likebutton);
		Screens.waitFor("the unlike", () -> " 赞".equals(likes(again)));
		assertEquals(List.of(), Screens.call("GET", get, null).get("LIKE"));
	}
}
