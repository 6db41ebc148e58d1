/*
 * A subclass of the PhotoView library's attacher whose constructor only passes the ImageView
 * through.
 */
package com.weltefen.widget.infophotoview;

import android.widget.ImageView;

/**
 * 给 ImageView 加上两指缩放、双击放大和拖动（PhotoView 库），
 * 点击图片的回调为 PhotoViewAttacher.OnPhotoTapListener
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
