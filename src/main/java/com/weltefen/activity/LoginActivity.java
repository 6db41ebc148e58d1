/*
 * Handles phone-and-password sign-in. A tap on the login button checks the network and the input,
 * then asks the location helper for a GPS fix, which reaches the inner handler as the first login
 * message. That handler then works through a chain of messages. The location message sends the
 * login request with the coordinates and push token. The server reply is parsed, and the profile
 * is saved to preferences and to local Couchbase documents. A chat login is then started, and the
 * last two messages load groups and conversations and open the home screen. The shared loginstatus
 * field carries the result to the circular button's looping progress animation.
 */
package com.weltefen.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.weltefen.DemoApplication;
import com.weltefen.R;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.domain.Transkey;
import com.weltefen.tools.location.LocationUtil;
import com.weltefen.utils.CommonUtils;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.button.CircularProgressButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * save my user info methods : 1.SharePreference 2.Couchdb
 * 
 */
public class LoginActivity extends BaseActivity {
	/**
	 * When true, the location message reads the phone and password from saved preferences instead
	 * of the input fields.
	 */
	private boolean isAutoLogin = false;
	/**
	 * Static, so every instance shares it; it stays true for two seconds after the first exit
	 * request.
	 */
	private static boolean isExit = false;
	@ViewInject(R.id.username)
	private EditText usernameEditText;
	@ViewInject(R.id.password)
	private EditText passwordEditText;
	@ViewInject(R.id.login)
	private CircularProgressButton mButton1;
	private ImageView helloImg;
	private RelativeLayout loginRel;
	private boolean progressShow;
	ProgressDialog pd;
	/**
	 * Filled from the server reply in MSG_LOGIN_2, then passed to the home screen and stored in
	 * the local database in MSG_LOGIN_4.
	 */
	private String TRANSKEY;
	Couchdb couchdb;
	/**
	 * Created only in MSG_LOGIN_3, so MSG_LOGIN_4 depends on that message having run first.
	 */
	DbUtils db = null;
	Transkey tran = new Transkey();
	private static final String myJoinGroup = "myJoinGroup";
	/**
	 * The codes run in order: the GPS result is 1001, the server reply is 1002, user data for the
	 * chat step is 1003, and the final navigation is 1004. A failed request arrives as -1.
	 */
	private static final int MSG_LOGIN_1 = 1001;
	private static final int MSG_LOGIN_2 = 1002;
	private static final int MSG_LOGIN_3 = 1003;
	private static final int MSG_LOGIN_4 = 1004;
	// 定位获取功能对象
	private LocationUtil location;
	/**
	 * Receives the GPS fix and every later step of the login chain.
	 */
	Handler mainHandler;

