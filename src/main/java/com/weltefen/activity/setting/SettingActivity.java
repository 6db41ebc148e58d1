/*
 * Builds the settings screen, which shows the cache size and a push-notification switch, opens the
 * feedback dialog, asks to clear the cache through AlertDialog, and logs the user out. onCreate
 * binds the views, sends three rows through one shared MyOnClick, and reads the cache and push
 * flags from PreferenceUtils. The cache confirmation returns through onActivityResult with request
 * code 1, which only resets the flag and the label. Logout reads the stored TRANSKEY and the first
 * Transkey row, calls user/logout, and on a success code wipes the stored login data, deletes that
 * row, leaves the chat session and opens LoginActivity.
 */
package com.weltefen.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltefen.R;
import com.weltefen.activity.AlertDialog;
import com.weltefen.activity.BaseActivity;
import com.weltefen.activity.LoginActivity;
import com.weltefen.domain.Transkey;
import com.weltefen.utils.CommonUtils;
import com.weltefen.utils.HttpRestClient;
import com.weltefen.utils.JsonToMapList;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.datacleanmanager.DataCleanManager;

import java.util.Map;

import org.apache.http.Header;

/*
 * 设置的Activity的事件集合
 */
public class SettingActivity extends BaseActivity{
	private RelativeLayout reportRel;		//问题反馈条目
	private Button logout;			//退出登录
	private ImageView iv_switch_open_notification,iv_switch_close_notification;
	private TextView cacheSettingText;
	private RelativeLayout notificationRel;	//接收推送消息
	/**
	 * One listener instance serves the cache, feedback and logout rows and dispatches on the
	 * clicked view id.
	 */
	private MyOnClick myOnClick;
	private RelativeLayout cacheRel;       //清除缓存
	/**
	 * Formatted cache size shown in the label; stays null if computing it throws.
	 */
	private String cache;
	DbUtils db=null  ;  //数据库，用于获取Transkey
	/**
	 * Row loaded from the database at logout and deleted only after the server confirms the
	 * logout.
	 */
	Transkey tr=null   ;      //用于获取Transkey里面的数据
	private boolean isTouchButton = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myOnClick = new MyOnClick();
		setContentView(R.layout.setting);

		reportRel = (RelativeLayout) findViewById(R.id.setting_report_rel);  //问题反馈条目点击事件
		logout = (Button) findViewById(R.id.setting_logout);              //退出登录事件
		
		iv_switch_open_notification = (ImageView) this.findViewById(R.id.iv_switch_open_notification);
		iv_switch_close_notification = (ImageView) this.findViewById(R.id.iv_switch_close_notification);
		//清除缓存大小
		cacheSettingText = (TextView) this.findViewById(R.id.setting_cache_text);
		
		notificationRel = (RelativeLayout) findViewById(R.id.setting_notification_rel);  //消息通知开启关闭事件
						
		cacheRel = (RelativeLayout)this.findViewById(R.id.setting_clean_cache_rel);      //清除缓存RelativeLayout
				
		db = DbUtils.create(this);    //创建数据库
		cacheRel.setOnClickListener(myOnClick);
		reportRel.setOnClickListener(myOnClick);                                         //问题反馈事件
		logout.setOnClickListener(myOnClick);                                            //退出登录事件
          
		//获取缓存大小
		try {
			// If the size calculation throws, the exception is only printed and cache keeps its
			// previous value.
			cache = DataCleanManager.getTotalCacheSize(getApplicationContext());
			} catch (Exception e) {
			e.printStackTrace();
		}
		boolean isCache = PreferenceUtils.getInstance(getApplicationContext()).getSettingCache();          //从sharepreference获取是否有缓存
		// The saved flag decides the label: true shows the computed size, false shows 0, which is
		// the state left after a confirmed clear in onActivityResult.
		if(isCache)
		{
			cacheSettingText.setText(cache);    //外侧的缓存
		}else{
			cacheSettingText.setText("0");     //外侧的缓存
		}
		
		boolean isPush = PreferenceUtils.getInstance(getApplicationContext()).getSettingPush();                 //从sharepreference获取消息盒子否开启
		 
