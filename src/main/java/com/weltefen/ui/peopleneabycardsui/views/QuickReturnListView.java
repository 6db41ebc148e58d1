/*
 * A ListView adds two features. The first is an absolute scroll position, built from measured item
 * heights. The second is an attached SeekBar that slides and fades out on an upward fling and
 * returns on a downward one. computeScrollY must run after an adapter is set and before
 * getComputedScrollY. The moved and finished flags, together with the shared animator listener,
 * make each fling toggle the bar once and ignore flings while a slide is still running.
 */
package com.weltefen.ui.peopleneabycardsui.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

public class QuickReturnListView extends ListView
{
	// vertical offset of each list item from the top of the list
	private int[] mItemOffsetY;
	// height of the listview
	private int mHeight;
	// number of items in the listview
	private int mItemCount;
	// true if computeScrollY has been called already
	private boolean scrollIsComputed = false;
	// detects gestures (like swipe up)
	private GestureDetector mDetector;
	/**
	 * onFling uses this directly; if it is null, the exception is caught and ignored in
	 * onTouchEvent.
	 */
	private SeekBar seekBar;
	/**
	 * A fling qualifies only when the vertical travel between its down and up events is at least
	 * this many pixels.
	 */
	private float verticalMinDistance = 10;
	public QuickReturnListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public QuickReturnListView(Context context)
	{
		super(context);
	}
	
	boolean moved = false;
	boolean finished = true;
	/**
	 * The horizontal distance the bar slides, 1024 until setScreenWidth is called.
	 */
	private float screenWidth = 1024;
	
	public float getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(float screenWidth) {
		this.screenWidth = screenWidth;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public int getListHeight()
	{
		return mHeight;
	}

	/**
	 * Each item is measured with unspecified specs to build prefix sums, and mHeight becomes the
	 * total. For example, heights 50, 80 and 30 give offsets 0, 50 and 130 and a total of 160.
	 */
	public void computeScrollY()
	{
		mHeight = 0;
		try {
			mItemCount = getAdapter().getCount();
			// The array is reused when it is large enough, so entries past mItemCount may be left
			// over from an earlier run.
			if(mItemOffsetY == null || mItemOffsetY.length < mItemCount){
				mItemOffsetY = new int[mItemCount];
			}

			for (int i = 0; i < mItemCount; ++i)
			{
				View view = getAdapter().getView(i, null, this);
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

				mItemOffsetY[i] = mHeight;
				mHeight += view.getMeasuredHeight();
			}
			scrollIsComputed = true;
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public boolean scrollYIsComputed()
	{
		return scrollIsComputed;
	}

	/**
	 * The result is the first visible item's offset minus its child's top, which is negative when
	 * the item is partly scrolled off. For example, offset 130 with top -20 gives 150.
	 */
	public int getComputedScrollY()
	{
		int pos, nScrollY, nItemY;
		View view = null;
		pos = getFirstVisiblePosition();
		view = getChildAt(0);
		nItemY = view.getTop();
		nScrollY = mItemOffsetY[pos]- nItemY;
		return nScrollY;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {

		return super.performItemClick(view, position, id);
	}

	private class IGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// When the finger moves up while the bar is shown and idle, the bar slides right by
			// screenWidth and fades out, both over 400 ms.
			if ((e1.getY() - e2.getY()) >= verticalMinDistance&& !moved && finished) {
				ObjectAnimator alpAnimator = ObjectAnimator.ofFloat(seekBar, "alpha", 0f);
				ObjectAnimator tranAnimator = ObjectAnimator.ofFloat(seekBar,"x", seekBar.getX(), seekBar.getX()+screenWidth);
				AnimatorSet animSet = new AnimatorSet();  
		        animSet.play(tranAnimator).with(alpAnimator);  
		        animSet.setDuration(400);  
		        animSet.addListener(listener);
		        animSet.start();  
				moved = true;
			}
			// When the finger moves down while the bar is hidden, the same slide runs in reverse,
			// moving the bar left and fading it back in.
			if ((e2.getY() - e1.getY()) >= verticalMinDistance&& moved && finished) {
				ObjectAnimator alpAnimator = ObjectAnimator.ofFloat(seekBar, "alpha", 1f);
				ObjectAnimator tranAnimator = ObjectAnimator.ofFloat(seekBar,"x", seekBar.getX(), seekBar.getX()-screenWidth);
				AnimatorSet animSet = new AnimatorSet();  
		        animSet.play(tranAnimator).with(alpAnimator);  
		        animSet.setDuration(400);  
		        animSet.addListener(listener);
		        animSet.start();  
				moved = false;
			}
			
			// onTouchEvent ignores this value and always passes the event on to ListView.
			return false;
		}
	}
	
	/**
	 * Both slides share this listener, so finished stays false while either runs.
	 */
	private Animator.AnimatorListener listener = new Animator.AnimatorListener() {
		public void onAnimationStart(Animator arg0) {
			finished = false;
		}
		public void onAnimationRepeat(Animator arg0) {
			
		}
		public void onAnimationEnd(Animator arg0) {
			finished = true;
		}
		public void onAnimationCancel(Animator arg0) {
			
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mDetector == null) {
			mDetector = new GestureDetector(new IGestureListener());
		}
		try {
			mDetector.onTouchEvent(event);
		} catch (NullPointerException e) {
		}
		return super.onTouchEvent(event);
	}

}