	@ViewInject(R.id.iconfont_phone)
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_1);
		ViewUtils.inject(this);
		// Must exist before login() runs, because it is the target for the location callback.
		mainHandler = new mHandler();
		couchdb = new Couchdb(getApplicationContext());
		helloImg = (ImageView) findViewById(R.id.login_img);
		loginRel = (RelativeLayout) findViewById(R.id.login_rel_pa);
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/font.otf");
		usernameEditText.setTypeface(fontFace);
		passwordEditText.setTypeface(fontFace);
		mButton1.setTypeface(fontFace);
		getIntent().putExtra("TRANSKEY", TRANSKEY);
		// Restricts the username field to a numeric keypad, since it holds a phone number.
		usernameEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				// Any change to the phone number clears the password, so a password typed for one
				// number is never sent with another.
				passwordEditText.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 软键盘弹出时隐藏顶部图片
		loginRel.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The root view keeps its full height while the layout shrinks for the
						// soft keyboard. For example, 1920 − 1100 = 820 is above 100, so the image
						// is hidden.
						int heightDiff = loginRel.getRootView().getHeight()
								- loginRel.getHeight();
						if (heightDiff > 100) {
							helloImg.setVisibility(View.INVISIBLE);
						} else {
							helloImg.setVisibility(View.VISIBLE);
						}

					}
				});
	}

	/**
	 * Clears the exit flag when the delayed message from exit() arrives, two seconds after the
	 * first request.
	 */
	Handler mHandler_3 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	String phone = "";
	String password = "";
	String username = "";
	/**
	 * Read by the progress animation. 0 means the reply is pending, 100 means success and -1 means
	 * failure.
	 */
	int loginstatus=0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, including back, so the default key handling never
		// runs on this screen.
		return true;
	}

	/**
	 * Needs two calls within two seconds to exit. The first shows a toast and schedules the flag
	 * reset, and the second finishes the activity and ends the process.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler_3.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}

	}

	// 继承自Handler作为处理事件的内部类
	class mHandler extends Handler {
		/**
		 * Set when the handler is built in onCreate, from the outer activity's application
		 * context.
		 */
		Context context = getApplicationContext();

		// 重写父类方法，用于实际处理消息
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 请求失败
				case -1:
					// Setting -1 makes the looping animation stop and show the failure state.
					loginstatus=-1;
					Toast.makeText(LoginActivity.this, "网络请求失败",
							Toast.LENGTH_LONG).show();
					break;
				case MSG_LOGIN_1: {
					// 获取定位结果
					Bundle locbundle = msg.getData();
					System.out
							.println("Login-timestamp!--------- Message 1 start ----------");
					// Fills the phone and password fields, which MSG_LOGIN_2 and MSG_LOGIN_3 later
					// reuse.
					if (isAutoLogin) {
						phone = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserMOBILE();
						password = PreferenceUtils
								.getInstance(getApplicationContext())
								.getSettingUserPWD();
					} else {
						phone = usernameEditText.getText().toString();
						password = passwordEditText.getText().toString();
					}

					// Bundle.getDouble returns 0.0 when a key is missing, so a fix without
					// coordinates is sent as 0.0, 0.0.
					double latitude = locbundle.getDouble("latitude");
					double longitude = locbundle.getDouble("longitude");
					System.out.println("------->1LoginActivitylatitude:"
							+ latitude);
					System.out.println("------->1LoginActivitylongitude:"
							+ longitude);
					Map<String, Object> location = new HashMap<String, Object>();
					location.put("LONGITUDE", longitude);
					location.put("LATITUDE", latitude);

					// Only one fix is needed per attempt, so location updates stop here.
					LocationUtil.getInstance().stop();
					System.out
							.println("Login-timestamp!--------- Register XGP start ----------");
					// The token sent is whatever the push config holds at this moment. The
					// registration callbacks below only log the result and don't change the
					// request.
					String pushtoken = XGPushConfig.getToken(context);
					XGPushConfig.enableDebug(context, false);
					XGPushManager.registerPush(context,
							new XGIOperateCallback() {
								@Override
								public void onSuccess(Object data, int flag) {
									System.out
											.println("LoginActivity register push success. token:"
													+ data);
								}

								@Override
								public void onFail(Object data, int errCode,
								                   String msg) {
									System.out
											.println("LoginActivity register push fail. token:"
													+ data
													+ ", errCode:"
													+ errCode
													+ ",msg:" + msg);
								}
							});
					System.out
							.println("Login-timestamp!--------- Register XGP end ----------");

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("MOBILE", phone);
					params.put("PASSWORD", password);
					params.put("LOCATION", location);
					params.put("PUSHTOKEN", pushtoken);
					params.put("DEVICE", 1);
					// The controller reports the server reply back to this same handler as
					// MSG_LOGIN_2.
					UserInfoController.login(context, params, this, MSG_LOGIN_2);
				}
				break;
				case MSG_LOGIN_2:
					// 客户端登陆成功，获取个人信息，保存登陆用户信息，登陆环信聊天系统，
					// 之后跳转到主页
					System.out
							.println("Login-timestamp!--------- Login Message 2 start ----------");
					try {
						Bundle logindata = msg.getData();
						ObjectMapper mapper = new ObjectMapper();
						// The raw reply is stored under the "json" key and parsed into a generic
						// map whose top-level keys are RETCODE, ME, ATTENTION, BEATTENTION, IG and
						// TRANSKEY.
						Map<String, Object> loginInfo = mapper.readValue(
								logindata.getString("json"), Map.class);
						String retcode = (String) loginInfo.get("RETCODE");// 此处获取远程服务器返回的对应JSON中的级别一参数名称
						if (retcode.equals("success")) {
							// Setting 100 makes the animation jump to its complete state on its
							// next frame.
							loginstatus=100;
							System.out
									.println("Login-timestamp!--------- Save my info start ----------");
							// 个人信息
							Map<String, Object> lm = (Map<String, Object>) loginInfo
									.get("ME");
							System.out.println("----------->LoginActivityMe:"
									+ lm);
							// 保存个人信息到SharedPreferences
							PreferenceUtils
									.getInstance(getBaseContext())
									.setSettingUserID((String) lm.get("_id"));
							PreferenceUtils
									.getInstance(getBaseContext())
									.setSettingUserMOBILE(phone);
							couchdb = new Couchdb(getApplicationContext());
							PreferenceUtils
									.getInstance(getBaseContext())
									.setSettingUserName((String) lm.get("NAME"));
							PreferenceUtils
									.getInstance(getBaseContext())
									.setSettingUserAge((String) lm.get("AGE"));
							PreferenceUtils
									.getInstance(getBaseContext())
									.setSettingUserCOLLEGEID((String) lm
											.get("COLLEGE"));
							PreferenceUtils
									.getInstance(getBaseContext())
									.setSettingUserSCHOOLID((String) lm
											.get("SCHOOL"));
							PreferenceUtils.getInstance(getBaseContext())
									.setSettingUserICON((String) lm.get("ICON"));
							PreferenceUtils.getInstance(getBaseContext())
									.setSettingUserABOUT(
											(String) lm.get("ABOUT"));
							PreferenceUtils.getInstance(getBaseContext())
									.setSettingUserSex((String) lm.get("SEX"));
							PreferenceUtils.getInstance(getBaseContext())
									.setSettingUserVINFO(
											(String) lm.get("VINFO"));
							PreferenceUtils.getInstance(getBaseContext())
									.setSettingUserPWD(password);
							PreferenceUtils.getInstance(getBaseContext())
									.setSettingUserEnrollment(
											"" + lm.get("ENROLLMENT"));
							PreferenceUtils.getInstance(getBaseContext())
									.setSettingUserInterest(
											(List) lm
													.get("INTEREST"));

							// 保存我关注的人，关注我的人，我订阅的IG到couchdb。
							List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) loginInfo
									.get("ATTENTION");
							Map<String, Object> myAttention = new HashMap<String, Object>();
							myAttention.put("infor", myAttentionList);
							try {
								couchdb.addLocalDocumentNoRepeat(
										"MyAttention", myAttention);
							} catch (CouchbaseLiteException e) {
								e.printStackTrace();
							}

							List<Map<String, Object>> myFansList = (List<Map<String, Object>>) loginInfo
									.get("BEATTENTION");
							Map<String, Object> myFans = new HashMap<String, Object>();
							myFans.put("infor", myFansList);
							try {
								couchdb.addLocalDocumentNoRepeat("MyFans",
										myFans);
							} catch (CouchbaseLiteException e) {
								e.printStackTrace();
							}

							List<Map<String, Object>> myIGList = (List<Map<String, Object>>) loginInfo
									.get("IG");
							Map<String, Object> myAttentingIG = new HashMap<String, Object>();
							myAttentingIG.put("infor", myIGList);
							try {
								couchdb.addLocalDocumentNoRepeat(
										"MyAttentingIG", myAttentingIG);
							} catch (CouchbaseLiteException e) {
								e.printStackTrace();
							}

							// The chat account name is the server's _id for this user, and the
							// chat password is the app password.
							String huanxin_username = lm.get("_id").toString();
							String huanxin_pwd = password;
							Log_2.d("log huanxin_username:" + huanxin_username);
							System.out.println("-->huanxin_username:"
									+ huanxin_username);
							progressShow = false;
							pd.dismiss();

							System.out
									.println("Login-timestamp!--------- Save my info end ----------");

							// Kept both in the field, for the home screen intent, and in
							// preferences.
							String tk = (String) loginInfo.get("TRANSKEY");
							TRANSKEY = tk;
							PreferenceUtils.getInstance(getBaseContext())
									.setSettingUserTRANSKEY(tk);
							progressShow = false;
							pd.dismiss();
							progressShow = true;
							ProgressDialog pd = new ProgressDialog(LoginActivity.this);
							pd.setCanceledOnTouchOutside(false);
							pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									progressShow = false;
								}
							});


							// This handler is passed to the chat login so its outcome can feed the
							// rest of the chain.
							UserInfoController.loginEM(huanxin_username,
									huanxin_pwd,
									getApplicationContext(), this);

							progressShow = false;
							pd.dismiss();
						} else {
							// A reply other than "success" makes the animation show failure, and
							// the user sees a wrong-credentials toast.
							loginstatus=-1;
							Toast.makeText(getApplicationContext(),
									"用户名或密码错误！", Toast.LENGTH_SHORT).show();
						}

					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					break;
				case MSG_LOGIN_3: {
					System.out
							.println("Login-timestamp!--------- Login Message 3 start ----------");
					db = DbUtils.create(LoginActivity.this);
					System.out.println("-------- start login  ----------");
					Bundle logindata = msg.getData();
					// This name becomes the userId extra for the home screen and the app-wide
					// user.
					username = logindata.getString("username");
					DemoApplication.getInstance().setUser(username);
					DemoApplication.getInstance().setPassword(password);

					// *** 初始化环信 ***//
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								// 获取群组并加载会话
								EMGroupManager.getInstance().getAllPublicGroupsFromServer();
								EMGroupManager.getInstance().getGroupsFromServer();
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
					}.execute();
					System.out
							.println("Login-timestamp!--------- Init easemob end ----------");

					// The home screen is opened 500 ms later, whether or not the background
					// loading has finished.
					this.sendEmptyMessageDelayed(MSG_LOGIN_4, 500);
				}
				break;
				case MSG_LOGIN_4:
					Intent intent = new Intent(LoginActivity.this,
							HomeActivity.class);
					Bundle bundle = new Bundle();
					// The home screen receives the TRANSKEY from the server reply and the user
					// name from MSG_LOGIN_3.
					bundle.putString("TRANSKEY", TRANSKEY);
					bundle.putString("userId", username);
					intent.putExtras(bundle);
					tran.setTANSKEY(TRANSKEY);
					List<Transkey> list = new ArrayList<>();
					list.add(tran);
					// A database error here is printed, and navigation still goes ahead.
					try {
						db.saveBindingIdAll(list);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					try {
						db.findFirst(Transkey.class).getTANSKEY();
					} catch (DbException e) {
						e.printStackTrace();
					}
					System.out
							.println("Login-timestamp!--------- Login end ----------");
					startActivity(intent);
					// Finishing removes the login screen from the back stack, so back from home
					// does not return here.
					finish();
					break;
				default:
					break;
			}
		}
	}

	@OnClick(R.id.register_1)
	public void register(View view) {
		startActivity(new Intent(this, RegistActivity.class));
		// Build.VERSION.SDK is a string, so it is parsed first; for example, "19" becomes 19,
		// which is at least 5, so the custom slide transition is applied.
		if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
			this.overridePendingTransition(R.anim.push_top_in,
					R.anim.push_top_out);
		}
	}

	@OnClick(R.id.login)
	public void loginButton(View v) {
		// Progress 0 means the button is idle, so a tap starts a login. Any other value means a
		// login is running or has ended.
		if (mButton1.getProgress() == 0) {
			login(mButton1);
		} else {
			// Resetting both the status and the progress returns the button to idle, so the next
			// tap can start a new login.
			loginstatus=0;
			mButton1.setProgress(0);
		}

	}

	@SuppressLint("ShowToast")
	public void login(View view) {
		System.out
				.println("Login-timestamp!--------- login start ----------");
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		final String phone = usernameEditText.getText().toString();
		final String password = passwordEditText.getText().toString();

		// Empty input returns without feedback and before the dialog or animation is set up.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
			return;
		}
		progressShow = true;

		// The dialog must exist before MSG_LOGIN_2 arrives, because that message dismisses it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		// 先获取gps信息，然后发起网络登陆请求
		LocationUtil.getInstance().asyncGetGps(getApplicationContext(),
				mainHandler, MSG_LOGIN_1);
		simulateRecivcProgress(mButton1);

	}

	public void simulateRecivcProgress(CircularProgressButton button) {
		// Runs from 1 to 100 over 1500 ms while loginstatus is 0. It restarts when a frame yields
		// exactly 99, and once the status changes it shows the result instead.
		ValueAnimator widthAnimation = ValueAnimator.ofInt(1, 100);
		widthAnimation.setDuration(1500);
		widthAnimation
				.setInterpolator(new AccelerateDecelerateInterpolator());
		widthAnimation
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Integer value = (Integer) animation.getAnimatedValue();
						// Once a result is set, every later frame shows 100 or -1 and no longer
						// restarts the animation.
						if(loginstatus!=0){
							button.setProgress(loginstatus);
						}else{
							button.setProgress(value);
							// 登录结果未返回前循环播放进度
							if(value==99){
								animation.start();
							}
						}
					}
				});
		widthAnimation.start();
	}

}
