/*
 * Groups cards under an optional title and renders them as one item_stack view, adding each card's
 * own view to the vertical container in the order the cards were added.
 */
package com.weltefen.ui.peopleneabycardsui.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltefen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组卡片（同一个兴趣下附近的人），带标题，卡片自上而下排列。
 */
public class CardStack {

	private String title;
	private List<Card> cards = new ArrayList<Card>();

	public CardStack() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void add(Card card) {
		cards.add(card);
	}

	/**
	 * 标题和每张卡片的视图（item_stack）
	 */
	public View getView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_stack, null);
		TextView stackTitle = (TextView) view.findViewById(R.id.stackTitle);
		LinearLayout container = (LinearLayout) view.findViewById(R.id.stackContainer);
		// A null or empty title hides the header completely instead of leaving a blank line.
		if (title == null || title.equals("")) {
			stackTitle.setVisibility(View.GONE);
		} else {
			stackTitle.setText(title);
		}
		// Every call builds new card views, so calling getView again rebuilds all cards.
		for (Card card : cards) {
			container.addView(card.getView(context));
		}
		return view;
	}
}
