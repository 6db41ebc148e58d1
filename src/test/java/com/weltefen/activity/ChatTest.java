/*
 * Robolectric tests of the chat screens, driven through the Screens helper: each creates accounts,
 * launches screens, types and clicks in them, and then checks the screens' text, replies from
 * Screens.call, or a group's members as the chat library's group manager sees them. Each test
 * starts from Screens.setUp. Steps that load data in the background are checked with
 * Screens.waitFor instead of a direct assertion. The static helpers at the end do what Robolectric
 * does not do on its own, such as starting a tab's activity or delivering a finished picker's
 * result to the chat screen.
 */
package com.weltefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.chat.UserCardActivity;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.activity.group.YstGroupDetailActivity;
import com.weltefen.activity.group.mygroup.MyGroupActivity;
import com.weltefen.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat tab (FragmentChat: conversations, groups nearby, new group) and the chat screen.
 * Robolectric's TabHost keeps each tab's intent but starts no tab activity: tab() starts it from
 * the intent the home screen's fragment gave its tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/**
	 * Sends a message from a profile page's chat button, then checks the sender's conversation tab
	 * and, after logging in as the receiver, the receiver's tab too.
	 */
	@Test
	public void singleChatFromAPersonalPageShowsInBothUsersConversations() {
		String wangMobile = Screens.registerUser("小王", "secret");
		String wang = (String) ((Map) Screens.loginUser(wangMobile, "secret").get("ME")).get("_id");
		HomeActivity home = Screens.home("小红", "secret");
		PersonalDetailActivity page = Screens.launch(PersonalDetailActivity.class, new Intent().putExtra("userId", wang));
		Screens.waitFor("the page", () -> Screens.texts(page).contains("小王"));
		page.findViewById(R.id.detail_chat_button).performClick();
		ChatActivity chat = Screens.next(page, ChatActivity.class);
		Screens.type(chat, R.id.et_sendmessage, "你好");
		Screens.click(chat, R.id.btn_send);
		// The title is the first text on the screen, so startsWith checks that it shows the
		// partner's name.
		assertTrue(Screens.texts(chat).startsWith("小王\n"));
		assertTrue(Screens.texts(chat).contains("你好"));

		Chat_Tab3Activity mine = tab(home, R.id.home_tab_chat, "tabhost3", Chat_Tab3Activity.class);
		Screens.waitFor("my conversation", () -> Screens.texts(mine).contains("小王\n你好"));

		// Logs in through the real login screen as the receiver to read the receiver's
		// conversation list.
		LoginActivity login = Screens.launch(LoginActivity.class);
		Screens.type(login, R.id.username, wangMobile);
		Screens.type(login, R.id.password, "secret");
		Screens.click(login, R.id.login);
		HomeActivity wangHome = Screens.next(login, HomeActivity.class);
		Chat_Tab3Activity his = tab(wangHome, R.id.home_tab_chat, "tabhost3", Chat_Tab3Activity.class);
		Screens.waitFor("his conversation", () -> Screens.texts(his).contains("小红\n你好"));
	}

	@Test
	public void newGroupFromTheChatTabOpensItsChat() {
		HomeActivity home = Screens.home("小红", "secret");
		DialogFragment dialog = newGroupDialog(home);
		// The dialog receives the logged-in user's id from the home screen's intent.
		assertEquals(home.getIntent().getStringExtra("userId"), dialog.getArguments().getString("userId"));
		View form = dialog.getDialog().getWindow().getDecorView();
		((TextView) form.findViewById(R.id.new_group_name)).setText("篮球群");
		((TextView) form.findViewById(R.id.new_group_brief)).setText("周末打球");
		form.findViewById(R.id.new_group_button).performClick();
		ChatActivity chat = Screens.next(home, ChatActivity.class);
		// The title comes from the group description reply, so it is waited for rather than
		// asserted.
		Screens.waitFor("the group's name", () -> Screens.texts(chat).startsWith("篮球群\n"));
		Screens.type(chat, R.id.et_sendmessage, "大家好");
		Screens.click(chat, R.id.btn_send);

		Chat_Tab3Activity conversations = tab(home, R.id.home_tab_chat, "tabhost3", Chat_Tab3Activity.class);
		Screens.waitFor("the conversation", () -> Screens.texts(conversations).contains("篮球群\n大家好"));
		// Asks the server directly that the group was stored with the typed name and brief.
		String groups = Screens.call("GET", "easemob/group/" + home.getIntent().getStringExtra("userId") + "/listGroup", null).toString();
		assertTrue(groups.contains("groupname=篮球群, desc=周末打球"));
	}

	@Test
	public void emptyGroupNameOrMessageIsRefused() {
		HomeActivity home = Screens.home("小红", "secret");
		View form = newGroupDialog(home).getDialog().getWindow().getDecorView();
		((TextView) form.findViewById(R.id.new_group_brief)).setText("周末打球");
		form.findViewById(R.id.new_group_button).performClick();
		// Without a group name the dialog only shows a toast: no screen is started and no group is
		// created on the server.
		assertEquals("群名称或详情不能为空!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		assertFalse(Screens.call("GET", "easemob/group/" + home.getIntent().getStringExtra("userId") + "/listGroup", null)
				.toString().contains("周末打球"));

		// A single chat with user id u0; two spaces count as empty, so the conversation stays
		// empty.
		ChatActivity chat = Screens.launch(ChatActivity.class, new Intent().putExtra("userId", "u0").putExtra("userName", "小王"));
		Screens.type(chat, R.id.et_sendmessage, "  ");
		Screens.click(chat, R.id.btn_send);
		assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void joinANearbyGroup() {
		Map<String, Object> login = Screens.loginUser(Screens.registerUser("小王", "secret"), "secret");
		String wang = (String) ((Map) login.get("ME")).get("_id");
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("groupname", "读书会");
		group.put("desc", "每周一本");
		// The location sets the distance shown in the nearby list and on the detail page.
		group.put("location", Map.of("latitude", 39.91, "longitude", 116.40));
		String gid = (String) Screens.call("POST", "easemob/group/create?TRANSKEY=" + login.get("TRANSKEY"), group).get("groupid");
		HomeActivity home = Screens.home("小红", "secret");
		Chat_Tab2Activity nearby = tab(home, R.id.home_tab_chat, "tabhost2", Chat_Tab2Activity.class);
		Screens.waitFor("the group", () -> Screens.texts(nearby).contains("读书会\n1 人\n257 m\n每周一本"));

		nearby.findViewById(R.id.cover_user_photo_left).performClick();
		YstGroupDetailActivity detail = Screens.next(nearby, YstGroupDetailActivity.class);
		assertTrue(Screens.texts(detail).contains("读书会\n257 米\n每周一本\n共 1人"));
		Screens.click(detail, R.id.group_add);
		ChatActivity chat = Screens.next(detail, ChatActivity.class);
		Screens.waitFor("the group's name", () -> Screens.texts(chat).startsWith("读书会\n"));
		String me = home.getIntent().getStringExtra("userId");
		// ChatActivity joins on a background thread, so membership is polled; the creator is
		// listed first, then the joiner.
		Screens.waitFor("the join", () -> EMGroupManager.getInstance().getGroup(gid).getMembers().contains(me));
		assertEquals(Arrays.asList(wang, me), EMGroupManager.getInstance().getGroup(gid).getMembers());

		// The list's own join button opens the chat for the same group id.
		Screens.click(nearby, R.id.join_groupnearby_left);
		assertEquals(gid, Screens.next(nearby, ChatActivity.class).getIntent().getStringExtra("groupId"));

		// the server counts the join: the group is in my groups, and its page counts me
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.fragment_me_group_lin);
		MyGroupActivity groups = Screens.next(home, MyGroupActivity.class);
		Screens.waitFor("my groups", () -> Screens.texts(groups).contains("读书会\n每周一本"));
		// A fresh tab activity is launched so the member count is reloaded.
		Chat_Tab2Activity again = tab(home, R.id.home_tab_chat, "tabhost2", Chat_Tab2Activity.class);
		Screens.waitFor("the group", () -> Screens.texts(again).contains("读书会\n2 人"));
		again.findViewById(R.id.cover_user_photo_left).performClick();
		assertTrue(Screens.texts(Screens.next(again, YstGroupDetailActivity.class)).contains("每周一本\n共 2人"));
	}

	@Test
	public void addMembersAndSendAUserCardInAGroupChat() {
		String wang = newUser("小王");
		String li = newUser("小李");
		HomeActivity home = Screens.home("小红", "secret");
		String key = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getSettingUserTRANSKEY();
		// Following both users makes them appear in the member picker and the card list.
		Screens.call("GET", "user/attention/" + wang + "/add?TRANSKEY=" + key, null);
		Screens.call("GET", "user/attention/" + li + "/add?TRANSKEY=" + key, null);
		String gid = (String) Screens.call("POST", "easemob/group/create?TRANSKEY=" + key, Map.of("groupname", "篮球群"))
				.get("groupid");
		ChatActivity chat = Screens.launch(ChatActivity.class, new Intent().putExtra("chatType", 2).putExtra("groupId", gid));

		Screens.click(chat, R.id.btn_more);
		Screens.click(chat, R.id.container_to_group);
		GroupPickContactsActivity pick = Screens.next(chat, GroupPickContactsActivity.class);
		Screens.waitFor("the followed users", () -> Screens.texts(pick).contains("小王"));
		// sorted by name: 李 before 王
		assertTrue(Screens.texts(pick).endsWith("小李\n小王\n"));
		ListView list = (ListView) pick.findViewById(R.id.list);
		// Picks the first row, the user that sorts first, who is then expected among the group's
		// members.
		list.performItemClick(list.getChildAt(0), 0, 0);
		byText(pick.getWindow().getDecorView(), pick.getString(R.string.confirm_the_members)).performClick();
		Screens.waitFor("the pick", () -> pick.isFinishing());
		// Hands the finished picker's result code and intent to ChatActivity.onActivityResult.
		returnResult(chat, pick);
		Screens.waitFor("the invitation", () -> "已邀请1人加入群聊".equals(ShadowToast.getTextOfLatestToast()));
		String me = home.getIntent().getStringExtra("userId");
		// The creator is listed first, then the invited user.
		assertEquals(Arrays.asList(me, li), EMGroupManager.getInstance().getGroup(gid).getMembers());

		Screens.click(chat, R.id.btn_more);
		Screens.click(chat, R.id.container_user);
		UserCardActivity cards = Screens.next(chat, UserCardActivity.class);
		Screens.waitFor("the cards", () -> Screens.texts(cards).contains("小王"));
		((ListView) cards.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.attention_list_item_lin).performClick();
		returnResult(chat, cards);
		// The sent card row shows its header, the user's name and the college field.
		Screens.waitFor("the card", () -> Screens.texts(chat).contains("个人名片\n小王\n10001"));
	}

	/** Opens one of a home tab's TabHost tabs from the intent its fragment gave it. */
	public static <T extends Activity> T tab(HomeActivity home, int homeTab, String tag, Class<T> cls) {
		// Clicks the home tab first so that its fragment is the one shown; the tab spec's intent
		// is then launched as a normal activity.
		Screens.click(home, homeTab);
		ShadowTabHost tabHost = Shadow.extract(shown(home).findViewById(android.R.id.tabhost));
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabHost.getSpecByTag(tag));
		return Screens.launch(cls, spec.getContentAsIntent());
	}

	/** The shown tab's fragment view (the hidden ones hold the same ids). */
	static View shown(HomeActivity home) {
		// Fragments stay in the container when hidden, so the first child that is shown is
		// returned, or null if none is.
		ViewGroup container = (ViewGroup) home.findViewById(R.id.fragment_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).isShown()) {
				return container.getChildAt(i);
			}
		}
		return null;
	}

	static DialogFragment newGroupDialog(HomeActivity home) {
		Screens.click(home, R.id.home_tab_chat);
		// The new group button is on the chat tab's title bar; the dialog is added asynchronously,
		// so it is waited for by its tag.
		shown(home).findViewById(R.id.title_right_btn).performClick();
		Screens.waitFor("the dialog", () -> home.getFragmentManager().findFragmentByTag("NewGroupDialog") != null);
		return (DialogFragment) home.getFragmentManager().findFragmentByTag("NewGroupDialog");
	}

	static void returnResult(Activity to, Activity from) {
		// Delivers the result from's activity set when it finished, as if to had started it with
		// from's intent.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static View byText(View view, String text) {
		// contentEquals compares against any CharSequence, including styled text; the search is
		// depth-first and returns the first match.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = byText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A new user's id (registered and logged in on the server). */
	static String newUser(String name) {
		// Registers and logs in with the password "secret", then reads the id from the login
		// reply's ME map.
		return (String) ((Map) Screens.loginUser(Screens.registerUser(name, "secret"), "secret").get("ME")).get("_id");
	}
}
