/*
 * Shows the signed-in user's profile from stored preferences and lets the user change the avatar,
 * birthday (with constellation), blood type, interests and signature. onCreate fills the views
 * once. Pickers and child activities write their choices back into the views or into the sign and
 * interestList fields. The save button copies these into preferences and sends them through
 * UserInfoController.updateUserInfo, whose reply arrives on mHandler. An image returned for
 * request code 1 or 2 is downsampled and uploaded on an AsyncTask, and its file id is registered
 * through updateUserIcon, whose reply on MMHandler stores the id and redraws the avatar.
 */
package com.weltefen.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.Constant;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.activity.RegistInterestActivity;
import com.weltefen.activity.activities.date.BirthSelectActivity;
import com.weltefen.activity.activities.date.DateSelectActivity;
import com.weltefen.activity.activities.details.ImageSelectDialog;
import com.weltefen.activity.group.FileUtil;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.utils.HandlerResponseHandler;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.BitmapUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Each request has its own progress dialog: pd for the profile save and progressDialog for the
 * avatar upload, and each is dismissed by the handler that receives that request's reply.
 */
public class ChangeUserInforActivity extends BaseActivity {

	private CircularImage iconImage;
	private TextView nameTextView;
	private TextView sexTextView;
	private TextView constellationTextView;
	/**
	 * An EditText rather than a TextView; the birthday popup writes into it, and the save button
	 * reads its trimmed text back.
	 */
	private EditText birthTextView;
	private TextView bloodTypeTextView;
	private TextView collegeTextView;
	private TextView schoolTextView;
	private TextView enrollTextView;
	private TextView aboutTextView;
	private TextView interestTextView;
	
	private Button edit;
	private boolean isEdit = false;
	
	/**
	 * The message code that updateUserInfo is given together with mainHandler; mHandler matches it
	 * to recognise the save reply.
	 */
	private final static int UPDATE_USER_INFO = 1;
	
	/**
	 * Values read from preferences in onCreate to seed the views; icon is re-read in onResume, and
	 * sign can later be replaced by the signature editor and is what the save button sends.
	 */
	private String icon,name,sex,college,school,enroll,sign,birth,constellation,bloodType;
	/**
	 * interest is the stored list shown at start; interestList stays null until the interest
	 * picker returns, and only interestList is saved and sent.
	 */
	private List<String> interest;
	private List<String> interestList;
	
	private ImageView birthEdit, bloodTypeEdit, interestEdit, aboutEdit; 
	private RelativeLayout birthRel, bloodRel,interestRel, signRel;
	
	private DateSelectActivity dateSelectActivity;
	
    Handler mainHandler;
    /**
     * Session key read from preferences and passed to every upload and update call in this class.
     */
    String transKey;
	
	Context context=null;
	
	ProgressDialog progressDialog=null;
	
	private ProgressDialog pd;
	
