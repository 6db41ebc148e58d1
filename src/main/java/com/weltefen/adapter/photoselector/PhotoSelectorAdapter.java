/*
 * Drives a photo grid over image file names in one directory, with one extra tile at the end that
 * opens the camera. getCount and getItem append that tile after the parent class's items, and
 * convert draws either the camera tile or a selectable thumbnail. Picks are kept as full paths
 * (directory, "/", file name) in a static list, so every instance reads and changes the same
 * selection, and callers fetch it through getmSelectedImage. A camera shot is written to
 * cameraFile, and its result returns to pActivity's onActivityResult under REQUEST_CODE_CAMERA.
 */
package com.weltefen.adapter.photoselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.utils.CommonUtils;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.photoselector.PhotoSelectorCommonAdapter;
import com.weltefen.utils.photoselector.PhotoSelectorViewHolder;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PhotoSelectorAdapter extends PhotoSelectorCommonAdapter<String> {

	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	/**
	 * 文件夹路径
	 */
	private String mDirPath;
	/**
	 * Target file of the latest camera launch; it is replaced each time the camera tile is tapped.
	 */
	private File cameraFile;
	private Activity pActivity;
	private int maxSize;
	private Context context;
	
	/**
	 * Sent with the capture intent so the activity's result handler can tell this result apart
	 * from others.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;

	public PhotoSelectorAdapter(Activity pActivity, Context context,
			List<String> mDatas, int itemLayoutId, String dirPath, int maxSize) {
		super(context, mDatas, itemLayoutId, maxSize);
		this.mDirPath = dirPath;
		this.pActivity = pActivity;
		this.maxSize = maxSize;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// One more than the data size, because the final slot is the camera tile: 10 images give
		// 11 cells.
		return super.getCount() + 1;
	}

	@Override
	public String getItem(int position) {
		// The camera slot has no backing file name, so it yields null.
		return (position == getCount()-1) ? null : mDatas.get(position);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(final PhotoSelectorViewHolder helper, final String item, final int position, final int maxSize) {
		
		if (position == getCount() - 1) {
			((ImageView) helper.getView(R.id.id_item_image)).setImageDrawable(context.getResources().getDrawable(R.drawable.actionbar_camera_icon));
			((ImageView) helper.getView(R.id.id_item_image)).setBackground(null);
			helper.getView(R.id.id_item_select).setVisibility(View.GONE);
			helper.getView(R.id.id_item_image).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isExitsSdcard()) {
						// The name is the stored user ID followed by the current milliseconds and
						// ".jpg", inside the shown directory; mkdirs creates the folder before the
						// camera writes into it.
						cameraFile = new File(mDirPath,String.valueOf(PreferenceUtils.getInstance(pActivity).getSettingUserID())+ System.currentTimeMillis() + ".jpg");
						cameraFile.getParentFile().mkdirs();
						pActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(cameraFile)),REQUEST_CODE_CAMERA);
					} else {
						String st = pActivity.getResources().getString(R.string.sd_card_does_not_exist);
						Toast.makeText(pActivity.getApplicationContext(), st,Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			
			// Reset the check mark and overlay first, because a recycled cell may still show the
			// previous item's picked state.
			helper.setImageResource(R.id.id_item_select,R.drawable.picture_unselected);
			helper.setImageByUrl(R.id.id_item_image, mDirPath +"/"+ item);

			final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
			final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

			mImageView.setColorFilter(null);
			// 设置ImageView的点击事件
			mImageView.setOnClickListener(new View.OnClickListener() {
				// 点击后，对图片的选择
				public void onClick(View v) {
					// 已经选择过该图片，或已达到可选数量上限
					if (mSelectedImage.contains(mDirPath + "/" + item) || (mSelectedImage.size() >= maxSize)) {
						// Reached when the image is already picked or the limit is full. With
						// maxSize 3 and three picks, tapping a fourth image removes nothing, the
						// size stays 3 and the toast shows; tapping a picked one removes it, the
						// size drops to 2 and no toast shows.
						mSelectedImage.remove(mDirPath + "/" + item);
						mSelect.setImageResource(R.drawable.picture_unselected);
						mImageView.setColorFilter(null);
						
						if(mSelectedImage.size() >= maxSize){
							Toast.makeText(mContext, "最多可以选择"+maxSize+"张图片", Toast.LENGTH_SHORT).show();
						}
					} else {
						mSelectedImage.add(mDirPath + "/" + item);
						mSelect.setImageResource(R.drawable.pictures_selected);
						// A translucent black overlay marks the image as picked.
						mImageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
			});
			/**
			 * 已经选择过的图片，显示出选择过的效果 
			 */
			if (mSelectedImage.contains(mDirPath + "/" + item)) {
				mSelect.setImageResource(R.drawable.pictures_selected);
				mImageView.setColorFilter(Color.parseColor("#77000000"));
			}
		}
	}

	/**
	 * Returns the shared list itself, so whatever the caller changes shows up in every grid.
	 */
	public static List<String> getmSelectedImage() {
		return mSelectedImage;
	}

	/**
	 * Replaces the selection for all instances at once.
	 */
	public static void setmSelectedImage(List<String> mSelectedImage) {
		PhotoSelectorAdapter.mSelectedImage = mSelectedImage;
	}

}
