/*
 * Lets a user pick interests by tapping eighteen image toggles, then either hands the chosen
 * labels back to the calling screen or, in registration mode, posts a sign-up request and logs the
 * new account in. In registration mode every profile field except the interests comes from
 * PreferenceUtils, and a successful sign-up starts an asynchronous GPS lookup whose result arrives
 * on mainHandler as MSG_LOGIN_1. From there mHandler runs a chain of steps: app login with
 * location and push token, saving the returned profile and lists, chat login, loading groups and
 * conversations, and finally opening HomeActivity. Each step either passes the handler to the next
 * call or posts the next id itself. Fields such as phone, password, TRANSKEY, username and db
 * carry values from one step to a later one, so the steps must run in that order.
 */
package com.weltefen.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import com.weltefen.utils.HttpRestClient;
import com.weltefen.utils.JsonToMapList;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class RegistInterestActivity extends BaseActivity{
	/**
	 * Filled in by ViewUtils.inject in onCreate from the Reg_Interest view id.
	 */
	@ViewInject(R.id.Reg_Interest)
	private EditText Reg_Interest;
	private Button regButton;
	
	/**
	 * Read once from the launching Intent, defaulting to false; when true, register returns
	 * interestList to the caller instead of registering.
	 */
	private boolean isChangeUserInfor;// 是否为修改兴趣
	/**
	 * One listener instance shared by all eighteen interest images; it tells them apart by view
	 * id.
	 */
	private myOnClick myClick;
	/**
	 * Each image shows a plain drawable while unselected and its _color variant while selected.
	 */
	private ImageView academicImg, artImg, cartoonImg, chessImg, danceImg,
			foodImg, gameImg, gossipImg, movieImg, musicImg, oppositesexImg,
			photographImg, readingImg, shoppingImg, sportImg, travelImg,
			tvplayImg, varietyImg;
	/**
	 * One flag per image, true exactly while that image's label is in interestList; the listener
	 * reads it to choose between add and remove, which keeps each label in the list at most once.
	 */
	private boolean isAcademic = false, isArt = false, isCartoon = false,
			isChess = false, isDance = false, isFood = false, isGame = false,
			isGossip = false, isMovie = false, isMusic = false,
			isOppositesex = false, isPhotograph = false, isReading = false,
			isShopping = false, isSport = false, isTravel = false,
			isTvplay = false, isVariety = false;
	
	//用户信息
	private Couchdb couchdb;
	/**
	 * Labels of the selected interests in the order they were tapped; created in onCreate, so it
	 * is never null afterwards but may be empty.
	 */
	private List<String> interestList;
	
	// 消息ID定义
	private static final int MSG_LOGIN_1 = 1001;// LocationUtil.asyncGetGps -> LOGIN_2
	/**
	 * These are Message.what values on mainHandler; each case in mHandler handles one step of the
	 * login that follows registration.
	 */
	private static final int MSG_LOGIN_2 = 1002;// UserInfoController.login -> LOGINEM
	private static final int MSG_LOGIN_3 = 1003;// UserInfoController.loginEM -> LOGIN_4
	private static final int MSG_LOGIN_4 = 1004;// Jump to home page
	
	// 登录变量
	private int loginstatus = 0;
	/**
	 * Created only in the MSG_LOGIN_3 step and used in MSG_LOGIN_4, so the final step depends on
	 * the third having run first.
	 */
	private DbUtils db = null;
	/**
	 * Built in onCreate on the UI thread, so the no-argument Handler binds to the main looper and
	 * every step in handleMessage runs there, where toasts and startActivity are allowed.
	 */
	private Handler mainHandler;
	/**
	 * Single Transkey instance whose key is set and saved in the MSG_LOGIN_4 step.
	 */
	private Transkey tran = new Transkey();
	/**
	 * phone and password are filled from preferences in MSG_LOGIN_1 and reused in MSG_LOGIN_2,
	 * where both are saved back and password also becomes the chat-login password.
	 */
	String phone = "";
	String password = "";
	/**
	 * Set from the MSG_LOGIN_3 message data and passed to HomeActivity as userId in MSG_LOGIN_4.
	 */
	String username = "";
	/**
	 * Set false and true around the dialogs in MSG_LOGIN_2 and cleared by the cancel listener
	 * there.
	 */
	private boolean progressShow;
	/**
	 * Activity-level dialog created in onCreate; register uses its own local dialog, and this
	 * field is what MSG_LOGIN_2 dismisses before it declares a local dialog of the same name.
	 */
	private ProgressDialog pd;
	/**
	 * Copied from the login response in MSG_LOGIN_2 and read in MSG_LOGIN_4 for the HomeActivity
	 * extras and the Transkey record.
	 */
	private String TRANSKEY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_interest1);
		// Must follow setContentView, because xUtils resolves the @ViewInject ids and the @OnClick
		// binding for register against the layout just set.
		ViewUtils.inject(this);
		myClick = new myOnClick();
		interestList = new ArrayList<String>();
		
		// Used only in MSG_LOGIN_2, to store the attention, fan and IG lists from the login
		// response.
		couchdb = new Couchdb(getApplicationContext());
		pd = new ProgressDialog(this);
		mainHandler = new mHandler();
		
		regButton = (Button) findViewById(R.id.reg);
		
		// A missing extra means false, that is registration mode; in edit mode the button is
		// relabelled as the finish action.
		isChangeUserInfor = getIntent().getBooleanExtra("isChangeUserInfor", false);
		if(isChangeUserInfor) {
			regButton.setText("完成");
		}
		
		academicImg = (ImageView) findViewById(R.id.regist_interest_academic);
		artImg = (ImageView) findViewById(R.id.regist_interest_art);
		cartoonImg = (ImageView) findViewById(R.id.regist_interest_cartoon);
		chessImg = (ImageView) findViewById(R.id.regist_interest_chess);
		danceImg = (ImageView) findViewById(R.id.regist_interest_dance);
		foodImg = (ImageView) findViewById(R.id.regist_interest_food);
		gameImg = (ImageView) findViewById(R.id.regist_interest_game);
		gossipImg = (ImageView) findViewById(R.id.regist_interest_gossip);
		movieImg = (ImageView) findViewById(R.id.regist_interest_movie);
		musicImg = (ImageView) findViewById(R.id.regist_interest_music);
		oppositesexImg = (ImageView) findViewById(R.id.regist_interest_oppositesex);
		photographImg = (ImageView) findViewById(R.id.regist_interest_photograph);
		readingImg = (ImageView) findViewById(R.id.regist_interest_reading);
		shoppingImg = (ImageView) findViewById(R.id.regist_interest_shopping);
		sportImg = (ImageView) findViewById(R.id.regist_interest_sport);
		travelImg = (ImageView) findViewById(R.id.regist_interest_travel);
		tvplayImg = (ImageView) findViewById(R.id.regist_interest_tvplay);
		varietyImg = (ImageView) findViewById(R.id.regist_interest_variety);
		
		// All eighteen images share myClick, which switches on the clicked view's id.
		academicImg.setOnClickListener(myClick);
		artImg.setOnClickListener(myClick);
		cartoonImg.setOnClickListener(myClick);
		chessImg.setOnClickListener(myClick);
		danceImg.setOnClickListener(myClick);
		foodImg.setOnClickListener(myClick);
		gameImg.setOnClickListener(myClick);
		gossipImg.setOnClickListener(myClick);
		movieImg.setOnClickListener(myClick);
		musicImg.setOnClickListener(myClick);
		oppositesexImg.setOnClickListener(myClick);
		photographImg.setOnClickListener(myClick);
		readingImg.setOnClickListener(myClick);
		shoppingImg.setOnClickListener(myClick);
		sportImg.setOnClickListener(myClick);
		travelImg.setOnClickListener(myClick);
		tvplayImg.setOnClickListener(myClick);
		varietyImg.setOnClickListener(myClick);
		
	}

	/**
	 * Bound to the reg button by xUtils. In edit mode it only returns the list; otherwise it
	 * validates the stored profile, posts it, and on success starts the location lookup that
	 * begins the login chain.
	 */
	@OnClick(R.id.reg)
	@SuppressLint("ShowToast")
	public void register(View v) {
		if (isChangeUserInfor) {
			Intent it = new Intent();
			// ArrayList is Serializable, so the cast lets the whole list travel as one extra; the
			// caller gets it with RESULT_OK even when no interest was chosen.
			it.putExtra("interestList", (Serializable) interestList);
			setResult(RESULT_OK, it);
			finish();
		} else {
			// Every profile field except the interests is taken from PreferenceUtils, not from
			// this screen.
			String mobile = PreferenceUtils.getInstance(getBaseContext())
					.getSettingUserMOBILE();
			String pwd = PreferenceUtils.getInstance(getBaseContext())
					.getSettingUserPWD();
			String checkCode = PreferenceUtils.getInstance(getBaseContext())
					.getSettingUserCheckcode();
			String name = PreferenceUtils.getInstance(getBaseContext())
					.getSettingUserName();
			String college = PreferenceUtils.getInstance(getBaseContext())
					.getSettingUserCOLLEGEID();
			String school = PreferenceUtils.getInstance(getBaseContext())
					.getSettingUserSCHOOLID();
			String sex = PreferenceUtils.getInstance(getBaseContext())
					.getSettingUserSex();
			String enrollment = PreferenceUtils.getInstance(getBaseContext())
					.getSettingUserEnrollment();
			// The icon is not part of the completeness check below, so an empty or null icon is
			// still sent.
			String icon = PreferenceUtils.getInstance(getApplicationContext())
					.getSettingUserICON();

			// Each required string must be non-null and non-empty. interestList is never null
			// after onCreate, so an empty selection passes and is sent as an empty list.
			if (mobile == null || mobile.equals("") || pwd == null
					|| pwd.equals("") || name == null || name.equals("")
					|| sex == null || sex.equals("") || college == null
					|| college.equals("") || enrollment == null
					|| enrollment.equals("") || school == null
					|| school.equals("") || interestList == null) {
				Toast.makeText(getApplicationContext(), "不好意思,您的信息不完整,注册失败!",
						Toast.LENGTH_LONG).show();

				// On incomplete data the stored profile is cleared before going to LoginActivity;
				// the check code and icon are left as they were.
				PreferenceUtils.getInstance(getBaseContext())
						.setSettingUserMOBILE("");
				PreferenceUtils.getInstance(getBaseContext())
						.setSettingUserPWD("");
				PreferenceUtils.getInstance(getBaseContext())
						.setSettingUserName("");
				PreferenceUtils.getInstance(getBaseContext())
						.setSettingUserCOLLEGEID("");
				PreferenceUtils.getInstance(getBaseContext())
						.setSettingUserSCHOOLID("");
				PreferenceUtils.getInstance(getBaseContext())
						.setSettingUserSex("");
				PreferenceUtils.getInstance(getBaseContext())
						.setSettingUserEnrollment("");

				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);

				// finish removes this screen, so Back from LoginActivity does not return to it.
				finish();

			} else {
				if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(pwd)) {
				} else {
					// Local dialog shadowing the field pd; the callbacks below close this one, not
					// the field.
					final ProgressDialog pd = new ProgressDialog(this);
					pd.setMessage("正在注册...");
					pd.show();
					// 调用注册接口
					Map<String, Object> params = new HashMap<String, Object>();
					// Keys are the field names sent to user/reg/; INTEREST carries the list itself
					// rather than a joined string.
					params.put("MOBILE", mobile);
                	params.put("PASSWORD", pwd);
                	params.put("NAME", name);
                	params.put("SEX", sex);
                	params.put("COLLEGE", college);
                	params.put("ENROLLMENT", enrollment);
                	params.put("SCHOOL", school);
                	params.put("INTEREST", interestList);
                	params.put("ICON", icon);
                	try {
						// The post call declares JsonProcessingException and
						// UnsupportedEncodingException; if either is thrown, only a stack trace is
						// printed and this dialog is not dismissed.
						HttpRestClient.post(RegistInterestActivity.this,"user/reg/", params, new BaseJsonHttpResponseHandler(){
							@Override
							public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
								// Because parseResponse returns null, response is always null here
								// and the raw body is parsed instead; an empty body is treated
								// like a network problem, and the dialog is not dismissed in this
								// branch.
								if(CommonUtils.isNullOrEmpty(rawJsonResponse)) {
									Toast.makeText(RegistInterestActivity.this.getApplicationContext(), "您的网络不稳定,请检查网络！", Toast.LENGTH_SHORT).show();
								} else {
									Map<String, Object> lm = JsonToMapList.getMap(rawJsonResponse);
									// Only a RETCODE equal to success continues to login; any
									// other value is shown as a toast and the dialog is closed.
									if (lm.get("RETCODE").toString() != null && lm.get("RETCODE").toString().equals("success")) {
										String s = "RETCODE:" + lm.get("RETCODE") + "mobile:"
												+ lm.get("mobile") + "name:" + lm.get("name") + "sex:" + lm.get("sex") + "college:" + lm.get("college");
										// Mobile and password are read again from preferences; the
										// MSG_LOGIN_1 step reads them once more for the login
										// request.
										String mobile = PreferenceUtils
												.getInstance(
														RegistInterestActivity.this
																.getBaseContext())
												.getSettingUserMOBILE();
										String pwd = PreferenceUtils.getInstance(
												RegistInterestActivity.this
														.getBaseContext())
												.getSettingUserPWD();
										RequestParams params = new RequestParams();
										params.add("MOBILE", mobile);
										params.add("PASSWORD", pwd);
										// Closes the registration dialog, then asks LocationUtil
										// for a GPS fix; the MSG_LOGIN_1 case expects latitude and
										// longitude in the message data it receives.
										pd.dismiss();
										// 可以启动应用了。。
										LocationUtil
												.getInstance()
												.asyncGetGps(RegistInterestActivity.this
																.getApplicationContext(),
														mainHandler, MSG_LOGIN_1);
										// Shows the raw RETCODE text, which is success on this
										// branch.
										Toast.makeText(RegistInterestActivity.this
												.getApplicationContext(), lm
												.get("RETCODE").toString(),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(RegistInterestActivity.this
												.getApplicationContext(), lm
												.get("RETCODE").toString(),
												Toast.LENGTH_SHORT).show();
										pd.dismiss();
									}
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
								// An HTTP failure closes the dialog and leaves the user on this
								// screen to try again.
								pd.dismiss();
								Toast.makeText(RegistInterestActivity.this.getApplicationContext(), "您的网络不稳定,请检查网络！", Toast.LENGTH_SHORT).show();
							}
							@Override
							protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
								// Returning null skips JSON parsing by the handler class, which is
								// why onSuccess works from rawJsonResponse.
								return null;
							}
						 });
					} catch (JsonProcessingException e1) {
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Runs the login chain one message at a time; every case reads its input from msg.getData()
	 * and from state left in the activity's fields by earlier cases.
	 */
	class mHandler extends Handler {
		/**
		 * Initialised when the handler is constructed in onCreate, after super.onCreate, so the
		 * application context is available.
		 */
		Context context = RegistInterestActivity.this.getApplicationContext();
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A what of -1 only shows a toast and starts no further step.
				case -1:
					// 网络请求失败
					Toast.makeText(RegistInterestActivity.this, "网络请求失败",
							Toast.LENGTH_LONG).show();
					break;
				case MSG_LOGIN_1:
					// Both coordinates come from this bundle; Bundle.getDouble returns 0.0 for a
					// missing key, so a bundle without them logs in at 0,0.
					Bundle locbundle = msg.getData();
					System.out.println("Login-timestamp!--------- Message 1 start ----------");
					phone = PreferenceUtils.getInstance(
							RegistInterestActivity.this.getBaseContext())
							.getSettingUserMOBILE();
					password = PreferenceUtils.getInstance(
							RegistInterestActivity.this.getBaseContext())
							.getSettingUserPWD();
	
					double latitude = locbundle.getDouble("latitude");
					double longitude = locbundle.getDouble("longitude");
	
					System.out.println("------->1"
							+ "LoginActivity" + "latitude:" + latitude);
					System.out.println("------->1"
							+ "LoginActivity" + "longitude:" + longitude);
					// Longitude and latitude go nested in one map under LOCATION in the login
					// request.
					Map<String, Object> location = new HashMap<String, Object>();
					location.put("LONGITUDE", longitude);
					location.put("LATITUDE", latitude);
					// Location updates are stopped as soon as one fix has been consumed.
					LocationUtil.getInstance().stop();
					System.out.println("Login-timestamp!--------- Register XGP start ----------");
					// The token is read before registerPush is called, so the request carries
					// whatever XGPushConfig holds now, not the token reported to the callback
					// below; the callbacks only log.
					String pushtoken = XGPushConfig.getToken(context);
					XGPushConfig.enableDebug(context, false);
					XGPushManager.registerPush(context, new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							System.out.println("LoginActivity" + " register push success. token:" + data);
						}
						@Override
						public void onFail(Object data, int errCode, String msg) {
							System.out.println("LoginActivity" + " register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
						}
					});
					System.out.println("Login-timestamp!--------- Register XGP end ----------");
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("MOBILE", phone);
					params.put("PASSWORD", password);
					params.put("LOCATION", location);
					params.put("PUSHTOKEN", pushtoken);
					params.put("DEVICE", 1);
					// Passes this handler with MSG_LOGIN_2, and that case reads the response JSON
					// from the json key of the message data.
					UserInfoController.login(context, params, this, MSG_LOGIN_2);
					break;
				case MSG_LOGIN_2:
					System.out.println("Login-timestamp!--------- Login Message 2 start ----------");
					try {
						Bundle logindata = msg.getData();
						// The raw Map.class gives an untyped map, so the casts below assume the
						// server's value types; parse and IO errors are caught at the end of this
						// case and stop the chain with only a stack trace.
						Map<String, Object> loginInfo = new ObjectMapper().readValue(logindata.getString("json"), Map.class);
						String retcode = (String) loginInfo.get("RETCODE");
						// A non-success code records -1 in loginstatus and shows a credentials
						// toast, and break leaves the switch, so nothing is stored and no later
						// step starts.
						if (!retcode.equals("success")) {
							loginstatus = -1;
							Toast.makeText(
								RegistInterestActivity.this.getApplicationContext(),
								"用户名或密码错误！",
								Toast.LENGTH_SHORT).show();
							break;
						} else {
							// 100 marks a successful app login.
							loginstatus = 100;
						}
						System.out.println("Login-timestamp!--------- Save my info start ----------");
						// ME holds the profile; its fields overwrite the stored preference values
						// one by one.
						Map<String, Object> lm = (Map<String, Object>) loginInfo.get("ME");
						System.out.println("----------->LoginActivityMe:" + lm);
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserID((String) lm.get("_id"));
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserMOBILE(phone);
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserName((String) lm.get("NAME"));
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserAge((String) lm.get("AGE"));
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserCOLLEGEID((String) lm.get("COLLEGE"));
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserSCHOOLID((String) lm.get("SCHOOL"));
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserICON((String) lm.get("ICON"));
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserABOUT((String) lm.get("ABOUT"));
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserSex((String) lm.get("SEX"));
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserVINFO((String) lm.get("VINFO"));
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserPWD(password);
						// Concatenation turns any value type into a string, so a numeric
						// enrollment is stored as its decimal text and a missing one as the text
						// null.
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserEnrollment("" + lm.get("ENROLLMENT"));
						PreferenceUtils.getInstance(RegistInterestActivity.this.getBaseContext()).setSettingUserInterest((List<String>) lm.get("INTEREST"));
	
						// Each of the three lists is wrapped under the key infor and stored as its
						// own local document; each write has its own try, so one failing write
						// does not stop the others.
						List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) loginInfo.get("ATTENTION");
						Map<String, Object> attentionMap = new HashMap<String, Object>();
						attentionMap.put("infor", myAttentionList);
						try {
							couchdb.addLocalDocumentNoRepeat("MyAttention", attentionMap);
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						}
	
						List<Map<String, Object>> myFansList = (List<Map<String, Object>>) loginInfo.get("BEATTENTION");
						Map<String, Object> fansMap = new HashMap<String, Object>();
						fansMap.put("infor", myFansList);
						try {
							couchdb.addLocalDocumentNoRepeat("MyFans", fansMap);
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						}
	
						List<Map<String, Object>> myIGList = (List<Map<String, Object>>) loginInfo.get("IG");
						Map<String, Object> IGMap = new HashMap<String, Object>();
						IGMap.put("infor", myIGList);
						try {
							couchdb.addLocalDocumentNoRepeat("MyAttentingIG", IGMap);
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						}
	
						// The chat account name is the user's server _id, and its password is the
						// app password taken from preferences.
						final String  huanxin_username = lm.get("_id").toString();
						final String  huanxin_pwd = password;
						progressShow = false;
						// These dismiss calls act on the activity's pd field, because the local pd
						// declared below is not yet in scope.
						pd.dismiss();
						
						System.out.println("Login-timestamp!--------- Save my info end ----------");
	
						// Kept in the field for MSG_LOGIN_4 and also written to preferences.
						String tk = (String) loginInfo.get("TRANSKEY");
						TRANSKEY = tk;
						PreferenceUtils.getInstance(
								RegistInterestActivity.this.getBaseContext())
								.setSettingUserTRANSKEY(tk);
	
						progressShow = false;
						pd.dismiss();
	
						progressShow = true;
						// From here on pd means this new local dialog; its cancel listener clears
						// progressShow.
						ProgressDialog pd = new ProgressDialog(RegistInterestActivity.this);
						pd.setCanceledOnTouchOutside(false);
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								progressShow = false;
							}
						});
						// This handler is passed on, so the chat-login result comes back as a
						// message on it.
						UserInfoController.loginEM(huanxin_username, huanxin_pwd, RegistInterestActivity.this.getApplicationContext(), this);
						progressShow = false;
						pd.dismiss();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case MSG_LOGIN_3:
					System.out.println("Login-timestamp!--------- Login Message 3 start ----------");
	
					// db must be set here, because MSG_LOGIN_4 saves the Transkey through it.
					db = DbUtils.create(RegistInterestActivity.this);
	
					System.out.println("-------- start login  ----------");
					Bundle logindata = msg.getData();
					// The username comes from the message data and is later passed to HomeActivity
					// as userId.
					username = logindata.getString("username");
					DemoApplication.getInstance().setUser(username);
					DemoApplication.getInstance().setPassword(password);
	
					// manually load all groups and conversations
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								EMGroupManager.getInstance()
										.getAllPublicGroupsFromServer();
								EMGroupManager.getInstance().getGroupsFromServer();
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
							}
	
							return null;
						}
					}.execute();
	
					System.out.println("Login-timestamp!--------- Init easemob end ----------");
					// Schedules the last step 500 ms later on this handler, whether or not the
					// background load has finished by then.
					sendEmptyMessageDelayed(MSG_LOGIN_4, 500);
					break;
				case MSG_LOGIN_4:
					// HomeActivity receives TRANSKEY and userId in one Bundle.
					Intent intent = new Intent(RegistInterestActivity.this,
							HomeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("TRANSKEY", TRANSKEY);
					bundle.putString("userId", username);
					intent.putExtras(bundle);
	
					// The single tran instance gets the key from MSG_LOGIN_2 and is saved as a
					// one-element list through the db created in MSG_LOGIN_3.
					tran.setTANSKEY(TRANSKEY);
					List<Transkey> list = new ArrayList<Transkey>();
					list.add(tran);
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
	
					System.out.println("Login-timestamp!--------- Login end ----------");
	
					// finish follows startActivity, so Back from HomeActivity does not return to
					// registration.
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Toggles one interest per tap. Example: tapping art, then music, then art again leaves
	 * interestList as [art, music] after two taps and only [music] after the third, with the art
	 * image back to its plain drawable.
	 */
	class myOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Every case follows the same pattern: the flag picks add or remove, the drawable
				// swaps to or from its _color version, and the flag flips. remove(Object) deletes
				// the first equal string, which is the only one because of the flag.
				case R.id.regist_interest_academic:
					String academic = "学术";
					if (!isAcademic) {
						academicImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_academic_color));
						interestList.add(academic);
						isAcademic = true;
					} else {
						academicImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_academic));
						interestList.remove(academic);
						isAcademic = false;
					}
					break;
				case R.id.regist_interest_art:
					String art = "美术";
					if (!isArt) {
						artImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_art_color));
						interestList.add(art);
						isArt = true;
					} else {
						artImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_art));
						interestList.remove(art);
						isArt = false;
					}
					break;
				case R.id.regist_interest_cartoon:
					String cartoon = "动漫";
					if (!isCartoon) {
						cartoonImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_cartoon_color));
						interestList.add(cartoon);
						isCartoon = true;
					} else {
						cartoonImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_cartoon));
						interestList.remove(cartoon);
						isCartoon = false;
					}
					break;
				case R.id.regist_interest_chess:
					String chess = "棋牌";
					if (!isChess) {
						chessImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_chess_color));
						interestList.add(chess);
						isChess = true;
					} else {
						chessImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_chess));
						interestList.remove(chess);
						isChess = false;
					}
					break;
				case R.id.regist_interest_dance:
					String dance = "舞蹈";
					if (!isDance) {
						danceImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_dance_color));
						interestList.add(dance);
						isDance = true;
					} else {
						danceImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_dance));
						interestList.remove(dance);
						isDance = false;
					}
					break;
				case R.id.regist_interest_food:
					String food = "美食";
					if (!isFood) {
						foodImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_food_color));
						interestList.add(food);
						isFood = true;
					} else {
						foodImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_food));
						interestList.remove(food);
						isFood = false;
					}
					break;
				case R.id.regist_interest_game:
					String game = "游戏";
					if (!isGame) {
						gameImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_game_color));
						interestList.add(game);
						isGame = true;
					} else {
						gameImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_game));
						interestList.remove(game);
						isGame = false;
					}
					break;
				case R.id.regist_interest_gossip:
					String gossip = "八卦";
					if (!isGossip) {
						gossipImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_gossip_color));
						interestList.add(gossip);
						isGossip = true;
					} else {
						gossipImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_gossip));
						interestList.remove(gossip);
						isGossip = false;
					}
					break;
				case R.id.regist_interest_movie:
					String movie = "电影";
					if (!isMovie) {
						movieImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_movie_color));
						interestList.add(movie);
						isMovie = true;
					} else {
						movieImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_movie));
						interestList.remove(movie);
						isMovie = false;
					}
					break;
				case R.id.regist_interest_music:
					String music = "音乐";
					if (!isMusic) {
						musicImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_music_color));
						interestList.add(music);
						isMusic = true;
					} else {
						musicImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_music));
						interestList.remove(music);
						isMusic = false;
					}
					break;
				case R.id.regist_interest_oppositesex:
					String oppositesex = "异性";
					if (!isOppositesex) {
						oppositesexImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_oppositesex_color));
						interestList.add(oppositesex);
						isOppositesex = true;
					} else {
						oppositesexImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_oppositesex));
						interestList.remove(oppositesex);
						isOppositesex = false;
					}
					break;
				case R.id.regist_interest_photograph:
					String photograph = "摄影";
					if (!isPhotograph) {
						photographImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_photograph_color));
						interestList.add(photograph);
						isPhotograph = true;
					} else {
						photographImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_photograph));
						interestList.remove(photograph);
						isPhotograph = false;
					}
					break;
				case R.id.regist_interest_reading:
					String reading = "阅读";
					if (!isReading) {
						readingImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_reading_color));
						interestList.add(reading);
						isReading = true;
					} else {
						readingImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_reading));
						interestList.remove(reading);
						isReading = false;
					}
					break;
				case R.id.regist_interest_shopping:
					String shopping = "购物";
					if (!isShopping) {
						shoppingImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_shopping_color));
						interestList.add(shopping);
						isShopping = true;
					} else {
						shoppingImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_shopping));
						interestList.remove(shopping);
						isShopping = false;
					}
					break;
				case R.id.regist_interest_sport:
					String sport = "运动";
					if (!isSport) {
						sportImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_sport_color));
						interestList.add(sport);
						isSport = true;
					} else {
						sportImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_sport));
						interestList.remove(sport);
						isSport = false;
					}
					break;
				case R.id.regist_interest_travel:
					String travel = "旅行";
					if (!isTravel) {
						travelImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_travel_color));
						interestList.add(travel);
						isTravel = true;
					} else {
						travelImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_travel));
						interestList.remove(travel);
						isTravel = false;
					}
					break;
				case R.id.regist_interest_tvplay:
					String tvplay = "电视剧";
					if (!isTvplay) {
						tvplayImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_tvplay_color));
						interestList.add(tvplay);
						isTvplay = true;
					} else {
						tvplayImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_tvplay));
						interestList.remove(tvplay);
						isTvplay = false;
					}
					break;
				case R.id.regist_interest_variety:
					String variety = "综艺";
					if (!isVariety) {
						varietyImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_variety_color));
						interestList.add(variety);
						isVariety = true;
					} else {
						varietyImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_interest_variety));
						interestList.remove(variety);
						isVariety = false;
					}
					break;
			}
			// Logs the whole list after every tap, including taps on ids that no case above
			// matches.
			System.out.println("----->RegistInterestActivityInterest:"+ String.valueOf(interestList));
		}
	};	
}
