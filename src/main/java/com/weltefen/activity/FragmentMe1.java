/*
 * A variant profile screen built with xUtils injection, with buttons to log out, open the
 * followed-users list, and write or delete one fixed local Couchbase document. Logout takes
 * TRANSKEY from the host activity's intent and the first stored Transkey row from the xUtils
 * database, sends the key to "user/logout", and on success clears the stored key and user id,
 * deletes that row, opens LoginActivity, logs out of chat and finishes the host. The tr field
 * carries the row found in logout to the delete in the success callback.
 */
package com.weltefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltefen.R;
import com.weltefen.activity.attention.MyAttentionListActivity;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.domain.Transkey;
import com.weltefen.utils.CommonUtils;
import com.weltefen.utils.HttpRestClient;
import com.weltefen.utils.JsonToMapList;
import com.weltefen.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class FragmentMe1 extends BaseFragment{
	
	/**
	 * Created in onCreateView and again in logout, so the callback deletes through the instance
	 * made at the last logout click.
	 */
	DbUtils db = null;
	Transkey tr = null;
	@ViewInject(R.id.attention)
    private Button attention;
	@ViewInject(R.id.logout)
	private Button logoutButton;
	@ViewInject(R.id.testicon)
	private Button iconButton;
	
	@ViewInject(R.id.testdelete)
	private Button deleteButton;
	
	 @Override    
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)    
	    {    
	        mMainView = inflater.inflate(R.layout.fragment_me, container, false);  
	        // Binds the @ViewInject fields and @OnClick methods to views in mMainView; it must run
	        // after the inflate, or no button is wired.
	        ViewUtils.inject(this, mMainView);
		    db= DbUtils.create(getActivity());
		    System.out.println("---------->FragmentDBUTILS:"+db.toString());
	       return mMainView;
	    }   
	 @OnClick(R.id.logout)
	 public void logout(View v){
		// The key is taken from the host activity's launch intent, not from preferences.
		String TRANSKEY = (String) getActivity().getIntent().getStringExtra("TRANSKEY");
		db= DbUtils.create(getActivity());
		db.toString();
		try {
			// Takes the first stored Transkey row; on a DbException the error is printed and tr
			// keeps its earlier value, null at first.
			tr=db.findFirst(Transkey.class);
			System.out.println("------------->trtrtrtrtrtrtrtrtrt:"+db.toString());
		} catch (DbException e) {
			
			e.printStackTrace();
		}
		System.out.println("------>FragmnetMeTranskey:"+(TRANSKEY == null ? "null" : "***"));
		// Without a network connection only a short toast is shown and nothing is sent.
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.add("TRANSKEY", TRANSKEY);
			System.out.println("-->LogoutTRANSKEY:"+(TRANSKEY == null ? "null" : "***"));
			HttpRestClient.get("user/logout", params,new BaseJsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
					System.out.println("-->LogoutrawJsonResponse"+rawJsonResponse);
					// An empty reply body is reported to the user as an unstable network.
					if(CommonUtils.isNullOrEmpty(rawJsonResponse)){
						Toast.makeText(mContext, "您的网络不稳定,请检查网络！", Toast.LENGTH_SHORT).show();
					}else{
						Map<String, Object> lm  = JsonToMapList
								.getMap(rawJsonResponse);
						// Logout counts as done only when RETCODE reads "success"; any other value
						// shows a failure toast and keeps the stored session.
						if(lm.get("RETCODE")!=null&&lm.get("RETCODE").toString().equals("success")){
							/**
				    		 * 控制页面的跳转，返回值对象
				    		 */
				    		String TRANSKEY = null;
				    		// Storing null for the key and the user id clears the saved session in
				    		// preferences.
				    		PreferenceUtils.getInstance(getActivity()).setSettingUserTRANSKEY(TRANSKEY);
				    		String MyId = null;
				    		PreferenceUtils.getInstance(getActivity()).setSettingUserID(MyId);
				    		try {
								db.delete(tr);
							} catch (DbException e) {
								
								e.printStackTrace();
							}
				    		
				    		//此处应该关闭此时活动的Activity等相关的销毁工作
				    		Intent intent = new Intent(getActivity(),LoginActivity.class);
							startActivity(intent);
							EMChatManager.getInstance().logout();//注销环信
							getActivity().finish();
				    		System.out.println("-->LogoutRETCODE"+lm.get("RETCODE").toString());
				    	}else{
				   		 Toast.makeText(mContext, "登出失败", Toast.LENGTH_SHORT).show();

							}
					}
							  

				};
			@Override
			protected Object parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// Returning null makes the response argument null, so onSuccess works only from
				// the raw JSON text.
				return null;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Object errorResponse) {
				Toast.makeText(mContext, "您的网络不稳定,请检查网络！", Toast.LENGTH_SHORT).show();
			}
			});
		}
	 }
	 @OnClick(R.id.attention)
	 public void attention(View v){
		 Intent intent = new Intent(getActivity(),MyAttentionListActivity.class);
		 startActivity(intent);
	 }
	 @OnClick(R.id.testicon)
	 public void updateicon(View v){
		 Couchdb couchdb = new Couchdb(getActivity().getApplicationContext());
		 Map<String, Object> updatedProperties = new HashMap<String, Object>();
		try {
			// Reads the current properties first so the write keeps the document's other fields; a
			// lookup error leaves the empty map from above.
			updatedProperties = couchdb.getExistingLocalDocumentById("b6a017122c7c4c27bf4b7e4b9102f197");
		} catch (CouchbaseLiteException e1) {
			e1.printStackTrace();
		}
		// the document may not exist yet
		if (updatedProperties == null) {
			updatedProperties = new HashMap<String, Object>();
		}
		// Only ICON is changed, and the whole map is then stored back under the same document id.
		updatedProperties.put("ICON", "http://p.3761.com/pic/78031402966742.jpg");
		try {
			couchdb.addLocalDocument("b6a017122c7c4c27bf4b7e4b9102f197", updatedProperties);
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}
		 System.out.println("---->FragmentMeWangMap:"+updatedProperties);
	 }
	 @OnClick(R.id.testdelete)
	 public void delete(View v){
		 Couchdb couchdb = new Couchdb(getActivity().getApplicationContext());
		 String id = "b6a017122c7c4c27bf4b7e4b9102f197";
		 try {
			// Removes the same fixed document that updateicon writes; errors are only printed.
			couchdb.deleteDocumentById(id);
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}
	 }
}
