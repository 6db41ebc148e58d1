/*
 * Previews the locally selected images for a new information post and lets each page remove its
 * image. The activity, its adapter and every LaunchImageDetailFragment share one urls list.
 * removeItem mutates that list, and the following notifyDataSetChanged rebuilds every page and
 * refreshes the indicator. finish() always sends the surviving list back as "selectedImage" with
 * RESULT_OK.
 */
package com.weltefen.activity.information.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.widget.infophotoview.HackyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发资讯时预览已选的图片，每页可删除当前图片（LaunchImageDetailFragment）
 * 启动参数：selectedImage（List<String> 本地图片路径），image_index（从第几张开始）
 * 关闭时以 RESULT_OK 返回剩下的图片 "selectedImage"
 */
public class LaunchImagePagerActivity extends BaseActivity {
	private HackyViewPager pager;
	private TextView indicator;
	private ImagePagerAdapter adapter;
	/**
	 * Single shared list: the adapter's count, each page's path, the indicator total and the
	 * returned result all read it.
	 */
	private List<String> urls;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// The cast is unchecked; the launching code is expected to put a List<String> under this
		// key.
		urls = (List<String>) getIntent().getSerializableExtra("selectedImage");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("image_index", 0);

		pager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		adapter = new ImagePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator();
			}
		});
		pager.setCurrentItem(index);
		showIndicator();
	}

	private void showIndicator() {
		// Uses getCurrentItem instead of a stored index, so after a removal it shows the page the
		// pager actually moved to.
		indicator.setText((pager.getCurrentItem() + 1) + "/" + urls.size());
	}

	@Override
	public void finish() {
		// Overriding finish means any close that goes through it, including the default back key,
		// returns the current list.
		Intent data = new Intent();
		data.putExtra("selectedImage", (Serializable) urls);
		setResult(RESULT_OK, data);
		super.finish();
	}

	public class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page receives this adapter and the pager along with its path.
			return new LaunchImageDetailFragment(urls.get(position), this, pager);
		}

		/**
		 * 删除第index张图片，之后需调用 notifyDataSetChanged
		 */
		public void removeItem(int index) {
			// Removes by index from the shared list, so getCount shrinks at once and finish() no
			// longer returns the entry. For example, removing index 1 from [a, b, c] leaves [a,
			// c].
			urls.remove(index);
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后所有页面重新创建，后面的图片前移
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged() {
			// super runs first so the pager already has the new count and current item when the
			// indicator reads them.
			super.notifyDataSetChanged();
			showIndicator();
		}
	}
}
