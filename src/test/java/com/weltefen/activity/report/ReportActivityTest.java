/*
 * Checks that the report screen learns what it reports: the "target" extra holds the id of the
 * status or comment, and "type" is 1 for a status and 3 for a comment. It builds on helpers from
 * InforDetailActivityTest. Those helpers create users and statuses on the server, open a status's
 * detail page, tap a comment, and pass a result from one screen back to another.
 */
package com.weltefen.activity.report;

import static com.weltefen.activity.information.detail.InforDetailActivityTest.forResult;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.openDetail;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.post;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.result;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.tapComment;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.user;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.information.detail.InforDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	@Test
	public void reportAStatusWithAReasonAndMoreWords() {
		// The first entry of user(...) is used as the TRANSKEY for posting, so the status belongs
		// to 小红. 小明 then logs in and opens it.
		String stateId = post(user("小红")[0], "天气不错");
		Screens.home("小明", "pw");
		InforDetailActivity detail = openDetail("天气不错", "小红", R.id.information_card_relativelayout);
		Screens.click(detail, R.id.title_right_btn);
		ReportActivity report = Screens.next(detail, ReportActivity.class);
		assertEquals(stateId, report.getIntent().getStringExtra("target"));
		assertEquals(1, report.getIntent().getIntExtra("type", 0));

		// An ad reason is chosen first. The "other" row then opens ReportOtherActivity for a
		// result, which carries the typed words back.
		Screens.click(report, R.id.report_ad);
		Screens.click(report, R.id.report_other_lin);
		ReportOtherActivity other = forResult(report, ReportOtherActivity.class);
		Screens.type(other, R.id.report_other_edit, "骗钱");
		Screens.click(other, R.id.title_right_btn);
		// Hands the other screen's result back to the report screen; its text then shows in
		// report_other_text.
		result(report, other);
		assertEquals("骗钱", ((TextView) report.findViewById(R.id.report_other_text)).getText().toString());
		Screens.click(report, R.id.report_send);
		// The thanks toast comes after the server replies, so the test waits for it. Only then
		// does it check that the report screen is closing.
		Screens.waitFor("the thanks", () -> "感谢您的举报!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(true, report.isFinishing());
	}

	@Test
	public void reportingACommentTargetsTheCommentTapped() {
		String[] red = user("小红");
		String stateId = post(red[0], "天气不错");
		for (String content : new String[] { "一", "二" }) {
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("STATE_ID", stateId);
			body.put("CONTENT", content);
			Screens.call("POST", "state/commit?TRANSKEY=" + red[0], body);
		}
		// The server's comment list, in the order used below to match each tapped row with its id.
		List<?> comments = (List<?>) Screens.call("GET", "state/" + stateId + "/commit", null).get("COMMITS");
		Screens.home("小明", "pw");
		InforDetailActivity detail = openDetail("天气不错", "小红", R.id.information_card_relativelayout);
		ListView list = (ListView) detail.findViewById(R.id.infor_detail_xListView);
		// The detail list fills asynchronously; the test waits until it holds its full count of
		// rows.
		Screens.waitFor("the comments", () -> list.getCount() == 7);
		for (int i = 0; i < 2; i++) {
			// Taps comment i. Its report must target the i-th comment in the server's order, with
			// type 3.
			tapComment(detail, i, 1);
			ReportActivity report = Screens.next(detail, ReportActivity.class);
			assertEquals(((Map<?, ?>) comments.get(i)).get("_id"), report.getIntent().getStringExtra("target"));
			assertEquals(3, report.getIntent().getIntExtra("type", 0));
		}
	}
}
