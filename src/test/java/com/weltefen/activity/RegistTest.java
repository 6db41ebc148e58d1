/*
 * Robolectric tests of registration, driven through the screens from the login page against the
 * stub API server. smsStep fills in mobile and password, and infoStep adds the SMS code the server
 * recorded and moves on to the info screen. From there the tests walk the college, school,
 * enrollment and interest screens, or stop at a refusal. A full run is checked afterwards by
 * logging in through the API and through the login screen.
 */
package com.weltefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** The SMS step: mobile (checked on leaving the field), password, code; returns the screen. */
	private RegistActivity smsStep(String mobile, String password) {
		LoginActivity login = Screens.launch(LoginActivity.class);
		Screens.click(login, R.id.register_1);
		RegistActivity regist = Screens.next(login, RegistActivity.class);
		// Each field gets the focus before typing, so moving the focus on to the password field is
		// what makes the screen check the mobile.
		regist.findViewById(R.id.Reg_regMobile).requestFocus();
		Screens.type(regist, R.id.Reg_regMobile, mobile);
		regist.findViewById(R.id.Reg_regPwd).requestFocus();
		Screens.type(regist, R.id.Reg_regPwd, password);
		return regist;
	}

	/** The SMS step with the code the server handed out: the info screen it opens. */
	private RegistInfoActivity infoStep(String mobile) {
		RegistActivity regist = smsStep(mobile, "pw");
		Screens.click(regist, R.id.Reg_CCButton);
		// The code is sent asynchronously; waiting on the stub server's record of the last SMS for
		// this mobile avoids reading it too early.
		Screens.waitFor("the SMS", () -> ApiServer.lastSms(mobile) != null);
		Screens.type(regist, R.id.Reg_checkCode, ApiServer.lastSms(mobile));
		Screens.click(regist, R.id.Reg_NextButton);
		return Screens.next(regist, RegistInfoActivity.class);
	}

	private void pick(Activity activity, String what) {
		ListView list = (ListView) activity.findViewById(R.id.regist_infor_listview);
		// Both an adapter and at least one laid-out row are needed before the first row can be
		// clicked.
		Screens.waitFor(what, () -> list.getAdapter() != null && list.getChildCount() > 0);
		shadowOf(list).performItemClick(0);
	}

	@Test
	public void aNewUserRegistersFromTheLoginScreenAndCanLogInAgain() {
		// A fresh mobile, so the number is not registered yet.
		String mobile = Screens.newMobile();
		RegistInfoActivity info = infoStep(mobile);
		Screens.type(info, R.id.Reg_Name, "新同学");
		Screens.click(info, R.id.Reg_women);
		Screens.click(info, R.id.Reg_College_Rel);
		RegistInfoCollegeActivity college = Screens.next(info, RegistInfoCollegeActivity.class);
		Screens.type(college, R.id.Reg_college_name_edittext, "清华");
		// The search button runs the college search for the typed name; pick then chooses the
		// first result.
		Screens.click(college, R.id.serach);
		pick(college, "the colleges");
		RegistInfoschoolActivity school = Screens.next(college, RegistInfoschoolActivity.class);
		pick(school, "the schools");
		RegistInfoEnrollmentActivity enrollment = Screens.next(school, RegistInfoEnrollmentActivity.class);
		// Going forward from the enrollment screen returns to the info screen, which now shows the
		// chosen college.
		Screens.click(enrollment, R.id.regist_bottom_view_forward);
		RegistInfoActivity shown = Screens.next(enrollment, RegistInfoActivity.class);
		assertTrue(Screens.texts(shown).contains("清华大学"));
		Screens.click(shown, R.id.Reg_infoNextButton);
		RegistInterestActivity interest = Screens.next(shown, RegistInterestActivity.class);
		Screens.click(interest, R.id.regist_interest_music);
		Screens.click(interest, R.id.reg);
		Screens.next(interest, HomeActivity.class);

		// The login reply's ME map holds the stored profile; 10003 and 1000301 are the ids of the
		// first college and first school picked.
		Map<String, Object> me = (Map<String, Object>) Screens.loginUser(mobile, "pw").get("ME");
		assertEquals("新同学", me.get("NAME"));
		assertEquals("女", me.get("SEX"));
		assertEquals("10003", me.get("COLLEGE"));
		assertEquals("1000301", me.get("SCHOOL"));
		assertEquals(java.util.Arrays.asList("音乐"), me.get("INTEREST"));
		// Logging in through the login screen as well confirms that the new account works end to
		// end.
		LoginTest.logIn(mobile, "pw");
	}

	@Test
	public void aCollegeNameTypedInFullIsCheckedAgainstEveryListedCollege() {
		RegistInfoCollegeActivity college = Screens.launch(RegistInfoCollegeActivity.class);
		TextView name = (TextView) college.findViewById(R.id.Reg_college_name_edittext);
		name.setText("北京");
		Screens.click(college, R.id.serach);
		ListView list = (ListView) college.findViewById(R.id.regist_infor_listview);
		// A search for 北京 lists exactly two colleges, so there is a second row to match against.
		Screens.waitFor("the colleges", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// the second listed college's full name: no error, its schools
		name.setText("北京师范大学");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(0, ShadowToast.shownToastCount());
		// The full name matches the second row, and its id 10002 is passed to the schools screen
		// as collegeCoid.
		assertEquals("10002", Screens.next(college, RegistInfoschoolActivity.class).getIntent().getStringExtra("collegeCoid"));

		// a name no listed college has: the error, once
		name.setText("北京");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// shownToastCount counts every toast in the test, so here it goes from 0 to 1.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("校园名称匹配错误!", ShadowToast.getTextOfLatestToast());
		// null means the screen started no other screen.
		assertEquals(null, Screens.started(college));

		// Done on a new screen before any search: the same error
		RegistInfoCollegeActivity unsearched = Screens.launch(RegistInfoCollegeActivity.class);
		TextView typed = (TextView) unsearched.findViewById(R.id.Reg_college_name_edittext);
		typed.setText("北京师范大学");
		typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The count reaches 2 because, with no search done, no name can match.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(null, Screens.started(unsearched));
	}

	@Test
	public void aRegisteredMobileIsRefused() {
		String mobile = Screens.registerUser("老用户", "pw");
		RegistActivity regist = smsStep(mobile, "pw");
		// The refusal comes from leaving the mobile field, before any SMS is requested.
		Screens.waitFor("the refusal", () -> "此号码已注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aWrongSmsCodeIsRefused() {
		String mobile = Screens.newMobile();
		RegistActivity regist = smsStep(mobile, "pw");
		Screens.click(regist, R.id.Reg_CCButton);
		Screens.waitFor("the SMS", () -> ApiServer.lastSms(mobile) != null);
		// The server refuses the typed 1 as the SMS code, and no next screen opens.
		Screens.type(regist, R.id.Reg_checkCode, "1");
		Screens.click(regist, R.id.Reg_NextButton);
		Screens.waitFor("the refusal", () -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, Screens.started(regist));
	}

	@Test
	public void aMissingFieldOnTheInfoScreenFailsTheRegistration() {
		String mobile = Screens.newMobile();
		RegistInfoActivity info = infoStep(mobile);
		Screens.type(info, R.id.Reg_Name, "没选学校");
		Screens.click(info, R.id.Reg_men);
		Screens.click(info, R.id.Reg_infoNextButton);
		RegistInterestActivity interest = Screens.next(info, RegistInterestActivity.class);
		Screens.click(interest, R.id.reg);
		assertEquals("不好意思,您的信息不完整,注册失败!", ShadowToast.getTextOfLatestToast());
		Screens.next(interest, LoginActivity.class);
		// RETCODE login_failed shows that no account was created for the mobile.
		assertEquals("login_failed", Screens.loginUser(mobile, "pw").get("RETCODE"));
	}
}
