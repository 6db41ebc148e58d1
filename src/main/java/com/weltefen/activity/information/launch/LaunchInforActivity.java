/*
 * Lets the user write and send a post. It is either a text note with optional pictures and
 * @mentions, or an activity post with a type and a time, and either kind can forward an earlier
 * post. onCreate reads the intent extras to pick the mode and, when forwarding, fills in a preview
 * of the earlier post. An AtArray mirrors the text box so that mentions picked in AtActivity stay
 * whole units. Send checks the input, shows a progress dialog and asks LocationUtil for a GPS fix.
 * gpsHandler then uploads the pictures on a worker thread and passes everything to
 * InformationController on the main thread, and mHandler reads the reply and returns to
 * HomeActivity on success.
 */
package com.weltefen.activity.information.launch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.alralia.android.net.ImageCompress;
import com.alralia.android.net.XOImageLoader;
import com.weltefen.Constant;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.activities.details.DialogCallBack;
import com.weltefen.activity.activities.details.SingleTimeDialog;
import com.weltefen.activity.activities.details.ToActivityDialog;
import com.weltefen.activity.at.AtActivity;
import com.weltefen.activity.photoselector.PhotoSelectorActivity;
import com.weltefen.adapter.infornearby.image.launch.LaunchInforGridAdapter;
import com.weltefen.controller.status.InformationController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.tools.location.LocationUtil;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.attext.AtArray;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.intent.SerializableMap;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;
import com.weltefen.widget.infophotoview.InformationNoScrollGridView;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class LaunchInforActivity extends BaseActivity {
	
    /**
     * Request code for AtActivity, handled in onActivityResult beside the photo picker's code
     * 1001, so the two must stay different.
     */
    private static final int LAUNCH_AT = 0;
	private Context context;
	/**
	 * Target of the post: null when nothing was chosen or the chosen name is "我" (me), otherwise
	 * the _id from the ToActivityDialog result.
	 */
	private String activityTo = null;
	View editline;
	TextView sendButton;
	EditText editText;
	ImageView atImageView;
	List<String> selectedImage;
	RelativeLayout launch_information_pa;
	
	private String tran_tranText;
	private String tranInforId;
	private String tranText;
	private String tranByName;
	private String tranUrl ;
	private String byId;
	
	private String tranAtId;
	private String tranAtName;
	
	/**
	 * True for a text note, false for an activity post. It comes from the "isInfor" extra, which
	 * defaults to true when absent, and is read again on each keyboard layout pass.
	 */
	private boolean isInfor;
	
    private AtArray at_array; 
    
    private String text;
    private String transkey ;
    private String fromWho;
    
    
    private String activityDateString;
    /**
     * Chosen activity time in epoch milliseconds, set from the time dialog and sent as DATE.
     */
    private long activityDate;
    /**
     * Holds TYPE and DATE and is built only when an activity post is sent, so a text note passes
     * it on as null.
     */
    private Map<String,Object> activityMap;
	
	private ProgressDialog pd;
	Button activityTime;
	
	List<byte[]> bytelist;
	Bitmap bitmap;
	LinearLayout launch_keyboard_bar;
	Button launch_infor_addphoto;
	RelativeLayout launch_card;
	RelativeLayout activitySelect;
	InformationNoScrollGridView gridView;
	RelativeLayout tran_launch_infor_lin;
	TextView tran_launch_infor_text_body;
	TextView tran_launch_infor_username;
	TextView activityDateTextView;
	RelativeLayout tran_launch_text_rel;
	FrameLayout tran_launch_photo_fr;
	FrameLayout tran_launch_activity_photo_fr;
	RelativeLayout launchToRel;
	TextView launchName;
	ImageView tran_launch_photo;
	ImageView tranActivityImageView;
	TextView tranActivityText;
	private List<String> AtUserName;
	private CircularImage activitySelectImage1;
	private CircularImage activitySelectImage2;
	private CircularImage activitySelectImage3;
	private CircularImage activitySelectImage4;
	private CircularImage activitySelectImage5;
	private CircularImage activitySelectImage6;
	private CircularImage activitySelectImage7;
	private CircularImage activitySelectImage8;
	private CircularImage activitySelectImage9;
	private CircularImage activitySelectImage10;
	
	 private DialogCallBack dialogCallBack;
	
	int screenWidth;
	int screenHeight;
	private Couchdb couchdb;
	private String at_id;
	private String at_name;
	/**
	 * 999 means no activity type is chosen; ActivityOnClick sets 0 to 9, and send refuses an
	 * activity post while it is still 999.
	 */
	private int selectedActivity = 999;
	LaunchInforGridAdapter launchInforGridAdapter;
	dpTransformUtils dptransform;
	Handler mainHandler;
	private InformationController inforController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_information);
		context = LaunchInforActivity.this;
		dptransform = new dpTransformUtils();
		launchInforGridAdapter = new LaunchInforGridAdapter();
		couchdb = new Couchdb(context);
		// The launching intent must carry extras, and fromWho is later compared with "isFromTran"
		// to decide whether this post forwards another one.
		fromWho = getIntent().getExtras().getString("fromWho");

		
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		// 获取各控件
		launch_card = (RelativeLayout) findViewById(R.id.launch_infor_edittext_relativelayout);
		editText = (EditText) findViewById(R.id.edittext);
		sendButton = (TextView) findViewById(R.id.launch_information_send);
		editline = (View) findViewById(R.id.edittext_line);
		atImageView = (ImageView)findViewById(R.id.launch_infor_at);
		launch_keyboard_bar = (LinearLayout)findViewById(R.id.launch_keyboard_bar);
		launch_information_pa = (RelativeLayout)findViewById(R.id.launch_information_pa);
		launch_infor_addphoto = (Button)findViewById(R.id.launch_infor_addphoto);
		gridView = (InformationNoScrollGridView)findViewById(R.id.launch_infor_gridView);
		tran_launch_infor_lin = (RelativeLayout)findViewById(R.id.tran_launch_infor_lin);
		tran_launch_infor_text_body = (TextView)findViewById(R.id.tran_launch_infor_text_body);
		tran_launch_infor_username = (TextView)findViewById(R.id.tran_launch_infor_username);
		tran_launch_photo = (ImageView)findViewById(R.id.tran_launch_photo);
		activityTime = (Button)findViewById(R.id.launch_infor_activity_time);
		activitySelect = (RelativeLayout)findViewById(R.id.launch_activity_select_rl);
		activityDateTextView = (TextView)findViewById(R.id.launch_infor_activity_date);
		tran_launch_text_rel = (RelativeLayout)findViewById(R.id.tran_launch_text_rel);
		tran_launch_photo_fr = (FrameLayout)findViewById(R.id.tran_launch_photo_fr);
		tran_launch_activity_photo_fr = (FrameLayout)findViewById(R.id.tran_launch_activity_photo_fr);
		tranActivityImageView = (ImageView)findViewById(R.id.tran_infor_activity_image);
		tranActivityText = (TextView)findViewById(R.id.tran_infor_activity_text);
		launchToRel = (RelativeLayout)findViewById(R.id.launch_information_launchto);
		launchName = (TextView)findViewById(R.id.launch_information_launchto_name);
		activitySelectImage1 = (CircularImage)findViewById(R.id.launch_activity_select_1_image);
		activitySelectImage2 = (CircularImage)findViewById(R.id.launch_activity_select_2_image);
		activitySelectImage3 = (CircularImage)findViewById(R.id.launch_activity_select_3_image);
		activitySelectImage4 = (CircularImage)findViewById(R.id.launch_activity_select_4_image);
		activitySelectImage5 = (CircularImage)findViewById(R.id.launch_activity_select_5_image);
		activitySelectImage6 = (CircularImage)findViewById(R.id.launch_activity_select_6_image);
		activitySelectImage7 = (CircularImage)findViewById(R.id.launch_activity_select_7_image);
		activitySelectImage8 = (CircularImage)findViewById(R.id.launch_activity_select_8_image);
		activitySelectImage9 = (CircularImage)findViewById(R.id.launch_activity_select_9_image);
		activitySelectImage10 = (CircularImage)findViewById(R.id.launch_activity_select_10_image);
		
		activitySelectImage1.setOnClickListener(new ActivityOnClick());
		activitySelectImage2.setOnClickListener(new ActivityOnClick());
		activitySelectImage3.setOnClickListener(new ActivityOnClick());
		activitySelectImage4.setOnClickListener(new ActivityOnClick());
		activitySelectImage5.setOnClickListener(new ActivityOnClick());
		activitySelectImage6.setOnClickListener(new ActivityOnClick());
		activitySelectImage7.setOnClickListener(new ActivityOnClick());
		activitySelectImage8.setOnClickListener(new ActivityOnClick());
		activitySelectImage9.setOnClickListener(new ActivityOnClick());
		activitySelectImage10.setOnClickListener(new ActivityOnClick());
		
		
		// The card is sized from the screen: width less 20 and height less 150 in the units Px2Dp
		// returns, turned back with Dp2Px. For example, 360 by 640 after Px2Dp gives a card of 340
		// by 490 before conversion back.
		int cardWidth = dpTransformUtils.Px2Dp(getApplicationContext(), screenWidth)-20;
		int cardHeight = dpTransformUtils.Px2Dp(getApplicationContext(), screenHeight)-150;
		LayoutParams linearLayoutParams = (LayoutParams) launch_card.getLayoutParams();
		linearLayoutParams.width = dpTransformUtils.Dp2Px(getApplicationContext(),cardWidth);
		linearLayoutParams.height = dpTransformUtils.Dp2Px(getApplicationContext(),cardHeight);
		launch_card.setLayoutParams(linearLayoutParams);

		launch_infor_addphoto.setOnClickListener(new MyClickListener());
		sendButton.setOnClickListener(new MyClickListener());
		atImageView.setOnClickListener(new MyClickListener());
		activityTime.setOnClickListener(new MyClickListener());
		launchToRel.setOnClickListener(new MyClickListener());

		// 创建AtArray
		at_array = new AtArray();
        
		//判断键盘什么时候弹出
		launch_information_pa.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		 
			@Override
			 public void onGlobalLayout() {
			
			  // Root view height minus this layout's height is taken as the space the soft
			  // keyboard covers. With a root of 1920 and a layout of 1100 the difference is 820,
			  // above 100, so the keyboard counts as shown.
			  int heightDiff =launch_information_pa.getRootView()
			                       .getHeight() - launch_information_pa.getHeight();
			                    if (heightDiff > 100) { //键盘弹上：高度差
			                    	launch_keyboard_bar.setVisibility(View.VISIBLE);
			                    	// In activity mode the type picker is hidden while the
			                    	// keyboard is up and shown again when it goes away.
			                    	isInfor =LaunchInforActivity.this.getIntent().getExtras().getBoolean("isInfor",true);
			                    	if(isInfor ==false){
			                    	activitySelect.setVisibility(View.GONE);		
			                    }
			                  
			                }else{ //键盘隐藏
			                	launch_keyboard_bar.setVisibility(View.GONE);
			                	isInfor =LaunchInforActivity.this.getIntent().getExtras().getBoolean("isInfor",true);
			                if(isInfor ==false){
			                	activitySelect.setVisibility(View.VISIBLE);
			                }
			                }
			                }
			
		});
		
		//点击空白处使软键盘消失
		launch_card.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Hides the toolbar at once instead of waiting for the layout listener to notice
				// that the keyboard has closed.
				launch_keyboard_bar.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			
			}
		
		});
		
		editText.setOnClickListener(new View.OnClickListener() {
			
						@Override
						public void onClick(View arg0) {
							launch_keyboard_bar.setVisibility(View.VISIBLE);
						
						}
					});
		
		 
		 // 下面这段代码是实现@功能的重中之重 ！！！
		 editText.addTextChangedListener(new TextWatcher(){

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
	               
	            }

	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                // Empty text is centred so the hint sits in the middle, and typed text is
	                // left-aligned.
	                if (!TextUtils.isEmpty(s)){
	                    editText.setGravity(Gravity.LEFT);//设置重力，左对齐
	                }else{
	                    editText.setGravity(Gravity.CENTER);//设置重力，居中对齐
	                }
	                
	               String txt = editText.getText().toString();
	                // setText further down fires this watcher again. Because the box then equals
	                // at_array.toString(), this check ends that second call, and the same check
	                // lets external edits already made in at_array pass straight through.
	                if(txt.equals(at_array.toString())||(txt.length()==0&&at_array.toString().length()==0) ){ //当文本内容未发生变化时，直接返回不再往下执行
	                    return;
	                }
	                Log.i("ATUnit","txt:"+s+" and toString:"+at_array.toString());
	                // Mirrors the edit into at_array, which tracks @mentions as units. A deletion
	                // may remove more than the typed range when it touches a mention, so the text
	                // is rebuilt from at_array rather than trusted as typed.
	                // A replacement (before and count both above zero) is a deletion followed by
	                // an insert.
	                if(before>0){
	                    at_array.delete(start, start+before);
	                }
	                if(count>0){
	                    at_array.insert(s.subSequence(start, start+count).toString(), start);
	                }
	                Log.i("ATUnit", "at_array:"+at_array.toString());
	               // old_len is the length as typed, before at_array's rebuild. edit_len is the
	               // extra amount at_array removed or added, and it shifts the cursor below.
	               int  old_len = editText.length();
	                int new_len = at_array.toString().length();
	                int edit_len = new_len - old_len;
	                editText.setText(at_array.toString());
	                // On a pure insert the cursor goes right after the inserted text. On a
	                // deletion or replacement it is shifted by edit_len, so it lands where the whole
	                // removed mention began.
	                if(before==0){
	                    // Example: backspace at the end of "hi @Ann" gives start 6, before 1,
	                    // count 0 and old_len 6. If at_array drops the whole mention, new_len is 3
	                    // and edit_len is -3, so the cursor goes to 6+0-3 = 3, right after "hi ".
	                    editText.setSelection(start+count);
	                }else{                	
	                    editText.setSelection(start+count+edit_len);
	                }
	            }

	            @Override
	            public void afterTextChanged(Editable arg0) {
	                
	            }
	        });
			
			// Forwarding mode: no new pictures can be added, and a preview of the earlier post is
			// shown from the intent extras.
			if(fromWho.equals("isFromTran")){
				launch_infor_addphoto.setVisibility(View.GONE);
				tran_launch_infor_lin.setVisibility(View.VISIBLE);
				
				tranInforId = getIntent().getExtras().getString("inforId");
				tranText = getIntent().getExtras().getString("text");
				tranByName = getIntent().getExtras().getString("byName");
				tranUrl = getIntent().getExtras().getString("url");
				tran_tranText = getIntent().getExtras().getString("tranText");
				// Preview box width is the screen width from Px2Dp less 120, with height a third
				// of it. For 360 this gives 240 wide and 80 high; with a picture, the picture is
				// 80 square and the text sits at offset 80 and is 160 wide.
				int tranWidth = dpTransformUtils.Px2Dp(this, screenWidth)-120;
				
				
				LayoutParams setwidth = (LayoutParams) tran_launch_infor_lin.getLayoutParams();
				setwidth.width =dpTransformUtils.Dp2Px(this,tranWidth);
				setwidth.height =dpTransformUtils.Dp2Px(this,tranWidth/3) ;		
				tran_launch_infor_lin.setLayoutParams(setwidth);
				tran_launch_infor_text_body.setText(tranText);
				tran_launch_infor_username.setText("by : "+tranByName);
				
				// "noUrl" marks a forwarded post without a picture; then no image is loaded and
				// the text keeps its layout-defined size.
				if(!tranUrl.equals("noUrl")){
					tranUrl = urlUtils.isHttp(tranUrl,100,100, 90);
					LayoutParams photo_rl = (LayoutParams) tran_launch_photo_fr.getLayoutParams();
					photo_rl.width = dpTransformUtils.Dp2Px(this,tranWidth/3) ;
					photo_rl.height =dpTransformUtils.Dp2Px(this,tranWidth/3) ;
					tran_launch_photo_fr.setLayoutParams(photo_rl);
					
					LayoutParams tran_text_rl = (LayoutParams) tran_launch_text_rel.getLayoutParams();
					tran_text_rl.leftMargin = dpTransformUtils.Dp2Px(this,tranWidth/3) ;
					tran_text_rl.height =dpTransformUtils.Dp2Px(this,tranWidth/3) ;
					tran_text_rl.width =dpTransformUtils.Dp2Px(this,tranWidth*2/3) ;
					tran_launch_text_rel.setLayoutParams(tran_text_rl);
					XOImageLoader.getInstance().load(tranUrl, tran_launch_photo);
				}
				SerializableMap serializableMap = (SerializableMap)getIntent().getExtras().get("atMap"); 
		        // The watcher reads the at_array field, so replacing it here makes the watcher
		        // track the forwarded chain, which begins with "//" followed by the earlier
		        // forwarding text and its mentions.
		        at_array = new AtArray("//"+tran_tranText, serializableMap.getMap());  
		        tranAtId = getIntent().getExtras().getString("atId");
		        tranAtName = "@"+getIntent().getExtras().getString("atName");
		        // Inserts the earlier poster as a mention at index 2, right after the "//". With
		        // earlier text "great" and name "Ann", the chain reads "//@Anngreat".
		        at_array.insert(""+tranAtName, 2, tranAtId);
		        editText.setText(at_array.toString());
		        // The cursor goes to the start so the user's own words come before the forwarded
		        // chain; the setText above fired the watcher, which returned because the text
		        // already matched at_array.
		        editText.setSelection(0);
		        
		        boolean isActivity = getIntent().getExtras().getBoolean("isActivity",false);   
				 
		        if(isActivity == true){
		        	LayoutParams activity_photo_rl = (LayoutParams) tran_launch_activity_photo_fr.getLayoutParams();
		        	activity_photo_rl.width =dpTransformUtils.Dp2Px(this,tranWidth/3+10) ;
		        	activity_photo_rl.height =dpTransformUtils.Dp2Px(this,tranWidth/3-1) ;
		        	activity_photo_rl.topMargin =dpTransformUtils.Dp2Px(this,1)-1 ;
		        	tran_launch_activity_photo_fr.setLayoutParams(activity_photo_rl);
		        	
		        	tranActivityImageView.setVisibility(View.VISIBLE);
		        	tranActivityText.setVisibility(View.VISIBLE);
		        	tranActivityText.setText(getIntent().getExtras().getString("activityDate"));
		        	// activityType uses the same numbering as selectedActivity in ActivityOnClick,
		        	// from 0 for KTV to 9 for welfare; any other value leaves the background
		        	// unset.
		        	switch (getIntent().getExtras().getInt("activityType")) {
					case 0:
						tranActivityImageView.setBackground(getResources().getDrawable(R.drawable.activity_back_ktv));
						break;
					case 1:
						tranActivityImageView.setBackground(getResources().getDrawable(R.drawable.activity_back_meal));
						break;
					case 2:
						tranActivityImageView.setBackground(getResources().getDrawable(R.drawable.activity_back_computergame));
						break;
					case 3:
						tranActivityImageView.setBackground(getResources().getDrawable(R.drawable.activity_back_movie));
						break;
					case 4:
						tranActivityImageView.setBackground(getResources().getDrawable(R.drawable.activity_back_shopping));
						break;
					case 5:
						tranActivityImageView.setBackground(getResources().getDrawable(R.drawable.activity_back_sports));
						break;
					case 6:
						tranActivityImageView.setBackground(getResources().getDrawable(R.drawable.activity_back_study));
						break;
					case 7:
						tranActivityImageView.setBackground(getResources().getDrawable(R.drawable.activity_back_tablecards));
						break;
					case 8:
						tranActivityImageView.setBackground(getResources().getDrawable(R.drawable.activity_back_travel));
						break;
					case 9:
						tranActivityImageView.setBackground(getResources().getDrawable(R.drawable.activity_back_welfare));
						break;

					default:
						break;
					}
		        	
		        }else{
		        	tranActivityImageView.setVisibility(View.GONE);
		        	tranActivityText.setVisibility(View.GONE);
		        }
			}else{
				tran_launch_infor_lin.setVisibility(View.GONE) ;
			}
			
			// Mode is applied after the forwarding branch. An activity post hides add-photo and
			// the launch-to choice and shows the time button and type picker; a text note does the
			// opposite.
			isInfor =LaunchInforActivity.this.getIntent().getExtras().getBoolean("isInfor",true);
			if(isInfor ==false){ 
            	editText.setHint("写出你的活动邀请或心愿......");
            	activityTime.setVisibility(View.VISIBLE);
            	launch_infor_addphoto.setVisibility(View.GONE);	
            	activitySelect.setVisibility(View.VISIBLE);
            	launchToRel.setVisibility(View.GONE);
            }else{
            	activityTime.setVisibility(View.GONE);
            	activitySelect.setVisibility(View.GONE);
            	launchToRel.setVisibility(View.VISIBLE);
            }

	}
	
	/**
	 * Makes the ten activity icons act as a single-choice group and records the chosen type in
	 * selectedActivity.
	 */
	class ActivityOnClick implements OnClickListener{

		@Override
		public void onClick(View view) {

			// Every icon is first reset to its plain image, so after a tap only the tapped one
			// shows its highlighted image.
			activitySelectImage1.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_ktv));
			activitySelectImage2.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_meal));
			activitySelectImage3.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_computergame));
			activitySelectImage4.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_movie));
			activitySelectImage5.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_shopping));
			activitySelectImage6.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_sports));
			activitySelectImage7.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_study));
			activitySelectImage8.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_tablecards));
			activitySelectImage9.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_travel));
			activitySelectImage10.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_welfare));
			
			// Each of the ten views set up in onCreate is a CircularImage, which this cast treats
			// as an ImageView.
			ImageView image = (ImageView)view;
			switch (view.getId()) {
			case R.id.launch_activity_select_1_image:
				image.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_ktv_click));
				selectedActivity = 0;		
				break;
			case R.id.launch_activity_select_2_image:
				image.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_meal_click));
				selectedActivity = 1;	
				break;
			case R.id.launch_activity_select_3_image:
				image.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_computergame_click));
				selectedActivity = 2;	
				break;
			case R.id.launch_activity_select_4_image:
				image.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_movie_click));
				selectedActivity = 3;	
				break;
			case R.id.launch_activity_select_5_image:
				image.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_shopping_click));
				selectedActivity = 4;	
				break;
			case R.id.launch_activity_select_6_image:
				image.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_sports_click));
				selectedActivity = 5;	
				break;
			case R.id.launch_activity_select_7_image:
				image.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_study_click));
				selectedActivity = 6;	
				break;
			case R.id.launch_activity_select_8_image:
				image.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_tablecards_click));
				selectedActivity = 7;	
				break;
			case R.id.launch_activity_select_9_image:
				image.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_travel_click));
				selectedActivity = 8;	
				break;
			case R.id.launch_activity_select_10_image:
				image.setImageDrawable(LaunchInforActivity.this.getResources().getDrawable(R.drawable.activity_icon_welfare_click));
				selectedActivity = 9;	
				break;
			default:
				break;
			}
			
		}
		
	}
	
	class MyClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.launch_information_send:

				// isInfor was set in onCreate from the intent, so the checks here follow the mode
				// the screen was opened in.
				if(isInfor ==true){
					// A text note needs non-blank text or at least one picture; text of only
					// spaces with no picture is refused.
					if((LaunchInforActivity.this.editText.getText()!= null&&!LaunchInforActivity.this.editText.getText().toString().trim().equals(""))||(selectedImage!=null&&selectedImage.size()!=0)){

						pd = ProgressDialog.show(LaunchInforActivity.this, "处理图片", "发送中....请稍后!", true, false);
						 				 
						LocationUtil.getInstance().asyncGetGps(getApplicationContext(), gpsHandler, 1);

					}else{
						Toast.makeText(getApplicationContext(), "不可以发空见闻!", Toast.LENGTH_SHORT).show();
					}
		
				}else{
					// An activity post needs both a chosen type and a chosen time string; an empty
					// string counts as no time.
					if(selectedActivity!=999 &&activityDateString !=null&&!activityDateString.equals("")){
						
						activityMap = new HashMap<String, Object>();
						activityMap.put("TYPE", selectedActivity);
						activityMap.put("DATE", activityDate);
						
						// The last argument makes the dialog impossible for the user to cancel;
						// only mHandler closes it, on success, failure or a failed upload.
						pd = ProgressDialog.show(LaunchInforActivity.this, "处理图片", "发送中.....请稍后!", true, false);
		
						// The fix is delivered to gpsHandler, whose case 1 reads latitude and
						// longitude from the message and starts the upload.
						LocationUtil.getInstance().asyncGetGps(getApplicationContext(), gpsHandler, 1);

					}else{
						Toast.makeText(getApplicationContext(), "活动时间或类型不能为空!", Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			case R.id.launch_infor_addphoto:
				Intent intent = new Intent(LaunchInforActivity.this, PhotoSelectorActivity.class);
				// The picker's result returns with code 1001 and is read in onActivityResult.
				startActivityForResult(intent, 1001);
				
				break;
			case R.id.launch_infor_activity_time:
            
                dialogCallBack = new DialogCallBack() {
					
					@Override
					public void updateView(HashMap<String, Object> values) {
						activityDateTextView.setVisibility(View.VISIBLE);
			            activityDateString = values.get("time").toString();	
			            activityDateTextView.setText(activityDateString);
	                    // The dialog's "time" value must follow this pattern. If parsing fails,
	                    // the stack trace is printed and activityDate keeps its earlier value,
	                    // while the text shown is already updated.
	                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
                        try {
							activityDate = sdf.parse(activityDateString).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}  
					}
				};

                SingleTimeDialog dialog = new SingleTimeDialog(context, R.style.SelectDialog, dialogCallBack);
				dialog.show();
			
				break;
			case R.id.launch_information_launchto:
				dialogCallBack = new DialogCallBack() {
					
					@Override
					public void updateView(HashMap<String, Object> values) {
							launchName.setText(values.get("NAME").toString());
							if(values.get("NAME")!= null){
							activityTo = null;
							// Choosing "我" (me) leaves activityTo null; any other name sends to
							// the _id of that entry.
							if(!"我".equals(values.get("NAME").toString())){
								activityTo = values.get("_id").toString();
							}
							System.out.println("---->LaunchInforActivityActivityTo:"+activityTo);
							}
					}
				};
				// The user's transkey from preferences is handed to the dialog along with the
				// callback.
				transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();

				ToActivityDialog dialog1 = new ToActivityDialog(LaunchInforActivity.this, R.style.SelectDialog,dialogCallBack,transkey,true);
				dialog1.show();
								
				
				break;
			
			case R.id.launch_infor_at:
				
				Intent launchIntent = new Intent(LaunchInforActivity.this, AtActivity.class);
				// AtActivity's pick comes back under LAUNCH_AT with a "userId" extra.
				startActivityForResult(launchIntent, LAUNCH_AT);
				
				break;
			default:
				break;
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001: 
			 switch (resultCode) {
		        case Activity.RESULT_OK:    
		            // The picker returns a serializable list of picture paths, which is kept for
		            // the upload in gpsHandler.
		            selectedImage = (List<String>) data.getSerializableExtra("selectedImage");
		        	System.out.println("----->LaunchInforActivityselectedImage"+selectedImage);
		             
		             bytelist = new ArrayList<byte[]>();
		             if (selectedImage!=null&&selectedImage.size()!=0) 
		             {
						// Once pictures are chosen the add-photo button is hidden, so the picker
						// cannot be opened again from this screen.
						launch_infor_addphoto.setVisibility(View.GONE);
						int size = selectedImage.size();
						// The adapter gets the paths both as the list and as a String array of the
						// same size.
						String[] selectedImageStrings = (String[]) selectedImage.toArray(new String[size]);
						System.out.println("------>PhotoSelectorselectedImage:"+selectedImageStrings);
						
						launchInforGridAdapter.setData(LaunchInforActivity.this, selectedImage, selectedImageStrings, screenWidth,screenHeight);
				
						gridView.setAdapter(launchInforGridAdapter);
		             }
		            
		             break;
		        default:
		            break;
		    }
			 break;
		case LAUNCH_AT:

			// A null Intent, as from leaving AtActivity without a pick, adds no mention.
			if (data != null) {
                at_id = data.getExtras().getString("userId");
					if(at_id!=null){
					try {
						 // The display name is found in the locally stored MyAttention document,
						 // in its "infor" list, by matching _id; the loop stops at the first
						 // match.
						 List<Map<String, Object>> tempList = (List<Map<String, Object>>)couchdb.getExistingLocalDocumentById("MyAttention").get("infor");
						 if(tempList!=null&&tempList.size()!=0){
		                            for(Map<String,Object>inforMap:tempList){
		                                if(inforMap.get("_id").equals(at_id)){	                                	
		                                	at_name = (String) inforMap.get("NAME");                              	
		                                	break;
		                                }
		                            }
		                            
		                        }    
						 at_name = "@"+at_name;
						 System.out.println("----->COUCHDBGETID:"+couchdb.getExistingLocalDocumentById(at_id));
	                    
	                    // getSelectionStart gives the cursor position, or -1 when the box has no
	                    // cursor.
	                    int index = editText.getSelectionStart();
	                    Editable edit = editText.getEditableText();
	                    // at_array is updated before the Editable. When the Editable change fires
	                    // the TextWatcher, the text already equals at_array.toString(), so the
	                    // watcher returns at its first check instead of inserting the name twice.
	                    at_array.insert(at_name,index,at_id);
			        	// A cursor before the start or at or past the end appends the mention;
			        	// otherwise it is inserted at the cursor.
			        	if (index < 0 || index >= edit.length()) {		
			        	    edit.append(at_name);						
			        	} else  {				
			        	    edit.insert(index, at_name);
			        	}
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		 default:
	            break;
		}
		
	}
	/**
	 * Created as a field while the Activity is built on the main thread, so its messages are
	 * handled there.
	 */
	Handler gpsHandler = new Handler(){

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					
					// The fix arrives as "latitude" and "longitude" doubles in the message bundle.
					Bundle bundle = message.getData();
					double latitude = bundle.getDouble("latitude");
					double longitude = bundle.getDouble("longitude");
					                
					// mHandler is made here on the main thread, so a -1 posted from the worker
					// thread below is still handled where the dialog and Toast can be used.
					mainHandler = new mHandler();
					
					inforController  = new InformationController();
					// Stops LocationUtil once this fix is in hand, and reads the user's transkey
					// for the send.
					LocationUtil.getInstance().stop();        	
					 text = editText.getText().toString();
					 transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
					 
					// Compressing and uploading the pictures is slow network work, so it runs off
					// the main thread.
					new Thread() {
					public void run() {
					List<Object> uploadFIDS = new ArrayList();
					
					// With no pictures uploadFIDS stays empty and only the text and other data are
					// sent.
					if(selectedImage!=null && selectedImage.size()!=0){
						 
						 bytelist = new ArrayList<byte[]>();
						 
						 List<Bitmap> wHBitList = new ArrayList<Bitmap>();
						
						byte[] buffer;
						String url1 =Constant.UP_LOAD_MULTI_FILE;
						String transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
						 
						for(int i=0;i<selectedImage.size();i++){
							
							// Each picture path is compressed with the limits 480 and 640, and the
							// resulting bytes are collected for one upload.
							buffer = ImageCompress.compressForFile(selectedImage.get(i),480,640);
							
							// Only the first picture is decoded, because its width and height are
							// needed only when exactly one picture is sent.
							if(i==0){ //只解码第一张图片
							    //获取图片的宽和高，随图片地址一起上传
							    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
							    wHBitList.add(bitmap);
							    
							}
							
							bytelist.add(buffer);
							
							
						}
						
						int size = bytelist.size();
						byte[][] uploadlist =  bytelist.toArray(new byte[size][]);
					
						 
						// All pictures go in one request to Constant.UP_LOAD_MULTI_FILE with the
						// transkey. A null result counts as a failed upload and posts -1, which
						// closes the dialog and shows the network failure Toast.
						Map<String,Object> uploadmap = HttpUtil.upload(url1, transkey, uploadlist);
						System.out.println("-------->>LaunchInforActivity:"+uploadmap);
						if(uploadmap == null){
							mainHandler.sendEmptyMessage(-1);
							return;
						}
						
						// For exactly one returned id the post carries a map of URL, WIDTH and
						// HEIGHT, with the size taken from the first decoded picture.
						if(((List) uploadmap.get("FIDS")).size() ==1){
							Map<String,Object> simpleImageMap = new HashMap<String, Object>();
							simpleImageMap.put("URL", ((List) uploadmap.get("FIDS")).get(0));
							simpleImageMap.put("WIDTH", wHBitList.get(0).getWidth());
							simpleImageMap.put("HEIGHT", wHBitList.get(0).getHeight());
							uploadFIDS.add(simpleImageMap);	
						}else{
							// For several ids the returned FIDS list is sent as is, without sizes.
							uploadFIDS.addAll((List) uploadmap.get("FIDS"));
						}
						
						
					}
					
					// The send itself goes out from the main thread.
					runOnUiThread(new Runnable() {
					public void run() {
						// A forwarded post carries the earlier post's id as byId; a new post sends
						// null.
						if(fromWho.equals("isFromTran")){
							byId = tranInforId;
						}else{
							byId =null;
						}
						
						try {
							Map<String, String> atMapping = new HashMap<String, String>();     

						    // at_array produces the text to upload and fills atMapping with the
						    // mentions, and both are sent together.
						    String uploadStr = at_array.mapping(atMapping);  
						    Log.i("ATUnit", "uploading:"+atMapping.toString()+" | "+uploadStr);
						    
						    // Sends location, text, picture ids, mentions, forwarded id, activity
						    // data and target. The reply goes to mainHandler under what 1 with the
						    // server's JSON in the bundle's "json" entry.
						    inforController.launchInformation(getApplicationContext(), transkey,
								longitude, latitude, uploadStr, uploadFIDS, atMapping, byId,
								activityMap,activityTo, mainHandler, 1);
						} catch (JsonProcessingException e) {
							e.printStackTrace();
						}
					}
					});
					}
					}.start();
					
				break;
			}
			
		}
		
	};
	/**
	 * Receives the result of launchInformation. On 1, it parses the JSON reply, closes the
	 * progress dialog and, when the server took the post, returns to HomeActivity, closing this
	 * screen. On -1, or a reply that can't be read, it closes the progress dialog and shows a
	 * network failure toast.
	 */
	class mHandler extends Handler{

		@Override
		public void handleMessage(Message message) {
		
		switch (message.what){
		              case 1:
		            	 
		            	  Bundle bundle = message.getData();
		            	  
		            	  try {	 
		            	  ObjectMapper mapper = new ObjectMapper();  
						Map json = mapper.readValue(bundle.getString("json"), Map.class);
						System.out.println("LaunchInforRETCODE:"+json.get("RETCODE"));
						
						// The dialog is closed before RETCODE is checked, so both a refused and an
						// accepted post close it.
						pd.dismiss();
						if(!"success".equals(json.get("RETCODE"))){
							Toast.makeText(LaunchInforActivity.this, "发布失败", Toast.LENGTH_LONG).show();
							break;
						}
				
						
						Intent intent = new Intent(LaunchInforActivity.this,
								HomeActivity.class);
						startActivity(intent);
						LaunchInforActivity.this.finish();
						
						} catch (JsonParseException e) {
							e.printStackTrace();
							// Each parse failure posts -1 to this same handler; its -1 case closes
							// the dialog and shows the network failure Toast.
							sendEmptyMessage(-1);
						} catch (JsonMappingException e) {
							e.printStackTrace();
							sendEmptyMessage(-1);
						} catch (IOException e) {
							e.printStackTrace();
							sendEmptyMessage(-1);
						}
							
		                	  
		                       break;
		              case -1:
		            	  pd.dismiss();
		            	  Toast.makeText(LaunchInforActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
		            	  break;
		              
		}
		
           
		
		}

}


	/**
	 * Takes the chosen time as epoch milliseconds, the reverse of the SingleTimeDialog path, where
	 * text is parsed into milliseconds.
	 */
	public void onDialogDone(String tag, boolean cancelled, long date) {
		
		activityDate = date;
		// Formatting with the same "yyyy-MM-dd HH:mm" pattern keeps activityDateString and
		// activityDate in step.
		java.sql.Date date2 = new java.sql.Date(date);  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
        activityDateString = sdf.format(date2);
        activityDateTextView.setVisibility(View.VISIBLE);
        activityDateTextView.setText(activityDateString);
	}
}