		// The two images act as one switch with one of them visible at a time, and that visibility
		// is the state the click handler reads back.
		if(isPush)   //接收消息，显示开启
		{
			iv_switch_open_notification.setVisibility(View.VISIBLE);
			iv_switch_close_notification.setVisibility(View.INVISIBLE);
		}else{  //不接收消息，显示关闭
			iv_switch_open_notification.setVisibility(View.INVISIBLE);
			iv_switch_close_notification.setVisibility(View.VISIBLE);
		}
		//接收消息开关
		notificationRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The open image's visibility is the current state, so a tap while it is visible
				// hides it, shows the closed image and stores false; a tap otherwise does the
				// reverse and stores true.
				if(iv_switch_open_notification.getVisibility()==View.VISIBLE)  //已开启j接收消息
				{
					iv_switch_open_notification.setVisibility(View.INVISIBLE);
					iv_switch_close_notification.setVisibility(View.VISIBLE);
					PreferenceUtils.getInstance(getApplicationContext()).setSettingPush(false);      //设置消息盒子不接收推送
				}else{    //没有开启接收消息
					iv_switch_open_notification.setVisibility(View.VISIBLE);
					iv_switch_close_notification.setVisibility(View.INVISIBLE);
					PreferenceUtils.getInstance(getApplicationContext()).setSettingPush(true);              //设置接收推送
				}
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Only request code 1, the cache confirmation started from MyOnClick, is handled; any
			// other code or a non-OK result leaves the label as it is.
			switch (requestCode) {
			case 1:
				switch (resultCode) {
				case RESULT_OK:
					// Clearing the flag keeps the label at 0 on later visits, because onCreate
					// shows the size only when this flag is true.
					PreferenceUtils.getInstance(getApplicationContext()).setSettingCache(false);         //设置缓存为0
					cacheSettingText.setText("0");     //外侧的缓存
					break;
				default:
					break;
				}
			default:
				break;
			}
		
	}
	
	class MyOnClick implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) 
			{
			case R.id.setting_report_rel:
				SettingReportDialogFragment dialog = new SettingReportDialogFragment();
			    dialog.show(getFragmentManager(), "SettingReportDialog");
				break;
		    case R.id.setting_clean_cache_rel:     //清除缓存
				String message = getResources().getString(R.string.sure_to_cache);
				Intent intent = new Intent(SettingActivity.this,
						AlertDialog.class);
				// These extras configure the AlertDialog screen; its answer comes back to
				// onActivityResult under request code 1.
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", message);
				intent.putExtra("isCache", true);
				startActivityForResult(intent,1);
				break;
			case R.id.setting_logout:  //点击登出
				// Session key sent to the server as the TRANSKEY parameter so it can end this
				// login.
				final String TRANSKEY = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
				//从数据库中获取Transkey
				db = DbUtils.create(SettingActivity.this);   //创建数据库
				db.toString();
				try {
						// Only the first Transkey row is loaded; if the query fails, tr keeps its
						// previous value and the error is only printed.
						tr =db.findFirst(Transkey.class) ; //从数据库里面查询出Transkey
						System.out.println("------------->trtrtrtrtrtrtrtrtrt:"+db.toString());
					} catch (DbException e) {
						e.printStackTrace();
					}
				// Without a connection the request is skipped and nothing local is cleared, so the
				// user stays logged in.
				if (!CommonUtils.isNetWorkConnected(SettingActivity.this)) {
					Toast.makeText(SettingActivity.this,
							R.string.network_isnot_available,
							Toast.LENGTH_SHORT).show();
					return;
				}
				RequestParams params = new RequestParams();                  //添加请求参数
				params.add("TRANSKEY", TRANSKEY);
				// The parsed response object is not used: parseResponse below returns null, so
				// onSuccess works from the raw JSON string.
				HttpRestClient.get("user/logout", params,
						new BaseJsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String rawJsonResponse, Object response) {
								System.out.println("-->LogoutrawJsonResponse"+rawJsonResponse);
								// An empty body gets the same message as a network failure.
								if (CommonUtils.isNullOrEmpty(rawJsonResponse)) {
									Toast.makeText(SettingActivity.this, "\u60a8\u7684\u7f51\u7edc\u4e0d\u7a33\u5b9a,\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01",
											Toast.LENGTH_LONG).show();
								} else {
									Map<String, Object> responseMap = JsonToMapList
											.getMap(rawJsonResponse);
									// Local logout happens only when RETCODE is exactly success; a
									// missing or different code keeps the session and shows a
									// failure toast.
									if (responseMap.get("RETCODE") != null
											&& responseMap.get("RETCODE").toString()
													.equals("success")) {
										String TRANSKEY = null;
								     // Storing null clears the saved key; the user id and the icon
								     // entry below are cleared the same way.
								     PreferenceUtils.getInstance(SettingActivity.this).setSettingUserTRANSKEY(TRANSKEY);
			                          
				                                  String  MyId = null ;
										PreferenceUtils.getInstance(SettingActivity.this)
												.setSettingUserID(MyId);
										PreferenceUtils.getInstance(getApplicationContext()).setSettingString("myIcon", null);
										try {
											// Removes the stored key row that was loaded before
											// the request.
											db.delete(tr);
										} catch (DbException e) {
											e.printStackTrace();
										}
										//退出环信
										EMChatManager.getInstance().logout();    
										// Mobile number and password are reset to empty strings
										// rather than null.
										PreferenceUtils.getInstance(getApplicationContext()).setSettingUserMOBILE("");
										PreferenceUtils.getInstance(getApplicationContext()).setSettingUserPWD("");
										Intent intent = new Intent(
												SettingActivity.this,
												LoginActivity.class);
										startActivity(intent);
										// Finishing this screen means going back from
										// LoginActivity does not return to the settings of the
										// logged-out user.
										finish();
										System.out.println("-->LogoutRETCODE"+responseMap.get("RETCODE").toString());
									} else {
										Toast.makeText(SettingActivity.this, "\u767b\u51fa\u5931\u8d25",Toast.LENGTH_LONG).show();
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable throwable, String rawJsonData,
									Object errorResponse) {
								Toast.makeText(SettingActivity.this, "\u60a8\u7684\u7f51\u7edc\u4e0d\u7a33\u5b9a,\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01",Toast.LENGTH_LONG).show();
							}

							@Override
							protected Object parseResponse(String rawJsonData,
									boolean isFailure) throws Throwable {
								// Returning null skips the library's JSON parsing; onSuccess reads
								// rawJsonResponse itself.
								return null;
							}
						});
				break;
			default:
				break;
			}
		}
	}
}
