/*
 * Tests the home screen's Me tab. Before logging in, the test runs part of the registration flow
 * on the device, picking a college and a school, and checks that the tab still shows the logged-in
 * user's own profile. It then checks the fan and follow counts and that the follow count changes
 * only when the tab is shown again. Finally it checks that each row opens its screen.
 */
package com.weltefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.attention.AttentionActivity;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.activity.detail.PersonalDetailTest;
import com.weltefen.activity.fans.FansActivity;
import com.weltefen.activity.mine.ChangeUserInforActivity;
import com.weltefen.activity.mine.message.MessageListActivity;
import com.weltefen.activity.setting.SettingActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentMeTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/**
	 * Waits for the adapter and at least one laid-out row, then clicks list position 0.
	 */
	private static void pickFirst(android.app.Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.regist_infor_listview);
		Screens.waitFor("the list", () -> list.getAdapter() != null && list.getChildCount() > 0);
		shadowOf(list).performItemClick(0);
	}

	@Test
	public void theMeTabShowsMyProfileAndCountsAndItsRowsOpenTheirScreens() {
		// another user began registering on this device: the college and school they picked are not mine
		RegistInfoCollegeActivity college = Screens.launch(RegistInfoCollegeActivity.class);
		Screens.type(college, R.id.Reg_college_name_edittext, "北京大学");
		Screens.click(college, R.id.serach);
		pickFirst(college);
		// Picking the first college opens the school screen, and its first school is picked too.
		pickFirst(Screens.next(college, RegistInfoschoolActivity.class));
		String mobile = Screens.registerUser("小明", "pw");
		// The user's own id comes from the ME object of the login reply.
		String myId = (String) ((Map<?, ?>) Screens.loginUser(mobile, "pw").get("ME")).get("_id");
		String fan = (String) Screens.loginUser(Screens.registerUser("小红", "pw"), "pw").get("TRANSKEY");
		// 小红 follows 小明 with her key, which gives 小明 one fan before he logs in on the device.
		Screens.call("GET", "user/attention/" + myId + "/add?TRANSKEY=" + fan, null);

		LoginActivity login = Screens.launch(LoginActivity.class);
		Screens.type(login, R.id.username, mobile);
		Screens.type(login, R.id.password, "pw");
		Screens.click(login, R.id.login);
		HomeActivity home = Screens.next(login, HomeActivity.class);
		Screens.click(home, R.id.home_tab_me);
		String shown = Screens.texts(home);
		// registerUser stored COLLEGE "10001" and SCHOOL "1000101", which are shown as they are,
		// not the college picked earlier.
		assertTrue(shown, shown.contains("小明\n10001\n1000101\n"));
		assertEquals("1", ((TextView) home.findViewById(R.id.fragment_me_fans_num)).getText().toString());
		TextView follows = (TextView) home.findViewById(R.id.fragment_me_attention_num);
		assertEquals("0", follows.getText().toString());

		// I follow someone on their page; the count follows when the tab is shown again
		String[] wang = PersonalDetailTest.user("王五");
		// Passes the third element of the array from PersonalDetailTest.user as the search term.
		PersonalDetailActivity page = PersonalDetailTest.openBySearch(home, wang[2]);
		Screens.click(page, R.id.detail_attention_button);
		Screens.waitFor("followed", () -> Screens.texts(page).contains("已关注"));
		Screens.click(home, R.id.home_tab_status);
		// Switching tabs away leaves the shown count at 0; it reads 1 only after the Me tab is
		// shown again.
		assertEquals("0", follows.getText().toString());
		Screens.click(home, R.id.home_tab_me);
		assertEquals("1", follows.getText().toString());

		int[] rows = { R.id.fragment_me_infor_rel, R.id.fragment_me_right_btn, R.id.fragment_me_message_queue_lin,
				R.id.fragment_me_attention_lin, R.id.fragment_me_fans_lin };
		Class<?>[] screens = { ChangeUserInforActivity.class, SettingActivity.class, MessageListActivity.class,
				AttentionActivity.class, FansActivity.class };
		// rows[i] must start screens[i]. started takes the next intent, so each click is checked
		// on its own, and a row that starts nothing gives null and fails the test.
		for (int i = 0; i < rows.length; i++) {
			Screens.click(home, rows[i]);
			assertEquals(screens[i].getName(), Screens.started(home).getComponent().getClassName());
		}
	}
}
