/*
 * Shows a full-screen, swipeable viewer of information images, one page per entry in the
 * image_urls array, starting at image_index. The activity hands the array to ImagePagerAdapter.
 * The adapter builds one ImageDetailFragment per page, which loads its image with ImageLoader and
 * lets the user pinch-zoom it. A "current/total" indicator is refreshed on every page change. The
 * current page is saved in onSaveInstanceState, and after recreation onCreate restores it in place
 * of the launch index. Tapping any image closes the activity.
 */
package com.weltefen.activity.information.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.infophotoview.HackyViewPager;
import com.weltefen.widget.infophotoview.PhotoViewAttacher;

/**
 * 资讯图片的全屏浏览：左右滑动切换，两指缩放，点击图片关闭
 * 启动参数：image_urls（String[]，图片地址或服务器的文件id），image_index（从第几张开始）
 */
public class InformationImagePagerActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	/**
	 * Bundle key for the page index that survives activity recreation.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	private HackyViewPager pager;
	private TextView indicator;
	/**
	 * The same array is handed to the adapter, and its length is the total shown by the indicator.
	 * It is never null once onCreate has run.
	 */
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// A missing extra becomes an empty array so the adapter and showIndicator can read the
		// length without a null check.
		if (urls == null) {
			urls = new String[0];
		}

		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), urls));
		indicator = (TextView) findViewById(R.id.indicator);
		// Keeps the indicator in step with swipes; without this listener the text would stay at
		// the first page shown.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// After a rotation or process restore, the saved page wins over the intent's index.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		pager.setCurrentItem(pagerPosition);
		// Reads the pager's current item back rather than reusing pagerPosition, because ViewPager
		// clamps the index to the page range. For example, index 5 with 3 urls lands on the last
		// page and shows "3/3". The explicit call sets the text at once, without relying on a
		// page-change event firing.
		showIndicator(pager.getCurrentItem());
	}

	/**
	 * 显示 “当前张数/总张数”
	 */
	private void showIndicator(int position) {
		// Converts the zero-based position to one-based, e.g. position 0 of 4 images shows "1/4".
		indicator.setText((position + 1) + "/" + urls.length);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * FragmentStatePagerAdapter keeps only pages near the current one alive and saves the state of
	 * the rest, so a long list of large images does not keep every fragment in memory.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each entry is passed through urlUtils.isHttp, and the string it returns is what the
			// page loads.
			return ImageDetailFragment.newInstance(urlUtils.isHttp(fileList[position]));
		}
	}

	/**
	 * 一页：可缩放的图片和加载中的进度条
	 */
	public static class ImageDetailFragment extends Fragment {
		/**
		 * Read from the fragment arguments in onCreate, so a fragment the framework recreates
		 * still knows its image.
		 */
		private String mImageUrl;
		private ImageView mImageView;
		private ProgressBar progressBar;
		private PhotoViewAttacher mAttacher;

		/**
		 * Stores the url in an arguments Bundle rather than a field, because the framework
		 * recreates fragments through the no-argument constructor and restores only the arguments.
		 */
		public static ImageDetailFragment newInstance(String imageUrl) {
			ImageDetailFragment f = new ImageDetailFragment();
			Bundle args = new Bundle();
			args.putString("url", imageUrl);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
			mImageView = (ImageView) v.findViewById(R.id.image);
			progressBar = (ProgressBar) v.findViewById(R.id.loading);
			// The attacher adds zoom and tap handling on top of the plain ImageView; it must exist
			// before onActivityCreated, which calls update on it.
			mAttacher = new PhotoViewAttacher(mImageView);
			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					// Any tap on the photo closes the whole pager activity, not just this page.
					getActivity().finish();
				}
			});
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The load starts once the views from onCreateView exist. The listener shows the
			// progress bar while loading and hides it on both failure and success.
			ImageLoader.getInstance().displayImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
					// The fragment can be detached before a slow load fails, and then getActivity
					// is null, so the toast is skipped.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
					// 图片换了以后重新计算缩放的初始大小
					mAttacher.update();
				}
			});
		}
	}
}
