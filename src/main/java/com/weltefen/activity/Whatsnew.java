/*
 * First-run guide: six pages in a ViewPager, with a row of dots marking the current page. All page
 * views are inflated up front and the adapter attaches and detaches those same instances. The
 * start button on the last page saves isFirstIn as false in the first_pref preferences, opens the
 * login screen and closes the guide.
 */
package com.weltefen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltefen.R;

/**
 * 第一次运行的引导页
 */
public class Whatsnew extends Activity {
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * PAGES and DOTS must have the same length; the pager uses PAGES and showDot walks DOTS by the
	 * same index.
	 */
	private static final int[] PAGES = { R.layout.whats1, R.layout.whats2,
			R.layout.whats3, R.layout.whats4, R.layout.whats5, R.layout.whats6 };
	private static final int[] DOTS = { R.id.page0, R.id.page1, R.id.page2,
			R.id.page3, R.id.page4, R.id.page5 };
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View[] views = new View[PAGES.length];
		for (int i = 0; i < PAGES.length; i++) {
			views[i] = inflater.inflate(PAGES[i], null);
		}
		// Only the last page has the start button.
		views[PAGES.length - 1].findViewById(R.id.whats_start).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startLogin();
					}
				});
		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key, because instantiateItem returns the view itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views[position]);
				return views[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// Marks the first dot at start, since the listener fires only when the page changes.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < DOTS.length; i++) {
			((ImageView) findViewById(DOTS[i])).setImageResource(i == position
					? R.drawable.page_now : R.drawable.page);
		}
	}

	/**
	 * 引导结束：以后不再显示，进入登录界面
	 */
	private void startLogin() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes the flag synchronously, so it is saved before the login screen starts.
		preferences.edit().putBoolean("isFirstIn", false).commit();
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing the guide means Back from the login screen does not return to it.
		finish();
	}
}
