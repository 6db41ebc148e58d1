/*
 * Shows an activity's photos in two grids: entries whose ISADMIN is true go to the group grid and
 * the rest to the personal grid, and the user can add photos. onCreate takes the list from the
 * intent extras, sorts it and splits it between two PhotoListViewAdapters. onResume asks
 * ActivitiesController for the current list, and HttpHandler stores the reply in imageList and
 * calls putDataToView to rebuild both grids. A picked image is scaled down, uploaded in an
 * AsyncTask and appended to the activity, after which MHandler requests the list again. The lists,
 * adapters, id and instance are static so the static handlers can reach them.
 */
package com.weltefen.activity.activities.details;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.Constant;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.controller.activities.ActivitiesController;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.url.BitmapUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 照片属性gridView：分群组和个人
 */
public class PhotoActivity extends BaseActivity {
	/**
	 * Screen width in pixels, handed to both adapters; putDataToView reads it again.
	 */
	private int width=0; //存储屏幕宽度,避免多次重新算
	private static List<Map<String,Object>> imageList; //存储全部照片的列表
	/**
	 * Rebuilt from imageList on every putDataToView, together with personalImageList.
	 */
	private static List<Map<String,Object>> groupImageList;//存储群组照片列表
	private static List<Map<String,Object>> personalImageList;//存储个人照片列表
	/**
	 * The user's TRANSKEY from preferences, sent with each upload and added to the image append
	 * URL.
	 */
	private String transKey=null;
	
