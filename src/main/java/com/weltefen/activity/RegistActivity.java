/*
 * The first registration step, which collects a phone number, a password and an SMS code and
 * checks them against the server. When the phone field loses focus, a check request sets
 * isRegMoblie. The code button checks the fields and refuses a number that is already taken;
 * otherwise it starts a 60-second countdown and asks the server to send an SMS. The next button
 * checks all three fields, asks the server to verify the code, stores the inputs in preferences
 * and, on "success", opens RegistInfoActivity. Replies are parsed into a map, and their RETCODE is
 * compared with "success". The back button and the back key both return to LoginActivity with a
 * custom animation.
 */
package com.weltefen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltefen.R;
import com.weltefen.utils.CommonUtils;
import com.weltefen.utils.HttpRestClient;
import com.weltefen.utils.JsonToMapList;
import com.weltefen.utils.PreferenceUtils;

import java.util.Map;

import org.apache.http.Header;

public class RegistActivity extends BaseActivity {
	@ViewInject(R.id.Reg_phone_iconfont)
	private TextView Reg_phone_iconfont;
	@ViewInject(R.id.Reg_pwd_iconfont)
	private TextView Reg_pwd_iconfont;

	@ViewInject(R.id.reg_back)
	private ImageView Reg_Back;

	@ViewInject(R.id.Reg_regMobile)
	private EditText Reg_regMobile;

	@ViewInject(R.id.Reg_regPwd)
	private EditText Reg_regPwd;

	@ViewInject(R.id.Reg_checkCode)
	private EditText Reg_checkCode;

	@ViewInject(R.id.Reg_CCButton)
	private Button Reg_CCButton;

	@ViewInject(R.id.Reg_NextButton)
	private Button Reg_NextButton;

	/**
	 * One countdown is built in onCreate and restarted on each code request; it controls the code
	 * button's label, colour and clickability.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_code_1);
		ViewUtils.inject(this); // 注入view和事件
		// Both the phone and code fields open a numeric keypad.
		Reg_regMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		Reg_checkCode.setInputType(InputType.TYPE_CLASS_NUMBER);

		/* 设置字体 */
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/font.otf");
		// The icon font is applied only to the two TextViews that show icon glyphs; the other font
		// goes on the inputs and buttons.
		Typeface iconfont = Typeface.createFromAsset(getAssets(),
				"iconfont.ttf");

