/*
 * Inflates one carousel page as an ImageView and hands its URL to the ImageLoader singleton, which
 * fills it in asynchronously.
 */
package com.weltefen.widget.cycleviewpager.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltefen.R;

/**
 * 生成轮播图的一页
 */
public class ViewFactory {

	/**
	 * 一张显示url图片的ImageView（图片由ImageLoader异步加载）
	 */
	public static ImageView getImageView(Context context, String url) {
		// With a null root, the layout's own layout params are dropped; ViewPager supplies its own
		// when it adds the page.
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.fragment_activities_view_banner, null);
		// This returns immediately, and the image appears once loading finishes.
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
