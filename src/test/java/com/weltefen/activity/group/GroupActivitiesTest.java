/*
 * Checks the group event flow. A user logs in, creates a chat group on the backend, opens its chat
 * and fills the new-event dialog reached through eventForm. After an empty name is refused and a
 * valid send goes through, the event card must appear in the chat and then in the group's event
 * list. Its detail page then toggles the event into and out of the user's calendar, which is
 * checked against user/calendar/get.
 */
package com.weltefen.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.ChatActivity;
import com.weltefen.activity.group.activitiesdetail.GroupActivitiesDetailActivity;
import com.weltefen.utils.PreferenceUtils;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupActivitiesTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	@Test
	public void aGroupEventFromTheChatGoesIntoMyPlanAndOut() {
		Screens.home("小红", "secret");
		String key = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getSettingUserTRANSKEY();
		String gid = (String) Screens.call("POST", "easemob/group/create?TRANSKEY=" + key, Map.of("groupname", "篮球群"))
				.get("groupid");
		ChatActivity chat = Screens.launch(ChatActivity.class, new Intent().putExtra("chatType", 2).putExtra("groupId", gid));
		// The returned view is the dialog's decor view, so the form fields below are looked up
		// inside the dialog and not in the chat activity.
		View form = eventForm(chat);
		((TextView) form.findViewById(R.id.chat_acitivity_fragment_time)).setText("2027-05-01 18:30");
		((TextView) form.findViewById(R.id.chat_acitivity_fragment_address)).setText("东操场");
		// The name is still empty at this point, so the send is refused with a toast naming the
		// missing field.
		form.findViewById(R.id.chat_acitivity_fragment_button).performClick();
		assertEquals(chat.getString(R.string.Activity_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.chat_acitivity_fragment_name)).setText("周六比赛");
		form.findViewById(R.id.chat_acitivity_fragment_button).performClick();
		// The card puts name, date, time and address on separate lines; the one time field's value
		// shows up split into its date and its time.
		Screens.waitFor("the event in the chat", () -> Screens.texts(chat).contains("周六比赛\n2027-05-01\n18:30\n东操场"));

		Screens.click(chat, R.id.rl_group_activity);
		GroupActivitiesActivity events = Screens.next(chat, GroupActivitiesActivity.class);
		Screens.waitFor("the group's events", () -> Screens.texts(events).contains("周六比赛\n2027-05-01\n18:30\n东操场"));
		((ListView) events.findViewById(R.id.group_activities_list)).getChildAt(0).performClick();
		GroupActivitiesDetailActivity detail = Screens.next(events, GroupActivitiesDetailActivity.class);
		assertTrue(Screens.texts(detail).contains("2027-05-01 18:30"));
		Screens.click(detail, R.id.group_activities_detail_join);
		// The join button toggles; once joined, its label reads "取消日程".
		Screens.waitFor("joined", () -> Screens.texts(detail).contains("取消日程"));
		// After joining, the first calendar event carries the event's title and a FROM value of 1.
		List<Map<String, Object>> plan = (List<Map<String, Object>>) Screens.call("GET", "user/calendar/get?TRANSKEY=" + key, null).get("EVENTS");
		assertEquals("周六比赛", plan.get(0).get("TITLE"));
		assertEquals(1, plan.get(0).get("FROM"));

		Screens.click(detail, R.id.group_activities_detail_join);
		Screens.waitFor("left", () -> Screens.texts(detail).contains("加入日程"));
		// Leaving empties the calendar, compared through the list's string form.
		assertEquals("[]", Screens.call("GET", "user/calendar/get?TRANSKEY=" + key, null).get("EVENTS").toString());
	}

	/** The group chat's "+" → new event: the dialog's view. */
	static View eventForm(ChatActivity chat) {
		// The "+" button opens the more panel, and container_activity opens the fragment tagged
		// "SentActivityDialogFragment"; its form lives in the fragment's dialog window.
		Screens.click(chat, R.id.btn_more);
		Screens.click(chat, R.id.container_activity);
		return ((DialogFragment) chat.getFragmentManager().findFragmentByTag("SentActivityDialogFragment")).getDialog()
				.getWindow().getDecorView();
	}
}