		Reg_regMobile.setTypeface(fontFace);
		Reg_regPwd.setTypeface(fontFace);
		Reg_phone_iconfont.setTypeface(iconfont);
		Reg_pwd_iconfont.setTypeface(iconfont);
		Reg_CCButton.setTypeface(fontFace);
		Reg_NextButton.setTypeface(fontFace);
		// 60000 ms in total with a tick every 1000 ms gives a 60-step countdown on the button.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		Reg_CCButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order (empty phone, empty password, number already registered),
				// and focus moves to the first empty field.
				if (TextUtils.isEmpty(Reg_regMobile.getText().toString()
						.trim())) {
					Toast.makeText(RegistActivity.this, "电话不能为空！",
							Toast.LENGTH_SHORT).show();
					Reg_regMobile.requestFocus();
				} else if (TextUtils.isEmpty(Reg_regPwd.getText().toString()
						.trim())) {
					Toast.makeText(RegistActivity.this, "密码不能为空！",
							Toast.LENGTH_SHORT).show();
					Reg_regPwd.requestFocus();
				} else if (isRegMoblie == true) { // 此号码已注册,
					Toast.makeText(getApplicationContext(), "此号码已注册", Toast.LENGTH_LONG).show();
				} else {
					// The timer starts before the request, so its first tick disables the button
					// whatever the server answers.
					time.start();// 开始计时
					checkcode(v);

				}
			}
		});

	}

	/**
	 * True after the server answers anything but "success", or when the check request fails; false
	 * after a "success" answer.
	 */
	private boolean isRegMoblie = false;

	@OnFocusChange(R.id.Reg_regMobile)
	public void onFocusChange(View v, boolean hasFocus) {
		String mobile = Reg_regMobile.getText().toString().trim();
		// The request is sent only when the field loses focus, that is, after editing ends.
		if (!hasFocus) {

			RequestParams params = new RequestParams();
			params.add("MOBILE", mobile);

			System.out.println("-->phone:" + mobile);

			// The number goes both into the path and into the MOBILE parameter.
			HttpRestClient.get("user/reg/" + mobile + "/check", params,
					new BaseJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Object response) {
							/* 判断用户是否已注册过* */
							System.out.println("rawJsonResponse"
									+ rawJsonResponse);
							Map<String, Object> lm = JsonToMapList
									.getMap(rawJsonResponse);
							// A RETCODE of "success" from this endpoint means the number is still
							// free.
							if (lm.get("RETCODE").toString() != null
									&& lm.get("RETCODE").toString()
											.equals("success")) { // 号码未注册
								System.out.println("-->RETCODE:"
										+ lm.get("RETCODE").toString());
								String resultStr = "RETCODE:"
										+ lm.get("RETCODE");
								System.out.println("-->resultStr" + resultStr);

								// 此号码未注册
								isRegMoblie = false;
							} else { 
								// 此号码已注册
								isRegMoblie = true;
								Toast.makeText(getApplicationContext(),
										"此号码已注册", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Object errorResponse) {
							Toast.makeText(getApplicationContext(),
									"您的网络不稳定,请检查网络！", Toast.LENGTH_SHORT).show();
							// A failed check counts as "already registered", so code requests stay
							// blocked until a later check succeeds.
							isRegMoblie = true;
						}

						@Override
						protected Object parseResponse(String rawJsonData, boolean isFailure)
								throws Throwable {
							// With null returned, the parsed response object is always null, so
							// each callback reads the raw JSON string instead.
							return null;
						}
					});
		}
	}

	@OnClick(R.id.Reg_NextButton)
	public void NextButton(View v) {
		/* 获取注册的输入框的值 */
		String mobile = Reg_regMobile.getText().toString().trim();
		String pwd = Reg_regPwd.getText().toString().trim();
		String checkcode = Reg_checkCode.getText().toString().trim();

		System.out
				.println("-->Reg_checkSMSkey111111111111111111111111111111");
		/* 验证验证码是否正确 */
		String phone = Reg_regMobile.getText().toString().trim();
		String SMSkey = Reg_checkCode.getText().toString().trim();

		System.out.println("-->mobile:" + phone);
		System.out.println("-->SMSkey:" + SMSkey);

		// 非空判断
		if (TextUtils.isEmpty(mobile)) {

			Toast.makeText(RegistActivity.this, "电话不能为空！", Toast.LENGTH_SHORT)
					.show();
			Reg_regMobile.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(RegistActivity.this, "密码不能为空！", Toast.LENGTH_SHORT)
					.show();
			Reg_regPwd.requestFocus();
		} else if (TextUtils.isEmpty(checkcode)) {
			Toast.makeText(RegistActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT)
					.show();
			Reg_checkCode.requestFocus();
		} else if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(SMSkey)) {
			RequestParams params = new RequestParams();
			params.add("MOBILE", phone);
			params.add("SMSkey", SMSkey);

			System.out.println("-->phone:" + phone);
			System.out.println("-->SMSkey:" + SMSkey);

			// The number and the entered code both go into the path,
			// user/reg/{phone}/checksms/{SMSkey}.
			HttpRestClient.get("user/reg/" + phone + "/checksms/" + SMSkey,
					params, new BaseJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Object response) {
							System.out
									.println("rawJsonResponseNextButton"
											+ rawJsonResponse);
							if (CommonUtils.isNullOrEmpty(rawJsonResponse)) {
								Toast.makeText(getApplicationContext(),
										"您的网络不稳定,请检查网络1111111！", Toast.LENGTH_SHORT)
										.show();
							} else {
								Map<String, Object> lm = JsonToMapList
										.getMap(rawJsonResponse);
								// Mobile, password and code are written to preferences before
								// RETCODE is read, so they are saved whether or not the code is
								// accepted.
								PreferenceUtils
										.getInstance(getBaseContext())
										.setSettingUserMOBILE(mobile);
								PreferenceUtils.getInstance(getBaseContext())
										.setSettingUserPWD(pwd);
								PreferenceUtils
										.getInstance(getBaseContext())
										.setSettingUserCheckcode(checkcode);
								if (lm.get("RETCODE").toString() != null
										&& lm.get("RETCODE").toString()
												.equals("success")) {
									System.out.println("-->RETCODE:"
											+ lm.get("RETCODE").toString());
									String resultStr = "RETCODE:"
											+ lm.get("RETCODE");
									System.out.println("-->resultStr"
											+ resultStr);
									// This activity is not finished here, so back navigation from
									// the next screen returns to it.
									Intent intent = new Intent(
											RegistActivity.this,
											RegistInfoActivity.class);
									startActivity(intent);
								} else {

									Toast.makeText(getApplicationContext(),
											"验证码不正确", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Object errorResponse) {
							System.out.println("-->URL" + "user/reg/" + phone
									+ "/chceksms/" + SMSkey);
							Toast.makeText(getApplicationContext(),
									"验证码不正确！", Toast.LENGTH_SHORT).show();
						}

						@Override
						protected Object parseResponse(String rawJsonData, boolean isFailure)
								throws Throwable {
							return null;
						}
					});

		}
	}

	@OnClick(R.id.reg_back)
	public void back(View v) {

		startActivity(new Intent(RegistActivity.this, LoginActivity.class));

		// Build.VERSION.SDK is a string, so it is parsed before comparing; the custom transition
		// is applied only from API level 5 up.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
			int enter_anim = R.anim.push_top_in_for_reg;
			int exit_anim = R.anim.push_top_out_for_reg;
			overridePendingTransition(enter_anim, exit_anim);
		}
		// Finishing after starting LoginActivity removes this screen from the back stack.
		finish();
	}

	/*
	 * 发送验证码 获取倒计时提示
	 */

	public void checkcode(View v) {

		System.out.println("-->Reg_CCButton111111111111111111111111111111");
		// The number is read again here; an empty field skips the request with no message, since
		// the caller has already checked it.
		String phone = Reg_regMobile.getText().toString().trim();
		System.out.println("-->mobile:" + phone);

		// 非空判断
		if (!TextUtils.isEmpty(phone)) {
			RequestParams params = new RequestParams();
			params.add("MOBILE", phone);

			System.out.println("-->phone:" + phone);

			HttpRestClient.get("user/reg/" + phone + "/getsms/", params,
					new BaseJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Object response) {
							System.out.println("rawJsonResponse"
									+ rawJsonResponse);
							if (CommonUtils.isNullOrEmpty(rawJsonResponse)) {
								Toast.makeText(getApplicationContext(),
										"您的网络不稳定,请检查网络！", Toast.LENGTH_SHORT)
										.show();
							} else {
								Map<String, Object> lm = JsonToMapList
										.getMap(rawJsonResponse);
								// A "success" answer is only logged, while any other answer shows
								// a toast; the countdown keeps running in both cases.
								if (lm.get("RETCODE").toString() != null
										&& lm.get("RETCODE").toString()
												.equals("success")) {
									System.out.println("-->RETCODE:"
											+ lm.get("RETCODE").toString());
									String resultStr = "RETCODE:"
											+ lm.get("RETCODE");
									System.out.println("-->resultStr"
											+ resultStr);
								} else {
									Toast.makeText(getApplicationContext(),
											"验证码发送失败", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Object errorResponse) {
							Toast.makeText(getApplicationContext(),
									"您的网络不稳定,请检查网络！", Toast.LENGTH_SHORT).show();
						}

						@Override
						protected Object parseResponse(String rawJsonData, boolean isFailure)
								throws Throwable {
							return null;
						}
					});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the on-screen back button: open login,
		// animate, finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RegistActivity.this.startActivity(new Intent(RegistActivity.this,
					LoginActivity.class));

			if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
				int enter_anim = R.anim.push_top_in_for_reg;
				int exit_anim = R.anim.push_top_out_for_reg;
				overridePendingTransition(enter_anim, exit_anim);
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// Arguments are total duration and tick interval, both in milliseconds.
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button becomes clickable again and gets its normal
			// background, colour and a retry label.
			Reg_CCButton.setText("重新验证");
			Reg_CCButton.setClickable(true);
			Reg_CCButton.setBackground(getResources().getDrawable(
					R.drawable.shape_button_reg_code_cc_button));
			Reg_CCButton.setTextColor(getResources().getColor(
					R.color.system_color));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Every tick disables the button again and shows the whole seconds left; 59999 ms
			// becomes 59 through integer division.
			Reg_CCButton.setClickable(false);
			Reg_CCButton.setBackground(getResources().getDrawable(
					R.drawable.shape_button_reg_code_cc_button_grey));
			Reg_CCButton.setTextColor(getResources().getColor(
					R.color.btn_gray_normal));
			Reg_CCButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
