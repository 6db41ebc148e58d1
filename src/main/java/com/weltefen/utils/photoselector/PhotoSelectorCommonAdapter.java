/*
 * Base list adapter over a list of any item type. getView gets a recycled or new holder for the
 * row, passes it with the item, position and maxSize to the subclass's convert, then returns the
 * holder's root view.
 */
package com.weltefen.utils.photoselector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的列表适配器：子类只需在 convert 中用 PhotoSelectorViewHolder 绑定一项的数据
 */
public abstract class PhotoSelectorCommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;
	protected int maxSize;

	public PhotoSelectorCommonAdapter(Context context, List<T> mDatas, int itemLayoutId, int maxSize) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
		this.maxSize = maxSize;
	}

	@Override
	public int getCount() {
		// The list must not be null; its size is read on each layout pass, so changes to it show
		// after notifyDataSetChanged.
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoSelectorViewHolder viewHolder = PhotoSelectorViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(viewHolder, getItem(position), position, maxSize);
		return viewHolder.getConvertView();
	}

	/**
	 * 绑定第 position 项
	 */
	public abstract void convert(PhotoSelectorViewHolder helper, T item, int position, int maxSize);
}
