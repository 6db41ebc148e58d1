/*
 * Shows an activity's photos in a swipeable pager, one PhotoDetailFragement per photo, starting at
 * the tapped photo. The list and the start index come from the intent extras photoDetailList and
 * clickedIndex. The adapter hands each fragment the whole list, its own entry, its position, the
 * adapter and the pager, and deletePhoto removes an entry and refreshes the pager.
 */
package com.weltefen.activity.activities.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.widget.infophotoview.HackyViewPager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 活动照片的详情
 * 使用fragment显示
 */
public class PhotoDetailActivity extends BaseActivity {
	private HackyViewPager pager=null;
	private Intent intent=null;
	private List<Map<String,Object>> itemList=null;
	private int clickedIndex=0; //点击的照片的索引值
	private ImagePagerAdapter adapter=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_photos_detail);
		
		this.intent = this.getIntent();
		// Defaults to 0, the first photo, when the extra is absent.
		this.clickedIndex = intent.getIntExtra("clickedIndex", 0);
		Serializable serializableData = intent.getSerializableExtra("photoDetailList");
		this.itemList = (List<Map<String,Object>>)serializableData;
		
		this.pager = (HackyViewPager)findViewById(R.id.pager);
		adapter = new ImagePagerAdapter(getSupportFragmentManager(), this.itemList,clickedIndex);
		pager.setAdapter(adapter);
		
		// Follows setAdapter, since the pager can only move to an index the adapter provides.
		pager.setCurrentItem(clickedIndex);
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	class ImagePagerAdapter extends FragmentStatePagerAdapter {
	  /** 数据源  */
	  private List<Map<String,Object>> itemtList=null;
	  private int index;
	  /** 构造器 */
	  public ImagePagerAdapter(FragmentManager fragmentManager,List<Map<String,Object>> itemtList,int index) {
	    super(fragmentManager);
	    this.itemtList=itemtList;
	    this.index=index;
	  }
	
	  @Override
	  public int getCount() {
	    // A missing list yields an empty pager instead of a NullPointerException.
	    return itemtList == null ? 0 : this.itemtList.size();
	  }
	  
	  @Override
	  public Fragment getItem(int position) {
		  return PhotoDetailFragement.newInstance(this.itemtList, this.itemtList.get(position) ,position,this,pager);
	  }
	  
	  /**
	   * 删除当前选择照片
	   * @param index
	   */
	  public void deletePhoto(int index) {
		  // Removes the entry from the activity's itemList, the same list instance passed to this
		  // adapter's constructor, so getCount drops by one.
		  itemList.remove(index);
		  this.notifyDataSetChanged();
	  }
	}
		
	  @Override
	   public View onCreateView(String name, Context context, AttributeSet attrs) {
	   View view = super.onCreateView(name, context, attrs);
	   return view;
	   }
}
