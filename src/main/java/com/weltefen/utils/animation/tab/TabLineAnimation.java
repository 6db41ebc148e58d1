/*
 * Slides a tab underline view sideways with a 400 ms TranslateAnimation, then moves the view's
 * real layout bounds to where the animation ended, so the new position stays after the animation
 * is cleared. Every overload uses the same offsets. The drawing starts getLeft() - getWidth()
 * pixels from the view's current position and ends distance pixels from it. The end listener then
 * lays the view out shifted right by distance. The Fragment overload also passes the new bounds to
 * the fragment, which must implement FragmentStatus.
 */
package com.weltefen.utils.animation.tab;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.weltefen.activity.FragmentStatus;

public class TabLineAnimation {
	
	/**
	 * Example: left 100, width 50 and distance 150 draw the line moving from x 150 (offset 50) to
	 * x 250; the listener then lays it out at left 250, right 300, so the last frame and the new
	 * layout agree.
	 */
	public static void tabBottomLine(final Fragment fragment,final View bottom_line,final int distance){
		
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE,bottom_line.getLeft() - bottom_line.getWidth(), 
				TranslateAnimation.ABSOLUTE,distance,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(400);
		translateAnimation.setRepeatMode(0);  
        // fillAfter keeps the final offset on screen until onAnimationEnd moves the actual bounds.
        translateAnimation.setFillAfter(true);
        
        translateAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing comes before layout() so the held translation is not added on top of
				// the shifted bounds, which would draw the line distance pixels too far.
				bottom_line.clearAnimation();

				bottom_line.layout(distance + bottom_line.getLeft(), bottom_line.getTop(), distance + bottom_line.getLeft() + bottom_line.getWidth(), bottom_line.getTop() + bottom_line.getHeight());
				
				// Bounds are read after layout(), so the array holds the new left, top, right and
				// bottom in that order; the cast throws ClassCastException if the fragment is not
				// a FragmentStatus.
				int[] locations = new int[4];
				locations[0] = bottom_line.getLeft();
				locations[1] = bottom_line.getTop();
				locations[2] = bottom_line.getLeft() + bottom_line.getWidth();
				locations[3] = bottom_line.getTop() + bottom_line.getHeight();
				
				((FragmentStatus)fragment).setLocations(locations);
				TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,0);
				bottom_line.setAnimation(translateAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
        	
        });
		bottom_line.startAnimation(translateAnimation);
	}
	
	/**
	 * Same move as the Fragment overload, but the new bounds are reported to no one.
	 */
	public static void tabBottomLine(final View bottom_line,final int distance){

			TranslateAnimation translateAnimation = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE,bottom_line.getLeft() - bottom_line.getWidth(), 
					TranslateAnimation.ABSOLUTE,distance,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			translateAnimation.setDuration(400);
			translateAnimation.setRepeatMode(0);  
	        translateAnimation.setFillAfter(true);
	        
	        translateAnimation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					bottom_line.clearAnimation();

					bottom_line.layout(distance + bottom_line.getLeft(), bottom_line.getTop(), distance + bottom_line.getLeft() + bottom_line.getWidth(), bottom_line.getTop() + bottom_line.getHeight());
					
					TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,0);
					bottom_line.setAnimation(translateAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
	        	
	        });
			bottom_line.startAnimation(translateAnimation);
		
	}
	
	/**
	 * Behaves the same as the two-argument tabBottomLine above.
	 */
	public static void tabBottomLine2(final View bottom_line,final int distance){
		
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE,bottom_line.getLeft() - bottom_line.getWidth(), 
				TranslateAnimation.ABSOLUTE,distance,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(400);
		translateAnimation.setRepeatMode(0);  
		translateAnimation.setFillAfter(true);

		translateAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				bottom_line.clearAnimation();

				bottom_line.layout(distance + bottom_line.getLeft(), bottom_line.getTop(), distance + bottom_line.getLeft() + bottom_line.getWidth(), bottom_line.getTop() + bottom_line.getHeight());
				
				TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,0);
				bottom_line.setAnimation(translateAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});
		bottom_line.startAnimation(translateAnimation);
	
}
}
