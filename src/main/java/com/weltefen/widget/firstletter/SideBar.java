package com.weltefen.widget.firstletter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z index bar beside a contact list: draws A to Z and # top to bottom; touching a
 * letter shows it in the text view given to setTextView and scrolls the list given to
 * setListView to the first row of that letter.
 * <p>
 * The list's adapter (unwrapped from a HeaderViewListAdapter) must be a SectionIndexer. If
 * its getSections() is null, the section passed to getPositionForSection is the letter's char
 * ('A', '#') and the result is used as the list position as it is (the adapter counts the
 * list's header rows itself); otherwise the section is the index of the letter in
 * getSections() and the list's header rows are added. A negative position means no such row.
 */
public class SideBar extends View {

	static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView textView;
	private ListView listView;
	/** The touched letter's index, -1 when not touched. */
	private int choose = -1;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The view that shows the touched letter; it is hidden again when the touch ends. */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/** The list to scroll; call again after giving it a new adapter. */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each of the 27 letters gets an equal slice of the height. Text is 80% of a slice, capped
		// at 14dp.
		float cell = (float) getHeight() / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(Math.min(cell * 0.8f, 14 * density));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#2a9d8f") : Color.DKGRAY);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// ascent is negative, so subtracting (ascent + descent) / 2 puts the glyph's middle on
			// the slice's middle.
			float y = cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps touch Y to a slice, clamped because a finger dragged above or below the bar gives
		// an index outside 0..26. Example: height 540 and y 100 give 100 / 540 * 27 = 5, which is
		// "F".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only a change of letter updates the hint and scrolls the list, so moving within one
			// slice does nothing.
			if (index != choose) {
				choose = index;
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
				jumpTo(LETTERS[index]);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		default:
			// Returning true for every action, DOWN included, keeps the rest of the gesture coming
			// to this view.
			return true;
		}
	}

	/** Scrolls the list to the first row of the letter, if the adapter has one. */
	void jumpTo(String letter) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		int position;
		if (sections == null) {
			// The char is widened to int, so 'A' is passed as 65. No header rows are added on this
			// path.
			position = indexer.getPositionForSection(letter.charAt(0));
		} else {
			int section = -1;
			for (int i = 0; i < sections.length; i++) {
				if (letter.equalsIgnoreCase(String.valueOf(sections[i]))) {
					section = i;
					break;
				}
			}
			if (section < 0) {
				return;
			}
			position = indexer.getPositionForSection(section);
			// Header rows sit before the adapter's rows in the list, so they are added to reach
			// the row.
			if (position >= 0) {
				position += listView.getHeaderViewsCount();
			}
		}
		if (position >= 0) {
			listView.setSelection(position);
		}
	}
}
