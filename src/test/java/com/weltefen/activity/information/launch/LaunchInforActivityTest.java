/*
 * Robolectric tests for publishing a status from the status tab. They cover text with an @ mention
 * and photos, an activity that needs a time and a type, a status sent to a group the user created,
 * a post the server refuses, and a blank post. publish() opens the chooser dialog and takes one of
 * its options. The tests then act on the compose screen. mine() reads the user's statuses back
 * from the server, so each test checks what was stored and not only what was shown. Results
 * between screens are passed by hand with forResult and result from InforDetailActivityTest.
 */
package com.weltefen.activity.information.launch;

import static com.weltefen.activity.information.detail.InforDetailActivityTest.forResult;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.pickAt;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.result;
import static com.weltefen.activity.information.detail.InforDetailActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.Status_Tab1Activity;
import com.weltefen.activity.photoselector.PhotoSelectorActivity;
import com.weltefen.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchInforActivityTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** The status tab's publish button, then 资讯 (launch_select_infor) or 活动 (launch_select_activity). */
	static LaunchInforActivity publish(HomeActivity home, int choice) {
		Screens.click(home, R.id.title_right_btn);
		// findFragmentByTag returns null when no fragment has this tag. If the publish button did
		// not show the chooser under "InforLaunchSelectDialog", the next line fails with a
		// NullPointerException.
		DialogFragment chooser = (DialogFragment) home.getFragmentManager().findFragmentByTag("InforLaunchSelectDialog");
		chooser.getDialog().findViewById(choice).performClick();
		return Screens.next(home, LaunchInforActivity.class);
	}

	/** My statuses, newest first, as the server holds them. */
	static List<Map<String, Object>> mine(HomeActivity home) {
		String myId = PreferenceUtils.getInstance(home).getSettingUserID();
		// The server's reply keeps the statuses under STATES. The cast is unchecked, so a
		// different shape fails only where an element is used.
		return (List<Map<String, Object>>) Screens.call("GET", "state/find/user/" + myId, null).get("STATES");
	}

	static void click(View view) {
		view.performClick();
		// The condition holds from the start, so this wait ends at its first check. click depends
		// on that pass to let the click's work run before the test goes on.
		Screens.waitFor("the click", () -> true);
	}

	@Test
	public void publishTextWithAnAtAndAPhotoThenSeeItInTheFeed() throws IOException {
		// red[1] serves as 小红's user id, both in the follow URL and as the ATMAPPING key checked
		// at the end.
		String[] red = user("小红");
		HomeActivity home = Screens.home("小明", "pw");
		String key = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		// 小明 follows 小红 so that pickAt has her to choose from.
		Screens.call("GET", "user/attention/" + red[1] + "/add?TRANSKEY=" + key, null);
		// Two 40x30 JPEGs go into DCIM/Camera so the photo selector has pictures. Their size comes
		// back below as the stored WIDTH and HEIGHT.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			try (FileOutputStream out = new FileOutputStream(new File(camera, name))) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		LaunchInforActivity launch = publish(home, R.id.launch_select_infor);
		Screens.type(launch, R.id.edittext, "你好啊");
		Screens.click(launch, R.id.launch_infor_at);
		pickAt(launch);
		assertTrue(Screens.texts(launch).contains("你好啊@小红"));
		// the keyboard replaces a word: the mention stays, and the cursor follows the new word
		EditText edit = (EditText) launch.findViewById(R.id.edittext);
		// Replacing the two characters 你好 with the three of 早上好 keeps the mention after it, and
		// moves the cursor to 3, the end of the new word.
		edit.getText().replace(0, 2, "早上好");
		assertEquals("早上好啊@小红", edit.getText().toString());
		assertEquals(3, edit.getSelectionStart());

		Screens.click(launch, R.id.launch_infor_addphoto);
		PhotoSelectorActivity photos = forResult(launch, PhotoSelectorActivity.class);
		GridView album = (GridView) photos.findViewById(R.id.id_gridView);
		// The album grid must reach 3 items before it is used. populateItems then lays out its
		// children, so getChildAt returns real rows.
		Screens.waitFor("the album", () -> album.getAdapter() != null && album.getAdapter().getCount() == 3);
		shadowOf(album).populateItems();
		click(album.getChildAt(0).findViewById(R.id.id_item_image));
		click(album.getChildAt(1).findViewById(R.id.id_item_image));
		Screens.click(photos, R.id.photo_selector_finish);
		result(launch, photos);
		GridView picked = (GridView) launch.findViewById(R.id.launch_infor_gridView);
		assertEquals(2, picked.getAdapter().getCount());

		// the preview deletes the second picture; the last one left can't be deleted
		shadowOf(picked).populateItems();
		// The preview opens on the second picture. The first delete removes it. The second delete
		// leaves the last picture, so the counter reads 1/1 and one picture goes back.
		click(picked.getChildAt(1).findViewById(R.id.album_image));
		LaunchImagePagerActivity preview = forResult(launch, LaunchImagePagerActivity.class);
		Screens.click(preview, R.id.launch_image_detail_delete);
		Screens.click(preview, R.id.launch_image_detail_delete);
		assertTrue(Screens.texts(preview).contains("1/1"));
		preview.finish();
		result(launch, preview);
		assertEquals(1, picked.getAdapter().getCount());

		Screens.click(launch, R.id.launch_information_send);
		Screens.next(launch, HomeActivity.class);
		Map<String, Object> state = mine(home).get(0);
		// The stored TEXT writes the mention as @, the user id and a space. ATMAPPING maps that id
		// back to @小红, which is the form the feed shows.
		assertEquals("早上好啊@" + red[1] + " ", state.get("TEXT"));
		assertEquals("@小红", ((Map<?, ?>) state.get("ATMAPPING")).get(red[1]));
		Map<?, ?> image = (Map<?, ?>) ((List<?>) state.get("IMG")).get(0);
		assertEquals(List.of(40, 30), List.of(image.get("WIDTH"), image.get("HEIGHT")));
		assertEquals(1, ((List<?>) state.get("IMG")).size());
		// The feed is started on its own and must show the display text. That proves the mention
		// is turned back into the name.
		Status_Tab1Activity feed = Screens.launch(Status_Tab1Activity.class);
		Screens.waitFor("the feed", () -> Screens.texts(feed).contains("早上好啊@小红"));
	}

	@Test
	public void anActivityNeedsATimeAndAType() {
		HomeActivity home = Screens.home("小明", "pw");
		LaunchInforActivity launch = publish(home, R.id.launch_select_activity);
		Screens.type(launch, R.id.edittext, "一起唱歌");
		Screens.click(launch, R.id.launch_information_send);
		// Sending an activity with neither a time nor a type stops at this toast, before anything
		// is posted.
		assertEquals("活动时间或类型不能为空!", ShadowToast.getTextOfLatestToast());

		// The date and time are each chosen through a popup window and confirmed with its submit
		// button. The time dialog's button then closes the dialog.
		Screens.click(launch, R.id.launch_infor_activity_time);
		Dialog time = ShadowDialog.getLatestDialog();
		click(time.findViewById(R.id.activities_date_input));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.submit));
		click(time.findViewById(R.id.activities_time_input));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.time_submit));
		click(time.findViewById(R.id.activities_launch_a_button));
		Screens.click(launch, R.id.launch_information_send);
		// With a time set but still no type, sending stores nothing.
		assertEquals(0, mine(home).size());

		Screens.click(launch, R.id.launch_activity_select_2_image);
		Screens.click(launch, R.id.launch_information_send);
		Screens.next(launch, HomeActivity.class);
		Map<String, Object> state = mine(home).get(0);
		// Choosing the second type image stores TYPE 1 for the status and TYPE 1 inside EVENTINFO.
		assertEquals(1, state.get("TYPE"));
		assertEquals(1, ((Map<?, ?>) state.get("EVENTINFO")).get("TYPE"));
		// EVENTINFO's DATE is in milliseconds. Formatted to the minute, it must match the date the
		// screen showed.
		String shown = ((TextView) launch.findViewById(R.id.launch_infor_activity_date)).getText().toString();
		assertEquals(shown, new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date((Long) ((Map<?, ?>) state.get("EVENTINFO")).get("DATE"))));
	}

	@Test
	public void aStatusGoesToAnInterestGroupIRun() {
		HomeActivity home = Screens.home("小明", "pw");
		Map<String, Object> ig = new HashMap<String, Object>();
		// The group name takes the part of Screens.newMobile() from index 7 on. The name is then
		// looked for on the screen and in the stored status.
		String name = "摄影社" + Screens.newMobile().substring(7);
		ig.put("NAME", name);
		String igId = (String) Screens.call("POST", "ig/create?TRANSKEY="
				+ PreferenceUtils.getInstance(home).getSettingUserTRANSKEY(), ig).get("_id");
		LaunchInforActivity launch = publish(home, R.id.launch_select_infor);
		Screens.type(launch, R.id.edittext, "社团招新");
		Screens.click(launch, R.id.launch_information_launchto);
		ViewGroup to = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tos);
		// The target dialog fills in 4 entries once the user's groups load. The entry at index 2
		// is the group created above.
		Screens.waitFor("my groups", () -> to.getChildCount() == 4);
		click(to.getChildAt(2));
		assertTrue(Screens.texts(launch).contains(name));
		Screens.click(launch, R.id.launch_information_send);
		Screens.next(launch, HomeActivity.class);
		Map<String, Object> state = mine(home).get(0);
		// A status sent to a group is stored with TYPE 2 and carries the group's id and name.
		assertEquals(List.of(2, igId, name), List.of(state.get("TYPE"), state.get("IGID"), state.get("IGNAME")));
	}

	@Test
	public void aPostTheServerRefusesKeepsTheScreen() {
		HomeActivity home = Screens.home("小明", "pw");
		LaunchInforActivity launch = publish(home, R.id.launch_select_infor);
		Screens.type(launch, R.id.edittext, "今天下雨");
		// Logging out after typing makes the key the screen holds stale, so the server refuses the
		// post.
		Screens.call("GET", "user/logout?TRANSKEY=" + PreferenceUtils.getInstance(home).getSettingUserTRANSKEY(), null);
		Screens.click(launch, R.id.launch_information_send);
		Screens.waitFor("the refusal", () -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Screens.started(launch));
		// After the refusal no screen is started, the compose screen stays open, and its dialog is
		// closed.
		assertTrue(!launch.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmptyStatusIsRefused() {
		HomeActivity home = Screens.home("小明", "pw");
		LaunchInforActivity launch = publish(home, R.id.launch_select_infor);
		// Text of spaces only counts as empty. It is refused with a toast, and after a wait
		// nothing has been started or stored.
		Screens.type(launch, R.id.edittext, "   ");
		Screens.click(launch, R.id.launch_information_send);
		assertEquals("不可以发空见闻!", ShadowToast.getTextOfLatestToast());
		Screens.waitFor("a while", () -> true);
		assertNull(Screens.started(launch));
		assertEquals(0, mine(home).size());
	}
}
