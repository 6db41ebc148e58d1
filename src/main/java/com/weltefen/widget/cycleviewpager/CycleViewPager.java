/*
 * A Fragment that shows ImageViews in a ViewPager with one indicator dot per real image, reports
 * taps through ImageCycleViewListener, and can advance pages on a timer. setCycle must come before
 * setData, which builds the dots and the adapter and selects the start page; setWheel starts or
 * stops the timer posted on the handler. In cycle mode the caller supplies one extra copy at each
 * end, which onPageSelected maps to real dots and onPageScrollStateChanged replaces with the
 * matching real page once scrolling stops. currentPosition, isScrolling and releaseTime are shared
 * by the page callbacks, the timer and the click handler.
 */
package com.weltefen.widget.cycleviewpager;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltefen.R;
import com.weltefen.widget.cycleviewpager.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：在布局中以 fragment 声明。
 * 循环时 views 比 infos 多两张：第一张是最后一张图的副本，最后一张是第一张图的副本，
 * 滑到副本上时跳回对应的真实页。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
	/**
	 * Pages in adapter order, including both end copies in cycle mode; the adapter reads this list
	 * directly.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Real items only; in cycle mode page p corresponds to index p - 1.
	 */
	private List<ADInfo> infos;
	private ImageView[] indicators;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageCycleViewListener mImageCycleViewListener;
	private Handler handler = new Handler();
	private int time = 5000; // 轮播间隔
	/**
	 * Adapter position of the last selected page, not the index of the real item.
	 */
	private int currentPosition = 0;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private boolean isScrolling = false;
	/**
	 * The timer skips its turn until more than time - 500 ms has passed since scrolling last
	 * settled.
	 */
	private long releaseTime = 0; // 手指松开的时间，刚滑过时不自动翻页

	/**
	 * 点击图片的回调
	 */
	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setData uses viewPager and indicatorLayout, so it can only run after this view has been
		// created.
		View view = inflater.inflate(R.layout.fragment_activities_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		return view;
	}

	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		if (views.size() == 0) {
			// An empty list returns here, before the dots and the adapter are rebuilt.
			return;
		}
		imageViews.addAll(views);

		// 指示点：每张真实的图一个
		int count = isCycle ? views.size() - 2 : views.size();
		indicators = new ImageView[count];
		indicatorLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			View dot = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_activities_cycle_viewpager_indicator, indicatorLayout, false);
			indicators[i] = (ImageView) dot.findViewById(R.id.image_indicator);
			indicatorLayout.addView(dot);
		}

		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		// Cycle mode starts on page 1, the first real image, so the copy of the last image lies to
		// its left.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition);
		// Dot 0 is the first real image in both modes.
		setIndicator(0);
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 是否循环，须在setData之前调用
	 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/**
	 * 是否自动轮播
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing any pending run first keeps a single timer, so repeated calls do not speed up
		// the rotation.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	/**
	 * 轮播间隔（毫秒）
	 */
	public void setTime(int time) {
		// A run that is already pending keeps the old delay; the new value applies from the next
		// post.
		this.time = time;
	}

	/**
	 * 指示点居中显示
	 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
		// A value of 0 removes the ALIGN_PARENT_RIGHT rule, so CENTER_HORIZONTAL decides the
		// position.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling once the fragment is detached or rotation has been turned off.
			if (getActivity() == null || !isWheel) {
				return;
			}
			// Example with time 5000: a swipe that settled 4000 ms ago fails the 4500 ms check, so
			// this tick is skipped and the next one comes 5000 ms later.
			if (!isScrolling && System.currentTimeMillis() - releaseTime > time - 500
					&& imageViews.size() > 1) {
				int max = imageViews.size();
				// In plain mode the modulo wraps from the last page back to 0; in cycle mode the
				// page after the last real one is the copy of the first, which the idle handler
				// then swaps for page 1.
				viewPager.setCurrentItem((currentPosition + 1) % max, true);
			}
			handler.postDelayed(runnable, time);
		}
	};

	/**
	 * Any selected value outside the dot range leaves every dot plain.
	 */
	private void setIndicator(int selected) {
		if (indicators == null) {
			return;
		}
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == selected ? R.drawable.cycleviewpager_point_pre
					: R.drawable.cycleviewpager_point);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// max is the last adapter position, which holds the copy of the first image in cycle mode.
		int max = imageViews.size() - 1;
		if (isCycle) {
			// 副本页对应的真实页
			if (position == 0) {
				// Example with pages [C', A, B, C, A']: page 0 maps to 3 and page 4 maps to 1, so
				// C' lights dot 2 and A' lights dot 0.
				position = max - 1;
			} else if (position == max) {
				position = 1;
			}
			setIndicator(position - 1);
		} else {
			setIndicator(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
			return;
		}
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// This is set on every settle, including after timer-driven scrolls, so the timer also
			// waits after its own moves.
			releaseTime = System.currentTimeMillis();
			isScrolling = false;
			if (isCycle) {
				// 停在副本上时不带动画地跳到真实页
				int max = imageViews.size() - 1;
				// A jump without animation: page 0 goes to max - 1 and page max goes to 1; the
				// jump calls onPageSelected again, which updates currentPosition.
				if (currentPosition == 0) {
					viewPager.setCurrentItem(max - 1, false);
				} else if (currentPosition == max) {
					viewPager.setCurrentItem(1, false);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Without this, the pending timer would keep posting after the fragment is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The tap reads currentPosition rather than the page position captured for
						// this view; cycle mode subtracts one for the leading copy.
						int index = isCycle ? currentPosition - 1 : currentPosition;
						// 副本页按它对应的真实页处理
						if (index < 0) {
							index = infos.size() - 1;
						} else if (index >= infos.size()) {
							index = 0;
						}
						mImageCycleViewListener.onImageClick(infos.get(index), currentPosition, view);
					}
				});
			}
			// addView throws if the view still has a parent, so destroyItem must have removed it
			// before it is shown again.
			container.addView(v);
			return v;
		}
	}
}
