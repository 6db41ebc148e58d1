/*
 * Robolectric test of the people-nearby tab. Two users are placed by API at different latitudes,
 * each with one interest. The logged-in device is fixed at 30.0, 100.0 by system properties, so it
 * sees only the near card until the range seek bar is widened. The card's dialog is then used to
 * follow, unfollow and open a chat. The follow is checked both on the server and in the local
 * Couchbase document.
 */
package com.weltefen.activity;

import static com.weltefen.activity.detail.PersonalDetailTest.ids;
import static com.weltefen.activity.detail.PersonalDetailTest.shown;
import static com.weltefen.activity.detail.PersonalDetailTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleNearbyTest {

	@Before
	public void setUp() {
		Screens.setUp();
		// this device stands where no other test's users are
		System.setProperty("weltefen.latitude", "30.0");
		// Cleared again in tearDown so the position does not carry into other test classes.
		System.setProperty("weltefen.longitude", "100.0");
	}

	@After
	public void tearDown() {
		System.clearProperty("weltefen.latitude");
		System.clearProperty("weltefen.longitude");
	}

	/** A user standing at the given position, with one interest of their own: {TRANSKEY, _id, name}. */
	static String[] standing(String name, double latitude, String interest) {
		String[] user = user(name);
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("LATITUDE", latitude);
		// Longitude equals the device's 100.0, so only the latitude difference sets the distance.
		body.put("LONGITUDE", 100.0);
		Screens.call("POST", "user/location/update?TRANSKEY=" + user[0], body);
		// The same body map is sent again, so the info update carries LATITUDE and LONGITUDE as
		// well as INTEREST.
		body.put("INTEREST", Arrays.asList(interest));
		Screens.call("POST", "user/update/info?TRANSKEY=" + user[0], body);
		return user;
	}

	@Test
	public void cardsWithinTheRangeAndAFollowAndChatFromTheDialog() throws Exception {
		// 0.002 degrees of latitude is about 0.002 × 111.2 km ≈ 222 m, the distance the card
		// shows. The far user's 0.3 degrees is about 33 km, outside the starting range.
		String[] near = standing("王五", 30.002, "围棋");
		String[] far = standing("赵六", 30.3, "桥牌");
		HomeActivity home = Screens.home("小李", "pw");
		String myKey = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		Screens.click(home, R.id.home_tab_chat);
		// Robolectric's TabHost keeps the tabs' intents and starts nothing: the nearby tab is started here
		TabHost tabs = (TabHost) shown(home.getWindow().getDecorView(), android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(tabs).getSpecByTag("tabhost1")).getContentAsIntent();
		// Launched with the tab's own intent, so it starts as the tab would have started it.
		Chat_Tab1Activity nearby = Screens.launch(Chat_Tab1Activity.class, tab);
		Screens.waitFor("the cards", () -> Screens.texts(nearby).contains(near[2]));
		// A card's text reads interest, name, sex and distance, one per line.
		assertTrue(Screens.texts(nearby).contains("围棋\n" + near[2] + "\n男\n222m\n"));
		assertFalse(Screens.texts(nearby).contains(far[2]));

		SeekBar seekBar = (SeekBar) nearby.findViewById(R.id.people_nearby_seekbar);
		// setProgress updates the label only. The list reload waits for onStopTrackingTouch, which
		// setProgress does not call, so the test calls the listener itself.
		seekBar.setProgress(50);
		assertEquals("252km", ((TextView) nearby.findViewById(R.id.people_nearby_tag)).getText().toString());
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		Screens.waitFor("the wider range", () -> Screens.texts(nearby).contains("桥牌\n" + far[2]));

		shown(nearby.getWindow().getDecorView(), R.id.cardContent).performClick();
		// The fragment is looked up by its tag exactly as spelled, "PeopelNearbyDialog".
		Screens.waitFor("the dialog", () -> nearby.getFragmentManager().findFragmentByTag("PeopelNearbyDialog") != null);
		View dialog = ((DialogFragment) nearby.getFragmentManager().findFragmentByTag("PeopelNearbyDialog")).getView();
		TextView attention = (TextView) dialog.findViewById(R.id.peoplenearby_attention);
		assertEquals(near[2], ((TextView) dialog.findViewById(R.id.peoplenearby_desc_name)).getText().toString());
		// the photo may take the focus: it is greyed
		dialog.findViewById(R.id.cover_user_photo).setFocusableInTouchMode(true);
		dialog.findViewById(R.id.cover_user_photo).requestFocus();
		// "hasFocus" is the toast the dialog shows when the photo takes the focus.
		assertEquals("hasFocus", ShadowToast.getTextOfLatestToast());

		attention.performClick();
		Screens.waitFor("the follow", () -> attention.getText().toString().equals("已关注"));
		// After a follow, the server's list holds exactly the near user's id, and the local
		// MyAttention document's infor field contains it too.
		assertEquals(near[1], ids("user/attention/list/to?TRANSKEY=" + myKey));
		assertTrue(String.valueOf(new Couchdb(nearby).getExistingLocalDocumentById("MyAttention").get("infor")).contains(near[1]));
		// A second click on the same button undoes the follow, leaving the server's list empty.
		attention.performClick();
		Screens.waitFor("the unfollow", () -> attention.getText().toString().equals("+ 关注"));
		assertEquals("", ids("user/attention/list/to?TRANSKEY=" + myKey));

		dialog.findViewById(R.id.peoplenearby_desc_button).performClick();
		// The chat button starts ChatActivity with the card user's id and name as extras.
		Intent chat = Screens.started(nearby);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(near[1], chat.getStringExtra("userId"));
		assertEquals(near[2], chat.getStringExtra("userName"));
	}
}
