/*
 * Shows one event photo as a page of a swipeable pager and lets the viewer vote on it, report it
 * or delete it. newInstance puts the photo's map and the whole list into the arguments, and puts
 * the shared pager and adapter into static fields. onCreate then reads the user token and id from
 * preferences, onCreateView builds the request paths and wires the buttons, and onActivityCreated
 * loads the image. A vote click changes the count and icon at once and sends a request.
 * LikeOrUnHandler handles the reply, edits the LIKE or UNLIKE list in the shared map and refreshes
 * the adapter.
 */
package com.weltefen.activity.activities.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.report.ReportActivity;
import com.weltefen.controller.activities.ActivitiesController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;
import com.weltefen.widget.infophotoview.HackyViewPager;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * When the framework recreates this fragment through the empty constructor, only the argument maps
 * come back and clickedIndex falls back to 0.
 */
@SuppressLint("ValidFragment")
public class PhotoDetailFragement extends Fragment{
	private ImageView imageView;
	private Button  yesButton;
	private Button noButton;
	private Button deleteButton;
	private CircularImage circularImage;  
	private TextView noTextView;
	private TextView yesTextView;
	private ImageView backButton;
	private TextView indicator;
	private TextView reportButton;
    private Context context;
	//用户token
	private String transKey = null;
	/**
	 * The photo's record, read by key: URI, IGEID, _id, LIKE, UNLIKE, TIME and UPLOADER. LIKE and
	 * UNLIKE are lists of user ids, and their sizes are the shown counts.
	 */
	private Map<String, Object> values;
	private TextView timeTextView;
	private String imageUrl;
	private List<Map<String, Object>> itemList=null;
	/**
	 * True while the current user's like is shown as set; it decides whether the next click sends
	 * like or dellike. It starts from whether userId is in LIKE.
	 */
	private boolean yesButtonClicked=false;
	private boolean noButtonClicked=false;
	private String userId;
	private SimpleDateFormat simpleDateFormat=null;
	/**
	 * The pager and adapter are static, so every instance shares those last passed to
	 * newInstance; the index is this fragment's own page.
	 */
	private static HackyViewPager  pager=null;
	private static PhotoDetailActivity.ImagePagerAdapter adapter;
	/**
	 * Position this fragment was created for, shown 1-based in the indicator.
	 */
	private int  clickedIndex =0;
	
	//在此处实例化fragement
	public static PhotoDetailFragement newInstance(List<Map<String, Object>> itemList, 
			Map<String, Object> values,int clickedIndex,PhotoDetailActivity.ImagePagerAdapter adapter2,HackyViewPager pager2) {
		// Only the two maps go into the arguments bundle, so only they survive recreation. The
		// pager and adapter live only in the static fields above, the index in its field.
		PhotoDetailFragement fragement=new PhotoDetailFragement();
		Bundle bundle=new Bundle();
		bundle.putSerializable("itemList", (Serializable) itemList);
		bundle.putSerializable("values", (Serializable) values);
		fragement.setArguments(bundle);
		adapter=adapter2;
		pager=pager2;
		fragement.clickedIndex=clickedIndex;
	    return fragement;
    }
	
