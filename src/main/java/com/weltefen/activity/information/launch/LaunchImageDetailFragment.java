/*
 * Shows one image of a pager full screen with zoom gestures, plus a button that deletes the
 * current page from the pager's adapter. The URL is stored in the arguments under "url", read back
 * in onCreate and loaded into the image view in onActivityCreated, after onCreateView has created
 * that view. Delete works on the adapter and pager given to the three-argument constructor and
 * moves the pager to a valid index after removal. Tapping the photo closes the host activity.
 */
package com.weltefen.activity.information.launch;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.widget.infophotoview.HackyViewPager;
import com.weltefen.widget.infophotoview.PhotoViewAttacher;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class LaunchImageDetailFragment extends Fragment {
	
	public static Map<String, LaunchImageDetailFragment> instance = new HashMap<String, LaunchImageDetailFragment>();
	private String mImageUrl;
	private ImageView mImageView;
	private TextView deleteButton;
	private PhotoViewAttacher mAttacher;
	private LaunchImagePagerActivity.ImagePagerAdapter adapter;
	private HackyViewPager pager;

	/**
	 * The no-argument constructor is what newInstance uses and what the system calls when it
	 * re-creates the fragment.
	 */
	public LaunchImageDetailFragment(){}
	/**
	 * The adapter and pager are only set through this constructor. An instance made by newInstance
	 * or re-created by the system has them null, and tapping delete then does nothing.
	 */
	public LaunchImageDetailFragment(String imageUrl,
			LaunchImagePagerActivity.ImagePagerAdapter adapter,
			HackyViewPager pager) {
		this.adapter = adapter;
		this.pager = pager;
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		setArguments(args);
	}
	
	public static LaunchImageDetailFragment newInstance(String imageUrl) {
		final LaunchImageDetailFragment f = new LaunchImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL is null when no arguments were set, and the loader then receives null.
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.launch_image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		deleteButton = (TextView) v.findViewById(R.id.launch_image_detail_delete);
		// The attacher wraps the image view so that zoom gestures and photo taps are handled
		// there, which is why the tap listener below is set on the attacher.
		mAttacher = new PhotoViewAttacher(mImageView);
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting the last page moves to the previous index first. The only image is
				// never deleted: that case falls through to the else branch.
				if (adapter == null || pager == null) {
					return;
				}
				int total = adapter.getCount();
				int curItem = pager.getCurrentItem();
				// Example: with 3 pages, curItem 2 takes this branch, curItem 0 or 1 takes the
				// next one, and a single page takes the else branch.
				if (total > 1 && curItem == total - 1) {
					System.out.println("当前照片为最后一张");
					adapter.removeItem(curItem);
					// With three images and the third deleted, curItem 2 becomes toItem 1.
					int toItem = curItem - 1; 
					// The adapter is notified before setCurrentItem so that the pager already
					// knows the reduced count when it moves.
					adapter.notifyDataSetChanged();
					pager.setCurrentItem(toItem);
				} else if (total > 1 && curItem < total - 1) {
					System.out.println("中间的某一张");
					adapter.removeItem(curItem);
					adapter.notifyDataSetChanged();
					pager.setCurrentItem(curItem);
				} else {
					System.out.println("仅有一张图片");
				}
			}
		});
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Tapping the image closes the whole viewer activity, not only this page.
				getActivity().finish();
			}
		});
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so mImageView is already set when the loader receives it.
		XOImageLoader.getInstance().load(mImageUrl, mImageView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
