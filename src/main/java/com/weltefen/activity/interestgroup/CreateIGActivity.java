/*
 * Collects a new interest group's name, introduction, one icon, one background and a set of
 * evidence images, then submits them. Each image slot opens MorePicSelectActivity with its own
 * request code; onActivityResult compresses the returned paths into byte arrays held in fields and
 * shows previews. Apply checks that every field is set, then an AsyncTask calls HttpUtil.upload
 * for the evidence, icon and background sets in turn. Its returned file IDs go to
 * InterestGroupController.createIG, whose JSON reply MHandler reads to close the screen or show a
 * failure toast.
 */
package com.weltefen.activity.interestgroup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alralia.android.net.ImageCompress;
import com.alralia.android.net.XOImageLoader;
import com.weltefen.Constant;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.activity.activities.details.MorePicSelectActivity;
import com.weltefen.controller.interestgroup.InterestGroupController;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 创建新圈子页面
 *
 */
@SuppressLint("HandlerLeak")
public class CreateIGActivity extends BaseActivity{
	/**
	 * Request codes shared by onClick, which passes the literals 1, 2 and 3, and onActivityResult,
	 * which switches on these constants; the two must stay equal.
	 */
	private static final int GET_EVIDENCE = 1;
	private static final int GET_ICON = 2;
	private static final int GET_BACKGROUND = 3;
	
	private ImageView iconImageView; // 圈子图标
	private ImageView evidenceImageView; // 实力证明
	private ImageView backgroundImageView; // 圈子背景
	private Button applyButton; // 申请按钮
	private EditText iGNameTextView; // 圈子名称
	private EditText iGAboutTextView; // 兴趣圈介绍
	/**
	 * Screen width in pixels, read once in onCreate and used to size previews.
	 */
	private int width;

	/**
	 * Paths from the last picker result, whichever slot it was for.
	 */
	private List<String> selectedImage;
	private List<byte[]> bytelist;
	private myOnClick myClick;
	private ProgressDialog pd;

	/**
	 * Eight evidence preview slots, filled in order from index 0 by the evidence result.
	 */
	private ImageView[] imageViews = null;
	/**
	 * Static, set in onCreate and used for toasts in the upload callback and MHandler.
	 */
	private static Context context;
	/**
	 * Compressed image sets for upload; each stays null until its picker returns, and apply
	 * refuses to submit while any is null.
	 */
	private byte[][] uploadPicBytes = null;
	private byte[][] uploadBgBytes = null;
	private byte[][] uploadImageBytes = null;
	
