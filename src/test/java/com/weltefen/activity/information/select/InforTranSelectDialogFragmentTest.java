/*
 * Tests reposting a status from its detail page. repost taps the repost button, picks a choice in
 * the dialog fragment tagged "TranSelectDialog" and follows to the screen it opens. A repost as a
 * status goes through LaunchInforActivity and is read back as the newest status from
 * state/find/user. A repost into a chat goes through Tran2ChatActivity, which sends an easemob
 * message that the conversation list and the chat then show as a card.
 */
package com.weltefen.activity.information.select;

import static com.weltefen.activity.information.detail.InforDetailActivityTest.openDetail;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.pickAt;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.post;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.ChatActivity;
import com.weltefen.activity.ChatTest;
import com.weltefen.activity.Chat_Tab3Activity;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.information.detail.InforDetailActivity;
import com.weltefen.activity.information.launch.LaunchInforActivity;
import com.weltefen.activity.information.select.tran2chat.Tran2ChatActivity;
import com.weltefen.utils.PreferenceUtils;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InforTranSelectDialogFragmentTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** The detail's repost button, then 资讯 (tran_select_infor) or 聊天 (tran_select_chat). */
	static <T extends Activity> T repost(InforDetailActivity detail, int choice, Class<T> next) {
		Screens.click(detail, R.id.infor_detail_bottom_tranbutton);
		DialogFragment chooser = (DialogFragment) detail.getFragmentManager().findFragmentByTag("TranSelectDialog");
		// choice is a view id inside the dialog, either tran_select_infor or tran_select_chat.
		chooser.getDialog().findViewById(choice).performClick();
		return Screens.next(detail, next);
	}

	/** Reposts the newest status of the feed as a new status of mine, my words put in front. */
	static Map<String, Object> repostAsStatus(HomeActivity home, String text, String author, String words) {
		InforDetailActivity detail = openDetail(text, author, R.id.information_card_relativelayout);
		LaunchInforActivity launch = repost(detail, R.id.tran_select_infor, LaunchInforActivity.class);
		((EditText) launch.findViewById(R.id.edittext)).getText().insert(0, words);
		Screens.click(launch, R.id.launch_information_send);
		// A send returns to HomeActivity, and the new status is then read from the server rather
		// than from the screen.
		Screens.next(launch, HomeActivity.class);
		String myId = PreferenceUtils.getInstance(home).getSettingUserID();
		return ((List<Map<String, Object>>) Screens.call("GET", "state/find/user/" + myId, null).get("STATES")).get(0);
	}

	@Test
	public void repostAsANewStatusAndARepostOfItLinksTheOriginal() {
		String[] red = user("小红");
		String stateId = post(red[0], "天气不错");
		HomeActivity home = Screens.home("小明", "pw");
		Map<String, Object> mine = repostAsStatus(home, "天气不错", "小红", "转了");
		// BYID points at the reposted status, TEXT stores the author's id after "//@", and
		// LINKEDSTATE carries the original status text.
		assertEquals(stateId, mine.get("BYID"));
		assertEquals("转了//@" + red[1] + "  ", mine.get("TEXT"));
		assertEquals("天气不错", ((Map<?, ?>) mine.get("LINKEDSTATE")).get("TEXT"));
		List<?> history = (List<?>) Screens.call("GET", "user/history?TRANSKEY=" + red[0], null).get("HISTORY");
		// The entry at index 1 of the author's history has funcId 102.
		assertEquals(102, ((Map<?, ?>) ((Map<?, ?>) history.get(1)).get("message")).get("funcId"));

		// The first repost's card is opened and reposted; BYID still points at the first status,
		// not at the intermediate repost.
		Map<String, Object> again = repostAsStatus(home, "转了//@小红", "小明", "再转");
		assertEquals(stateId, again.get("BYID"));
		assertTrue(((String) again.get("TEXT")).startsWith("再转//@"));
	}

	@Test
	public void anAtPickedAtTheStartOfARepostIsSentOnceBeforeTheAuthorsAt() {
		String[] red = user("小红");
		String[] white = user("小白");
		post(red[0], "天气不错");
		HomeActivity home = Screens.home("小明", "pw");
		String key = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		Screens.call("GET", "user/attention/" + white[1] + "/add?TRANSKEY=" + key, null);
		InforDetailActivity detail = openDetail("天气不错", "小红", R.id.information_card_relativelayout);
		LaunchInforActivity launch = repost(detail, R.id.tran_select_infor, LaunchInforActivity.class);
		Screens.click(launch, R.id.launch_infor_at);
		// The @ is picked while the prefilled text is untouched, and the stored TEXT must hold the
		// picked user's id once, before " //@" and the author's id.
		pickAt(launch);
		Screens.click(launch, R.id.launch_information_send);
		Screens.next(launch, HomeActivity.class);
		String myId = PreferenceUtils.getInstance(home).getSettingUserID();
		Map<?, ?> mine = ((List<Map<?, ?>>) Screens.call("GET", "state/find/user/" + myId, null).get("STATES")).get(0);
		assertEquals("@" + white[1] + " //@" + red[1] + "  ", mine.get("TEXT"));
	}

	@Test
	public void repostIntoAChatWithSomeoneIFollow() {
		String[] red = user("小红");
		String stateId = post(red[0], "天气不错");
		HomeActivity home = Screens.home("小明", "pw");
		String key = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		Screens.call("GET", "user/attention/" + red[1] + "/add?TRANSKEY=" + key, null);
		InforDetailActivity detail = openDetail("天气不错", "小红", R.id.information_card_relativelayout);
		Tran2ChatActivity chat = repost(detail, R.id.tran_select_chat, Tran2ChatActivity.class);
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Two items are expected, and row 1, tapped below, is the followed author.
		Screens.waitFor("the people I follow", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.attention_list_item_lin).performClick();
		// A single tap sends at once: it shows a toast and finishes the picker.
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(chat.isFinishing());
		List<EMMessage> sent = EMChatManager.getInstance().getConversation(red[1]).getAllMessages();
		// The last message in the conversation keyed by the author's id carries the status id in
		// its "inforId" attribute.
		assertEquals(stateId, sent.get(sent.size() - 1).getStringAttribute("inforId", null));

		Chat_Tab3Activity conversations = ChatTest.tab(home, R.id.home_tab_chat, "tabhost3", Chat_Tab3Activity.class);
		// The conversation preview shows the author's name and the status text marked as "[资讯]".
		Screens.waitFor("the conversation", () -> Screens.texts(conversations).contains("小红\n[资讯] 天气不错"));
		((ListView) conversations.findViewById(R.id.list)).performItemClick(null, 0, 0);
		ChatActivity card = Screens.next(conversations, ChatActivity.class);
		Screens.waitFor("the card", () -> Screens.texts(card).contains("资讯\n小红\n天气不错"));
	}
}
