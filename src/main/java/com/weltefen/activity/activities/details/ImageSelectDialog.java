/*
 * A dialog with camera, gallery and cancel buttons. The first two start the matching system
 * activity for a result on the hosting Activity, which then receives requestCode TAKE_PICTURE or
 * PICK_PICTURE in its onActivityResult. Any button dismisses the dialog.
 */
package com.weltefen.activity.activities.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.weltefen.R;

/**
 * 选择图片：拍照(requestCode 1)或相册(requestCode 2)，结果的getData()为图片Uri
 */
public class ImageSelectDialog extends Dialog implements View.OnClickListener {
	public static final int TAKE_PICTURE = 1;
	public static final int PICK_PICTURE = 2;
	private Activity activity;

	public ImageSelectDialog(Context context, int theme) {
		super(context, theme);
		// The context must be an Activity, since results are requested through it.
		this.activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_photos_dialog);
		findViewById(R.id.photo_detail_camera).setOnClickListener(this);
		findViewById(R.id.photo_detail_picture).setOnClickListener(this);
		findViewById(R.id.photo_detail_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The camera intent carries no output location.
		case R.id.photo_detail_camera:
			activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
			break;
		case R.id.photo_detail_picture:
			// The gallery picker lists images from external media storage.
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PICTURE);
			break;
		default:
			break;
		}
		// Runs for every button, including cancel, after any activity has been started.
		dismiss();
	}
}
