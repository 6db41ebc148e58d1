/*
 * Robolectric tests of the follow and fan lists reached from the me tab. Follows are set up by
 * API, then each list is checked for its names, its letter sections, its search box, and opening a
 * person's page. A user with fans but no follows sees the blank image instead of the follow list.
 */
package com.weltefen.activity.attention;

import static com.weltefen.activity.detail.PersonalDetailTest.clickRow;
import static com.weltefen.activity.detail.PersonalDetailTest.follow;
import static com.weltefen.activity.detail.PersonalDetailTest.names;
import static com.weltefen.activity.detail.PersonalDetailTest.user;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.activity.fans.FansActivity;
import com.weltefen.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttentionTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** Types into the list's search box and presses Done: the names the list then shows. */
	static String search(Activity list, String text) {
		Screens.type(list, R.id.editText1, text);
		((TextView) list.findViewById(R.id.editText1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// names gives the list's names as a bracketed, comma-separated string, e.g. "[a, b]".
		return names((ListView) list.findViewById(R.id.list));
	}

	@Test
	public void myFollowsAreListedByLetterFoundByFullNameAndOpenThePerson() {
		String[] wang = user("王五");
		String[] alice = user("Alice");
		HomeActivity home = Screens.home("小李", "pw");
		String myKey = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		// Follows are made by API with my key, so only the list screen is under test.
		follow(myKey, wang[1]);
		follow(myKey, alice[1]);
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.fragment_me_attention_lin);
		AttentionActivity mine = Screens.next(home, AttentionActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.list);
		Screens.waitFor("my follows", () -> list.getAdapter() != null);
		// Alice's name sorts under A, before 王五's name under W.
		assertEquals("[" + alice[2] + ", " + wang[2] + "]", names(list));
		// Each letter header is followed by its rows; a row reads name, college 10001 and school
		// 1000101.
		Screens.waitFor("the letters", () -> Screens.texts(mine).contains("A\n" + alice[2] + "\n10001\n1000101\nW\n"));

		// The full listed name finds that one user.
		assertEquals("[" + wang[2] + "]", search(mine, wang[2]));
		// The bare 王五 finds nobody, because only the listed name matches.
		assertEquals("[]", search(mine, "王五"));
		// An empty search shows all follows again.
		assertEquals("[" + alice[2] + ", " + wang[2] + "]", search(mine, ""));

		// Clicking the row at position 2 opens 王五's page, with that user's id as userId.
		clickRow(list, 2, R.id.attention_list_item_lin);
		PersonalDetailActivity page = Screens.next(mine, PersonalDetailActivity.class);
		assertEquals(wang[1], page.getIntent().getStringExtra("userId"));
		Screens.waitFor("their page", () -> Screens.texts(page).contains(wang[2] + " 的个人主页\n"));
	}

	@Test
	public void myFansAreListedAndSearchedAndNoFollowsShowTheBlankImage() {
		String[] wang = user("王五");
		HomeActivity home = Screens.home("小李", "pw");
		follow(wang[0], PreferenceUtils.getInstance(home).getSettingUserID());
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.fragment_me_attention_lin);
		AttentionActivity none = Screens.next(home, AttentionActivity.class);
		Screens.waitFor("the blank image", () -> none.findViewById(R.id.blankImg).getVisibility() == View.VISIBLE);
		// With no follows, the list frame is hidden.
		assertEquals(View.GONE, none.findViewById(R.id.list_frame).getVisibility());

		Screens.click(home, R.id.fragment_me_fans_lin);
		FansActivity fans = Screens.next(home, FansActivity.class);
		ListView list = (ListView) fans.findViewById(R.id.list);
		Screens.waitFor("my fans", () -> list.getAdapter() != null);
		assertEquals("[" + wang[2] + "]", names(list));
		assertEquals(View.GONE, fans.findViewById(R.id.blankImg).getVisibility());
		// A name none of my fans has gives an empty list.
		assertEquals("[]", search(fans, "赵六"));
		assertEquals("[" + wang[2] + "]", search(fans, wang[2]));
	}
}