	public PhotoDetailFragement(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		context=getActivity();
		//获取用户的用户ID、userid
        transKey=PreferenceUtils.getInstance(context).getSettingUserTRANSKEY();
        userId=PreferenceUtils.getInstance(context).getSettingUserID();
	}
	/**
	 * Builds the page from the argument maps. The image id (_id) and event id (IGEID) go into
	 * every request path, and the LIKE and UNLIKE lists give the counts and the first icon state.
	 * The static pager gives the total for the indicator, so newInstance must have set it first.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//接收传递过来的参数
		itemList=(ArrayList<Map<String, Object>>)getArguments().get("itemList");
		values=(Map<String, Object>)getArguments().get("values");
		imageUrl=(String)values.get("URI");
		View view = inflater.inflate(R.layout.activities_photos_detail_fragment, container, false);
		imageView=(ImageView)view.findViewById(R.id.activiteis_detail_photo);
		yesButton=(Button)view.findViewById(R.id.photo_detail_yes_button);
		noButton=(Button)view.findViewById(R.id.photo_detail_no_button);
		reportButton=(TextView)view.findViewById(R.id.report_image);
		deleteButton=(Button)view.findViewById(R.id.photo_detail_delete_button);
		backButton=(ImageView)view.findViewById(R.id.image_view_test);
		// Both keys must be present, since a null value throws on toString.
		String eid=values.get("IGEID").toString();
		final String mid=values.get("_id").toString();
		
		//点击退出
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				getActivity().finish();				
			}
		});
		//点击举报本图片
		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the report screen for this image, with its _id as target and 4 as the
				// type.
				Intent intent=new Intent(context, ReportActivity.class);
				intent.putExtra("target", mid);
				intent.putExtra("type", 4);
				startActivity(intent);
			}
		});
		/*
		 * 删除本图片URL
		 */
		final String deleteImageURL=(new StringBuilder()).append(eid).append("/image/").append(mid).append("/del?TRANSKEY=").append(transKey).toString();
		//点击删除图片按钮时
		deleteButton.setOnClickListener(new View.OnClickListener() {
			// Sends the delete request and removes the page without waiting for the reply;
			// DeleteHandler only reports a refusal. The path is ig/event/ + eid + /image/ + mid +
			// /del?TRANSKEY= + token, so eid e1 and mid m9 give ig/event/e1/image/m9/del?TRANSKEY=
			// followed by the token.
			@Override
			public void onClick(View v) {
				//删除照片
				ActivitiesController.deleteImage("ig/event/"+deleteImageURL, null, new DeleteHandler(context), 1);
				
				/*
				 * ViewPager删除照片信息
				 */
				int currentItem =pager.getCurrentItem();
				//当是当前照片下标是最后一张时,不退出系统
			    if (currentItem==adapter.getCount()-1) {
			    	// On the last page the pager steps back one: with 5 pages and index 4 shown,
			    	// page 4 is removed and index 3 is selected.
			    	adapter.deletePhoto(currentItem);
			    	pager.setCurrentItem(currentItem-1);
			    }else{//其他情况，退出系统
				    // On any earlier page the photo is removed and the screen closes.
				    adapter.deletePhoto(currentItem);
				    getActivity().finish();		
			    }
			}
			
		});
		
	    /*
	     * 表态(喜欢或不喜欢)本图片URL
	     */
		yesTextView=(TextView)view.findViewById(R.id.photo_yes_times);
		noTextView=(TextView)view.findViewById(R.id.photo_no_times);
		
		// The counts start as the sizes of the LIKE and UNLIKE lists; after that the click
		// listeners change the shown text directly.
		yesTextView.setText(((ArrayList<String>)values.get("LIKE")).size()+"");
		noTextView.setText(((ArrayList<String>)values.get("UNLIKE")).size()+"");
		
