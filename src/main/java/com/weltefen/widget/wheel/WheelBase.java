/*
 * Draws a vertical picker wheel, scrolls it by drag, fling or a call, and snaps it to whole items;
 * subclasses supply the item count, the item views and the listener notifications. Touch moves and
 * the Scroller, which a main-thread Runnable steps every 16 ms, all feed pixel deltas into
 * doScroll. doScroll keeps offset within one item and moves currentItem each time a whole item is
 * passed. When a fling or scroll ends, justify starts a short snap animation to the nearest item,
 * and only the end of that snap calls finishScrolling. Item size is measured lazily from the item
 * views and cached until onDataChanged clears it.
 */
package com.weltefen.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚轮的公共部分：绘制、拖动、惯性滚动、对齐。
 * 两个 WheelView（widget.wheel 与 activities.date）继承它，只负责各自的适配器和监听器。
 */
public abstract class WheelBase extends View {
	/**
	 * Duration in ms of the snap-to-item animation.
	 */
	private static final int JUSTIFY_TIME = 200;
	/**
	 * Delay between animation frames, about 60 per second.
	 */
	private static final int FRAME_DELAY = 16;

	private int currentItem;
	/**
	 * Rows shown, including the center one; onMeasure multiplies it by the item height.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	/** 内容向上移动的像素（正数表示朝后面的项） */
	private int offset;
	/**
	 * A value of 0 means not measured yet, and itemHeight() then measures on demand.
	 */
	private int itemHeight;
	private int itemWidth;
	/**
	 * A single view reused for every item measured or drawn, and passed back to getItemView as
	 * convert.
	 */
	private View convertView;

