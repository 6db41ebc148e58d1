/*
 * Robolectric tests that drive the group-management screen, opened from a group's detail page,
 * against the server that Screens.call reaches. setUp gives every test the same state: a major 小主
 * who created 话剧社, two users of the same college whom the major follows, and 小陈 already made an
 * admin through the server. manage() opens the screen and checks its header. pick() ends a picker
 * and passes its result back by hand. The tests add and remove admins, hand the major role to an
 * admin found by search, and change the group icon, once accepted and once refused after logging
 * out.
 */
package com.weltefen.activity.igmanage;

import static com.weltefen.activity.detail.IGDetailTest.detail;
import static com.weltefen.activity.interestgroup.InterestGroupTest.college;
import static com.weltefen.activity.interestgroup.InterestGroupTest.createIG;
import static com.weltefen.activity.interestgroup.InterestGroupTest.id;
import static com.weltefen.activity.interestgroup.InterestGroupTest.ig;
import static com.weltefen.activity.interestgroup.InterestGroupTest.key;
import static com.weltefen.activity.interestgroup.InterestGroupTest.meTab;
import static com.weltefen.activity.interestgroup.InterestGroupTest.other;
import static com.weltefen.activity.interestgroup.InterestGroupTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.detail.IGDetailActivity;
import com.weltefen.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Managing a group I am the major of, from its page's manage button. */
@RunWith(RobolectricTestRunner.class)
public class IGManageTest {

	/**
	 * setUp assigns these fresh before each test: college and ig hold the strings that college()
	 * and createIG return, home is the major's home screen, and bai and chen are the maps other()
	 * returns for the two followed users.
	 */
	private String college;
	private HomeActivity home;
	private String ig;
	private Map<String, Object> bai;
	private Map<String, Object> chen;

	/** I am the major of a group; 小白 and 小陈 of my college are users I follow, 小陈 is an admin. */
	@Before
	public void setUp() {
		Screens.setUp();
		college = college();
		home = meTab("小主", college);
		ig = createIG(key(home), "话剧社", college);
		bai = other("小白", college);
		chen = other("小陈", college);
		// The major follows both users with their own key, because the admin picker in the first
		// test lists users the major follows.
		for (String user : new String[] { id(bai), id(chen) }) {
			Screens.call("GET", "user/attention/" + user + "/add?TRANSKEY=" + key(home), null);
		}
		// 小陈 is made an admin through the server, not the screen, so manage() can expect one admin
		// to be listed already.
		Map<String, Object> admin = new HashMap<String, Object>();
		admin.put("ADMIN", id(chen));
		Screens.call("POST", "ig/" + ig + "/admin/add?TRANSKEY=" + key(home), admin);
	}

	private IGManageActivity manage() {
		IGDetailActivity detail = detail(home);
		Screens.click(detail, R.id.ig_detail_head_manage);
		IGManageActivity manage = Screens.next(detail, IGManageActivity.class);
		// The header has to show the group name, the college, 社长 with 小主 and 管理员 with 小陈, in that
		// order and as one block of the screen's text.
		assertTrue(Screens.texts(manage).contains("话剧社\n" + college + "\n社长\n小主\n管理员\n小陈\n"));
		return manage;
	}

	/** Picks the first user the picker lists once it shows name, and hands the result back. */
	private static void pick(Activity manage, Activity picker, String name) {
		Screens.waitFor("the users", () -> Screens.texts(picker).contains(name));
		Screens.click(picker, R.id.attention_list_item_lin);
		// The click must have finished the picker. Robolectric does not pass a finished activity's
		// result to its caller, so receiveResult hands the picker's code and intent to manage.
		assertTrue(picker.isFinishing());
		shadowOf(manage).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void theMajorAddsAFollowedUserAsAdminAndRemovesAnother() {
		IGManageActivity manage = manage();
		Screens.click(manage, R.id.ig_manage_infor_admin_add);
		pick(manage, Screens.next(manage, IGManagePickActivity.class), "小白");
		Screens.waitFor("the new admin", () -> Screens.texts(manage).contains("小陈\n小白"));
		// The server's ADMINS list runs in this order: the major's own user id first, then 小陈,
		// then the newly added 小白 last.
		assertEquals(Arrays.asList(PreferenceUtils.getInstance(home).getSettingUserID(), id(chen), id(bai)), ig(ig).get("ADMINS"));

		// The first delete button belongs to 小陈. After it, only 小白 stays on the screen, and only
		// the major and 小白 stay in ADMINS.
		Screens.click(manage, R.id.ig_manage_infor_admin_del_1);
		Screens.waitFor("the removal", () -> !Screens.texts(manage).contains("小陈"));
		assertTrue(Screens.texts(manage).contains("小白"));
		assertEquals(Arrays.asList(PreferenceUtils.getInstance(home).getSettingUserID(), id(bai)), ig(ig).get("ADMINS"));
	}

	@Test
	public void theMajorHandsOverToAnAdminFoundBySearchingTheAdmins() {
		IGManageActivity manage = manage();
		Screens.click(manage, R.id.ig_manage_infor_major_rel);
		IGChangeManagePickActivity picker = Screens.next(manage, IGChangeManagePickActivity.class);
		((ViewGroup) picker.findViewById(R.id.attention_list_top)).getChildAt(0).performClick();
		assertTrue(picker.isFinishing());

		Screens.click(manage, R.id.ig_manage_infor_major_rel);
		IGChangeManagePickActivity again = Screens.next(manage, IGChangeManagePickActivity.class);
		Screens.waitFor("the admins", () -> Screens.texts(again).contains("小陈"));
		EditText search = (EditText) again.findViewById(R.id.editText1);
		search.setText("小白");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Searching for 小白 leaves nothing: 小白 was never made an admin, and the filter hides 小陈.
		// Searching 小陈 then brings him back to be picked.
		assertFalse(Screens.texts(again).contains("小陈"));
		assertFalse(Screens.texts(again).contains("小白"));
		search.setText("小陈");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		pick(manage, again, "小陈");
		Screens.waitFor("the new major", () -> Screens.texts(manage).contains("社长\n小陈\n"));
		assertEquals(id(chen), ig(ig).get("MAJOR"));
	}

	@Test
	public void theIconChangesTheGroupsIconAndNotMine() throws Exception {
		IGManageActivity manage = manage();
		Screens.click(manage, R.id.cover_user_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_detail_picture).performClick();
		// The dialog's picture option starts an album pick. Screens.started returns that intent,
		// and it is answered with RESULT_OK and a file URI from picture(manage), just as an album
		// would answer.
		Intent album = Screens.started(manage);
		shadowOf(manage).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(manage))));
		Screens.waitFor("the new icon", () -> "头像更换成功".equals(ShadowToast.getTextOfLatestToast()));
		// The group's stored ICON must now begin with "f", while the user's own icon preference
		// keeps its value.
		assertTrue(((String) ig(ig).get("ICON")).startsWith("f"));
		assertEquals("", PreferenceUtils.getInstance(manage).getSettingUserICON());
	}

	@Test
	public void anIconTheServerRefusesIsReportedAndNotShown() throws Exception {
		IGManageActivity manage = manage();
		// Logging out through the server makes the screen's key stale. The upload is refused, the
		// failure toast appears, and the group's ICON keeps its value.
		Screens.call("GET", "user/logout?TRANSKEY=" + key(home), null);
		Screens.click(manage, R.id.cover_user_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_detail_picture).performClick();
		shadowOf(manage).receiveResult(Screens.started(manage), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture(manage))));
		Screens.waitFor("the refusal", () -> "头像更换失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ig(ig).get("ICON"));
	}
}
