/*
 * Button that stores two extra values, a clicked flag and a text string; its setters only record
 * them, and neither changes the button's display or click handling.
 */
package com.weltefen.activity.activities.details;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 活动是否参加button
 */
public class BooleanButton extends Button {
	/**
	 * Starts false and changes only through setClicked.
	 */
	private boolean isClicked = false;
	private String buttonText;

	public BooleanButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public BooleanButton(Context context) {
		super(context);
	}
	public boolean isClicked() {
		return isClicked;
	}
	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}
	public String getButtonText() {
		return buttonText;
	}
	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}
}