	private Scroller scroller;
	/**
	 * Scroller Y at the previous frame; frames scroll by the difference, so it is reset to 0
	 * before each Scroller run that starts at 0.
	 */
	private int lastScrollY;
	private boolean scrolling;
	/**
	 * True while the snap runs, so the end of the snap finishes scrolling instead of snapping
	 * again.
	 */
	private boolean justifying;
	private float lastTouchY;
	private final GestureDetector gestureDetector;
	/**
	 * Bound to the main looper, so frames run on the UI thread where the view is drawn.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint linePaint = new Paint();
	/**
	 * Opaque-ish white fading to transparent, laid over the rows above and below the center band.
	 */
	private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });
	private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });

	public WheelBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(0xFFBBBBBB);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				lastScrollY = 0;
				// A fling upward has a negative vy, which becomes positive Y, toward later items,
				// matching offset's sign. The bounds are wide enough to be effectively unlimited;
				// the ends of a non-cyclic wheel are enforced in doScroll.
				scroller.fling(0, 0, 0, (int) -vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				startAnimation(false);
				return true;
			}
		});
	}

	/** 项数 */
	protected abstract int getItemsCountInternal();

	/** 第 index 项的视图，convert 是上次返回的视图（可复用） */
	protected abstract View getItemView(int index, View convert);

	/** 当前项变化 */
	protected abstract void notifyChanged(int oldValue, int newValue);

	protected abstract void notifyScrollingStarted();

	protected abstract void notifyScrollingFinished();

	/** 适配器或数据变了：重新测量项 */
	protected void onDataChanged() {
		// Clearing the height forces the next itemHeight() call to remeasure against the new data.
		itemHeight = 0;
		int count = getItemsCountInternal();
		// Example: current item 7 with new data of 5 items resets to 0.
		if (currentItem >= count) {
			currentItem = 0;
		}
		offset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCountInternal();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Example with 10 items on a cyclic wheel: -1 becomes 9 and 12 becomes 2.
			index = wrap(index, count);
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			int items = index - currentItem;
			if (cyclic) {
				// 循环时走近的一边
				if (items > count / 2) {
					items -= count;
				} else if (items < -count / 2) {
					items += count;
				}
			}
			// On this path currentItem changes frame by frame as doScroll passes items, not here.
			scroll(items, 400);
			return;
		}
		// A jump without animation drops any partial offset and notifies at once.
		offset = 0;
		moveTo(index);
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		// The running scroll is stopped because the old scroller and its progress are discarded.
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	/** 动画滚动 itemsToScroll 项（正数朝后），用时 time 毫秒 */
	public void scroll(int itemsToScroll, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		// The distance is in pixels; with a height of 0 nothing moves and the run ends in justify
		// without a snap.
		scroller.startScroll(0, 0, 0, itemsToScroll * itemHeight(), time);
		startAnimation(false);
	}

	private void moveTo(int index) {
		// Listeners are notified only on an actual change.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChanged(old, index);
		}
	}

	private static int wrap(int index, int count) {
		// Java's % keeps the dividend's sign, hence the extra add: -1 with count 5 gives -1, then
		// 4, then 4.
		return ((index % count) + count) % count;
	}

	private void startScrolling() {
		// The started callback fires once per scroll, although drags and each animation call this.
		if (!scrolling) {
			scrolling = true;
			notifyScrollingStarted();
		}
	}

	private void finishScrolling() {
		// Clearing this lets the next fling or scroll end with a fresh snap.
		justifying = false;
		if (scrolling) {
			scrolling = false;
			notifyScrollingFinished();
		}
		invalidate();
	}

	private void startAnimation(boolean justify) {
		startScrolling();
		justifying = justify;
		// Removing the pending frame first keeps a single frame chain when a new animation starts
		// mid-run.
		handler.removeCallbacks(frame);
		handler.postDelayed(frame, FRAME_DELAY);
	}

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			// The Scroller gives an absolute Y; only the change since the last frame is forwarded.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
			}
			// While the Scroller is running, frames keep coming; when a fling or scroll ends, a
			// snap starts; when the snap ends, the offset is cleared and scrolling finishes.
			if (!scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else if (!justifying) {
				justify();
			} else {
				// Clears any rounding remainder the snap left behind.
				offset = 0;
				finishScrolling();
			}
		}
	};

	/** 停下后对齐到最近的一项 */
	private void justify() {
		int h = itemHeight();
		// An aligned or unmeasured wheel has nothing to snap.
		if (offset == 0 || h == 0) {
			offset = 0;
			finishScrolling();
			return;
		}
		int distance = -offset;
		// Example with h 60: offset 20 moves by -20 back to the current item; offset 40 moves by
		// 20 on to the next; offset -40 moves by -20 to the previous.
		if (Math.abs(offset) > h / 2) {
			distance = offset > 0 ? h - offset : -h - offset;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_TIME);
		startAnimation(true);
	}

	/** 内容上移 delta 像素，越过整项时改变当前项 */
	private void doScroll(int delta) {
		int h = itemHeight();
		int count = getItemsCountInternal();
		if (h == 0 || count == 0) {
			return;
		}
		offset += delta;
		// Integer division truncates toward zero, so steps counts whole items passed in either
		// direction and offset keeps the remainder's sign; with h 60, offset 130 gives 2 steps and
		// leaves 10.
		int steps = offset / h;
		if (steps != 0) {
			int pos = currentItem + steps;
			// A non-cyclic wheel is clamped at its ends, and the check below then drops the
			// leftover offset.
			pos = cyclic ? wrap(pos, count) : Math.max(0, Math.min(count - 1, pos));
			offset -= steps * h;
			moveTo(pos);
		}
		// At the first item a pull backward, or at the last item a push forward, is cut off:
		// offset becomes 0 and a fling is stopped, while a running snap is left to finish.
		if (!cyclic && ((currentItem == 0 && offset < 0) || (currentItem == count - 1 && offset > 0))) {
			// 不循环时到头就停
			offset = 0;
			if (!justifying) {
				// Finishing the scroller sends the next frame to justify, which finds offset 0 and
				// ends scrolling.
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is still consumed, but nothing moves.
		if (!isEnabled() || getItemsCountInternal() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// This keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A new touch stops any running fling or snap where it is.
			handler.removeCallbacks(frame);
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive delta, toward later items; subtracting the
			// truncated delta from lastTouchY carries fractional pixels over to the next move.
			int delta = (int) (lastTouchY - event.getY());
			if (delta != 0) {
				startScrolling();
				// A drag is never a snap, so the end of the animation that follows will snap
				// again.
				justifying = false;
				doScroll(delta);
				lastTouchY -= delta;
			}
			break;
		default:
			break;
		}
		// The detector sees every event. A fling starts its own animation, so the snap below runs
		// only when the finger lifts without a fling after scrolling began.
		boolean fling = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (!fling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
			justify();
		}
		return true;
	}

	/** 项高：量第 0 项的视图 */
	protected int itemHeight() {
		// With no items this stays 0, which callers treat as unmeasured.
		if (itemHeight == 0 && getItemsCountInternal() > 0) {
			measureItems();
		}
		return itemHeight;
	}

	/** 取第 index 项的视图放进 convertView（离屏视图补上 LayoutParams，TextView.setText 要用） */
	private boolean nextItemView(int index) {
		// getItemView may return null, and callers then skip that index.
		convertView = getItemView(index, convertView);
		if (convertView == null) {
			return false;
		}
		if (convertView.getLayoutParams() == null) {
			convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return true;
	}

	private void measureItems() {
		// UNSPECIFIED lets each item report its natural size; the largest width and height over
		// all items become the cell size, so every item view is built once.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int count = getItemsCountInternal();
		itemWidth = 0;
		itemHeight = 0;
		for (int i = 0; i < count; i++) {
			if (!nextItemView(i)) {
				continue;
			}
			convertView.measure(unspecified, unspecified);
			itemWidth = Math.max(itemWidth, convertView.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, convertView.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = itemHeight();
		if (h == 0) {
			// Before any item can be measured, rows default to 40 dp for sizing.
			h = (int) (40 * getResources().getDisplayMetrics().density);
		}
		int width = itemWidth + getPaddingLeft() + getPaddingRight();
		// Example: h 60 with 5 visible rows and no padding gives 300 px.
		int height = h * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCountInternal();
		int h = itemHeight();
		if (count == 0 || h == 0) {
			return;
		}
		int width = getWidth();
		int center = getHeight() / 2;
		int centerTop = center - h / 2;
		// One extra row beyond each edge keeps partly visible rows drawn while scrolling; 5
		// visible rows give half 3, so rows -3 to 3 are drawn.
		int half = visibleItems / 2 + 1;
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			if (!nextItemView(index)) {
				continue;
			}
			convertView.measure(widthSpec, heightSpec);
			convertView.layout(0, 0, width, h);
			canvas.save();
			// Row i sits i item heights from the center band, shifted up by offset; at offset 0,
			// row 0 fills the band exactly.
			canvas.translate(0, centerTop + i * h - offset);
			convertView.draw(canvas);
			canvas.restore();
		}
		// 中间选中框和上下渐隐
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
		// The fades cover everything above and below the center band.
		topShadow.setBounds(0, 0, width, centerTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + h, width, getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This stops the frame chain for a view that is no longer attached.
		handler.removeCallbacks(frame);
	}
}
