/*
 * Lets the user search colleges by name and pick one, then saves the choice and opens
 * RegistInfoschoolActivity. The search button sends the typed text to CollegeInfoController along
 * with an mHandler. The handler parses the JSON reply, keeps the COLLEGES entries in collegeList
 * and shows their names in the list. Picking a row, or pressing the keyboard's Done key, matches
 * the name against collegeList, saves the entry's coid and name in PreferenceUtils and starts the
 * next screen. Both ways of choosing depend on a reply having arrived, because collegeList is
 * filled only by the handler.
 */
package com.weltefen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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

/**
 * 
 * 描述：
 * 学校定位界面逻辑
 *
 */
public class RegistInfoCollegeActivity extends BaseActivity {

	@ViewInject(R.id.serach)
	private Button searchButton;
	@ViewInject(R.id.Reg_college_view)
	private TextView Reg_college_view;

	@ViewInject(R.id.Reg_college_name_edittext)
	private EditText Reg_college_name_edittext;

	@ViewInject(R.id.regist_infor_listview)
	private ListView list;


	/**
	 * Holds the field text last sent as the search key.
	 */
	private String Reg_college_name1;

	Handler mainHandler;

	RegistInfoCollegeAdapter registInfoCollegeAdapter;

	/**
	 * Holds the college maps from the last reply, each read by its name and coid keys. It stays
	 * null until the first reply arrives, and the Done listener guards against that by iterating
	 * an empty list instead.
	 */
	private List<Map<String, Object>> collegeList; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_info_college);

		// Binds the @ViewInject fields and the @OnClick search method to views in the layout. It
		// must run after setContentView, and the fields stay null until it does.
		ViewUtils.inject(this);
		Typeface font =  Typeface.createFromAsset(getAssets(),"fonts/font.otf"); //字体
		Typeface type = Typeface.createFromAsset(getAssets(), "iconfont.ttf");	//图标
		Reg_college_view.setTypeface(type);




		//点击列表项目
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//记录view中的触发事件
				TextView text1 =(TextView)view.findViewById(R.id.regist_info_college_item_textview);
				//把点选的数据写入输入框
				Reg_college_name_edittext.setText(text1.getText().toString());
				//*********记录点选数据-----======
				for(Map<String, Object> map:collegeList){
					// Matching is by exact, case-sensitive name. The row text comes from an
					// adapter built from these same names, so a clicked row normally finds its
					// entry.
					if(map.get("name").toString().equals(text1.getText().toString())){
						System.out.println("校验通过");
						Intent intent=new Intent(RegistInfoCollegeActivity.this,RegistInfoschoolActivity.class);
						// The id and name go to preferences rather than intent extras, and
						// RegistInfoschoolActivity reads both back from preferences in its
						// onCreate.
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserCOLLEGEID(String.valueOf(map.get("coid").toString()));
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserCOLLEGENAME(text1.getText().toString());
						startActivity(intent); 
					}
				}

			}

		};
		list.setOnItemClickListener(itemClickListener);
		// Pressing Done on the keyboard runs the same name match as a row click.
		Reg_college_name_edittext.setOnEditorActionListener(onEditorActionListener);

	}


	/**
	 * 搜索按钮
	 */

	@OnClick(R.id.serach)

	public void serach(View view){			
		// Each search creates a new handler on the UI thread, so replies run on the main looper
		// and may update the list and show toasts.
		mainHandler=new mHandler();
		Reg_college_name1=Reg_college_name_edittext.getText().toString().trim();
		Reg_college_name1=Reg_college_name_edittext.getText().toString();

		
		// 关闭虚拟键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		
		
		if(Reg_college_name1!=null){
			try {
				// The last argument 1 is the what value that mHandler's case 1 reads as a JSON
				// reply.
				CollegeInfoController.GetCollegeInfo(null, Reg_college_name1, mainHandler, 1);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}

		}


	}
	/**
	 * Expects what 1 with a "json" string in the message data. That string holds an object whose
	 * COLLEGES key maps to a list of maps with name and coid. A what of -1 shows a failure toast,
	 * and any other code is ignored.
	 */
	class mHandler extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b=msg.getData();
				Map collegeMap=null;
				ObjectMapper objectMapper = new ObjectMapper();
				try {
					// Jackson maps the JSON object to nested Maps and Lists. A parse error leaves
					// collegeMap null, so the reply is dropped below without touching the list.
					collegeMap = objectMapper.readValue(b.getString("json"), Map.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				if(collegeMap==null){
					break;
				}
				System.out.println("----------->RegistInfocollegeRETCODE:"+collegeMap.get("COLLEGES"));
				collegeList = (List) collegeMap.get("COLLEGES");
				/**
				 * 通过添加value 给adapter并调用adapter.notifyDataSetChanged();更新数据
				 */
				List<String> content = new ArrayList<String>();
				for(Map<String, Object> map:collegeList){

					content.add(map.get("name").toString());

				}
				// Each reply gets a fresh adapter that replaces the old one, so the list shows
				// only the latest results. For example, a reply with three colleges yields three
				// rows, in reply order.
				registInfoCollegeAdapter = new RegistInfoCollegeAdapter();
				registInfoCollegeAdapter.setData(getApplicationContext(),content);
				list.setAdapter(registInfoCollegeAdapter);			
				registInfoCollegeAdapter.notifyDataSetChanged();

				break;
			case -1:

				Toast.makeText(RegistInfoCollegeActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}


	}

	/**
	 * 
	 * 监听查询进入输入法的确定按钮并实现进程跳转
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only Done sets this to true and so consumes the event. Null and send actions are
			// just logged and return false, which leaves default handling to the TextView.
			boolean msg=false;
			switch (actionId) {
			case EditorInfo.IME_NULL:
				System.out.println("null for default_content: " + v.getText());
				break;
			case EditorInfo.IME_ACTION_SEND:
				System.out.println("action send for email_content: " + v.getText());
				break;
			case EditorInfo.IME_ACTION_DONE:				
				String college=v.getText().toString();
				System.out.println("number_content: " + v.getText());
				Bundle bundle=new Bundle();
				//判断输入是否正确
				boolean matched=false;
				// Before any reply collegeList is null, so an empty list is iterated here and the
				// mismatch toast shows.
				for(Map<String, Object> map:collegeList!=null?collegeList:new ArrayList<Map<String, Object>>()){
					if(!map.get("name").toString().equals(college)){
						System.out.println("校园名称匹配错误!");
					}else{
						matched=true;
						System.out.println("校验通过");
						Intent intent=new Intent(RegistInfoCollegeActivity.this,RegistInfoschoolActivity.class);
						// Unlike the row click, this path also passes the coid and name as extras.
						// The next screen reads the preferences regardless.
						bundle.putString("collegeCoid", String.valueOf(map.get("coid").toString()));
						bundle.putString("collegeName", college);
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserCOLLEGEID(String.valueOf(map.get("coid").toString()));
						PreferenceUtils.getInstance(getBaseContext()).setSettingUserCOLLEGENAME(college);
						intent.putExtras(bundle);
						startActivity(intent); 
						// Stops at the first matching name, so only one screen starts even when
						// names repeat.
						break;
					}
				}
				if(!matched){
					Toast.makeText(getApplicationContext(), "校园名称匹配错误!", Toast.LENGTH_SHORT).show();
				}
				msg=true;
				break;
			}
			return msg;
		}
	};
}
