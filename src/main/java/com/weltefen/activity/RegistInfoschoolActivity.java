/*
 * Shows the schools of the college chosen on the previous screen, saves the one the user picks and
 * opens RegistInfoEnrollmentActivity. onCreate reads the college id from PreferenceUtils and
 * requests that college's schools. The search button repeats the same request, and mHandler
 * filters the SCHOOLS reply by the search field's text before filling the list. A row click
 * matches the chosen name against schoolList, stores its name and scid in preferences and starts
 * the enrollment screen. schoolList is shared between the handler that fills it and the click
 * listener that reads it.
 */
package com.weltefen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.weltefen.R;
import com.weltefen.adapter.regist.college.RegistInfoCollegeAdapter;
import com.weltefen.controller.college.CollegeInfoController;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings("rawtypes")
   public class RegistInfoschoolActivity extends BaseActivity {
	@ViewInject(R.id.Reg_school_view)
	private TextView Reg_school_view;
	
	@ViewInject(R.id.Reg_school_name_edittext)
	private EditText Reg_school_name_edittext;
	
	@ViewInject(R.id.regist_infor_listview)
	private ListView list;
	
	Handler mainHandler;
	private String collegeName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_info_school);

		ViewUtils.inject(this);

		Typeface font =  Typeface.createFromAsset(getAssets(),"fonts/font.otf"); //字体
		Typeface type = Typeface.createFromAsset(getAssets(), "iconfont.ttf");	//图标
		// The handler must exist before the request below so the reply has a target. Because it is
		// created here, it is bound to the UI thread's looper.
		mainHandler=new mHandler();
		
        Reg_school_view.setTypeface(type);
        CollegeInfoController collegeInfoController=new CollegeInfoController();
        //获取数据
        Bundle b=getIntent().getExtras();
        // The id and name come from preferences written by RegistInfoCollegeActivity, not from the
        // intent extras.
        String collegeCoid=PreferenceUtils.getInstance(getBaseContext()).getSettingUserCOLLEGEID();
        collegeName=PreferenceUtils.getInstance(getBaseContext()).getSettingUserCOLLEGENAME();
        
        // Loads the college's schools on entry. The search field is still empty, so the handler's
        // filter keeps every name.
        CollegeInfoController.GetSchoolInfo(collegeCoid, mainHandler, 1);
        
        
        
        
        //点击列表项目
      AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override    
            public void onItemClick(AdapterView<?> parent, View view, int position,   
                    long id) {   
            	//记录view中的触发事件  
            	TextView text1 =(TextView)view.findViewById(R.id.regist_info_college_item_textview); 
            	//把点选的数据写入输入框
            	Reg_school_name_edittext.setText(text1.getText().toString());
            	//*********记录点选数据-----======
            	Bundle bundle=new Bundle();
        	  	

        		// Exact name match against the last reply. Rows exist only after mHandler has set
        		// schoolList, so the list is filled by the time a row is clicked.
        		for(Map<String, Object> map:schoolList){        			
        			if(map.get("name").toString().equals(text1.getText().toString())){
        				System.out.println("校验通过");
        				Intent intent=new Intent(RegistInfoschoolActivity.this,RegistInfoEnrollmentActivity.class);
        				PreferenceUtils.getInstance(getBaseContext()).setSettingUserSCHOOLNAME(text1.getText().toString());
        				// Saves scid alongside the name before the next screen starts.
        				PreferenceUtils.getInstance(getBaseContext()).setSettingUserSCHOOLID(map.get("scid").toString());
                        startActivity(intent); 
        			}
				}
            }    
        }; 
        list.setOnItemClickListener(itemClickListener);
	}
	

	/**
	 * 搜索按钮
	 */
	@OnClick(R.id.serach)
	public void serach(View view){		
		// A new UI-thread handler is made per search. The request carries only the college id, not
		// the search text.
		mainHandler=new mHandler();
		String schoolName=Reg_school_name_edittext.getText().toString().trim();
		CollegeInfoController collegeInfoController=new CollegeInfoController();
		
		// 关闭虚拟键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		// Always true; an empty name lists every school.
		if(schoolName!=null){
			// 重新获取本校的学院，回复中只显示名字含有关键字的
			CollegeInfoController.GetSchoolInfo(PreferenceUtils.getInstance(getBaseContext()).getSettingUserCOLLEGEID(), mainHandler, 1);
		}		
	}
	 /**
	  * The unfiltered entries from the last SCHOOLS reply, each read by name and scid.
	  */
	 private List<Map<String, Object>> schoolList;
	 RegistInfoCollegeAdapter registInfoSchoolAdapter;
	class mHandler extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b=msg.getData();
				Map schoolMap=null;
				ObjectMapper objectMapper = new ObjectMapper();
				try {
					schoolMap = objectMapper.readValue(b.getString("json"), Map.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				if(schoolMap==null){
					break;
				}
				System.out.println("----------->RegistInfocollegeRETCODE:"+schoolMap.get("SCHOOLS"));
				//固定写法
				schoolList =(List) schoolMap.get("SCHOOLS");
				/**
				 * 通过添加value 给adapter并调用adapter.notifyDataSetChanged();更新数据
				 */
				List<String> content = new ArrayList<String>();
				// schoolList keeps the full reply, while only the filtered names go to the
				// adapter.
				for(Map<String, Object> map:schoolList){
					// Filtering happens here on the client, as a case-sensitive substring test on
					// the trimmed field text. With " math " in the field, "Applied math" is kept
					// and "Math" is dropped.
					if(map.get("name").toString().contains(Reg_school_name_edittext.getText().toString().trim()))
					content.add(map.get("name").toString());

				}
				// Each reply gets a new adapter whose rows replace the previous results.
				registInfoSchoolAdapter = new RegistInfoCollegeAdapter();
				registInfoSchoolAdapter.setData(getApplicationContext(),content);
				list.setAdapter(registInfoSchoolAdapter);			
				registInfoSchoolAdapter.notifyDataSetChanged();

				break;
				
			case -1:

				// A what of -1 only shows this toast, and the list shown is left unchanged.
				Toast.makeText(RegistInfoschoolActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}


	}

}
