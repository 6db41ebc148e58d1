/*
 * Creates three chat groups for a logged-in user and opens My Groups from the me tab. It checks
 * that the list is split into letter sections and ordered by those letters rather than by creation
 * order, and that tapping a row opens that group's chat with the right group id.
 */
package com.weltefen.activity.group.mygroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.ChatActivity;
import com.weltefen.activity.HomeActivity;
import com.weltefen.utils.PreferenceUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGroupTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	@Test
	public void myGroupsFromTheMeTabAtoZOpenTheGroupChat() {
		HomeActivity home = Screens.home("小红", "secret");
		String key = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getSettingUserTRANSKEY();
		String readers = null;
		for (String name : new String[] { "篮球群", "爱心社", "读书会" }) {
			Map<String, Object> reply = Screens.call("POST", "easemob/group/create?TRANSKEY=" + key,
					Map.of("groupname", name, "desc", "关于" + name));
			// Only the last reply's id is kept, so readers ends up holding the id of "读书会", the
			// group opened at the end.
			readers = (String) reply.get("groupid");
		}
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.fragment_me_group_lin);
		MyGroupActivity groups = Screens.next(home, MyGroupActivity.class);
		Screens.waitFor("my groups", () -> Screens.texts(groups).contains("篮球群"));
		// The expected tail shows each letter header before its group, with the group name and its
		// description on separate lines.
		assertTrue(Screens.texts(groups).endsWith("A\n爱心社\n关于爱心社\nD\n读书会\n关于读书会\nL\n篮球群\n关于篮球群\n"));

		((ListView) groups.findViewById(R.id.list)).getChildAt(2).findViewById(R.id.attention_list_item_lin).performClick();
		ChatActivity chat = Screens.next(groups, ChatActivity.class);
		assertEquals(readers, chat.getIntent().getStringExtra("groupId"));
		assertTrue(Screens.texts(chat).startsWith("读书会\n"));
	}
}
