/*
 * Robolectric tests of an event's detail screen. Events and comments are set up by API, then the
 * screen's header, like, comment, reply and report actions are driven and checked against the
 * server. Comment rows sit below two leading list rows, so the helpers turn a comment index into a
 * list position. Dialog results are handed back to the detail screen by hand.
 */
package com.weltefen.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.AlertDialog;
import com.weltefen.activity.FragmentActivitiesTest;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.report.ReportActivity;
import com.weltefen.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall screen: the event's header and its comments fit on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ActivitiesDetailTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** Comments {@code content} on the event as the user of {@code key}; returns the comment's id. */
	static String comment(String key, String eventId, String content) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("CONTENT", content);
		// The commit endpoint answers with the new comment's _id.
		return (String) Screens.call("POST", "ig/event/" + eventId + "/commit?TRANSKEY=" + key, body).get("_id");
	}

	/** The detail of the first event on my events tab, opened from its row. */
	public static ActivitiesDetailActivity detail(HomeActivity home) {
		Screens.click(home, R.id.activities_lin);
		return Screens.next(home, ActivitiesDetailActivity.class);
	}

	/** Clicks the comment at {@code row} (0 the newest) and picks {@code choice} in the dialog. */
	static void choose(ActivitiesDetailActivity detail, int row, int choice) {
		ListView list = (ListView) detail.findViewById(R.id.activity_detail_xListView);
		// Comment rows start at list position 2, below the two leading rows. Row 0 is the newest
		// comment, so the click goes to position row + 2 with id row.
		list.performItemClick(null, row + 2, row);
		AlertDialog dialog = Screens.next(detail, AlertDialog.class);
		shadowOf((ListView) dialog.findViewById(R.id.alert_dialog_listview)).performItemClick(choice);
		// Robolectric does not deliver the dialog activity's result, so it is passed to the detail
		// screen here along with the dialog's result code.
		shadowOf(detail).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
	}

	static void send(ActivitiesDetailActivity detail, String text) {
		Screens.type(detail, R.id.activities_details_reply_edittext, text);
		Screens.click(detail, R.id.activities_details_reply_send);
		TextView box = (TextView) detail.findViewById(R.id.activities_details_reply_edittext);
		// Done when the reply box has been emptied and the sent text shows in the list.
		Screens.waitFor("the comment", () -> box.length() == 0 && Screens.texts(detail).contains(text));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> comments(String key, String eventId) {
		// The server's comments as the COMMITS list, newest first.
		return (List<Map<String, Object>>) Screens.call("GET", "ig/event/" + eventId + "/getcommit?TRANSKEY=" + key, null)
				.get("COMMITS");
	}

	@Test
	public void theDetailShowsTheEventTakesLikesCommentsAndReplies() {
		String key = FragmentActivitiesTest.key("组织者");
		String id = FragmentActivitiesTest.event(key, FragmentActivitiesTest.group(key, "摄影社"), "外拍", "20300101");
		String red = FragmentActivitiesTest.key("小红");
		comment(red, id, "我也去");
		ActivitiesDetailActivity detail = detail(FragmentActivitiesTest.eventsTab("外拍"));
		Screens.waitFor("the comments", () -> Screens.texts(detail).contains("我也去"));
		// The header reads: title, likes 0, comments 1, joined 0, group, posting time, place and
		// start time.
		assertTrue(Screens.texts(detail).contains("外拍\n赞\n0 \n评论\n1\n参加\n0\n摄影社\n刚刚发布\n地点:  操场\n时间:  01月01日 09 : 00 至"));

		Screens.click(detail, R.id.activities_detail_bottom_likebutton);
		// Waits on the server-held LIKE list, so the shown count is checked only after the like is
		// stored.
		Screens.waitFor("the like", () -> !((List<?>) FragmentActivitiesTest.held(id).get("LIKE")).isEmpty());
		assertTrue(Screens.texts(detail).contains("赞\n1 "));

		// a tap on the event above the comments opens no reply dialog
		((ListView) detail.findViewById(R.id.activity_detail_xListView)).performItemClick(null, 1, 1);
		assertNull(Screens.started(detail));
		send(detail, "几点集合");
		// After my comment is sent it becomes row 0, so row 1 is 小红's. Choice 0 is reply, which
		// sets the box's hint to her name.
		choose(detail, 1, 0);
		assertEquals("回复  小红 :", ((TextView) detail.findViewById(R.id.activities_details_reply_edittext)).getHint());
		send(detail, "八点");
		// The newest comment is the reply, carrying REPLYNAME; the one before it is my first
		// comment, with my user id.
		Map<String, Object> reply = comments(key, id).get(0);
		assertEquals("八点", reply.get("CONTENT"));
		assertEquals("小红", reply.get("REPLYNAME"));
		assertEquals(PreferenceUtils.getInstance(detail).getSettingUserID(), comments(key, id).get(1).get("UID"));
	}

	@Test
	public void reportsTargetTheRowClickedAndAfterRefreshMyOwnCommentCannotBeReplied() {
		String key = FragmentActivitiesTest.key("组织者");
		String id = FragmentActivitiesTest.event(key, FragmentActivitiesTest.group(key, "围棋社"), "对弈", "20300101");
		String red = FragmentActivitiesTest.key("小红");
		String older = comment(red, id, "第一");
		// Eleven comments in all: 第一 first, then 第2 to 第11.
		for (int i = 2; i <= 11; i++) {
			comment(red, id, "第" + i);
		}
		ActivitiesDetailActivity detail = detail(FragmentActivitiesTest.eventsTab("对弈"));
		Screens.waitFor("the comments", () -> Screens.texts(detail).contains("第11"));

		Screens.click(detail, R.id.activities_detail_report);
		Intent event = Screens.started(detail);
		assertEquals(ReportActivity.class.getName(), event.getComponent().getClassName());
		assertEquals(id, event.getStringExtra("target"));
		// Type 2 is the event report; the comment reports below use type 3.
		assertEquals(2, event.getIntExtra("type", 0));

		// Choice 1 is report, and row 1 targets the second newest comment on the server.
		choose(detail, 1, 1);
		assertEquals(comments(key, id).get(1).get("_id"), Screens.next(detail, ReportActivity.class).getIntent().getStringExtra("target"));
		detail.findViewById(R.id.xlistview_footer_content).performClick();
		ListView list = (ListView) detail.findViewById(R.id.activity_detail_xListView);
		// Once the next page loads, the list holds the 2 leading rows, all 11 comments and one
		// more row.
		Screens.waitFor("the next page", () -> list.getAdapter().getCount() == 2 + 11 + 1);
		// Row 10 is the eleventh and oldest comment, 第一.
		choose(detail, 10, 1);
		Intent report = Screens.started(detail);
		assertEquals(older, report.getStringExtra("target"));
		assertEquals(3, report.getIntExtra("type", 0));

		send(detail, "我的评论");
		// My new comment is row 0, and replying to it is refused with a toast.
		choose(detail, 0, 0);
		assertEquals("不能回复自己评论", ShadowToast.getTextOfLatestToast());
	}
}
