/*
 * Runs a form for publishing an event: the user picks a poster image and optional extra images,
 * types a name, intro and address, and picks a time, a type and a target group through dialogs
 * that report back through a DialogCallBack. On create it requests the user's joined groups; if
 * the reply lists none, an alert screen is opened with request code 3, and its result closes this
 * screen. Submit checks the fields in order and builds a time map from the stored dialog values.
 * An AsyncTask then uploads the extra images and the poster off the UI thread and calls
 * ActivitiesController.launchNewActivity. Replies reach MHandler, keyed by message what, and the
 * isSubmit flag blocks repeat submits until a failure clears it.
 */
package com.weltefen.activity.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alralia.android.net.ImageCompress;
import com.alralia.android.net.XOImageLoader;
import com.weltefen.Constant;
import com.weltefen.R;
import com.weltefen.activity.AlertDialog;
import com.weltefen.activity.BaseActivity;
import com.weltefen.activity.activities.details.DialogCallBack;
import com.weltefen.activity.activities.details.MorePicSelectActivity;
import com.weltefen.activity.activities.details.TimeDialog;
import com.weltefen.activity.activities.details.ToActivityDialog;
import com.weltefen.activity.activities.details.TypeDialog;
import com.weltefen.controller.activities.ActivitiesController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 发布活动
 * 
 * @see BaseActivity
 */
