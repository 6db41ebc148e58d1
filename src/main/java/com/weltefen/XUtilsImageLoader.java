/*
 * Shows network images in ImageViews through the process-wide ImageLoader singleton, giving it the
 * default configuration only when nothing has initialised it yet.
 */
package com.weltefen;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 把网络图片显示到ImageView（内存、磁盘缓存由ImageLoader负责）
 */
public class XUtilsImageLoader {
	private ImageLoader imageLoader;

	public XUtilsImageLoader(Context context) {
		imageLoader = ImageLoader.getInstance();
		// DemoApplication 已初始化时直接用，否则用默认配置初始化
		if (!imageLoader.isInited()) {
			// The application context is passed so the shared loader does not keep a reference to
			// the activity that created this object.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void display(ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView);
	}
}
