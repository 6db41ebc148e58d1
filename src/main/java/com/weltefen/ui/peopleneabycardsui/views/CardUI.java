/*
 * Shows a scrolling list in which each row is one CardStack's view. addStack only changes the
 * backing list, so refresh or clearCards must follow before the list redraws. The inner adapter
 * reads mStacks directly, so the list and the adapter share that state.
 */
package com.weltefen.ui.peopleneabycardsui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.weltefen.R;
import com.weltefen.ui.peopleneabycardsui.objects.CardStack;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片列表：一个 QuickReturnListView（cards_view），每一行是一组卡片。
 * 加入卡片组后调用 refresh 显示。
 */
public class CardUI extends FrameLayout {

	private QuickReturnListView mListView;
	private List<CardStack> mStacks = new ArrayList<CardStack>();
	private StackAdapter mAdapter;
	/**
	 * 卡片不能滑动删除；这里只记下调用者的设置
	 */
	private boolean mSwipeable = false;

	public CardUI(Context context) {
		super(context);
		init(context);
	}

	public CardUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Using this as root attaches cards_view as the frame's child, which lets the listView
		// lookup on the next line find it.
		LayoutInflater.from(context).inflate(R.layout.cards_view, this);
		mListView = (QuickReturnListView) findViewById(R.id.listView);
		mAdapter = new StackAdapter();
		mListView.setAdapter(mAdapter);
	}

	public QuickReturnListView getmListView() {
		return mListView;
	}

	public void setSwipeable(boolean swipeable) {
		this.mSwipeable = swipeable;
	}

	public void addStack(CardStack stack) {
		mStacks.add(stack);
	}

	public void clearCards() {
		mStacks.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void refresh() {
		mAdapter.notifyDataSetChanged();
	}

	private class StackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mStacks.size();
		}

		@Override
		public Object getItem(int position) {
			return mStacks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and each row is rebuilt from its stack, so new card views are
			// inflated every time a row scrolls into sight.
			return mStacks.get(position).getView(getContext());
		}
	}
}