@SuppressLint("HandlerLeak")
public class LuanchActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate; toasts, dialogs and MHandler use it, and MHandler casts it
	 * to Activity to finish. Being static, a later instance overwrites it.
	 */
	private static Context context;
	
	/**
	 * Filled only by the time dialog callback; submit reads the keys type, dateBegin, dateEnd,
	 * begin, end and weeks from it.
	 */
	private Map<String, Object> timeValues;	//发布活动时间
	private ImageButton moreButton;
	private ProgressDialog progressDialog;
	private StringBuilder stringBuilder = null;
	private List<byte[]> bytelist;
	/**
	 * Shared by both picker results (request codes 1 and 2); each result overwrites it.
	 */
	private List<String> selectedImage;
	/**
	 * Each picker replaces this before opening its dialog, so it always refers to the most
	 * recently opened dialog's handler.
	 */
	private DialogCallBack dialogCallBack;
	
	/**
	 * Poster bytes as a one-element array, set by result code 2; submit refuses to proceed while
	 * it or its first element is null.
	 */
	private byte[][] uploadPicBytes = null;
	/**
	 * Compressed extra images from result code 1; optional, and null until that picker returns.
	 */
	private byte[][] uploadImageBytes = null;
	/**
	 * Screen width in pixels, used to size thumbnails to (width - 60) / 4 and the poster to width
	 * - 60.
	 */
	private int width;
	
	private Button submiteButton;
	private EditText nameEditText;
	private EditText introEditText;
	private LinearLayout timeLinearLayout;
	private EditText timeEditText;
	private LinearLayout typeLinearLayout;
	private EditText typeEditText;
	private LinearLayout toLinearLayout;
	private EditText toEditText;
	private EditText addressEditText;
	private ImageView pickImageView;
	private ImageView[] imageViews = null;
	
	/**
	 * Read once in onCreate and passed to each network request and to the group dialog.
	 */
	private String transKey = null;
	
	private String activityName;
	private String activityIntro;
	private String activityAddress;
	private String activityType;
	/**
	 * Holds the chosen group's "_id", not the name shown in toEditText.
	 */
	private String activityTo;
	
	/**
	 * Set just before the upload starts; cleared only on a failure reply, so a second press during
	 * a submit returns at once.
	 */
	private boolean isSubmit = false;
	
	/**
	 * Message code for the joined-groups reply; it differs from 1 and -1, the other codes MHandler
	 * handles. Request codes in onActivityResult are a separate set of numbers.
	 */
	private static final int GET_MY_JOIN_IG = 2;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activities_launch);
		submiteButton = (Button) findViewById(R.id.activity_submit);
		nameEditText = (EditText) findViewById(R.id.activity_name);
		introEditText = (EditText) findViewById(R.id.activity_intro);
		pickImageView = (ImageView) findViewById(R.id.activity_pick_pic);
		
		PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(getApplicationContext());
		transKey = preferenceUtils.getSettingUserTRANSKEY();
		
		pickImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LuanchActivity.this,MorePicSelectActivity.class);
				// Request code 2 marks the result as the poster pick; onActivityResult then uses
				// only the first returned path.
				intent.putExtra("requestCode", 2);
				startActivityForResult(intent, 2);
			}
		});
		moreButton = (ImageButton) findViewById(R.id.activity_more_pic);
		
		// 初始化上传的图片
		imageViews = new ImageView[8];
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		imageViews[0] = (ImageView) findViewById(R.id.activity_pic_1);
		imageViews[1] = (ImageView) findViewById(R.id.activity_pic_2);
		imageViews[2] = (ImageView) findViewById(R.id.activity_pic_3);
		imageViews[3] = (ImageView) findViewById(R.id.activity_pic_4);
		imageViews[4] = (ImageView) findViewById(R.id.activity_pic_5);
		imageViews[5] = (ImageView) findViewById(R.id.activity_pic_6);
		imageViews[6] = (ImageView) findViewById(R.id.activity_pic_7);
		imageViews[7] = (ImageView) findViewById(R.id.activity_pic_8);
		
		
		// 查询已加入的社团
		UserInfoController.getMyJoinIG(transKey, new MHandler(),GET_MY_JOIN_IG);
		
		//点击更多选择多张图片
		moreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LuanchActivity.this,MorePicSelectActivity.class);
				// Request code 1 marks the result as extra images for the gallery grid.
				startActivityForResult(intent, 1);
			}
		});
		
		//选择 时间
		timeLinearLayout = (LinearLayout) findViewById(R.id.activity_time_linearLayout);
		timeEditText = (EditText) timeLinearLayout.findViewById(R.id.activity_time);
		
		//选择类型
		typeLinearLayout = (LinearLayout) findViewById(R.id.activity_type_linearLayout);
		typeEditText = (EditText) typeLinearLayout.findViewById(R.id.activity_type);
		
		//发布到社团
		toLinearLayout = (LinearLayout) findViewById(R.id.activity_to_linearLayout);
		toEditText = (EditText) findViewById(R.id.activity_to);
		addressEditText = (EditText) findViewById(R.id.activity_address);
		
		timeEditText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new callback per click, so the text is rebuilt from scratch each time the
				// dialog reports.
				dialogCallBack = new DialogCallBack() {
					public void updateView(HashMap<String, Object> values) {
						timeValues = values;
						System.out.println("时间："+values.toString());
						stringBuilder = new StringBuilder();
						// Both branches format the range the same way: an eight-character date is
						// cut at 4 and 6, and a four-character time is cut at 2, so begin "0930"
						// becomes "09:30". Start and end are then joined by "-".
						if ("A".equals(values.get("type").toString())) {
							System.out.println("A");
							
							String sDate = (String)values.get("dateBegin");
							String sYear = sDate.substring(0,4);
							String sMonth = sDate.substring(4,6);
							String sDay = sDate.substring(6,8);
							stringBuilder.append(sYear+"-"+sMonth+"-"+sDay);
							stringBuilder.append(" ");
							String sTime = (String)values.get("begin");
							String sHour = sTime.substring(0,2);
							String sMinute = sTime.substring(2,4);
							stringBuilder.append(sHour+":"+sMinute);
							
							
							String eDate = (String)values.get("dateEnd");
							String eYear = eDate.substring(0,4);
							String eMonth = eDate.substring(4,6);
							String eDay = eDate.substring(6,8);
							stringBuilder.append("-"+eYear+"-"+eMonth+"-"+eDay);
							stringBuilder.append(" ");
							String eTime = (String)values.get("end");
							String eHour = eTime.substring(0,2);
							String eMinute = eTime.substring(2,4);
							stringBuilder.append(eHour+":"+eMinute);
							
							timeEditText.setText(stringBuilder.toString());
							stringBuilder = null;
						} else {
							
							
							String sDate = (String)values.get("dateBegin");
							String sYear = sDate.substring(0,4);
							String sMonth = sDate.substring(4,6);
							String sDay = sDate.substring(6,8);
							stringBuilder.append(sYear+"-"+sMonth+"-"+sDay);
							stringBuilder.append(" ");
							String sTime = (String)values.get("begin");
							String sHour = sTime.substring(0,2);
							String sMinute = sTime.substring(2,4);
							stringBuilder.append(sHour+":"+sMinute);
							
							
							String eDate = (String)values.get("dateEnd");
							String eYear = eDate.substring(0,4);
							String eMonth = eDate.substring(4,6);
							String eDay = eDate.substring(6,8);
							stringBuilder.append("-"+eYear+"-"+eMonth+"-"+eDay);
							stringBuilder.append(" ");
							String eTime = (String)values.get("end");
							String eHour = eTime.substring(0,2);
							String eMinute = eTime.substring(2,4);
							stringBuilder.append(eHour+":"+eMinute);
							
							// Non-"A" results must carry weeks as a HashSet of strings. Seven
							// entries show "每天" in place of the whole range; one to six are
							// appended after "  每周" in the set's iteration order, which is not
							// sorted; none shows just the range.
							HashSet<String> set = (HashSet<String>) values.get("weeks");
							if (set.size() == 7) {
								timeEditText.setText("每天");
							} else if (set.size() != 0){
								stringBuilder.append("  每周");
								for (String week : set) {
									stringBuilder.append(" "+week);
								}
								timeEditText.setText(stringBuilder.toString());
							} else {
								timeEditText.setText(stringBuilder.toString());
							}
							
						}
						
						
					}
				};
				TimeDialog timeDialog = new TimeDialog(context, R.style.SelectDialog,dialogCallBack);
				timeDialog.show();
			}
		});
		
		//设置类型
		typeEditText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogCallBack = new DialogCallBack() {
					public void updateView(HashMap<String, Object> values) {
						// This text is what submit later sends as activityType.
						typeEditText.setText(values.get("type").toString());
					}
				};
				TypeDialog typeDialog = new TypeDialog(context, R.style.SelectDialog,dialogCallBack);
				typeDialog.show();
			}
		});
		
		
		
		//设置发布到社团
		toEditText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogCallBack = new DialogCallBack() {
					public void updateView(HashMap<String, Object> values) {
						toEditText.setText(values.get("NAME").toString());
						// The id is kept separately so submit can send it while the field shows
						// the name.
						activityTo = values.get("_id").toString();//要发布社团的ID
						
						System.out.println("_id"+activityTo);
					}
				};
				ToActivityDialog toActivityDialog = new ToActivityDialog(context, R.style.SelectDialog,dialogCallBack,transKey);
				toActivityDialog.show();
			}
		});
		
		
		//发布活动
		submiteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isSubmit){
					return;
				}
				// The poster is checked first, before any text field.
				if (uploadPicBytes == null || uploadPicBytes[0] == null) {
					Toast.makeText(context, "请选择活动海报", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(nameEditText.getText())) {
					Toast.makeText(context, "请输入活动名称", Toast.LENGTH_SHORT).show();
					nameEditText.requestFocus();
					return;
				}
				activityName = nameEditText.getText().toString();
				if (TextUtils.isEmpty(introEditText.getText())) {
					Toast.makeText(context, "请输入活动介绍", Toast.LENGTH_SHORT).show();
					introEditText.requestFocus();
					return;
				}
				activityIntro = introEditText.getText().toString();
				// Only the field text is checked here; the next step reads timeValues, which the
				// time dialog callback fills when it sets this text.
				if (TextUtils.isEmpty(timeEditText.getText())) {
					Toast.makeText(context, "请输入活动时间", Toast.LENGTH_SHORT).show();
					timeEditText.requestFocus();
					return;
				}
				
				
				
				// Built before the address, type and group checks, so it is rebuilt on every
				// press. TYPE 0 is the "A" case, 1 is non-"A" with no weekdays, and 2 is with
				// weekdays. For 2, COUNT is each week string parsed as an integer, e.g. {"1","3"}
				// gives [1, 3] in set order, and a non-numeric entry makes Integer.valueOf throw.
				HashMap<String,Object> time = new HashMap<String, Object>();
				time.put("STARTDATE", timeValues.get("dateBegin"));
				time.put("ENDDATE", timeValues.get("dateEnd"));
				time.put("STARTTIME", timeValues.get("begin"));
				time.put("ENDTIME", timeValues.get("end"));
				if ("A".equals(timeValues.get("type").toString())) {
					time.put("TYPE", 0);
					time.put("COUNT", new int[0]);
				}else {
					HashSet<String> set = (HashSet<String>) timeValues.get("weeks");
					if (set.size() == 0) {
						time.put("TYPE", 1);
						time.put("COUNT", new int[0]);
					} else {
						time.put("TYPE", 2);
						List<Integer> weeks = new ArrayList<Integer>();
						for (String week : set) {
							weeks.add(Integer.valueOf(week));
						}
						time.put("COUNT", weeks);
					}
				}
				
				if (TextUtils.isEmpty(addressEditText.getText())) {
					Toast.makeText(context, "请输入活动地点", Toast.LENGTH_SHORT).show();
					addressEditText.requestFocus();
					return;
				}
				activityAddress = addressEditText.getText().toString();
				
				if (TextUtils.isEmpty(typeEditText.getText())) {
					Toast.makeText(context, "请选择活动类型", Toast.LENGTH_SHORT).show();
					typeEditText.requestFocus();
					return;
				}
				activityType = typeEditText.getText().toString();
				
				// activityTo comes from the group dialog callback, which also fills this field.
				if (TextUtils.isEmpty(toEditText.getText())) {
					Toast.makeText(context, "请选择活动要发布到的社团", Toast.LENGTH_SHORT).show();
					toEditText.requestFocus();
					return;
				}
				
				
				// Shown and flagged on the UI thread before the task starts, so a repeat press
				// during upload hits the isSubmit guard.
				progressDialog = ProgressDialog.show(context, "正在发布请稍后", "正在发布请稍后...");
				isSubmit = true;
				
				// 上传图片（后台线程），再发布
				new AsyncTask<Void, Void, Void>() {
					// Written in doInBackground and read in onPostExecute; AsyncTask makes the
					// background writes visible on the UI thread.
					List<String> uploadPicFIDS;
					String[] ettFIDS;

					protected Void doInBackground(Void... params) {
						List<String> uploadFIDS = null;
						// Extra images are optional; with none, or a null upload result, ettFIDS
						// ends up with length zero and the launch still proceeds.
						if (uploadImageBytes != null) {
							Map<String, Object> uplodPicResultMap = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey, uploadImageBytes);
							uploadFIDS = uplodPicResultMap == null ? null : (List<String>) uplodPicResultMap.get("FIDS");// 上传成功返回得所有本活动FID
						}
						
						// Copies the returned ids into an array, e.g. three FIDS give a
						// three-element array in the same order.
						ettFIDS = new String[uploadFIDS == null ? 0 : uploadFIDS.size()];
						for (int i = 0; i < ettFIDS.length; i++) {
							ettFIDS[i] = uploadFIDS.get(i);
						}
						// The poster goes up as its own one-element upload, after the extra
						// images.
						Map<String, Object> uplodPicResultMap2 = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey, uploadPicBytes);
						uploadPicFIDS = uplodPicResultMap2 == null ? null : (List<String>) uplodPicResultMap2.get("FIDS");// 上传成功返回得所有本活动FID
						return null;
					}

					protected void onPostExecute(Void result) {
						// Only a missing or empty poster id list counts as failure; it reuses the
						// -1 path, which dismisses the progress dialog and clears isSubmit.
						if (uploadPicFIDS == null || uploadPicFIDS.isEmpty()) {
							new MHandler().sendEmptyMessage(-1);
							return;
						}
						// Sends the first poster id and the time map captured from the enclosing
						// click; the reply comes back to a new MHandler with what 1.
						ActivitiesController.launchNewActivity(context, transKey,activityTo,activityName,activityIntro,activityAddress,activityType,
								uploadPicFIDS.get(0),time,ettFIDS,
								new MHandler(), 1);
					}
				}.execute();
			}
		});
		
	}
	
	
	/**
	 * Returns the superclass view unchanged.
	 */
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View v = super.onCreateView(name, context, attrs);
		
		return v;
	}
	
	
    /**
     * resultCode is never checked; each case acts on any non-null data, and case 3 acts even
     * without data.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
			case 1:
				if (data != null) {
					selectedImage =  (List<String>) data.getSerializableExtra("selectedImage");
					
					/** ******************************************** 上传多个图片 **************************************** */
					bytelist = new ArrayList<byte[]>(); //上传的图片
					
					for (String string : selectedImage) {
						// Each chosen path is compressed via ImageCompress with the arguments 480
						// and 640, and all results are kept for upload, even past eight.
						byte[] bytes = ImageCompress.compressForFile(string,480,640);
						bytelist.add(bytes);
					}
					uploadImageBytes = bytelist.toArray(new byte[bytelist.size()][]);
					
					//设置图片显示（显示4个,8个）
					if(selectedImage.size()>0 && selectedImage.size()<=4){
						imageViews[0].setVisibility(View.VISIBLE);
						imageViews[1].setVisibility(View.VISIBLE);
						imageViews[2].setVisibility(View.VISIBLE);
						imageViews[3].setVisibility(View.VISIBLE);
					}
					if (selectedImage.size() > 4) {
						imageViews[0].setVisibility(View.VISIBLE);
						imageViews[1].setVisibility(View.VISIBLE);
						imageViews[2].setVisibility(View.VISIBLE);
						imageViews[3].setVisibility(View.VISIBLE);
						imageViews[4].setVisibility(View.VISIBLE);
						imageViews[5].setVisibility(View.VISIBLE);
						imageViews[6].setVisibility(View.VISIBLE);
						imageViews[7].setVisibility(View.VISIBLE);
						
					}
					
					// Only the eight preview slots exist, so at most eight images are loaded into
					// them.
					int len = selectedImage.size();
					if (len > 8)
						len = 8;
					
					for (int i = 0; i < len; i++) {

						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageViews[i].getLayoutParams();
						// Four thumbnails per row across width minus 60 pixels, e.g. width 1080
						// gives a height of 255.
						layoutParams.height = (width - 60) / 4;
						imageViews[i].setLayoutParams(layoutParams);
						imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
						
						XOImageLoader.getInstance().load(selectedImage.get(i), imageViews[i]);
					}
					
					// With more than one image, the more button gets a 20 left and 10 top margin.
					if (selectedImage.size() > 1) {
						
						LinearLayout.LayoutParams moreParams = (LinearLayout.LayoutParams) moreButton.getLayoutParams();
						moreParams.setMargins(20, 10, 0, 0);
						
						moreButton.setLayoutParams(moreParams);
					}
					
				}
				break;
				
			case 2:
				if(data != null){
					selectedImage = (List<String>) data.getSerializableExtra("selectedImage");
					// Only the first selected path becomes the poster.
					String uri = selectedImage.get(0);
					
					
					RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) pickImageView.getLayoutParams();
					// For width 1080 the poster is 1020 wide; compressForFile returns a map read
					// here for "bytes", "radio" and "image".
					picParams.width = width - 60;
					picParams.setMargins(10, 10, 10, 10);
					Map<String, Object> map = ImageCompress.compressForFile(uri, picParams.width);
					byte[] bytes = (byte[]) map.get("bytes");
					
					uploadPicBytes = new byte[1][];
					uploadPicBytes[0] = bytes;
					// Height keeps the image's ratio, e.g. 1020 × 0.75 rounds to 765.
					picParams.height = Math.round((width - 60) * (Float)map.get("radio"));
					
					
					pickImageView.setLayoutParams(picParams);
					pickImageView.setVisibility(View.VISIBLE);
					pickImageView.setImageBitmap((Bitmap)map.get("image"));
				}
				break;
				
				
			// The no-group alert started with code 3 returns here, and this screen closes whatever
			// the result.
			case 3:
				finish();
				break;
		}
    }
	
	
	
	/**
	 * A new instance is made per request on the UI thread, so its messages are handled on the main
	 * looper and can touch views and fields directly.
	 */
	class MHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show();
					System.out.println("服务器请求失败！");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					isSubmit = false;
					break;
				// Parses the launch reply's "json" string. Only a RETCODE of "success" finishes
				// the screen; any other value clears isSubmit so the user can retry. A parse
				// exception is only printed, so the progress dialog stays and isSubmit stays true.
				case 1: //发起活动请求
					Bundle bundle = msg.getData();
					try {
						ObjectMapper objectMapper = new ObjectMapper();
						Map<String, Object> map = objectMapper.readValue(bundle.getString("json"), Map.class);
						System.out.println("MHandler服务器返回信息:" + map.get("RETCODE"));
						if ("success".equals(map.get("RETCODE"))) {
							System.out.println("活动发布成功");
							// isSubmit is left set here because the screen is finishing.
							progressDialog.dismiss();
							Toast.makeText(context, "活动发布成功", Toast.LENGTH_SHORT).show();
							((Activity)context).finish();
						} else {
							progressDialog.dismiss();
							isSubmit = false;
							Toast.makeText(context, "活动发布失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JsonParseException e1) {
						e1.printStackTrace();
					} catch (JsonMappingException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				// Parses the joined-groups reply and reads its "IGS" list.
				case GET_MY_JOIN_IG:
					Bundle bundle2 = msg.getData();
					try {
						ObjectMapper objectMapper = new ObjectMapper();
						Map<String, Object> map = objectMapper.readValue(bundle2.getString("json"), Map.class);
						
						
						System.out.println("------>LuanchActivityMap:"+map);
						
						List<Map<String, Object>> LuanchActivitymyJoinIGList = (List<Map<String, Object>>) map.get("IGS");
						System.out.println("------>LuanchActivitymyJoinIGList:"+ LuanchActivitymyJoinIGList);
						// A non-empty list needs no action. A null or empty one opens the alert
						// with request code 3, whose result finishes this screen in
						// onActivityResult.
						if(LuanchActivitymyJoinIGList != null && LuanchActivitymyJoinIGList.size() != 0){
							
						}else {
							String activity_launch_false = getResources().getString(R.string.activity_launch_false);
							Intent intent = new Intent(LuanchActivity.this,AlertDialog.class);
							intent.putExtra("cancel", false);//是否显示取消按钮
							intent.putExtra("titleIsCancel", true);//关闭整个dialog
							intent.putExtra("isActivityLaunch", true);//设置为活动发起
							intent.putExtra("msg", activity_launch_false);//要显示的内容
							startActivityForResult(intent, 3);
							
						}
					} catch (JsonParseException e1) {
						e1.printStackTrace();
					} catch (JsonMappingException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
			}
		};
	};
}
