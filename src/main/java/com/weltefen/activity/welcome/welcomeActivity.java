/*
 * Splash screen that either logs in automatically with stored credentials or, after a 3-second
 * delay, opens the login or guide screen. Auto-login is a chain of steps on mHandler. A location
 * fix triggers MSG_LOGIN_1, which sends a login request with a push token. MSG_LOGIN_2 parses the
 * JSON reply, saves the profile to preferences and three lists to local documents, then starts the
 * chat-server login. MSG_LOGIN_3 records the user, loads groups in the background and queues
 * MSG_LOGIN_4, which saves the transkey and opens the home screen. The steps share state through
 * the phone, password, username, TRANSKEY and db fields.
 */
package com.weltefen.activity.welcome;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.weltefen.DemoApplication;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.LoginActivity;
import com.weltefen.activity.Whatsnew;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.domain.Transkey;
import com.weltefen.tools.location.LocationUtil;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class welcomeActivity extends BaseActivity {
	
	/**
	 * Delay that init applies to both routes: 3000 ms before leaving the splash.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;

	/**
	 * handler start
	 */
    private static final int MSG_LOGIN_1 = 1001;
	/**
	 * Together with MSG_LOGIN_1, these ids name the successive steps of the auto-login chain
	 * handled in mHandler; MSG_LOGIN_4 is queued by the MSG_LOGIN_3 case itself.
	 */
	private static final int MSG_LOGIN_2 = 1002; 
	private static final int MSG_LOGIN_3 = 1003;
	private static final int MSG_LOGIN_4 = 1004;
 
	/**
	 * GO_HOME and GO_GUIDE are only ever sent to and read by helloHandler, so they are matched
	 * separately from the mHandler step ids.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;	
	/**
	 * handler end
	 */
	private boolean isAutoLogin = false;
	private LocationUtil location;
	
	/**
	 * Set from the login reply in MSG_LOGIN_2 and read in MSG_LOGIN_4 for the home intent and the
	 * stored Transkey row.
	 */
	private String TRANSKEY;

	
	/**
	 * Stays null until MSG_LOGIN_3 creates it, so MSG_LOGIN_4 relies on running after that step.
	 */
	DbUtils db = null ;
	Transkey tran = new Transkey();
	/**
	 * Static, so shared by all instances; it is true only between a first exit press and the reset
	 * message that arrives 2 s later.
	 */
	private static boolean isExit = false;	
	/**
	 * Whatever message arrives, this handler only clears isExit, closing the two-press exit
	 * window.
	 */
	Handler mHandler_3 = new Handler() {
		//只要执行了这个处理器 发送了消息。这个方法就执行。用于处理消息的方法。
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
	};
	
	boolean isFirstIn = false;
	/**
	 * Returning true for every keyCode consumes each key event, Back included, so the user cannot
	 * leave the splash by keys while the delay or login runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽所有按键
		return true;
	}	
	
	// 退出 
	private void exit() {
		// Two-press exit: the first call sets the flag, shows a toast and schedules a reset after
		// 2000 ms; a second call inside that window finishes the activity and ends the process
		// with System.exit(0).
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler_3.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	private static final String SHAREDPREFERENCES_NAME = "first_pref";	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		ViewUtils.inject(this);
		// mainHandler must exist before the location request below, because it is passed as the
		// target that will receive MSG_LOGIN_1.
		mainHandler = new mHandler();

	    ///////////////////////////////
		couchdb = new Couchdb(getApplicationContext());//Database for android 

		String MyId  = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserID();
		String MyPWD  = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserPWD();

		// Both the stored ID and the password must be non-empty; for example, a saved ID with an
		// empty password falls through to init. The login request itself later uses the stored
		// mobile number, not this ID.
		if (MyId != null && !MyId.equals("") 	&& 
			MyPWD != null && !MyPWD .equals("")){
			isAutoLogin = true;	
			// The dialog is created only on the auto-login path; MSG_LOGIN_2 dismisses it.
			pd = new ProgressDialog(welcomeActivity.this);
		
			//首先通过GPS获得位置登录
			LocationUtil.getInstance().asyncGetGps(getApplicationContext(),mainHandler,MSG_LOGIN_1);

		}
		else{
			isAutoLogin = false;
			//延迟后跳转到登录或引导界面
			init();
		}
	}
	
	private void init() {
		// With no saved value, isFirstIn defaults to true, so a fresh install goes to the guide
		// screen; nothing in this class writes the flag.
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到启动页面  
		if (!isFirstIn) {
			// 3秒后跳转到登录界面
			helloHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			helloHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
		
	}
	   /**
	    * Routes the delayed GO_HOME or GO_GUIDE message from init; any other what value is
	    * ignored.
	    */
	   private Handler helloHandler = new Handler() {
			/**
			 * 通过Handler处理消息
			 *
			 * @param msg
			 */
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case GO_HOME:
						goHome();
						break;
	
					case GO_GUIDE:
						goGuide();
						break;
	
					default:
						break;
				}
				super.handleMessage(msg);
			}	    	
	    };

		/**
		 * Despite the name, this opens LoginActivity; finish removes the splash so Back cannot
		 * return to it.
		 */
		private void goHome() {
			 Intent intent = new Intent(welcomeActivity.this, LoginActivity.class);
			 startActivity(intent);
			 finish();
		}
	
		private void goGuide() {
			Intent intent = new Intent(welcomeActivity.this, Whatsnew.class);
			startActivity(intent);
			finish();
	}
	    
	    //	Utils------------------handler-----------------------
		String phone = "";
		/**
		 * Filled in MSG_LOGIN_1 from preferences and reused later: the password is saved again and
		 * used for chat login in MSG_LOGIN_2 and stored in the application in MSG_LOGIN_3.
		 */
		String password = ""; 
		String username= "";
		/**
		 * Set to -1 when the server rejects the login and to 100 when it accepts.
		 */
		int loginstatus = 0;
		
		private static final String myJoinGroup = "myJoinGroup";
		
	    Couchdb couchdb;
	    Handler mainHandler;
	    ProgressDialog pd;
	    
	    /**
	     * Raised around the chat-server login and cleared by the dialog's cancel listener.
	     */
	    private boolean progressShow;

		/**
		 * Each case is one step of the login chain; because the handler is created in onCreate,
		 * its messages are processed on the main thread.
		 */
		class mHandler extends Handler {
			Context context = welcomeActivity.this.getApplicationContext();

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Posted by MSG_LOGIN_2 when the reply cannot be parsed; it shows a toast and
				// opens the login screen without finishing the splash.
				case -1: {
					Toast.makeText(welcomeActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
					Intent intent2 = new Intent(welcomeActivity.this, LoginActivity.class);
					startActivity(intent2);
					break;
				}

				case MSG_LOGIN_1: {
					Bundle locbundle = msg.getData();

					System.out.println("Login-timestamp!" + "--------- Message 1 start ----------");

					// On this path isAutoLogin is true, because onCreate requests a location only
					// in that case; the phone number comes from the stored mobile setting.
					if(isAutoLogin == true){
						phone  = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserMOBILE();
						password  = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserPWD();
					}else{
						//直接转到盟员登录界面：
						Intent intent = new Intent(welcomeActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}				

					//取到位置坐标信息---------------------------------------------------------------------------------------------
					double latitude = locbundle.getDouble("latitude");
					double longitude = locbundle.getDouble("longitude");

					System.out.println("------->1" + "LoginActivity" + "latitude:" + latitude);
					System.out.println("------->1" + "LoginActivity" + "longitude:" + longitude );

					// The coordinates are nested under the LOCATION parameter, for example
					// {LONGITUDE: 116.3, LATITUDE: 39.9}.
					Map<String, Object> location = new HashMap<String, Object>();
					location.put("LONGITUDE", longitude); 
					location.put("LATITUDE", latitude); 
					// Location updates stop once the first fix is used, so a later fix cannot post
					// MSG_LOGIN_1 again.
					LocationUtil.getInstance().stop();	 

					/////////////////////XG注册全推送接口部分------------------------------------------------------------------
					System.out.println("Login-timestamp!" + "--------- Register XGP start ----------");			
					// 注册全推送接口
					String pushtoken = XGPushConfig.getToken(context);
					// 关闭调试模式
					XGPushConfig.enableDebug(context, false);
					// 注册推送服务
					XGPushManager.registerPush(context, new XGIOperateCallback() {
	
					        @Override
					        public void onSuccess(Object data,int flag) {
					            System.out.println("LoginActivity" + " register push success. token:" + data);
					        }
					        @Override
					        public void onFail(Object data,int errCode, String msg) {
					        	System.out.println("LoginActivity" + " register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
					        }
					});
					
					System.out.println("Login-timestamp!" + "--------- Register XGP end ----------");

					//发起登录请求---------------------------------------------------------------------------------
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("MOBILE", phone);
					params.put("PASSWORD", password);
					params.put("LOCATION", location);
					params.put("PUSHTOKEN", pushtoken);
					//DEVICE: 1 表示 ANDROID
					params.put("DEVICE", 1);
										
					UserInfoController.login(context, params, this, MSG_LOGIN_2);	

					break;
				}// case end
				
				case MSG_LOGIN_2: {
		
					System.out.println("Login-timestamp!" + "--------- Login Message 2 start ----------");
	
					Bundle logindata = msg.getData();
					
					Map<String, Object> loginInfo = null;
					try {
						// Each of the three parse failures posts -1 and breaks out, so the code
						// below never runs with a null loginInfo.
						loginInfo = new ObjectMapper().readValue((String) logindata.getString("json"), Map.class);
					} catch (JsonParseException e1) {
						e1.printStackTrace();
						sendEmptyMessage(-1);
						break;
					} catch (JsonMappingException e1) {
						e1.printStackTrace();
						sendEmptyMessage(-1);
						break;
					} catch (IOException e1) {
						e1.printStackTrace();
						sendEmptyMessage(-1);
						break;
					}			
	
					String retcode = (String) loginInfo.get("RETCODE");
		
					// Only the exact string "success" counts as a valid login; any other RETCODE
					// shows an error toast and opens the login screen.
					if (!retcode.equals("success")) {

						loginstatus = -1;
						Toast.makeText(getApplicationContext(), "用户名或密码错误！", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(welcomeActivity.this, LoginActivity.class);
						startActivity(intent);

					} else {
						loginstatus = 100;
						
						// 保存sharepreference
						System.out.println("Login-timestamp!" + "--------- Save my info start ----------");
						// ME holds the profile. Its values are cast to String, except ENROLLMENT,
						// which is concatenated with "" so a number such as 2014 is stored as
						// "2014", and INTEREST, which is cast to a list.
						Map<String, Object> lm = (Map<String, Object>) loginInfo.get("ME");
						System.out.println("----------->welcomeActivityMe:" + lm);

						
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserID((String) lm.get("_id"));
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserMOBILE(phone);
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserName((String) lm.get("NAME"));
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserAge((String) lm.get("AGE"));
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserCOLLEGEID((String) lm.get("COLLEGE"));
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserSCHOOLID((String) lm.get("SCHOOL"));
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserICON((String) lm.get("ICON"));
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserABOUT((String) lm.get("ABOUT"));
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserSex((String) lm.get("SEX"));
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserVINFO((String) lm.get("VINFO"));
						// The saved password is the one that was sent, not a value from the reply.
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserPWD(password);
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserEnrollment(lm.get("ENROLLMENT")+"");
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserInterest((List<String>) lm.get("INTEREST"));//转换类型

						
						//将Applicaiton亲匣数据保存到client数据库 Database for android
						List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) loginInfo.get("ATTENTION");
						Map<String, Object> attentionMap = new HashMap<String, Object>();
						attentionMap.put("infor", myAttentionList);

						try {
							couchdb.addLocalDocumentNoRepeat("MyAttention", attentionMap);
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						}
						
						//标记登录成功后的Applicaiton缓存
						PreferenceUtils.getInstance(getApplicationContext()).setSettingCache(true);
	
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
						
						// 登录聊天服务器--------------------
	
					    String huanxin_username = lm.get("_id").toString();
						String huanxin_pwd = password;

					    System.out.println("-->huanxin_username:" + huanxin_username);

						progressShow = false;
						pd.dismiss();
						
						System.out.println("Login-timestamp!" + "--------- Save my info end ----------");
						
						String tk = (String) loginInfo.get("TRANSKEY");
						TRANSKEY = tk;
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserTRANSKEY(tk);
						
						progressShow = false;  
				        pd.dismiss();   						
						
						// 开启ProgressDialog------------ Login EM------------------
						progressShow = true;
						
						// This local pd hides the field for the rest of the block, so the later
						// dismiss acts on this new dialog, not on the one made in onCreate.
						final ProgressDialog pd = new ProgressDialog(welcomeActivity.this);
						
						pd.setCanceledOnTouchOutside(false);
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								progressShow = false;
							}
						});

						// 调用sdk登陆方法登陆聊天服务器
						UserInfoController.loginEM(huanxin_username, huanxin_pwd, getApplicationContext(), this);

						progressShow = false;  
				        pd.dismiss();
					}

					break;
				}

				case MSG_LOGIN_3: {
		
					System.out.println("Login-timestamp!" + "--------- Login Message 3 start ----------");

					// The database is created here because MSG_LOGIN_4 writes the Transkey row
					// through it.
					db = DbUtils.create(welcomeActivity.this);// 创建数据库
					System.out.println("-------- start login  ----------");
					
					Bundle logindata = msg.getData();
					username =  logindata.getString("username");
					DemoApplication.getInstance().setUser(username);
					DemoApplication.getInstance().setPassword(password);
					// 调用sdk异步获取群聊列表到本地
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								// 获取所有公共群组
								EMGroupManager.getInstance().getAllPublicGroupsFromServer();
								// 获取我的群聊
								EMGroupManager.getInstance().getGroupsFromServer();
								//加载我的群聊
								EMGroupManager.getInstance().loadAllGroups(); 
								//加载我的会话
								EMChatManager.getInstance().loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
					}.execute();
				    
					System.out.println("Login-timestamp!" + "--------- Init easemob end ----------");
					// MSG_LOGIN_4 follows 500 ms later whether or not the background loading has
					// finished.
					sendEmptyMessageDelayed(MSG_LOGIN_4, 500);
					
					break;
				}
				
				case MSG_LOGIN_4: {
	
					// 进入主页
					Intent intent = new Intent(welcomeActivity.this, HomeActivity.class);

					Bundle bundle = new Bundle();
					// The home screen receives TRANSKEY and, as userId, the chat username
					// delivered in MSG_LOGIN_3.
					bundle.putString("TRANSKEY", TRANSKEY);
					bundle.putString("userId", username);
					intent.putExtras(bundle);
					
					// The single reused Transkey object is saved as a one-element list.
					tran.setTANSKEY(TRANSKEY);
					List<Transkey> list  = new ArrayList<Transkey>();
					list.add(tran);
					try {
						db.saveBindingIdAll(list);
					} catch (DbException e) {
						e.printStackTrace();
					}
					try {
						db.findFirst(Transkey.class).getTANSKEY();
					} catch (DbException e) {
						e.printStackTrace();
					}
					
					System.out.println("Login-timestamp!" + "--------- Login end ----------");
					startActivity(intent);
					// Finishing here means Back from the home screen does not return to the
					// splash.
					finish();  //加入这个排除后退键
					break; 
				}   
				
				default:
					break;
				}
			}
		}// Handler end

}
