/*
 * Builds a dialog that gathers a new group's name, description, optional size, range and lifetime,
 * and a real-name flag, then creates the group in two asynchronous steps. The create button checks
 * both text fields, shows a progress dialog and asks LocationUtil for a GPS fix, which arrives at
 * gpsHandler as what == 1. gpsHandler packs the saved name, description, coordinates and chosen
 * attributes into a map and hands it to GroupController.NewGroup with mainHandler as the reply
 * target. mainHandler reads groupid from the JSON reply and opens ChatActivity, or on what == -1
 * closes the progress dialog and shows a toast. The radio listeners only set fields, which
 * gpsHandler reads when the fix arrives.
 */
package com.weltefen.activity.NewGroup;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.ChatActivity;
import com.weltefen.controller.GroupController;
import com.weltefen.tools.location.LocationUtil;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class NewGroupDialogFragment extends DialogFragment implements OnClickListener {
	
	private 	EditText	groupNameEditText ;
	private 	EditText	introductionEditText ;
	
	private    RadioGroup   timeRadio ;

	private    RadioGroup   sizeRadio ;
	
	private    RadioGroup    rangeRadio ;
	
	
	private    EditText     range ;
	
	private    EditText     time ;
	
	private    TextView     anonymous ;
	
	private    RelativeLayout    new_group_notification ;
	
	private    ImageView    iv_switch_open_notification;
	
	private    ImageView    iv_switch_close_notification;
	
	private    Button     newgroupButton ;
	
	private    Button     upImageButton ;
	
	 private RelativeLayout 		new_group_size_relativelayout ;
	 
	 private RelativeLayout       	new_group_time_relativelayout ;
	 
	 private RelativeLayout         new_group_range_relativelayout ;
	 
	 private PopupWindow            popupwindow ;
	 
	 private  ProgressDialog 		progressDialog ;
	 
	 
	 
	Handler   mainHandler;
	
	/**
	 * Name and description are copied here on click because gpsHandler builds the request later,
	 * outside the click listener's scope.
	 */
	String    groupName1 = null;
	
	String    dec1       = null;
	
	String[]  members1    = null;
	
		
	//定义群属性
	
	private    int      GroupSize    = -1;
	
	/**
	 * -1 means no range chosen and leaves the field out of the request; 0 is a real choice from
	 * the third button and is sent.
	 */
	private    double   GroupRange   = -1;
	
	/**
	 * Holds an absolute expiry in epoch milliseconds; -1 means none chosen and is omitted, while 0
	 * from the third button is sent.
	 */
	private    long     GroupTime    = -1;
	
	/**
	 * Sent as "isrealname"; it starts true and the notification row flips it.
	 */
	private    boolean  isrealname   = true;

	public NewGroupDialogFragment() { } 

	
	//新建回调

    public interface NewGroupInputListener {
        void NewGroupInputComplete(String groupname , String dec  );
    }
	
    //无用的方法
	   
    public void back(View v) {
        
    }
    
    @Override
    public 	View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        super.onCreateView(inflater, container, savedInstanceState);
        
        View view = inflater.inflate(R.layout.newgroup_dialog_fragment, container, false);
        // Must run before the dialog is shown, which is why it is called here before the view is
        // returned; it removes the title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of color 0 is fully transparent, so only the inflated layout's own
        // background is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        groupNameEditText = (EditText) view.findViewById(R.id.new_group_name);
        introductionEditText = (EditText) view.findViewById(R.id.new_group_brief);
        timeRadio    = (RadioGroup) view.findViewById(R.id.new_group_time_radio);
        sizeRadio    = (RadioGroup) view.findViewById(R.id.new_group_size_radio);
        rangeRadio   = (RadioGroup) view.findViewById(R.id.new_group_range_radio);
        
        range   = (EditText) view.findViewById(R.id.new_group_range);
        time    = (EditText) view.findViewById(R.id.new_group_time);
        anonymous = (TextView) view.findViewById(R.id.new_group_anonymous);
        new_group_notification   = (RelativeLayout) view.findViewById(R.id.new_group_notification);
        iv_switch_open_notification = (ImageView) view.findViewById(R.id.iv_switch_open_notification);
        iv_switch_close_notification = (ImageView) view.findViewById(R.id.iv_switch_close_notification);
        newgroupButton    = (Button)    view.findViewById(R.id.new_group_button);
        
        new_group_size_relativelayout = (RelativeLayout) view.findViewById(R.id.new_group_size_relativelayout);
        new_group_time_relativelayout = (RelativeLayout) view.findViewById(R.id.new_group_time_relativelayout);
        new_group_range_relativelayout = (RelativeLayout) view.findViewById(R.id.new_group_range_relativelayout);
        upImageButton  = (Button)  view.findViewById(R.id.new_group_up_button);
        
        // Only this button uses the fragment's own onClick; the other views get anonymous
        // listeners below.
        upImageButton.setOnClickListener(this);
        

        newgroupButton.setOnClickListener(new OnClickListener() {
        	
        	@Override
            public void onClick(View v) {
        		
                String groupname_hint = getResources().getString(R.string.Group_name_cannot_be_empty);
                
                String trim_name  = groupNameEditText.getText().toString();
                
                String trim_des  = introductionEditText.getText().toString();
                
                // If either field is empty, the toast is the only effect: no progress dialog opens
                // and no location request is made.
                if (TextUtils.isEmpty(trim_name) || TextUtils.isEmpty(trim_des)) {
                	
                	Toast.makeText(getActivity(), "群名称或详情不能为空!", Toast.LENGTH_LONG).show();
                	
                } else {
                	
                	String st1 = getResources().getString(R.string.Is_to_create_a_group_chat);
                	
                	// A new reply handler is made on each valid click and stored in the field,
                	// where gpsHandler reads it when the GPS reply arrives.
                	mainHandler  = new mHandler();
                	
                	// Only the name is trimmed before it is stored; the description is kept
                	// exactly as typed.
                	String groupName = groupNameEditText.getText().toString().trim();
                    String  desc  = introductionEditText.getText().toString();
                	
                	groupName1 = groupName;
                	dec1       = desc;
                	
                	//新建群组
                	
                	progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(st1);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                	
                	// Creation is two-stage: this GPS request's reply (what == 1) reaches
                	// gpsHandler, which sends the create request; its result then reaches
                	// mainHandler. The progress dialog opened above stays up until mainHandler
                	// gets a success or failure reply.
                	LocationUtil.getInstance().asyncGetGps(getActivity().getApplicationContext(),gpsHandler,1);

                }
            }
        });

        new_group_notification.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // The open and close icons act as a single two-state switch: hiding the open icon
				 // sets isrealname to true, and showing it sets it to false.
				 if (iv_switch_open_notification.getVisibility() == View.VISIBLE) {
		                iv_switch_open_notification.setVisibility(View.INVISIBLE);
		                iv_switch_close_notification.setVisibility(View.VISIBLE);
		                isrealname = true;
		            } else {
		                iv_switch_open_notification.setVisibility(View.VISIBLE);
		                iv_switch_close_notification.setVisibility(View.INVISIBLE);
		                isrealname = false;
		            }
				
			}
		});
        
       //人数
        
        sizeRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// The three size buttons map to a limit of 20, 50 or 100, which is sent as
				// "maxusers".
				if (checkedId == R.id.size_btn_0) {
					
					GroupSize = 20;
				    	
				    } else if (checkedId == R.id.size_btn_1) {
				    	
				    	GroupSize = 50;
				    	
				    } else if (checkedId == R.id.size_btn_2) {
				    	
				    	GroupSize  = 100 ;
				 } 
			}
		});
        
        //范围
        
        rangeRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// The buttons give ranges of 1, 5 or 0, which are sent as "range".
				if (checkedId == R.id.range_btn_0) {
					GroupRange = 1;
				} else if (checkedId == R.id.range_btn_1) {
					GroupRange = 5;
				} else if (checkedId == R.id.range_btn_2) {
					GroupRange = 0 ;
				}
			}
		});
		
		
		//时间
		
		timeRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (checkedId == R.id.time_btn_0) {   //1小时
				    	
					// The expiry is fixed when the button is picked, not when the group is
					// created: 60*60*1000 = 3,600,000 ms is one hour, and times 24 gives
					// 86,400,000 ms for one day. Both products fit in an int before they are added
					// to the long timestamp.
					GroupTime = System.currentTimeMillis()+60*60*1000 ;
				    	
				    } else if (checkedId == R.id.time_btn_1) {   //一天
				    	
				    	GroupTime = System.currentTimeMillis()+60*60*1000*24 ;
				    	
				    } else if (checkedId == R.id.time_btn_2) {
				    	
				    	GroupTime = 0 ;
				    }
	
			}
		});

        return view;
    }
    
    
    @Override
    public void onResume() {
        super.onResume();

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_group_up_button:
				// The size row's visibility stands for all three rows, so the rows expand and
				// collapse together and the arrow shows their state.
				if (new_group_size_relativelayout.getVisibility()==View.GONE) {
					new_group_size_relativelayout.setVisibility(View.VISIBLE);
					new_group_time_relativelayout.setVisibility(View.VISIBLE);
					new_group_range_relativelayout.setVisibility(View.VISIBLE);
					upImageButton.setBackground(getResources().getDrawable(R.drawable.icon_arrow_up));
				}else{
					new_group_size_relativelayout.setVisibility(View.GONE);
					new_group_time_relativelayout.setVisibility(View.GONE);
					new_group_range_relativelayout.setVisibility(View.GONE);
					upImageButton.setBackground(getResources().getDrawable(R.drawable.icon_arrow_down));
				}
				break;

			default:
				break;
		}
	}
	
	//位置信息
	
	 Handler  gpsHandler = new Handler() {
		   @Override
		   public void handleMessage(Message msg) {
		    // The what code 1 matches the request code passed to asyncGetGps; any other code is
		    // ignored.
		    switch (msg.what) {
		    // 这里处理接收到的消息
		    case 1: // 异步获取的经纬度
		     Bundle b = msg.getData();
		     // Bundle.getDouble returns 0.0 when a key is missing, so a reply without coordinates
		     // still sends a location of 0, 0.
		     double  latitude  = b.getDouble("latitude") ;
		     double longitude = b.getDouble("longitude");
		     
		     System.out.println("------->NewGroupDialolatitude:" + latitude);

		     System.out.println("------->NewGroupDialolongitude:" + longitude);

			 // This transfer key from preferences is the one passed to NewGroup.
			 String trankey = PreferenceUtils.getInstance(getActivity().getApplicationContext()).getSettingUserTRANSKEY() ;
		     
		     // Location updates are stopped as soon as a fix has arrived and before the request is
		     // built.
		     LocationUtil.getInstance().stop();

		     //请求群组信息
		     
		     GroupController groupControl = new GroupController();
		     
			 String trankey1 = PreferenceUtils.getInstance(getActivity().getBaseContext()).getSettingUserTRANSKEY();
			 
			 System.out.println("------------------>GroupPickContactsActivitytrankey"+ trankey1);
		     
			 Map<String,Object> param = new HashMap<String,Object>() ;
			 
			 Map<String,Object>  location = new HashMap<String, Object>();
			 
			 location.put("latitude", latitude);
			 
			 location.put("longitude", longitude);
			 
			 param.put("groupname", groupName1);
			 
			 param.put("desc", dec1);
			 
			 param.put("location", location);
			 
			 param.put("isrealname", isrealname);
			 
			 // Each of the three optional attributes is added only if its listener changed it from
			 // -1; a group with no choices sends just the name, description, location and
			 // isrealname.
			 if (GroupTime != -1){
				 
				 param.put("aliveto", GroupTime);
				 
			 }
			 
			 if (GroupRange != -1){
				 
				 param.put("range",GroupRange);

			 }
			 
			 if (GroupSize != -1){
				 
				 param.put("maxusers", GroupSize);
				 
			 }
			 
		     try {
				// The result is delivered to mainHandler, which closes the progress dialog on a
				// reply with what 1 or -1.
				GroupController.NewGroup(getActivity().getApplicationContext(), param,trankey , mainHandler,1);
			 } catch (JsonProcessingException e) {
				e.printStackTrace();
		     }
		     
		     break;
		    }
		   }
		  };
	
	// 处理新建群组的请求结果
	class mHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 这里处理接收到的消息
			case 1:
				Bundle b = msg.getData();
				// The server reply is a JSON string stored under the "json" key and parsed into a
				// generic map.
				String json = b.getString("json");

				ObjectMapper o = new ObjectMapper();
				try {
					@SuppressWarnings("unchecked")
					Map<String, Object> newgroupMap = o.readValue(json,
							Map.class);

					String groupid = (String) newgroupMap.get("groupid");
					System.out.println("NewGroupDialogGroupID:" + groupid);

					// The progress dialog is closed before the chat screen starts, so it does not
					// stay on screen behind the new activity.
					progressDialog.dismiss();

					Intent intent = new Intent(getActivity(),
							ChatActivity.class);

					// The chat screen receives chatType 2 and the groupid read from the reply.
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", groupid);

					startActivity(intent);
					
					// Closes this fragment's dialog after the chat activity has been started.
					getDialog().dismiss();
					
				} catch (JsonParseException e) {
					// If parsing fails, the stack trace is printed and both the progress dialog
					// and this dialog stay open.
					e.printStackTrace();
					
				} catch (JsonMappingException e) {
					e.printStackTrace();
					
				} catch (IOException e) {
					e.printStackTrace();
					
				}

				break;
			// On a failed request the progress dialog opened before the GPS request is closed and
			// a toast is shown.
			case -1:
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_LONG)
						.show();
				break;

			}
		}

	}
	
	//弹出窗口的实例化
	
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getActivity().getLayoutInflater().inflate(R.layout.new_group_popview_item,
		null, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, 1000,
		2000);
		// The popup uses a fixed 1000 by 2000 pixel size and the fade animation style.
		popupwindow.setAnimationStyle(R.style.AnimationFade);

		// Any touch on the popup's content closes it and clears the field, so the next call has to
		// build a new one.
		customView.setOnTouchListener(new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		// The field is cleared after dismissal, so the null check stops a later touch from
		// dereferencing a popup that no longer exists.
		if ((popupwindow != null) && popupwindow.isShowing()) {
			popupwindow.dismiss();
			popupwindow = null;
		}
		// Returning false leaves the touch unconsumed, so the content's children still receive it.
		return false;
		}
		});
		}
	

}
