/*
 * Each row view carries its holder as its tag, and get reuses that holder for a recycled view,
 * updating only the position. getView caches child lookups by id, so findViewById runs once per id
 * per row, and the setters return the holder so calls can be chained.
 */
package com.weltefen.utils.photoselector;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表项的 ViewHolder：缓存项内按 id 找到的 View，随 convertView 复用
 */
public class PhotoSelectorViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private PhotoSelectorViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get finds this holder again through the tag, so any convertView passed to get must have
		// been created here.
		mConvertView.setTag(this);
	}

	public static PhotoSelectorViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new PhotoSelectorViewHolder(context, parent, layoutId, position);
		}
		PhotoSelectorViewHolder holder = (PhotoSelectorViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * 项内 id 为 viewId 的 View
	 */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public PhotoSelectorViewHolder setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
		return this;
	}

	/**
	 * 显示本地图片，url 为图片文件的完整路径
	 */
	public PhotoSelectorViewHolder setImageByUrl(int viewId, String url) {
		ImageLoader.getInstance().displayImage("file://" + url, (ImageView) getView(viewId));
		return this;
	}
}
