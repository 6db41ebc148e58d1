/*
 * Searches one of four categories (activities, group, IG, people) for the typed key. Clicking a
 * category row swaps the icons and sets the four flags so exactly one is true; the send button
 * calls the SearchController method for that flag, passing mainHandler and a category code as the
 * message what. The handler parses the reply's JSON, pulls the result list under a
 * category-specific key, hands it to the shared SearchAdapter with the current flags, and shows
 * either the list or an empty-result image. The category row is hidden while results are shown and
 * brought back by the clear button.
 */
package com.weltefen.activity.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.search.SearchAdapter;
import com.weltefen.controller.search.SearchController;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class SearchActivity extends BaseActivity {

	private EditText searchEdit;
	private Button delButton;
	private Button sendButton;
	private RelativeLayout activitiesRel;
	private RelativeLayout groupRel;
	private RelativeLayout IGRel;
	private RelativeLayout peopleRel;
	private ImageView activitiesImgView;
	private ImageView groupImgView;
	private ImageView IGImgView;
	private ImageView peopleImgView;
	private ImageView blankImage;
	private ListView mListView;
	private RelativeLayout typeRel;
	private Handler mainHandler;
	private myOnClick myClick;
	private SearchAdapter adapter;
	/**
	 * Selection flags: exactly one is true at a time, starting with people; each category click
	 * sets all four, and send checks them in the order activities, group, IG, people.
	 */
	private boolean isPeople=true;
	private boolean isActivities=false;
	private boolean isGroup=false;
	private boolean isIG=false;
	
	/**
	 * Each code is both the what value given to SearchController and the handler case that parses
	 * that category's reply; the handler also treats -1 as a failed request.
	 */
	private static final int ACTIVITIES=1;
	private static final int GROUP=2;
	private static final int IG=3;
	private static final int PEOPLE=4;
	
	/**
	 * Set to the activity in onCreate and used by the group reply branch when it fills the
	 * adapter.
	 */
	private Context context = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		myClick=new myOnClick();
		mainHandler=new mHandler();
		// One adapter is reused for every category; each reply replaces its data with setData.
		adapter=new SearchAdapter(this);
		blankImage=(ImageView)findViewById(R.id.search_blank);
		mListView=(ListView) findViewById(R.id.search_listview);
		activitiesRel=(RelativeLayout) findViewById(R.id.search_type_activities);
		groupRel=(RelativeLayout) findViewById(R.id.search_type_group);
		IGRel=(RelativeLayout) findViewById(R.id.search_type_ig);
		peopleRel=(RelativeLayout) findViewById(R.id.search_type_people);
		
		activitiesImgView=(ImageView) findViewById(R.id.search_button_activities);
		groupImgView=(ImageView) findViewById(R.id.search_button_group);
		IGImgView=(ImageView) findViewById(R.id.search_button_ig);
		peopleImgView=(ImageView) findViewById(R.id.search_button_people);
		searchEdit=(EditText) findViewById(R.id.search_edit);
		sendButton=(Button)findViewById(R.id.search_send);
		delButton=(Button)findViewById(R.id.search_del);
		typeRel=(RelativeLayout) findViewById(R.id.search_type_rel);
		
		context = this;
		
		activitiesRel.setOnClickListener(myClick);
		groupRel.setOnClickListener(myClick);
		IGRel.setOnClickListener(myClick);
		peopleRel.setOnClickListener(myClick);
		sendButton.setOnClickListener(myClick);
		delButton.setOnClickListener(myClick);
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button only while the field holds text, so emptying the field,
				// including from the clear button, hides the button again.
				if (searchEdit.getText().toString()!=null&&!searchEdit.getText().toString().equals("")) {
					delButton.setVisibility(View.VISIBLE);
				}else {
					delButton.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Not static, so it reads the activity's views, adapter and flags directly; it handles
	 * messages on the looper of the thread that created it, the main thread here since onCreate
	 * builds it.
	 */
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Replies are dispatched on what; any code not listed is ignored.
			switch (msg.what) {
			case -1:
				Toast.makeText(SearchActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			case ACTIVITIES:
				Bundle activitiesData = msg.getData();
				try {
					ObjectMapper mapper = new ObjectMapper();
					// The reply JSON comes from the bundle's "json" entry; events sit under
					// "EVENTS", and the branches below use "GROUPS", "IGS" and "USERS".
					Map<String, Object> activitiesMap = mapper.readValue(activitiesData.getString("json"), Map.class);
					List<Map<String, Object>> activitiesList=(List<Map<String, Object>>) activitiesMap.get("EVENTS");
					
					// The flags are read when the reply arrives, so they reflect the category
					// selected at that moment rather than when the search was sent.
					adapter.setData(SearchActivity.this.getApplicationContext(), activitiesList,isPeople,isIG,isGroup,isActivities);
					// A missing or empty list shows the empty-search image and detaches the
					// adapter, so results from an earlier search are cleared; a non-empty list
					// hides the image and attaches the adapter again.
					if (activitiesMap!=null&&activitiesList!=null&&activitiesList.size()!=0) {
						blankImage.setVisibility(View.GONE);
						mListView.setAdapter(adapter);		
					}else {
						blankImage.setVisibility(View.VISIBLE);
						blankImage.setImageDrawable(getResources().getDrawable(R.drawable.emtpy_search));
						mListView.setAdapter(null);
					}
					
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case GROUP:
				Bundle groupData = msg.getData();
				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> groupMap = mapper.readValue(groupData.getString("json"), Map.class);
					List<Map<String, Object>> groupList=(List<Map<String, Object>>) groupMap.get("GROUPS");
					
					// Uses the activity itself from the context field, where the other branches
					// pass the application context.
					adapter.setData(context, groupList,isPeople,isIG,isGroup,isActivities);
					if (groupMap!=null&&groupList!=null&&groupList.size()!=0) {
						blankImage.setVisibility(View.GONE);
						mListView.setAdapter(adapter);
					}else {
						blankImage.setVisibility(View.VISIBLE);
						blankImage.setImageDrawable(getResources().getDrawable(R.drawable.emtpy_search));
						mListView.setAdapter(null);
					}
					
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case IG:
				Bundle IGData = msg.getData();
				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> IGMap = mapper.readValue(IGData.getString("json"), Map.class);
					List<Map<String, Object>> IGList=(List<Map<String, Object>>) IGMap.get("IGS");
					
					adapter.setData(SearchActivity.this.getApplicationContext(), IGList,isPeople,isIG,isGroup,isActivities);
					if (IGMap!=null&&IGList!=null&&IGList.size()!=0) {
						blankImage.setVisibility(View.GONE);
						mListView.setAdapter(adapter);
					}else {
						blankImage.setVisibility(View.VISIBLE);
						blankImage.setImageDrawable(getResources().getDrawable(R.drawable.emtpy_search));
						mListView.setAdapter(null);
					}
					
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case PEOPLE:
				Bundle peopleData = msg.getData();
				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> peopleMap = mapper.readValue(peopleData.getString("json"), Map.class);
					List<Map<String, Object>> peopleList=(List<Map<String, Object>>) peopleMap.get("USERS");
					
					adapter.setData(SearchActivity.this.getApplicationContext(), peopleList,isPeople,isIG,isGroup,isActivities);
					if (peopleMap!=null&&peopleList!=null&&peopleList.size()!=0) {
						blankImage.setVisibility(View.GONE);
						mListView.setAdapter(adapter);
					}else {
						blankImage.setVisibility(View.VISIBLE);
						blankImage.setImageDrawable(getResources().getDrawable(R.drawable.emtpy_search));
						mListView.setAdapter(null);
					}
					
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		
	}
	
	class myOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.search_del:
				// Clearing the text also fires afterTextChanged, which hides this button; the
				// category row returns so a new category can be picked, and any results or empty
				// image are removed.
				searchEdit.setText("");
				typeRel.setVisibility(View.VISIBLE);
				blankImage.setVisibility(View.GONE);
				mListView.setAdapter(null);
				break;
			case R.id.search_send:
				String key=searchEdit.getText().toString();
				// An empty key sends nothing and keeps the category row visible.
				if (searchEdit.getText().toString()!=null&&!searchEdit.getText().toString().equals("")) {
					// Only the first true flag is used; since the category clicks keep exactly one
					// true, that is the selected category, people by default.
					if (isActivities) {
						try {
							// Each search method reports back through mainHandler with the given
							// code; a JSON error while building the request is printed and the row
							// is still hidden.
							SearchController.searchActvities(SearchActivity.this.getApplicationContext(), key, mainHandler, ACTIVITIES);
						} catch (JsonProcessingException e) {
							e.printStackTrace();
						}
					}else if (isGroup) {
						try {
							SearchController.searchGroup(SearchActivity.this.getApplicationContext(), key, mainHandler, GROUP);
						} catch (JsonProcessingException e) {
							e.printStackTrace();
						}
					}else if (isIG) {
						try {
							SearchController.searchIG(SearchActivity.this.getApplicationContext(), key, mainHandler, IG);
						} catch (JsonProcessingException e) {
							e.printStackTrace();
						}
					}else if (isPeople) {
						try {
							SearchController.searchUser(SearchActivity.this.getApplicationContext(), key, mainHandler, PEOPLE);
						} catch (JsonProcessingException e) {
							e.printStackTrace();
						}
					}
					// Hides the category picker once a non-empty search is sent; the clear button
					// brings it back.
					typeRel.setVisibility(View.GONE);
				}
				break;
			case R.id.search_type_activities:
				// The chosen category gets its white icon and the other three their plain icons,
				// and the flags are set to match; the same pattern repeats for each category
				// below.
				activitiesImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_activity_white));
				groupImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_chatroom));
				IGImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_community));
				peopleImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_person));
				isActivities=true;
				isGroup=false;
				isIG=false;
				isPeople=false;
				break;
			case R.id.search_type_group:
				groupImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_chatroom_white));
				activitiesImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_activity));
				IGImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_community));
				peopleImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_person));
				
				isActivities=false;
				isGroup=true;
				isIG=false;
				isPeople=false;
				break;
			case R.id.search_type_ig:
				IGImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_community_white));
				activitiesImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_activity));
				groupImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_chatroom));
				peopleImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_person));
				
				isActivities=false;
				isGroup=false;
				isIG=true;
				isPeople=false;
				break;
			case R.id.search_type_people:
				peopleImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_person_white));
				activitiesImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_activity));
				groupImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_chatroom));
				IGImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_community));
				
				isActivities=false;
				isGroup=false;
				isIG=false;
				isPeople=true;
				break;

			}
		}

		
	}

}
