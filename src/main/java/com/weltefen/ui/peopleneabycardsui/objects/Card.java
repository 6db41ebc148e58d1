/*
 * Holds one nearby person's profile as strings plus an interest list and a sex icon, all fixed at
 * construction. Subclasses supply getCardContent, and getView wraps that content in the shared
 * item_card frame and attaches whatever click listener was set beforehand. CardStack calls getView
 * for each card it holds, so a listener must be set before the stack builds its views to take
 * effect.
 */
package com.weltefen.ui.peopleneabycardsui.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.weltefen.R;

import java.util.List;

/**
 * 附近的人的一张卡片：保存这个人的资料，子类用 getCardContent 画出卡片的内容。
 */
public abstract class Card {

	protected String userId;
	protected String title1;
	protected String title2;
	protected String icon;
	protected String college;
	protected String school;
	protected String distance;
	protected String age;
	protected String background;
	protected String about;
	protected String enrollment;
	protected String education;
	protected List<String> interest;
	protected Drawable sexDrawable;

	/**
	 * When null, the card content gets no click handler.
	 */
	private View.OnClickListener mListener;

	public Card(String userId, String title1, String title2, String icon,
			String college, String school, String distance, String age,
			String background, String about, String enrollment,
			String education, List<String> interest, Drawable sexDrawable) {
		this.userId = userId;
		this.title1 = title1;
		this.title2 = title2;
		this.icon = icon;
		this.college = college;
		this.school = school;
		this.distance = distance;
		this.age = age;
		this.background = background;
		this.about = about;
		this.enrollment = enrollment;
		this.education = education;
		this.interest = interest;
		this.sexDrawable = sexDrawable;
	}

	public abstract View getCardContent(Context context);

	/**
	 * 卡片框（item_card）里放上内容，点击时交给 setOnClickListener 设置的监听
	 */
	public View getView(Context context) {
		// Inflated with no parent, so the layout params of the frame's root are dropped and the
		// container that later adds this view supplies its own.
		View view = LayoutInflater.from(context).inflate(R.layout.item_card, null);
		FrameLayout content = (FrameLayout) view.findViewById(R.id.cardContent);
		// Each call inflates a new frame and calls getCardContent again; the view it returns must
		// have no parent, because addView rejects a view already attached elsewhere.
		content.addView(getCardContent(context));
		// The listener goes on the content frame, not the whole card, and only when it was set
		// before this call; setting one later does not reach views already built.
		if (mListener != null) {
			content.setOnClickListener(mListener);
		}
		return view;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.mListener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return mListener;
	}

	public String getUserId() {
		return userId;
	}

	public String getTitle1() {
		return title1;
	}

	public String getTitle2() {
		return title2;
	}

	public String getIcon() {
		return icon;
	}

	public String getCollege() {
		return college;
	}

	public String getSchool() {
		return school;
	}

	public String getDistance() {
		return distance;
	}

	public String getAge() {
		return age;
	}

	public String getBackground() {
		return background;
	}

	public String getAbout() {
		return about;
	}

	public String getEnrollment() {
		return enrollment;
	}

	public String getEducation() {
		return education;
	}

	public List<String> getInterest() {
		return interest;
	}
}