	private String IGName;
	private String IGAbout;
	/**
	 * User key read from preferences in onCreate and sent with every upload and with the create
	 * request.
	 */
	private String transKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_ig);
		context = CreateIGActivity.this;
		myClick = new myOnClick();
		imageViews = new ImageView[8];
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		pd = new ProgressDialog(this);
		pd.setMessage("申请中.....请稍后!");
		iconImageView = (ImageView) findViewById(R.id.create_ig_image_icon); // 圈子图标
		evidenceImageView = (ImageView) findViewById(R.id.create_ig_evidence); // 选择实力证明
		backgroundImageView = (ImageView) findViewById(R.id.create_ig_background); // 选择背景图
		applyButton = (Button) findViewById(R.id.create_ig_right_btn);
		iGNameTextView = (EditText) findViewById(R.id.create_ig_name);
		iGAboutTextView = (EditText) findViewById(R.id.create_ig_about);
		imageViews[0] = (ImageView) findViewById(R.id.create_ig_pic_1);
		imageViews[1] = (ImageView) findViewById(R.id.create_ig_pic_2);
		imageViews[2] = (ImageView) findViewById(R.id.create_ig_pic_3);
		imageViews[3] = (ImageView) findViewById(R.id.create_ig_pic_4);
		imageViews[4] = (ImageView) findViewById(R.id.create_ig_pic_5);
		imageViews[5] = (ImageView) findViewById(R.id.create_ig_pic_6);
		imageViews[6] = (ImageView) findViewById(R.id.create_ig_pic_7);
		imageViews[7] = (ImageView) findViewById(R.id.create_ig_pic_8);

		iconImageView.setOnClickListener(myClick);
		evidenceImageView.setOnClickListener(myClick);
		backgroundImageView.setOnClickListener(myClick);
		applyButton.setOnClickListener(myClick);
		
		transKey = PreferenceUtils.getInstance(getApplicationContext())
				.getSettingUserTRANSKEY();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or an empty result returns here, so the earlier selection and its bytes
		// stay as they were.
		if (resultCode != RESULT_OK || data == null) { // 取消了选图
			return;
		}
		switch (requestCode) {
		case GET_EVIDENCE:
			selectedImage = (List<String>) data.getSerializableExtra("selectedImage");
			System.out.println("selectedImage  " + selectedImage);
			byte[] mybytes;
			// A new list each time, so a second evidence pick replaces the whole earlier set
			// instead of adding to it.
			bytelist = new ArrayList<byte[]>();
			for (String imageUri : selectedImage) {
				// Every image is compressed with the same 480 by 640 arguments.
				mybytes = ImageCompress.compressForFile(imageUri, 480, 640);
				bytelist.add(mybytes);
			}
			uploadImageBytes = bytelist.toArray(new byte[bytelist.size()][]);
			for (int i = 0; i < selectedImage.size(); i++) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageViews[i].getLayoutParams();
				// Four thumbnails per row after 100 px of spacing; on a 1080 px screen (1080 -
				// 100) / 4 = 245 px square.
				params.width = (width - 100) / 4;
				params.height = (width - 100) / 4;
				imageViews[i].setLayoutParams(params);
				imageViews[i].setVisibility(View.VISIBLE);
				imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				XOImageLoader.getInstance().load(selectedImage.get(i), imageViews[i]);
			}
			// With more than one evidence image the evidence picker gets a 20 px top and left
			// margin.
			if (selectedImage.size()>1) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) evidenceImageView.getLayoutParams();
				params.setMargins(20, 20, 0, 0);
				evidenceImageView.setLayoutParams(params);
			}
			break;
		case GET_ICON:
			selectedImage = (List<String>) data.getSerializableExtra("selectedImage");
			// Only the first path is used; icon and background take a single image.
			String iconImageUri = selectedImage.get(0);
			System.out.println("selectedImage  " + selectedImage);
			mybytes = ImageCompress.compressForFile(iconImageUri, 480, 640);
			// Wrapped as a one-element array because HttpUtil.upload takes an array of images.
			uploadPicBytes = new byte[1][];
			uploadPicBytes[0] = mybytes;
			iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			XOImageLoader.getInstance().load(iconImageUri, iconImageView);
			break;
		case GET_BACKGROUND:
			selectedImage = (List<String>) data.getSerializableExtra("selectedImage");
			String backgroundImageUri = selectedImage.get(0);
			System.out.println("selectedImage  " + selectedImage);
			mybytes = ImageCompress.compressForFile(backgroundImageUri, 480, 640);
			uploadBgBytes = new byte[1][];
			uploadBgBytes[0] = mybytes;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backgroundImageView.getLayoutParams();
			// On a 1080 px screen the background preview is 1080 - 60 = 1020 px wide with 10 px
			// margins.
			params.width = width - 60;
			params.setMargins(10, 10, 10, 10);
			backgroundImageView.setLayoutParams(params);
			backgroundImageView.setVisibility(View.VISIBLE);
			backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			XOImageLoader.getInstance().load(backgroundImageUri, backgroundImageView);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Routes taps on the three image slots to the picker and runs validation and submission for
	 * the apply button.
	 */
	class myOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.create_ig_image_icon:
				Intent iconIntent = new Intent(CreateIGActivity.this, MorePicSelectActivity.class );
				// The extra carries the same number as the request code, which onActivityResult
				// matches against the constants.
				iconIntent.putExtra("requestCode", 2);
				startActivityForResult(iconIntent, 2); 
				break;
			case R.id.create_ig_background:
				Intent backgroundIntent = new Intent(CreateIGActivity.this, MorePicSelectActivity.class );
				backgroundIntent.putExtra("requestCode", 3); 
				startActivityForResult(backgroundIntent, 3); break;
			case R.id.create_ig_evidence:
				Intent evidenceIntent = new Intent(CreateIGActivity.this, MorePicSelectActivity.class );
				evidenceIntent.putExtra("requestCode", 1); 
				startActivityForResult(evidenceIntent, 1); break;
			case R.id.create_ig_right_btn:
				// Submission needs a non-empty name and introduction and a result from each of the
				// three pickers.
				if (iGNameTextView.getText().toString()==null||iGNameTextView.getText().toString().equals("")||iGAboutTextView.getText().toString()==null||iGAboutTextView.getText().toString().equals("")||uploadImageBytes==null||uploadPicBytes==null||uploadBgBytes==null) {//信息填写完整之后才能发布
					Toast.makeText(getApplicationContext(), "信息请填写完整", Toast.LENGTH_LONG).show();
				}
				else { // 信息填写完整之后才能发布
					// Text is copied into fields here so the background task and its callback read
					// the values from the moment apply was tapped.
					IGName=iGNameTextView.getText().toString();
					IGAbout=iGAboutTextView.getText().toString();
					
					pd.show();
					// The three uploads run one after another on a background thread; their
					// results are checked together in onPostExecute on the main thread.
					new AsyncTask<Void, Void, Void>() { // 上传不能在主线程
						Map<String, Object> uploadImageMap, uploadPicMap, uploadBgMap;

						@Override
						protected Void doInBackground(Void... params) {
							uploadImageMap = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey, uploadImageBytes); //上传实力证明图片
							uploadPicMap = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey, uploadPicBytes); //上传图标信息
							uploadBgMap = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey, uploadBgBytes); // 上传背景信息
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// If any of the three uploads returned null the request is abandoned
							// and nothing is sent to createIG.
							if (uploadImageMap == null || uploadPicMap == null || uploadBgMap == null) {
								pd.dismiss();
								Toast.makeText(context, "申请失败", Toast.LENGTH_LONG).show();
								return;
							}
							// Each upload reply holds its file IDs under "FIDS"; the evidence list
							// can hold several IDs, while icon and background each take only their
							// first ID.
							ArrayList<String> uploadFIDS = (ArrayList<String>) uploadImageMap.get("FIDS");
							ArrayList<String> uploadIIDS = (ArrayList<String>) uploadPicMap.get("FIDS");
							ArrayList<String> uploadBGDS= (ArrayList<String>) uploadBgMap.get("FIDS");
							// Copies the evidence IDs into the String array that createIG takes.
							String[] fids=new String[uploadFIDS.size()];
							for ( int i=0;i<uploadFIDS.size();i++) {
								fids[i]=uploadFIDS.get(i);
							}	
							try {
								String college = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserCOLLEGEID();
								String school = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserSCHOOLID();
								// College and school IDs come from stored preferences; the reply
								// goes to a new MHandler with what value 1.
								InterestGroupController.createIG(getApplicationContext(), transKey, IGName, IGAbout, college, school, uploadIIDS.get(0), uploadBGDS.get(0),fids, new MHandler(), 1);
							} catch (JsonProcessingException e) {
								e.printStackTrace();
							}
						}
					}.execute();
				}
				break;
			}			
		}		
	}	
	
	/**
	 * Handles the create reply; what 1 carries the JSON body under "json", and -1 is treated as a
	 * network failure.
	 */
	class MHandler extends Handler{  // 注册兴趣圈的handler
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle data = msg.getData();
				try {		
					Map<String, Object> CreateIGMap = new ObjectMapper().readValue(data.getString("json"), Map.class);
					System.out.println(CreateIGMap);
					System.out.println("MHandler服务器返回信息:" + CreateIGMap.get("RETCODE"));
					// Only a RETCODE of "success" closes the screen; any other value dismisses the
					// progress dialog and shows a failure toast.
					if (CreateIGMap.get("RETCODE") != null && CreateIGMap.get("RETCODE").equals("success")) {
						ProgressDialog.show(context, "", "申请中.....请稍后!").dismiss();
						pd.dismiss();
						finish();
					} else {
						pd.dismiss();
						Toast.makeText(context, "申请失败", Toast.LENGTH_LONG).show();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				Toast toast = Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG);
				toast.show();
				System.out.println("服务器请求失败！");
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog so it is not left open when the activity is destroyed.
		pd.dismiss();
	}
}
