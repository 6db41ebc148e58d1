/*
 * Shows the selected local images for a new post as a three-column grid of square thumbnails.
 * Tapping one opens LaunchImagePagerActivity on a copy of the selected list at that index, with
 * request code PREVIEW_IMAGE. setData supplies the context, the list sent to the preview, the file
 * array the grid shows and the screen size. The context must be an Activity, because the click
 * starts the preview for a result.
 */
package com.weltefen.adapter.infornearby.image.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.information.launch.LaunchImagePagerActivity;
import com.weltefen.utils.dptransform.dpTransformUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发资讯页面中已选图片（本地文件）的缩略图，每行三张；
 * 点击一张进入大图预览，可在预览中删除，删除后的列表以 "selectedImage" 返回（请求码 1001）
 */
public class LaunchInforGridAdapter extends BaseAdapter {
	/**
	 * 打开预览用的请求码，与选择图片相同，返回的结果同样是 "selectedImage"
	 */
	public static final int PREVIEW_IMAGE = 1001;

	private Context context;
	private List<String> selectedImage;
	/**
	 * Drives the grid: getCount, getItem and each thumbnail come from this array, not from
	 * selectedImage.
	 */
	private String[] files;
	private int screenWidth;
	private int screenHeight;

	public void setData(Context context, List<String> selectedImage, String[] files, int screenWidth, int screenHeight) {
		this.context = context;
		this.selectedImage = selectedImage;
		this.files = files;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.length;
	}

	@Override
	public String getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// Inflating with the parent but without attaching gives the view real layout params,
			// which the next lines resize.
			convertView = LayoutInflater.from(context).inflate(R.layout.launch_selector_gridview_item, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.album_image);
			// 卡片宽为屏幕宽减20dp，减去内边距后分成三格，例如 360dp 的屏幕每格 (360-40)/3 = 106dp
			int width = (dpTransformUtils.Px2Dp(context, screenWidth) - 40) / 3;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			// The dp width is converted back to pixels for both sides, so each cell is square.
			lp.width = dpTransformUtils.Dp2Px(context, width);
			lp.height = dpTransformUtils.Dp2Px(context, width);
			imageView.setLayoutParams(lp);
			// The tag holds the ImageView, so recycled cells skip the lookup and keep the size
			// computed when they were created.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		XOImageLoader.getInstance().load(files[position], imageView);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LaunchImagePagerActivity.class);
				// The preview works on a copy, so deletions there do not change this adapter's
				// list until the caller applies the returned "selectedImage" result.
				intent.putExtra("selectedImage", (Serializable) new ArrayList<String>(selectedImage));
				// The tapped cell's position becomes the preview's starting page.
				intent.putExtra("image_index", position);
				((Activity) context).startActivityForResult(intent, PREVIEW_IMAGE);
			}
		});
		return convertView;
	}
}
