/*
 * Application-wide singleton that, when started in a process whose name can be resolved,
 * initialises the chat SDK with notification choices from stored settings, sets up the helper and
 * the image loader, and then serves as shared storage for the rest of the app. Login name,
 * nickname and password are read lazily from the default shared preferences and cached in fields.
 * The setters write back with a synchronous commit before updating the cache. The contact map is
 * loaded from the local database once, on the first request after a user name exists. Various list
 * and array fields hold screen data passed between components through plain getters and setters.
 */
package com.weltefen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.weltefen.chatui.DemoHXSDKHelper;
import com.weltefen.db.UserDao;
import com.weltefen.domain.User;
import com.weltefen.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DemoApplication extends FrontiaApplication {
	/**
	 * Set together with instance in onCreate only after the process-name check passes, and both
	 * stay null in a process where it fails; every preference-backed getter and setter reads its
	 * preferences through this context.
	 */
	public static Context applicationContext;
	private static DemoApplication instance;
	// login user name
	public final String PREF_USERNAME = "username";
	public final String PREF_USERNICKNAME = "usernickname";

	/**
	 * 当前用户nickname
	 */
	public static String currentUserNick = "";
	/**
	 * Created when the class loads, before onCreate runs, and initialised there with onInit;
	 * logout delegates to this same object.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	/**
	 * Id of the thread that ran onCreate; Android calls Application.onCreate on the main thread,
	 * so this holds the UI thread's id.
	 */
	public static long UIThreadID;

	/**
	 * Caches for the stored preference values; null means not read yet or not stored, so the
	 * getters read preferences again on each call until a value is found.
	 */
	private String userName = null;
	private String userNickName = null;
	private String password = null;
	/**
	 * Filled once by getContactList and never reset anywhere in this class.
	 */
	private Map<String, User> contactList;
	private List<Map<String, Object>> groupItemList = null;
	private List<Map<String, Object>> personItemList = null;
	private List<HashMap<String, Object>> itemList;
	private List<Map<String, Object>> groupImageList;
	private List<Map<String, Object>> personImageList;
	private int[] location_status = null;
	private int[] location_infor = null;

	public List<HashMap<String, Object>> getItemList() {
		return itemList;
	}

	public void setItemList(List<HashMap<String, Object>> itemList) {
		this.itemList = itemList;
	}

	public List<Map<String, Object>> getGroupImageList() {
		return groupImageList;
	}

	public void setGroupImageList(List<Map<String, Object>> groupImageList) {
		this.groupImageList = groupImageList;
	}

	public List<Map<String, Object>> getPersonImageList() {
		return personImageList;
	}

	public void setPersonImageList(List<Map<String, Object>> personImageList) {
		this.personImageList = personImageList;
	}

	public int[] getLocation_status() {
		return location_status;
	}

	public void setLocation_status(int[] location_status) {
		this.location_status = location_status;
	}

	public int[] getLocation_infor() {
		return location_infor;
	}

	public void setLocation_infor(int[] location_infor) {
		this.location_infor = location_infor;
	}

	/**
	 * These item-list accessors print the value to standard output on every call; setGroupItemList
	 * calls toString on its argument explicitly, while the others rely on string concatenation.
	 */
	public List<Map<String, Object>> getGroupItemList() {
		System.out.println("更新Application  groupItemList中的值："
				+ groupItemList);
		return groupItemList;
	}

	public void setGroupItemList(List<Map<String, Object>> groupItemList) {
		System.out.println("更新Application  groupItemList中的值：  "
				+ groupItemList.toString());
		this.groupItemList = groupItemList;
	}

	public List<Map<String, Object>> getPersonItemList() {
		System.out.println("更新Application  personItemList中的值："
				+ personItemList);
		return personItemList;
	}

	public void setPersonItemList(List<Map<String, Object>> personItemList) {
		System.out.println("更新Application  personItemList中的值："
				+ personItemList);
		this.personItemList = personItemList;
	}
	@Override
	public void onCreate() {

		super.onCreate();
		UIThreadID = Thread.currentThread().getId();

		// 获取当前进程id
		int pid = android.os.Process.myPid();
		// 获取当前进程名字
		String processAppName = getAppName(pid);
		// 取不到进程名时不做初始化
		if (processAppName == null || processAppName.equals("")) {

			// Returning here leaves instance, applicationContext, the SDK options, the helper and
			// the image loader all uninitialised for this process.
			return;
		}

		applicationContext = DemoApplication.this;
		instance = this;
		Log.d("EMChat Demo initialize EMChat SDK", processAppName);
		// 初始化EMLib sdk
		EMChat.getInstance().init(DemoApplication.applicationContext);
		EMChat.getInstance().setDebugMode(false);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Invitations are not accepted automatically, and the four notification switches below are
		// read once from the saved settings at start-up, so later changes to those settings are
		// not applied here.
		options.setAcceptInvitationAlways(false);
		options.setNotificationEnable(PreferenceUtils.getInstance(
				applicationContext).getSettingMsgNotification());
		options.setNoticeBySound(PreferenceUtils.getInstance(
				applicationContext).getSettingMsgSound());
		options.setNoticedByVibrate(PreferenceUtils.getInstance(
				applicationContext).getSettingMsgVibrate());
		options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext)
				.getSettingMsgSpeaker());

		// init hx sdk helper
		hxSDKHelper.onInit(applicationContext);
		// Images with an empty URI or a failed load show empty_photo, and loaded images are cached
		// both in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024) // 50MB磁盘缓存
				.discCacheFileCount(100) // 最多缓存100个文件
				.writeDebugLogs().build();

		// This must run before any ImageLoader display call elsewhere in the app, because the
		// loader refuses to work until it is initialised.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns null until onCreate has passed the process-name check.
	 */
	public static DemoApplication getInstance() {
		return instance;
	}

	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		// Loads only when a user name is stored and nothing is cached yet; with no user name the
		// result is null, and after the first load the same map comes back without reading the
		// database again.
		if (getUser_2() != null && contactList == null) {
			UserDao dao = new UserDao(applicationContext);
			// 获取本地好友user list到内存,方便以后获取好友list
			contactList = dao.getContactList();
		}
		return contactList;
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUser_2() {
		// The preference read defaults to null when the key is absent, so a missing name is read
		// again on every call; once a name is found it stays cached.
		if (userName == null) {
			userName = PreferenceManager.getDefaultSharedPreferences(
					applicationContext).getString(PREF_USERNAME, null);
		}
		return userName;
	}

	/**
	 * 获取当前登陆用户密码
	 * 
	 * @return
	 */
	public String getPassword() {
		if (password == null) {
			password = PreferenceManager.getDefaultSharedPreferences(
					applicationContext).getString("pwd", null);
		}
		return password;
	}

	/**
	 * 获取当前登陆用户昵称
	 * 
	 * @return
	 */
	public String getUsernNickName() {
		if (userNickName == null) {
			userNickName = PreferenceManager.getDefaultSharedPreferences(
					applicationContext).getString(PREF_USERNICKNAME, null);
		}
		return userNickName;
	}

	/**
	 * 设置用户nick name
	 * 
	 * @param NickName
	 */
	public void setUserNickName(String NickName) {
		if (NickName != null) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			// commit writes synchronously and returns false on failure, and the cached nickname
			// changes only after a successful write, which keeps cache and storage in step; a null
			// nickname is ignored entirely.
			if (preferences.edit().putString(PREF_USERNICKNAME, NickName)
					.commit()) {
				userNickName = NickName;
			}
		}
	}

	/**
	 * 设置当前登陆用户名
	 * 
	 * @param username
	 */
	public void setUser(String username) {
		// Follows the same pattern as setUserNickName: null is ignored, and the cache is updated
		// only after a successful commit.
		if (username != null) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (preferences.edit().putString(PREF_USERNAME, username)
					.commit()) {
				userName = username;
			}
		}
	}

	/**
	 * 设置用户密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		// Unlike the other setters this one has no null check; a null pwd passed to putString
		// removes the key, and the cached password becomes null again.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		if (preferences.edit().putString("pwd", pwd).commit()) {
			password = pwd;
		}
	}

	/**
	 * 获取当前进程名
	 * 
	 * @param pID
	 * @return 进程名
	 */
	private String getAppName(int pID) {
		// Walks the running processes to find the given pid and returns its process name once
		// getApplicationInfo succeeds for it; if that lookup throws, or no entry matches, the
		// result is null.
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm.getApplicationInfo(
							info.processName, PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	/**
	 * 获取应用程序版本名称信息
	 * 
	 * @return 当前应用的版本名称
	 */
	public String getVersionName() {
		try {

			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;

			return version;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned when the package info lookup fails, after its stack trace is printed.
		return "0";

	}

	/**
	 * 获取应用程序版本code信息
	 * 
	 * @return 当前应用的版本号code
	 */
	public int getVersionCode() {
		try {
			// 获取packagemanager的实例
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			int code = info.versionCode;
			return code;
		} catch (Exception e) {
			// Returns 0 when the lookup fails, and unlike getVersionName nothing is printed.
			return 0;
		}
	}

	/**
	 * Passes the callback unchanged to the shared helper.
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
}
