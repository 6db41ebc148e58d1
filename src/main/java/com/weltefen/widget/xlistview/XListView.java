/*
 * A ListView with a header row that is pulled down to refresh and a footer row that loads more
 * items. onTouchEvent drives both. A downward move with the list at the top grows the header
 * content by the finger distance divided by 1.8. An upward move at the end adds to pullUp. When
 * the finger lifts, a header pulled past its full height starts a refresh and animates back, and a
 * pull of more than 50 dp starts a load. A load also starts on a footer tap or when scrolling
 * stops at the end. The refreshing and loading flags block repeat callbacks until stopRefresh or
 * stopLoadMore clears them. An optional SeekBar fades with the scroll direction.
 */
package com.weltefen.widget.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltefen.R;

/**
 * 下拉刷新、上拉（或点底部、滚到底）加载更多的 ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Each start calls back once. The host must then call stopRefresh or stopLoadMore, or the flag
	 * stays set and later pulls, taps and scroll stops do nothing.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 手指移动距离与头部拉出高度之比 */
	private static final float PULL_RATIO = 1.8f;
	/** 底部上拉多少 dp 松手加载 */
	private static final int LOAD_PULL_DP = 50;

	/**
	 * May be null; refresh and load then still change the header and footer, but nothing is
	 * notified.
	 */
	private IXListViewListener listener;

	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	/** 头部完整高度（xlistview_header_text 的高度） */
	private int headerHeight;
	/**
	 * At most one animation runs at a time: resetHeader cancels the previous one, and ACTION_DOWN
	 * cancels it so the finger takes over from the current height.
	 */
	private ValueAnimator headerAnimator;

	private View footerView;
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	/**
	 * Keeps repeated setAdapter calls from adding the footer again.
	 */
	private boolean footerAdded;

	private boolean enableRefresh = true;
	private boolean enableLoad;
	private boolean refreshing;
	private boolean loading;

	/**
	 * -1 means no gesture is in progress; the first MOVE after that gives dy 0.
	 */
	private float lastY = -1;
	/** 在底部时手指上移的累计距离 */
	private float pullUp;
	/**
	 * 50 dp in pixels, e.g. 150 px at density 3.
	 */
	private final int loadPull;

	private SeekBar seekBar;
	private boolean seekBarHidden;
	private Context context;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPull = (int) (LOAD_PULL_DP * getResources().getDisplayMetrics().density);
		// Registers this view so onScrollStateChanged can load on an idle stop. A later
		// setOnScrollListener call on this view replaces it, and loading on scroll stop then ends.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Read from the layout params, so the layout must give this view a fixed height;
		// WRAP_CONTENT would give -2 and make any pull count as past the threshold.
		headerHeight = header.findViewById(R.id.xlistview_header_text).getLayoutParams().height;
		// Added in the constructor, before any adapter, so the header is position 0 and
		// getFirstVisiblePosition() == 0 means it is in view.
		addHeaderView(header);

		footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		// 点底部加载更多
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Stays hidden until setPullLoadEnable(true).
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，放在最后
		if (!footerAdded) {
			footerAdded = true;
			// Not selectable; added before super.setAdapter so the wrapped adapter lists it after
			// the items.
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 没有真正的适配器时（含 setAdapter(null)）返回 null */
	@Override
	public ListAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		// Because a header is always added, any non-null adapter from super is this wrapper;
		// before the first setAdapter, super returns null, which passes straight through.
		if (adapter instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) adapter).getWrappedAdapter() == null) {
			return null;
		}
		return adapter;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enableRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enableLoad = enable;
		if (enable) {
			// Clearing the flag here lets a new load start even if the host never called
			// stopLoadMore.
			loading = false;
			footerContent.setVisibility(View.VISIBLE);
			showFooterNormal();
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			// Cleared first so showHeaderState shows the pull hint and resetHeader collapses to 0
			// instead of holding the header open.
			refreshing = false;
			showHeaderState();
			resetHeader();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			showFooterNormal();
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/** 向下看时淡出这个 SeekBar，往回拉时淡入 */
	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private void startRefresh() {
		// No guard here; every caller checks !refreshing first.
		refreshing = true;
		showHeaderState();
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Taps, scroll stops and releases can all arrive here; only the first one after a stop
		// reaches onLoadMore.
		if (!enableLoad || loading) {
			return;
		}
		loading = true;
		footerHint.setVisibility(View.INVISIBLE);
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void showFooterNormal() {
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerHint.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
	}

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Clamped so an upward move while pulling shrinks the header down to 0 and never below it.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	/** 按拉出高度和刷新状态更新文字、箭头 */
	private void showHeaderState() {
		if (refreshing) {
			headerHint.setText(R.string.xlistview_header_hint_loading);
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			return;
		}
		// Strictly greater: with a full height of 60, a visible height of 60 shows the normal hint
		// and 61 shows the ready hint.
		boolean ready = getHeaderVisibleHeight() > headerHeight;
		headerHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		headerArrow.setRotation(ready ? 180 : 0);
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.INVISIBLE);
	}

	/** 头部缩回：刷新中停在完整高度，否则收起 */
	private void resetHeader() {
		// While refreshing the header holds at most the full height, e.g. pulled to 90 with a full
		// height of 60 it animates to 60; otherwise it goes to 0.
		int target = refreshing ? Math.min(getHeaderVisibleHeight(), headerHeight) : 0;
		if (headerAnimator != null) {
			headerAnimator.cancel();
		}
		headerAnimator = ValueAnimator.ofInt(getHeaderVisibleHeight(), target);
		headerAnimator.setDuration(250);
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		headerAnimator.start();
	}

	private boolean atEnd() {
		// True only with at least one real item and the last row, the footer, in view; a header
		// plus a footer and no items gives count 2, which fails the first test.
		return getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1;
	}

	private void moveSeekBar(float dy) {
		if (seekBar == null || dy == 0) {
			return;
		}
		// A negative dy means the finger moved up. The alpha animation is started only when the
		// direction flips, not on every move.
		boolean hide = dy < 0;
		if (hide != seekBarHidden) {
			seekBarHidden = hide;
			seekBar.setEnabled(!hide);
			seekBar.animate().alpha(hide ? 0f : 1f).setDuration(200);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used so the setSelection(0) calls while pulling do not shift the
			// reference point.
			lastY = ev.getRawY();
			pullUp = 0;
			if (headerAnimator != null) {
				headerAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			moveSeekBar(dy);
			// Runs while the header row is on top and either already pulled out or moving down, so
			// an upward move first shrinks the header before the list scrolls. E.g. a dy of 36 px
			// grows it by 20 px.
			if (enableRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || dy > 0)) {
				// 在顶部下拉：拉出头部
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (dy / PULL_RATIO));
				showHeaderState();
				// Keeps the header row pinned at the top while its height changes.
				setSelection(0);
			} else if (enableLoad && !loading && atEnd() && dy < 0) {
				// 在底部上拉
				pullUp -= dy;
				footerHint.setText(pullUp > loadPull ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		// UP, CANCEL and any other action end the gesture.
		default:
			lastY = -1;
			if (getHeaderVisibleHeight() > 0) {
				// startRefresh runs before resetHeader so resetHeader sees refreshing and stops at
				// the full height instead of collapsing.
				if (enableRefresh && !refreshing && getHeaderVisibleHeight() > headerHeight) {
					startRefresh();
				}
				resetHeader();
			}
			// atEnd is checked again on release, so a pull that has left the end does not load;
			// otherwise the footer hint goes back to normal unless a load is running.
			if (pullUp > loadPull && atEnd()) {
				startLoadMore();
			} else if (!loading && enableLoad) {
				showFooterNormal();
			}
			pullUp = 0;
			break;
		}
		// 没有真正的适配器时 ListView 自己的触摸处理会用到 getAdapter()（为 null），只做下拉
		return getAdapter() == null || super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && atEnd()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
