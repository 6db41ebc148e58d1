/*
 * Turns stored text with "@id " tokens into a TextView body in which each mention is clickable and
 * opens PersonalDetailActivity for that id.
 */
package com.weltefen.utils.attext;

import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.weltefen.DemoApplication;
import com.weltefen.activity.detail.PersonalDetailActivity;

import java.util.Map;

public class AtTextUtils {
	
	/**
	 * Returns srcString unchanged; LinkMovementMethod is what passes taps in the view on to the
	 * ClickableSpans.
	 */
	public static String setText(Map<String, Object> mapper, String srcString, TextView textBody)
	{
		AtArray atArray = new AtArray(srcString, mapper);
		SpannableString span = new SpannableString(atArray.toString());
		atArray.setText(span);
		
		textBody.setText(span);
		textBody.setClickable(true);
		textBody.setFocusable(true);
		textBody.setMovementMethod(LinkMovementMethod.getInstance());
		return srcString;
	}
	
	/**
	 * Only id is read, by ClickSpan.onClick.
	 */
	static class AtPoint{
		int start, end;
		String id;
		
		public AtPoint(int start, int end, String id) {
			super();
			this.start = start;
			this.end = end;
			this.id = id;
		}
	}
	
	static class ClickSpan extends ClickableSpan{
		AtPoint point;
		
		public ClickSpan(AtPoint point) {
			super();
			this.point = point;
		}

		/**
		 * The activity is started from the application context, not from an Activity, which is why
		 * FLAG_ACTIVITY_NEW_TASK is added.
		 */
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(DemoApplication.applicationContext, PersonalDetailActivity.class);
			intent.putExtra("userId", point.id);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			DemoApplication.applicationContext.startActivity(intent);
		}
		
	}
}