	/**
	 * Request code for EditSignActivity, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_EDIT_SIGN = 4;
	
	/**
	 * First file id returned by the upload; kept so MMHandler can store and display it once the
	 * icon update reply arrives.
	 */
	String imageId=null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_change_user_infor);
		
		myOnClick myclick = new myOnClick();
		mainHandler = new mHandler();
        context = this;
		
		nameTextView = (TextView) findViewById(R.id.mine_change_user_infor_name);
		sexTextView = (TextView) findViewById(R.id.mine_change_user_infor_sex);
		constellationTextView = (TextView) findViewById(R.id.mine_change_user_infor_constellation);
		birthTextView = (EditText) findViewById(R.id.mine_change_user_infor_birth);
		bloodTypeTextView = (TextView) findViewById(R.id.mine_change_user_infor_bloodtype);
		collegeTextView = (TextView) findViewById(R.id.mine_change_user_infor_college);
		schoolTextView = (TextView) findViewById(R.id.mine_change_user_infor_school);
		enrollTextView = (TextView) findViewById(R.id.mine_change_user_infor_enroll);
		aboutTextView = (TextView) findViewById(R.id.mine_change_user_infor_sign);
		interestTextView = (TextView) findViewById(R.id.mine_change_user_infor_interest);
		iconImage = (CircularImage) findViewById(R.id.cover_user_photo);
		
		interestRel = (RelativeLayout) findViewById(R.id.mine_change_user_infor_interest_rel);
		
		bloodRel = (RelativeLayout)findViewById(R.id.mine_change_user_infor_bloodtype_rel);
		signRel = (RelativeLayout)findViewById(R.id.mine_change_user_infor_sign_rel);
		
		transKey = PreferenceUtils.getInstance(this).getSettingUserTRANSKEY();
		
		
		// Tapping the avatar opens ImageSelectDialog; images chosen there come back through
		// onActivityResult under request codes 1 or 2.
		iconImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			         ImageSelectDialog mMenuViewAddAddress = new ImageSelectDialog(context, R.style.SelectDialog);
			          mMenuViewAddAddress.show();
				
			}
			
		});
		
		edit = (Button) findViewById(R.id.mine_change_user_infor_right_btn);
		birthEdit = (ImageView) findViewById(R.id.mine_change_user_infor_birth_edit);
		bloodTypeEdit = (ImageView) findViewById(R.id.mine_change_user_infor_bloodtype_edit);
		interestEdit = (ImageView) findViewById(R.id.mine_change_user_infor_interest_edit);
		aboutEdit = (ImageView) findViewById(R.id.mine_change_user_infor_sign_edit);
		birthRel = (RelativeLayout) findViewById(R.id.mine_change_user_infor_birth_rel);
		
		// A single listener serves the save button and all four editable rows, dispatching on the
		// view id.
		edit.setOnClickListener(myclick);
		birthRel.setOnClickListener(myclick);
		interestRel.setOnClickListener(myclick);
		bloodRel.setOnClickListener(myclick);
		signRel.setOnClickListener(myclick);
		
		// 从SharedPreferences中取出用户信息
		icon = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserICON();
		name = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserName();
		sex = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserSex();
		college = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserCOLLEGEID();
		school = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserSCHOOLID();
		enroll = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserEnrollment();
		sign = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserABOUT();
		interest = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserInterest();
		birth = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserBirthday();
		constellation = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserConstellation();
		bloodType = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserBloodtype();
		
		// Only a non-empty stored icon is passed through urlUtils.isHttp with fixed size arguments
		// and loaded; otherwise the view is left as the layout sets it.
		if(icon != null && !icon.equals("")){
			icon = urlUtils.isHttp(icon, 70, 70, 90);
			XOImageLoader.getInstance().load(icon, iconImage);
		}
		
		nameTextView.setText(name);
		sexTextView.setText(sex);
		collegeTextView.setText(college);
		schoolTextView.setText(school);
		enrollTextView.setText(enroll);
		birthTextView.setText(birth);
		constellationTextView.setText(constellation);
		bloodTypeTextView.setText(bloodType);
	    
		// The stored signature is not displayed; the row shows a fixed prompt, while sign still
		// holds the stored value and is sent on save unless edited.
		aboutTextView.setText("点击修改个性签名");
		
		// Every interest gets two trailing spaces, so ["music", "film"] displays as "music  film
		// "; with a null list the text view is left unchanged.
		String sum = "";
		if(interest != null){
		  for(String infor:interest){
			String interestsum = infor + "  ";
		    sum = sum + interestsum;
		  }
		  interestTextView.setText(sum);
		}
		
		// Runs after every view is found, because it rewrites the layout params of four of them.
		intialize();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean flag = false;  
        // Back always finishes and consumes the key, so edits not yet saved are dropped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	finish();
            flag = true;  
        } else {  
            flag = super.onKeyDown(keyCode, event);  
        }  
        return flag;  
    }
	
    @Override  
    protected void onResume()  
    {  
    	super.onResume(); 
    
    	// Re-reads the icon on every resume, so the avatar follows the stored value after
    	// returning from another screen.
    	icon = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserICON();
    	icon = urlUtils.isHttp(icon, 70, 70, 90);
    	XOImageLoader.getInstance().load(icon, iconImage);
    	
    }
    /**
     * Shares the value 1 with UPDATE_USER_INFO, but the two never meet: this one is a request code
     * and the other a handler message code.
     */
    private static final int UPLOAD_PHONE_ICON=1;
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode){
        case UPLOAD_PHONE_ICON:
        	switch(resultCode){
        	     case Activity.RESULT_OK:
                  	 
                     // Turns the content Uri returned by the picker into a file path that
                     // FileInputStream can open.
                     String  originPath=FileUtil.getImageAbsolutePath(context, data.getData());
                     Bitmap originBitmap= null;
                     BitmapFactory.Options options=new BitmapFactory.Options();
           		     options.inPreferredConfig = Bitmap.Config.RGB_565;
           		     // The first decode reads only the image size into options, without allocating
           		     // pixels.
           		     options.inJustDecodeBounds=true;
           		     try {
        			   BitmapFactory.decodeStream(new FileInputStream(originPath),null,options);
        			   // Scales so the width lands near 480 px: 1920 px gives 4 and 1000 px gives
        			   // round(2.08) = 2; widths under 240 px give 0, which BitmapFactory treats
        			   // as 1.
        			   options.inSampleSize = Math.round((float)(options.outWidth/480f));
        			   options.inPreferredConfig = Bitmap.Config.RGB_565;
        			   // inSampleSize表示缩略图大小为原始图片大小的几分之一，若该值为3，
        			   // 则取出的缩略图的宽和高都是原始图片的1/3，图片大小就为原始大小的1/9
        			   options.inJustDecodeBounds = false;
        			   options.inPurgeable = true;
        			   options.inInputShareable = true;
        			   // A new stream is opened because the bounds pass has already consumed the
        			   // first one.
        			   originBitmap=BitmapFactory.decodeStream(new FileInputStream(originPath), null, options);
        		    } catch (FileNotFoundException e) {
        			   e.printStackTrace();
        		    }
                 
        		    // A missing file or undecodable image leaves originBitmap null; the user gets
        		    // a toast and no upload starts.
        		    if(originBitmap==null){
        			   Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
        			   break;
        		    }
        		    // The upload call takes an array of files, so the single image is wrapped as a
        		    // one-element array.
        		    final byte[] uploadImageBytes=BitmapUtils.Bitmap2Bytes(originBitmap);
        		    final byte[][] uploadImageBytesForHttpUtil=new byte[][]{uploadImageBytes};
                          //上传
        		    progressDialog=ProgressDialog.show(this, "", "信息修改中......");
          			new AsyncTask<byte[][], Void, ArrayList<String>>(){
          				@Override
          				protected ArrayList<String> doInBackground(byte[][]... params) {
          					ArrayList<String> fids=null;
          					
          					// Runs off the main thread; a null response map is turned into a null
          					// id list, which onPostExecute treats as failure.
          					Map<String,Object> map=HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey, uploadImageBytesForHttpUtil);
          					
          					fids=map==null?null:(ArrayList<String>)map.get("FIDS");
          					
          					return fids;
          				}
          				@Override
          				protected void onPostExecute(ArrayList<String> result) {
          					// A null or empty id list ends the flow here with a failure toast, so
          					// updateUserIcon is never called.
          					if(result==null||result.isEmpty()){
          						progressDialog.dismiss();
          						Toast.makeText(context, "头像更换失败", Toast.LENGTH_SHORT).show();
          						return;
          					}
          					// Only the first returned id is used; the icon update posts its reply
          					// to a new MMHandler with message code 1.
          					imageId=result.get(0);
          					UserInfoController.updateUserIcon(ChangeUserInforActivity.this.context, transKey, result.get(0), new MMHandler(), 1); 
          				}
          			}.execute(uploadImageBytesForHttpUtil);
            	 break;
  			
        	}
        	
        	 break;
		// Same decode-and-upload path as request code 1, but chosen by whether the returned intent
		// carries a Uri rather than by the result code.
		case 2:
			if(data!=null&&data.getData()!=null)
		    {
		    	 String  originPath=FileUtil.getImageAbsolutePath(context, data.getData());
                 Bitmap originBitmap= null;
                 BitmapFactory.Options options=new BitmapFactory.Options();
       		     options.inPreferredConfig = Bitmap.Config.RGB_565;
       		     options.inJustDecodeBounds=true;
       		     try {
    			   BitmapFactory.decodeStream(new FileInputStream(originPath),null,options);
    			   options.inSampleSize = Math.round((float)(options.outWidth/480f));
    			   options.inPreferredConfig = Bitmap.Config.RGB_565;
    			   // inSampleSize表示缩略图大小为原始图片大小的几分之一，若该值为3，
    			   // 则取出的缩略图的宽和高都是原始图片的1/3，图片大小就为原始大小的1/9
    			   options.inJustDecodeBounds = false;
    			   options.inPurgeable = true;
    			   options.inInputShareable = true;
    			   originBitmap=BitmapFactory.decodeStream(new FileInputStream(originPath), null, options);
    		   } catch (FileNotFoundException e) {
    			   e.printStackTrace();
    		   }
             
    		   if(originBitmap==null){
    			   Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
    			   break;
    		   }
    		   final byte[] uploadImageBytes=BitmapUtils.Bitmap2Bytes(originBitmap);
    		   final byte[][] uploadImageBytesForHttpUtil=new byte[][]{uploadImageBytes};
                         //上传
    		   progressDialog=ProgressDialog.show(this, "", "信息修改中......");
      			new AsyncTask<byte[][], Void, ArrayList<String>>(){
      				@Override
      				protected ArrayList<String> doInBackground(byte[][]... params) {
      					ArrayList<String> fids=null;
      					
      					Map<String,Object> map=HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey, uploadImageBytesForHttpUtil);
      					
      					fids=map==null?null:(ArrayList<String>)map.get("FIDS");
      					
      					return fids;
      				}
      				@Override
      				protected void onPostExecute(ArrayList<String> result) {
      					if(result==null||result.isEmpty()){
      						progressDialog.dismiss();
      						Toast.makeText(context, "头像更换失败", Toast.LENGTH_SHORT).show();
      						return;
      					}
      					imageId=result.get(0);
      					
      					UserInfoController.updateUserIcon(ChangeUserInforActivity.this.context, transKey, result.get(0), new MMHandler(), 1); 
      					
      				}
      			}.execute(uploadImageBytesForHttpUtil);
		    }
         
			break;
		case 3:
			switch (resultCode) {
			case RESULT_OK:
				// Replaces interestList, the list the save button sends, and shows it joined the
				// same way as in onCreate.
				interestList =  (List<String>) data.getExtras().getSerializable("interestList");
	            String sum = "";
	            if(interestList != null){
	              for(String infor:interestList){
	                String interest = infor + "  ";
	                sum = sum + interest;
	              }
	              interestTextView.setText(sum);
	            }
				break;
			}
			break;
			
		case REQUEST_CODE_EDIT_SIGN:
			switch (resultCode) {
			case RESULT_OK:
				// An empty returned signature leaves sign unchanged; otherwise the row shows a
				// fixed "changed" label instead of the new text.
				String returnData = data.getExtras().getString("sign");
				if (!TextUtils.isEmpty(returnData)) {
					sign = returnData;
					aboutTextView.setText("已修改");
				}
				break;
			}
			break;
         
        }
		
	}
    
    /**
     * Receives the reply to updateUserIcon for both image request codes.
     */
    @SuppressLint("HandlerLeak")
	class MMHandler extends Handler
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			
			// The upload dialog is dismissed first, on both success and failure.
			progressDialog.dismiss();
			// The 1 matches the message code passed to updateUserIcon.
			if (!HandlerResponseHandler.isSuccess(msg, 1)) {
				Toast.makeText(context, "头像更换失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The icon is mine only once the server has taken it.
			PreferenceUtils.getInstance(getApplicationContext()).setSettingUserICON(imageId);
			
            Toast.makeText(context, "头像更换成功",Toast.LENGTH_SHORT).show();
         
            // The stored id is turned into a loadable address with the one-argument isHttp before
            // the avatar is redrawn.
            if(imageId!=null){
     		 imageId=urlUtils.isHttp(imageId);
     		 XOImageLoader.getInstance().load(imageId, iconImage);
            }
			
		}
	}
	
	/**
	 * Pins the birthday, blood type, interest and signature text views to their row's right edge
	 * with a 10 dp margin, converted to pixels for this screen.
	 */
	public void intialize(){

		RelativeLayout.LayoutParams birthParams = (RelativeLayout.LayoutParams)birthTextView.getLayoutParams(); 
		birthParams.rightMargin =  dpTransformUtils.Dp2Px(getApplicationContext(), 10); 
		birthParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
		birthTextView.setLayoutParams(birthParams);
		
		RelativeLayout.LayoutParams bloodTypeParams = (RelativeLayout.LayoutParams)bloodTypeTextView.getLayoutParams(); 
		bloodTypeParams.rightMargin =  dpTransformUtils.Dp2Px(getApplicationContext(), 10); 
		bloodTypeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
		bloodTypeTextView.setLayoutParams(bloodTypeParams);
        
        RelativeLayout.LayoutParams interestParams = (RelativeLayout.LayoutParams)interestTextView.getLayoutParams(); 
        interestParams.rightMargin =  dpTransformUtils.Dp2Px(getApplicationContext(), 10); 
        interestParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
        interestTextView.setLayoutParams(interestParams);
        
        RelativeLayout.LayoutParams aboutParams = (RelativeLayout.LayoutParams)aboutTextView.getLayoutParams(); 
		aboutParams.rightMargin =  dpTransformUtils.Dp2Px(getApplicationContext(), 10); 
		aboutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
		aboutTextView.setLayoutParams(aboutParams);
	}

	/**
	 * Receives the reply to the profile save started by the save button; pd must already be
	 * showing, since both handled codes dismiss it.
	 */
	class mHandler extends Handler {
		public void handleMessage(Message msg) {
			Bundle data=null;   
			Map<String, Object> changeUserInforMap = null;
			// The message bundle is read only for codes other than -1, which carry no payload
			// here.
			if(msg!=null&&msg.what!=-1){
				data = msg.getData();
			}
			switch (msg.what) {
			case UPDATE_USER_INFO:
				pd.dismiss();
				try {
					// The JSON reply is parsed into a map and only printed; a parse failure is
					// logged, and nothing reaches the user in either case.
					changeUserInforMap = new ObjectMapper().readValue(data.getString("json"), Map.class);
					System.out.println("------->changeUserInforMap:" + changeUserInforMap);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// -1 is the failure code this handler treats as a network error, shown as a long
			// toast.
			case -1:
				pd.dismiss();
				Toast.makeText(
						ChangeUserInforActivity.this,
						"网络请求失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
	
	class myOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mine_change_user_infor_right_btn:
				// The signature comes from the sign field, not the row label, which only ever
				// shows a prompt or a fixed marker.
				String about = sign;
				String birthday = birthTextView.getText().toString().trim();
				String constellation = constellationTextView.getText().toString().trim();
				String bloodType = bloodTypeTextView.getText().toString().trim();
				
				// Each non-empty value is written to preferences before the request is sent, so
				// the local copy changes whatever the server replies.
				if(about!=null&&!about.equals("")){
					PreferenceUtils.getInstance(getApplicationContext()).setSettingUserABOUT(about);
		        }
				if( birthday!=null&&!birthday.equals("") ){
					PreferenceUtils.getInstance(getApplicationContext()).setSettingUserBirthday(birthday);
				}
				if(constellation!=null&&!constellation.equals("")){
					PreferenceUtils.getInstance(getApplicationContext()).setSettingUserConstellation(constellation);
		        }
				if(bloodType!=null&&!bloodType.equals("")){
					PreferenceUtils.getInstance(getApplicationContext()).setSettingUserBloodtype(bloodType);
		        }
				if(interestList!=null&&interestList.size()!=0){
					PreferenceUtils.getInstance(getApplicationContext()).setSettingUserInterest(interestList);
		        }
				
				// Indeterminate and not cancelable, so it stays until mHandler dismisses it.
				pd =ProgressDialog.show(ChangeUserInforActivity.this, "", "信息修改中......", true, false);
				
				// Passes null for two of the profile arguments and sends only these edited fields;
				// the reply is posted to mainHandler with UPDATE_USER_INFO.
				UserInfoController.updateUserInfo(getApplicationContext(), transKey, null, null, about, bloodType, birthday, constellation, interestList, mainHandler, UPDATE_USER_INFO);
				break;
			case R.id.mine_change_user_infor_birth_rel:
				// The popup writes the chosen date into birthTextView and the matching
				// constellation into constellationTextView, both of which are read back on save.
				BirthSelectActivity dateSelectActivity = new BirthSelectActivity((Activity) context, birthTextView,constellationTextView); 
				dateSelectActivity.showAtLocation(birthTextView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.mine_change_user_infor_bloodtype_rel:
				System.out.println("选择血型");
				// The dialog writes the chosen blood type straight into bloodTypeTextView.
				BloodTypeDialog BloodTypeDialog = new BloodTypeDialog(context, R.style.SelectDialog, bloodTypeTextView);
		        BloodTypeDialog.show();
				break;
			case R.id.mine_change_user_infor_interest_rel:
				Intent interestIntent = new Intent(ChangeUserInforActivity.this,RegistInterestActivity.class);
				// The flag tells the interest screen it was opened from here; its list comes back
				// under request code 3.
				interestIntent.putExtra("isChangeUserInfor", true);
				startActivityForResult(interestIntent, 3);
				break;
				
			// The signature editor's result comes back under REQUEST_CODE_EDIT_SIGN with the text
			// in the "sign" extra.
			case R.id.mine_change_user_infor_sign_rel:
				startActivityForResult(
						new Intent(ChangeUserInforActivity.this,EditSignActivity.class)
						,REQUEST_CODE_EDIT_SIGN);
			}
		}
	}
}