	private static TextView numTextView;
	private static String activitiesId=null;
	/**
	 * Set in onCreate; MHandler and the upload task use it as their context, so they depend on
	 * onCreate having run.
	 */
	private static PhotoActivity activity;
	private static PhotoListViewAdapter personalPhotoListViewAdapter=null;//个人照片列表
	private GridView personalGridView;
	private static PhotoListViewAdapter groupPhotoListViewAdapter=null;//群组成员照片列表
	private GridView groupGridView;
	private Button addButton;//添加按钮，点击后添加照片
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0); 
		setContentView(R.layout.activities_photos);
		
		activity = this;
		this.groupGridView = (GridView)findViewById(R.id.avtivities_photos_group);
		this.personalGridView = (GridView)findViewById(R.id.avtivities_photos_personal);
		
		//获取数据
		PhotoActivity.imageList = (List<Map<String,Object>>)this.getIntent().getExtras().getSerializable("imageList");
		// Orders the entries by the string form of TIME in reverse, so the greatest string comes
		// first. The comparison is character by character, so "9" sorts ahead of "10". Every entry
		// needs a TIME value, or compare throws.
		Collections.sort(PhotoActivity.imageList, new Comparator() {
			 Map<String,Object>map1=null;
			 Map<String,Object>map2=null;
		   	   public int compare(Object o1, Object o2) {
			   		map1 = (Map<String,Object>)o1;
			   		map2 = (Map<String,Object>)o2;
			   		return map2.get("TIME").toString().compareTo(map1.get("TIME").toString());
		   	}
		});
		
		// The activitiesId extra must be a String; it is stored statically for the refresh
		// requests and the append URL.
		PhotoActivity.activitiesId = (String)this.getIntent().getExtras().getSerializable("activitiesId");
		PhotoActivity.numTextView=(TextView)findViewById(R.id.activities_photo_num);
		this.addButton=(Button)findViewById(R.id.activities_photo_add);
		
		transKey = PreferenceUtils.getInstance(this).getSettingUserTRANSKEY();
		this.addButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				ImageSelectDialog dialog = new ImageSelectDialog(activity,R.style.SelectDialog);
				dialog.show();
			}
		});
		
		//设置照片个数
		numTextView.setText("照片("+ imageList.size()+")");

		//设置照片的显示：个人与群组
		PhotoActivity.groupImageList = new ArrayList<Map<String,Object>>();
		PhotoActivity.personalImageList = new ArrayList<Map<String,Object>>();
		
		this.width=getWindowManager().getDefaultDisplay().getWidth();
		for(Map<String,Object> map : PhotoActivity.imageList) {
			// ISADMIN is unboxed, so each entry needs a non-null Boolean there, or a
			// NullPointerException is thrown.
			if((Boolean)map.get("ISADMIN")) {
				PhotoActivity.groupImageList.add(map);
			}
			else {
				PhotoActivity.personalImageList.add(map);
			}
		}
		
		//为群组成员设置GridView列表
		PhotoActivity.groupPhotoListViewAdapter = new PhotoListViewAdapter(this, PhotoActivity.groupImageList, this.width); //适配器
		this.groupGridView.setAdapter(PhotoActivity.groupPhotoListViewAdapter);
		
		//为个人设置GridView列表
		PhotoActivity.personalPhotoListViewAdapter = new PhotoListViewAdapter(this, PhotoActivity.personalImageList, this.width); //适配器
		this.personalGridView.setAdapter(PhotoActivity.personalPhotoListViewAdapter);
		
	}
	
	/**
	 * 设置view
	 */
	public void putDataToView() {
		  // Builds new lists rather than clearing the old ones and hands them to the existing
		  // adapters, so the adapters created in onCreate must exist before this runs.
		  PhotoActivity.groupImageList = new ArrayList<Map<String,Object>>();
		  PhotoActivity.personalImageList = new ArrayList<Map<String,Object>>();
		  this.width = this.getWindowManager().getDefaultDisplay().getWidth();
		  numTextView.setText("照片("+ imageList.size()+")"); //设置照片个数
		  
		  for(Map<String,Object> map : imageList) { //重新设置群组成员和个人的列表
			  if((Boolean)map.get("ISADMIN")) {
				  PhotoActivity.groupImageList.add(map);
			  }
			  else {
				  PhotoActivity.personalImageList.add(map);
			  }
		  }
		  
		  PhotoActivity.groupPhotoListViewAdapter.setItemList(PhotoActivity.groupImageList);
		  PhotoActivity.groupPhotoListViewAdapter.notifyDataSetChanged();
		  PhotoActivity.personalPhotoListViewAdapter.setItemList(personalImageList);
		  PhotoActivity.personalPhotoListViewAdapter.notifyDataSetChanged();
		  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			System.out.println("执行onresume");
			System.out.println("activitiesId " + activitiesId);
			// Runs each time the screen resumes, including after returning from the image picker,
			// so the grids follow the server's list; only a JsonProcessingException is caught and
			// printed.
			ActivitiesController.getIGActivities(this.getApplicationContext(), PhotoActivity.activitiesId, null, null, null, 1, null, new HttpHandler(this), 0);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Handles only message code 1, by repeating the list request through the static activity;
	 * other codes are ignored.
	 */
	static class MHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
            System.out.println(msg);
            switch(msg.what){
            	case 1:
            		try {
            			ActivitiesController.getIGActivities(activity, PhotoActivity.activitiesId, null, null, null, 
    							1, null, new HttpHandler(activity), 0);
    				} catch (JsonProcessingException e) {
    					e.printStackTrace();
    				} 
            		break;
            }
        }
    };
	
    static class HttpHandler extends Handler {
        private PhotoActivity activity;
        public HttpHandler(PhotoActivity activity) {
            this.activity=activity;
        }
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	// -1 marks a failed request: only a toast is shown and the grids are left as they are.
        	if (msg.what == -1) {
        		Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	Bundle data = msg.getData();
        	Map<String, Object> map = null; // 用来存储解析后的json字符串
    		//用ObjectMapper读取json字符串
    		try {
    			// The bundle's json string is parsed into a Map; when RETCODE is "success", the
    			// IMG list replaces imageList.
    			map = new ObjectMapper().readValue(data.getString("json"), Map.class);
    			if(map.get("RETCODE") != null && map.get("RETCODE").equals("success")) {
    				PhotoActivity.imageList = (List<Map<String, Object>>)map.get("IMG");
    				System.out.println("imageList.size()  " + PhotoActivity.imageList.size());
    			} else {
    				System.out.println("网络请求失败");
    			}
    			// Runs on both branches, so a reply without success still redraws from the
    			// previous imageList; an IOException while parsing skips the redraw.
    			this.activity.putDataToView();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
    }
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果码不等于取消时候  
	    switch (requestCode) {
		    case 1:  
		    	switch (resultCode) {
		    	case RESULT_OK:
		    		// 获得图片的uri 
			    	Uri originalUri = data.getData();
			    	String[] proj = { MediaStore.Images.Media.DATA };
			    	// 好像是android多媒体数据库的封装接口，具体的看Android文档
			    	Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			    	// 按我个人理解 这个是获得用户选择的图片的索引值
			    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			    	// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			    	cursor.moveToFirst();
			    	// 最后根据索引值获取图片路径
			    	String path = cursor.getString(column_index);
		    		
			    	//加工图片 start
			    	Bitmap image = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// Two-pass decode: this first pass only fills outWidth, from which
					// inSampleSize = round(outWidth / 480). A width of 1920 gives 4, 600 gives 1,
					// and 200 gives 0, which BitmapFactory treats like 1.
					options.inJustDecodeBounds = true;
					try {
						BitmapFactory.decodeStream(new FileInputStream(path), null, options);		    		
						options.inSampleSize = Math.round(options.outWidth / 480.0f);
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inJustDecodeBounds = false;
						options.inPurgeable = true;
						options.inInputShareable = true;
							
						image = BitmapFactory.decodeStream(new FileInputStream(path), null, options);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// Leaves the inner switch, so nothing is uploaded when the file cannot be
						// opened.
						break;
					}
					
					final byte[] bytes = BitmapUtils.Bitmap2Bytes(image);
			    	// 上传 start
					final byte[][] uploadImageBytes={bytes};
			    	new AsyncTask<byte[][],Void,ArrayList<String>>(){
						@Override
						protected ArrayList<String> doInBackground(byte[][]... arg0) {
							// The FIDS list in the upload response holds the stored file ids; a
							// null response yields null, so onPostExecute shows the failure toast.
							Map<String, Object>responseMap = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey, uploadImageBytes);
							return responseMap == null ? null : (ArrayList<String>)responseMap.get("FIDS");
						}
						protected void onPostExecute(ArrayList<String> result) {
							if (result == null || result.isEmpty()) {
								Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
								return;
							}
							// The first file id is appended to the activity through
							// activitiesId/append/<id>?TRANSKEY=<key>; MHandler reacts to code 1
							// by reloading the list.
							String url=activitiesId+"/append/"+result.get(0)+"?TRANSKEY="+transKey; 
							try {
								ActivitiesController.appendImageTOActivity(activity, url, new MHandler(),1);
							} catch (JsonProcessingException e) {
								e.printStackTrace();
							}
						}
					}.execute(uploadImageBytes);break;
					default:break;
		    	}
		    	 // 上传end
		    	break;
		    case 2:
		    	// Unlike case 1, this branch exits early when the picker did not return RESULT_OK;
		    	// the steps below repeat those of case 1.
		    	if (resultCode != RESULT_OK) {
		    		break;
		    	}
		    	// 获得图片的uri 
		    	Uri originalUri = data.getData();
		    	String[] proj = { MediaStore.Images.Media.DATA };
		    	// 好像是android多媒体数据库的封装接口，具体的看Android文档
		    	Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		    	// 按我个人理解 这个是获得用户选择的图片的索引值
		    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    	// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		    	cursor.moveToFirst();
		    	// 最后根据索引值获取图片路径
		    	String path = cursor.getString(column_index);
	    		
		    	//加工图片 start
		    	Bitmap image = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inJustDecodeBounds = true;
				try {
					BitmapFactory.decodeStream(new FileInputStream(path), null, options);		    		
					options.inSampleSize = Math.round(options.outWidth / 480.0f);
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
						
					image = BitmapFactory.decodeStream(new FileInputStream(path), null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					break;
				}
				
				final byte[] bytes = BitmapUtils.Bitmap2Bytes(image);
		    	// 上传 start
				final byte[][] uploadImageBytes={bytes};
		    	new AsyncTask<byte[][],Void,ArrayList<String>>(){
					@Override
					protected ArrayList<String> doInBackground(byte[][]... arg0) {
						Map<String, Object>responseMap = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey, uploadImageBytes);
						return responseMap == null ? null : (ArrayList<String>)responseMap.get("FIDS");
					}
					protected void onPostExecute(ArrayList<String> result) {
						if (result == null || result.isEmpty()) {
							Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
							return;
						}
						String url=activitiesId+"/append/"+result.get(0)+"?TRANSKEY="+transKey; 
						try {
							ActivitiesController.appendImageTOActivity(activity, url, new MHandler(),1);
						} catch (JsonProcessingException e) {
							e.printStackTrace();
						}
					}
				}.execute(uploadImageBytes);
				 // 上传end
	    }
	}
}