		//判断当前用户是否"喜欢"了本图片，true:用户点了"喜欢"，false:用户没点了"喜欢"
		HashSet<String> tmp=new HashSet<String>((ArrayList<String>)values.get("LIKE"));
		// A user id found in LIKE marks the like as already given, so the first click sends
		// dellike.
		if (tmp.contains(userId)) {
			  yesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_up_filled));
			  yesButtonClicked=true;
		}
		
		//判断当前用户是否"不喜欢"了本图片，true:用户点了"不喜欢",false:用户没点"不喜欢"
		HashSet<String> tmp1=new HashSet<String>((ArrayList<String>)values.get("UNLIKE"));
		if (tmp1.contains(userId)) {
			noButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_down_filled));
			noButtonClicked=true;
		}
		
		/*
		 * 喜欢URL
		 */
		final String imageLikeUrl=(new StringBuilder()).append(eid).append("/image/").append(mid).append("/like?TRANSKEY=").append(transKey).toString();
		/*
		 * 取消喜欢URL
		 */
		final String imageDelLikeUrl=(new StringBuilder()).append(eid).append("/image/").append(mid).append("/dellike?TRANSKEY=").append(transKey).toString();
		
		// Toggles the like. The count text is parsed and moved by one whatever the reply, so 3
		// becomes 4 on like. The handler gets code 2 for like or 1 for dellike, which matches its
		// cases.
		yesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (yesButtonClicked) {
					//点击取消喜欢按钮
					ActivitiesController.likeOrUnLikeImage("ig/event/"+imageDelLikeUrl, null, new LikeOrUnHandler(context, yesTextView, values, itemList, yesButton), 1);
					yesTextView.setText((Integer.parseInt(yesTextView.getText().toString())-1)+"");
					yesButtonClicked=false;
					yesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_up_empty));
					}else{
					//点击"喜欢"按钮
					ActivitiesController.likeOrUnLikeImage("ig/event/"+imageLikeUrl, null, new LikeOrUnHandler(context, yesTextView, values, itemList, yesButton), 2);
					yesTextView.setText((Integer.parseInt((yesTextView.getText()).toString())+1)+"");
					yesButtonClicked=true;
					yesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_up_filled));
				}
			}
		});
		
		/*
		 * 不喜欢URL
		 */
		final String imageunLikeUrl=(new StringBuilder()).append(eid).append("/image/").append(mid).append("/unlike?TRANSKEY=").append(transKey).toString();
		/*
		 * 取消不喜欢URL
		 */
		final String imageDelUnLikeUrl=(new StringBuilder()).append(eid).append("/image/").append(mid).append("/delunlike?TRANSKEY=").append(transKey).toString();
		// Same toggle for dislike, sending unlike with code 3 or delunlike with code 4. Like and
		// dislike are tracked apart, so both can be set at once.
		noButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (noButtonClicked) {
					//点击取消不喜欢
					ActivitiesController.likeOrUnLikeImage("ig/event/"+imageDelUnLikeUrl, null, new LikeOrUnHandler(context, noTextView, values, itemList, noButton), 4);
					noTextView.setText((Integer.parseInt(noTextView.getText().toString())-1)+"");
					noButtonClicked=false;
					noButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_down_empty));
				}else{
					//点击不喜欢
					ActivitiesController.likeOrUnLikeImage("ig/event/"+imageunLikeUrl, null, new LikeOrUnHandler(context, noTextView, values, itemList, noButton), 3);
					noTextView.setText((Integer.parseInt(noTextView.getText().toString())+1)+"");
					noButtonClicked=true;
					noButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_down_filled));
				}
			}
		});
		
		//用户头像
		circularImage=(CircularImage)view.findViewById(R.id.photo_user_photo);
		
		/*
		 * 显示照片上传时间
		 */
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINESE);
		timeTextView=(TextView)view.findViewById(R.id.activities_photo_detail_time);
		timeTextView.setText(simpleDateFormat.format(new Date((Long)values.get("TIME"))));
		
	    //照片指示器
		indicator=(TextView)view.findViewById(R.id.photo_detail_indicator);
		//取得用户头像等信息
		UserInfoController.GetUserInfo(values.get("UPLOADER").toString(), transKey, new UserPhotoHandler(circularImage), 2);
		
		//设置照片指示器信息的显示
		CharSequence text = getString(R.string.viewpager_indicator, clickedIndex + 1, pager.getAdapter().getCount());
		// Fills the viewpager_indicator string with clickedIndex + 1 and the adapter's count, so
		// the third of 8 photos gets 3 and 8.
		indicator.setText(text);
		// The listener is set on the shared pager, so the last fragment to create its view
		// replaces the listener of every earlier fragment; it shows its own page.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// 指示器选择
				indicator.setText(new StringBuilder().append(clickedIndex + 1).append("/").append(pager.getAdapter().getCount()).toString());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		return view;
	}

	/**
	 * Runs after onCreateView, so imageView exists. The URI goes through urlUtils.isHttp before
	 * XOImageLoader loads it into the view.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Download and display image from uri
		imageUrl=urlUtils.isHttp(imageUrl);
		XOImageLoader.getInstance().load(imageUrl, imageView);
	}

	
	
	/**
	 * Handles the reply to the delete request. A what of -1 shows a network-failure toast.
	 * Otherwise the json string in the message data is parsed, and only a RETCODE of error gives
	 * feedback, a no-permission toast, because the page is already gone.
	 */
	static class DeleteHandler extends Handler{
		Map<String, Object> values;
		String retCode=null;
		List<Map<String, Object>> itemList=null;
		ArrayList<String> ids=null;
		int position=0;
		Context context;
		public DeleteHandler(Context context){
			this.context=context;
		}
		
		public DeleteHandler(Context context,Map<String, Object> values, List<Map<String, Object>> itemList) {
			this.values=values;
			this.itemList=itemList;
			this.context=context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle data=msg.getData();
			Map<String, Object> info=null;
			try {
				info=new ObjectMapper().readValue(data.getString("json"), Map.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If parsing fails, info stays null and no toast is shown. A
			// reply without RETCODE gives no toast.
			if (info == null) {
				return;
			}
			retCode=(String)info.get("RETCODE");
			if ("error".equals(retCode)) {
				Toast.makeText(context, "对不起  您没有删除权限 。", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Keeps the photo's shared map in step with the server after a vote. Only on a RETCODE of
	 * success does it add or remove the user's id in LIKE or UNLIKE and refresh the adapter, which
	 * it reaches through the outer class's static field. A failed reply leaves the count and icon
	 * as the click set them.
	 */
	static class LikeOrUnHandler extends Handler{
		Map<String, Object> values;
		TextView view=null;
		String retCode=null;
		List<Map<String, Object>> itemList=null;
		ArrayList<String> ids=null;
		int position=0;
		Context context;
		Button button;
		public LikeOrUnHandler(){
			
		}
		public LikeOrUnHandler(Context context, TextView view,
				Map<String, Object> values, List<Map<String, Object>> itemList,Button button) {
			this.view=view;
			this.values=values;
			this.itemList=itemList;
			this.context=context;
			this.button=button;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle data=msg.getData();
			Map<String, Object> info=null;
			try {
				info=new ObjectMapper().readValue(data.getString("json"), Map.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (info == null) {
				return;
			}
			String retCode=(String)info.get("RETCODE");
			// msg.what picks the change: 1 removes from LIKE, 2 adds to LIKE, 3 adds to UNLIKE and
			// 4 removes from UNLIKE. The id is read again from preferences, not from the
			// fragment's userId.
			switch (msg.what) {
			case 1:
				//取消喜欢
				if ("success".equals(retCode)) {
					 ids=(ArrayList<String>)values.get("LIKE");
					 //将取消的ID从LIKE列表中删除
					 ids.remove(PreferenceUtils.getInstance(context).getSettingUserID());
					 values.put("LIKE", ids);
					 adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				//喜欢
				if ("success".equals(retCode)) {
					 ids=(ArrayList<String>)values.get("LIKE");
					 ids.add(PreferenceUtils.getInstance(context).getSettingUserID());
					 values.put("LIKE", ids);
					 adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				//不喜欢
				if ("success".equals(retCode)) {
					 ids=(ArrayList<String>)values.get("UNLIKE");
					 ids.add(PreferenceUtils.getInstance(context).getSettingUserID());
					 values.put("UNLIKE", ids);
					 adapter.notifyDataSetChanged();
				}
				break;
			case 4:
				//取消不喜欢
				if ("success".equals(retCode)) {
					 ids=(ArrayList<String>)values.get("UNLIKE");
					 ids.remove(PreferenceUtils.getInstance(context).getSettingUserID());
					 values.put("UNLIKE", ids);
					 adapter.notifyDataSetChanged();
				}
				break;
				
			default:
				break;
			}
		}
	}
	
	
	
	
	/**
	 * Shows the uploader's avatar. Only a what of 2, the code the fragment passes to GetUserInfo,
	 * is handled. When the json has an ICON, it goes through urlUtils.isHttp with 100, 100 and 90,
	 * and the result is loaded into the circular image.
	 */
	static class UserPhotoHandler extends Handler{
		ImageView view=null;
		String icon=null;
		public UserPhotoHandler(){
			
		}
		
		public UserPhotoHandler(ImageView view) {
			this.view=view;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Bundle data2 = msg.getData();
				try {
					Map<String, Object> userInfo = new ObjectMapper().readValue(data2.getString("json"), Map.class);
					if (userInfo.get("ICON")!=null) {
						String iconUrl=userInfo.get("ICON").toString();
						icon=urlUtils.isHttp(iconUrl,100,100,90);
						XOImageLoader.getInstance().load(icon, view);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
