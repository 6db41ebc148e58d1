/*
 * Checks how a pushed message becomes a notification. XGPushManager.deliver hands the app a
 * message about a like. The app shows it as a notification whose tap opens MessageListActivity.
 * Once push is switched off in the settings, a second identical message shows nothing.
 * likedByAnother must run first so that the server holds a message id to push.
 */
package com.weltefen.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tencent.android.tpush.XGPushManager;
import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.mine.message.MessageListActivity;
import com.weltefen.activity.setting.SettingActivity;
import com.weltefen.utils.PreferenceUtils;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** Another user likes my new status: the id of the message the server keeps for me. */
	private static String likedByAnother(String myKey) {
		// My new status is liked by a second user, who is registered and logged in on the server
		// only. Liking it adds an entry to my history, whose first item gives the message id.
		String state = (String) Screens.call("POST", "state/create?TRANSKEY=" + myKey, Map.of("TEXT", "今天天气好")).get("_id");
		String other = (String) Screens.loginUser(Screens.registerUser("小红", "pw"), "pw").get("TRANSKEY");
		Screens.call("GET", "state/" + state + "/great/add?TRANSKEY=" + other, null);
		List<?> history = (List<?>) Screens.call("GET", "user/history?TRANSKEY=" + myKey, null).get("HISTORY");
		return (String) ((Map<?, ?>) history.get(0)).get("_id");
	}

	@Test
	public void aPushedMessageBecomesANotificationThatOpensTheMessagesUnlessPushIsOff() {
		HomeActivity home = Screens.home("小明", "pw");
		String msgId = likedByAnother(PreferenceUtils.getInstance(home).getSettingUserTRANSKEY());
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// Delivers a title, an empty content and a JSON payload that carries the message id under
		// "msgid".
		XGPushManager.deliver(app, "小红 赞了您的状态", "", "{\"funcId\":101,\"msgid\":\"" + msgId + "\"}");
		Screens.waitFor("the notification", () -> notifications.size() == 1);
		Notification shown = notifications.getAllNotifications().get(0);
		// The notification text is not the delivered title: it reads "小红 给您点赞".
		assertEquals("小红 给您点赞", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MessageListActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// push off in the settings: the next message is dropped
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.fragment_me_right_btn);
		SettingActivity setting = Screens.next(home, SettingActivity.class);
		// Clicking the notification row in the settings turns push off.
		Screens.click(setting, R.id.setting_notification_rel);
		XGPushManager.deliver(app, "小红 赞了您的状态", "", "{\"funcId\":101,\"msgid\":\"" + msgId + "\"}");
		// The check is a fixed wait of 1500 ms rather than waiting for something to appear, since
		// nothing should appear.
		long end = System.currentTimeMillis() + 1500;
		Screens.waitFor("a reply's time", () -> System.currentTimeMillis() > end);
		// Still only the first notification: the second message was dropped.
		assertEquals(1, notifications.size());
	}
}
