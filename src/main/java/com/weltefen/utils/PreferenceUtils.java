/*
 * Keeps the app's settings and the logged-in user's profile fields in one private
 * SharedPreferences file named by PREFERENCE_NAME, behind a lazily created singleton. getInstance
 * must come first: it builds the single instance and, on every call, gives the static editor a
 * fresh Editor. Every setter then uses that Editor to put one value and commit it at once. Getters
 * read the SharedPreferences directly and fall back to true for boolean flags, an empty string for
 * text and an empty list for the interest set, so a missing string reads the same as one saved as
 * empty.
 */
package com.weltefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferenceUtils {
	/**
	 * The one shared instance, created by the first getInstance call and never reset here, so the
	 * Context passed to any later call is not used.
	 */
	private static PreferenceUtils mPreferenceUtils;
	/**
	 * File name passed to getSharedPreferences; it is public, so other code can open the same file
	 * and see the values written here.
	 */
	public static final String PREFERENCE_NAME = "saveInfo"; 
	/**
	 * Set by the constructor; every getter reads from it, and getInstance derives the editor from
	 * it.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * Replaced with a new Editor on every getInstance call, and the setters write through
	 * whichever Editor was created last. Each setter commits right after its put, so no change is
	 * left waiting in an Editor that gets replaced.
	 */
	private static SharedPreferences.Editor editor;

	/**
	 * Key strings for each stored value. Changing one makes values saved under the old string
	 * unreachable through these methods, because the file keeps the entry under the old key.
	 */
	private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification" ;
	private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";

	// 登录信息
	private String SHARED_KEY_SETTING_USER_ID = "shared_key_setting_user_id";
	private String SHARED_KEY_SETTING_USER_MOBILE = "shared_key_setting_user_mobile";
	private String SHARED_KEY_SETTING_USER_NAME = "shared_key_setting_user_name";
	private String SHARED_KEY_SETTING_USER_PWD = "shared_key_setting_user_pwd";
	private String SHARED_KEY_SETTING_USER_CHECKCODE = "shared_key_setting_user_checkcode";
	private String SHARED_KEY_SETTING_USER_PIC = "shared_key_setting_user_pic";
	private String SHARED_KEY_SETTING_USER_SEX = "shared_key_setting_user_sex";
	private String SHARED_KEY_SETTING_USER_AGE = "shared_key_setting_user_age";
	private String SHARED_KEY_SETTING_USER_COLLEGEID = "shared_key_setting_user_collegeid";
	private String SHARED_KEY_SETTING_USER_SCHOOLID = "shared_key_setting_user_schoolid";
	private String SHARED_KEY_SETTING_USER_ENROLLMENT = "shared_key_setting_user_enrollment";
	private String SHARED_KEY_SETTING_USER_COLLEGENAME = "shared_key_setting_user_collegename";
	private String SHARED_KEY_SETTING_USER_SCHOOLNAME = "shared_key_setting_user_schoolname";
	private String SHARED_KEY_SETTING_USER_ENROLLMENTTIME = "shared_key_setting_user_enrollmenttime";
	private String SHARED_KEY_SETTING_USER_TRANSKEY = "shared_key_setting_user_transkey";
	private String SHARED_KEY_SETTING_USER_ICON = "shared_key_setting_user_icon";
	private String SHARED_KEY_SETTING_USER_ABOUT = "shared_key_setting_user_about";
	private String SHARED_KEY_SETTING_USER_ULEVEL = "shared_key_setting_user_ulevel";
	private String SHARED_KEY_SETTING_USER_VINFO  ="shared_key_setting_user_vinfo";
	
	private String SHARED_KEY_SETTING_PUSH = "shared_key_setting_push";
	private String SHARED_KEY_SETTING_CACHE = "shared_key_setting_cache";
	private String SHARED_KEY_SETTING_USER_BIRTHDAY = "shared_key_setting_birthday";
	private String SHARED_KEY_SETTING_USER_CONSTELLATION = "shared_key_setting_constellation";
	private String SHARED_KEY_SETTING_USER_BLOODTYPE = "shared_key_setting_bloodtype";
	private String SHARED_KEY_SETTING_USER_ZHIYE = "shared_key_setting_user_zhiye";
	private String SHARED_KEY_SETTING_USER_QIANMING = "shared_key_setting_user_qianming";
	private String SHARED_KEY_SETTING_USER_INTEREST = "shared_key_setting_user_interest";
	private String SHARED_KEY_SETTING_USER_LOC = "shared_key_setting_user_loc";

	private String SHARED_KEY_LOAD_SEX = "shared_key_load_sex";
	private String SHARED_KEY_LOAD_TIME_LOC = "shared_key_load_time_loc";

	
	/**
	 * Private, so getInstance is the only way to get an instance, which means the editor is always
	 * set before any setter can run. MODE_PRIVATE limits the file to this app.
	 */
	private PreferenceUtils(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
	}
	
	/**
	 * The first call fixes the Context used to open the file. The editor is refreshed on each
	 * call, even when the instance already exists.
	 */
	public static PreferenceUtils getInstance(Context cxt) {
		if (mPreferenceUtils == null) {
			mPreferenceUtils = new PreferenceUtils(cxt);
		}
		editor = mSharedPreferences.edit();
		return mPreferenceUtils;
	}
	
	/**
	 * Pattern shared by every setter: put under a fixed key, then commit(), which writes to
	 * storage before returning. The boolean that commit returns is not checked.
	 */
	public void setSettingMsgNotification(boolean paramBoolean) {
		editor.putBoolean(SHARED_KEY_SETTING_NOTIFICATION, paramBoolean);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so notifications count as on until turned off; the sound, vibrate and
	 * speaker flags use the same default.
	 */
	public boolean getSettingMsgNotification() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}
	
	public void setSettingMsgSound(boolean paramBoolean) {
		editor.putBoolean(SHARED_KEY_SETTING_SOUND, paramBoolean);
		editor.commit();
	}
	
	public boolean getSettingMsgSound() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}
	
	public void setSettingMsgVibrate(boolean paramBoolean) {
		editor.putBoolean(SHARED_KEY_SETTING_VIBRATE, paramBoolean);
		editor.commit();
	}
	
	public boolean getSettingMsgVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}
	
	public void setSettingMsgSpeaker(boolean paramBoolean) {
		editor.putBoolean(SHARED_KEY_SETTING_SPEAKER, paramBoolean);
		editor.commit();
	}
	
	public boolean getSettingMsgSpeaker() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}
	
	/**
	 * Stores the TRANSKEY that UserUtils.getUserInfo reads and appends as a query parameter to its
	 * server request.
	 */
	public void setSettingUserTRANSKEY(String UserTranskey) { 
		editor.putString(SHARED_KEY_SETTING_USER_TRANSKEY, UserTranskey);
		editor.commit();
	}

	public String getSettingUserTRANSKEY() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_TRANSKEY, "");
	}
	
	/**
	 * Writes a string under a caller-supplied key in the same file as the named fields. Passing
	 * one of the fixed key strings, for example shared_key_setting_user_id, writes the very entry
	 * that setSettingUserID uses.
	 */
	public void setSettingString(String key, String UserID) { 
		editor.putString(key, UserID);
		editor.commit();
	}

	/**
	 * Returns an empty string when the key has never been written, so a missing key cannot be told
	 * apart from one saved as empty.
	 */
	public String getSettingString(String key) {
		return mSharedPreferences.getString(key, "");
	}
	
	 
	public void setSettingUserID(String UserID) { 
		editor.putString(SHARED_KEY_SETTING_USER_ID, UserID);
		editor.commit();
	}

	public String getSettingUserID() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_ID, "");
	}
	
	public void setSettingUserMOBILE(String UserMOBILE) {
		editor.putString(SHARED_KEY_SETTING_USER_MOBILE, UserMOBILE);
		editor.commit();
	}
	

	public String getSettingUserICON() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_ICON, "");
	}
	
	public void setSettingUserICON(String UserICON) {
		editor.putString(SHARED_KEY_SETTING_USER_ICON, UserICON);
		editor.commit();
	}
	
	public String getSettingUserMOBILE() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_MOBILE, "");
	}
	
	public void setSettingUserPWD(String UserPWD) {
		editor.putString(SHARED_KEY_SETTING_USER_PWD, UserPWD);
		editor.commit();
	}
	
	public String getSettingUserPWD() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_PWD, "");
	}

 
	public void setSettingUserCheckcode(String UserCheckcode) {
		editor.putString(SHARED_KEY_SETTING_USER_CHECKCODE, UserCheckcode);
		editor.commit();
	}
	
	public String getSettingUserCheckcode() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_CHECKCODE, "");
	}
	
	
	public void setSettingUserSex(String UserSex) {
		editor.putString(SHARED_KEY_SETTING_USER_SEX, UserSex);
		editor.commit();
	}
	
	public String getSettingUserSex() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_SEX, "");
	}
	
	public void setSettingUserEnrollment(String UserEnrollment) {
		editor.putString(SHARED_KEY_SETTING_USER_ENROLLMENT, UserEnrollment);
		editor.commit();
	}
	
	public String getSettingUserEnrollment() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_ENROLLMENT, "");
	}
	
	
	public void setSettingUserVINFO(String  UserVINFO) {
		editor.putString(SHARED_KEY_SETTING_USER_VINFO,  UserVINFO);
		editor.commit();
	}
	
	public String getSettingUserVINFO() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_VINFO, "");
	}
	
	public void setSettingUserName(String UserName) {
		editor.putString(SHARED_KEY_SETTING_USER_NAME, UserName);
		editor.commit();
	}
	
	public String getSettingUserName() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_NAME, "");
	}


	public void setSettingUserPic(String UserPic) {
		editor.putString(SHARED_KEY_SETTING_USER_PIC, UserPic);
		editor.commit();
	}
	
	public String getSettingUserPic() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_PIC, "");
	}
	
	/**
	 * Age is kept as text, so callers parse it themselves; an unset age reads as an empty string,
	 * not zero.
	 */
	public void setSettingUserAge(String userage) {
		editor.putString(SHARED_KEY_SETTING_USER_AGE, userage);
		editor.commit();
	}
	
	public String getSettingUserAge() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_AGE, "");
	}
	
	public void setSettingUserULEVEL(String ulevel) {
		editor.putString(SHARED_KEY_SETTING_USER_ULEVEL, ulevel);
		editor.commit();
	}
	
	public String getSettingUserULEVEL() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_ULEVEL, "");
	}
	
	public void setSettingUserCOLLEGEID(String UserCOLLEGEID) {
		editor.putString(SHARED_KEY_SETTING_USER_COLLEGEID, UserCOLLEGEID);
		editor.commit();
	}
	
	public String getSettingUserCOLLEGEID() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_COLLEGEID, "");
	}

	
	public void setSettingUserSCHOOLID(String UserSCHOOLID) {
		editor.putString(SHARED_KEY_SETTING_USER_SCHOOLID, UserSCHOOLID);
		editor.commit();
	}
	
	public String getSettingUserABOUT() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_ABOUT, "");
	}
	
	public void setSettingUserABOUT(String UserABOUT) {
		editor.putString(SHARED_KEY_SETTING_USER_ABOUT, UserABOUT);
		editor.commit();
	}
	
	
	public String getSettingUserSCHOOLID() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_SCHOOLID, "");
	}
	
	 
	/**
	 * A stored string set keeps no order and no duplicates, so the list is copied into a HashSet
	 * first. Storing ["music", "art", "music"] keeps two entries, and the order on reading back
	 * follows the set rather than the original list. A null list throws NullPointerException in
	 * addAll before anything is written.
	 */
	public void setSettingUserInterest(List<String> UserInterest) {  
	        Set<String> temp = new HashSet<String> ();
	        temp.addAll(UserInterest);
			editor.putStringSet(SHARED_KEY_SETTING_USER_INTEREST, temp);
			editor.commit();
	}
	
	/**
	 * Copies the stored set into a new ArrayList, so the caller can change the result without
	 * touching the set that SharedPreferences returned; with nothing stored it returns an empty
	 * list.
	 */
	public List<String> getSettingUserInterest() {
		List<String> temp = new ArrayList<String> ();
		temp.addAll(mSharedPreferences.getStringSet(SHARED_KEY_SETTING_USER_INTEREST, new HashSet<String>()));
		return temp;
	}
	
	
	public void setSettingUserloc(String UserLoc) {
		editor.putString(SHARED_KEY_SETTING_USER_LOC, UserLoc);
		editor.commit();
	}
	
	public String getSettingUserloc() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_LOC, "");
	}

	
	/**
	 * Stored under shared_key_load_sex, which is a separate entry from the value written by
	 * setSettingUserSex.
	 */
	public void setloadsex(String loadsex) {
		editor.putString(SHARED_KEY_LOAD_SEX, loadsex);
		editor.commit();
	}

	public String getloadsex() {
		return mSharedPreferences.getString(SHARED_KEY_LOAD_SEX, "");
	}
	
	public void setloadtimeloc(String loadtimeloc) {
		editor.putString(SHARED_KEY_LOAD_TIME_LOC, loadtimeloc);
		editor.commit();
	}

	public String getloadtimeloc() {
		return mSharedPreferences.getString(SHARED_KEY_LOAD_TIME_LOC, "");
	}
 
	public void setSettingUserZhiye(String Zhiye) { 
		editor.putString(SHARED_KEY_SETTING_USER_ZHIYE, Zhiye);
		editor.commit();
	}

	public String getSettingUserZhiye() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_ZHIYE, "");
	}
	
	public void setSettingUserQianming(String Qianming) { 
		editor.putString(SHARED_KEY_SETTING_USER_QIANMING, Qianming);
		editor.commit();
	}

	public String getSettingUserQianming() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_QIANMING, "");
	}
	

	/**
	 * Writes the enrollment-time key, which is kept apart from the entry written by
	 * setSettingUserEnrollment, whatever the parameter is called.
	 */
	public void setSettingUserEnrollmenttime(String UserEnrollment) {
		editor.putString(SHARED_KEY_SETTING_USER_ENROLLMENTTIME, UserEnrollment);
		editor.commit();
	}
	
	public String getSettingUserEnrollmenttime() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_ENROLLMENTTIME, "");
	}
	
	/**
	 * Writes the college name key; the college id is kept separately by setSettingUserCOLLEGEID.
	 */
	public void setSettingUserCOLLEGENAME(String UserCOLLEGEID) {
		editor.putString(SHARED_KEY_SETTING_USER_COLLEGENAME, UserCOLLEGEID);
		editor.commit();
	}
	
	public String getSettingUserCOLLEGENAME() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_COLLEGENAME, "");
	}

	
	/**
	 * Writes the school name key; the school id is kept separately by setSettingUserSCHOOLID.
	 */
	public void setSettingUserSCHOOLNAME(String UserSCHOOLID) {
		editor.putString(SHARED_KEY_SETTING_USER_SCHOOLNAME, UserSCHOOLID);
		editor.commit();
	}
	
	 
	public String getSettingUserSCHOOLNAME() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_SCHOOLNAME, "");
	}
	
	/**
	 * The key string here is shared_key_setting_birthday, without the user_ segment, as are the
	 * constellation and bloodtype keys; code that uses getSettingString must pass those exact
	 * strings.
	 */
	public void setSettingUserBirthday(String birthday) { 
		editor.putString(SHARED_KEY_SETTING_USER_BIRTHDAY, birthday);
		editor.commit();
	}

	public String getSettingUserBirthday() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_BIRTHDAY, "");
	}
	
	public void setSettingUserConstellation(String constellation) { 
		editor.putString(SHARED_KEY_SETTING_USER_CONSTELLATION, constellation);
		editor.commit();
	}

	public String getSettingUserConstellation() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_CONSTELLATION, "");
	}
	
	public void setSettingUserBloodtype(String bloodtype) { 
		editor.putString(SHARED_KEY_SETTING_USER_BLOODTYPE, bloodtype);
		editor.commit();
	}

	public String getSettingUserBloodtype() {
		return mSharedPreferences.getString(SHARED_KEY_SETTING_USER_BLOODTYPE, "");
	}
	
	/**
	 * Push and cache are read with a default of true, so both count as enabled until a value is
	 * saved.
	 */
	public void setSettingPush(boolean isSettingPush) {
		editor.putBoolean(SHARED_KEY_SETTING_PUSH, isSettingPush);
		editor.commit();
	}

	public boolean getSettingPush() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_PUSH, true);
	}
	
	public void setSettingCache(boolean isSettingCache) {
		editor.putBoolean(SHARED_KEY_SETTING_CACHE, isSettingCache);
		editor.commit();
	}

	public boolean getSettingCache() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_CACHE, true);
	}
	
}
