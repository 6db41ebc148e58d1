/*
 * Draws evenly spaced horizontal lines across the view's full width, one per slot of lineHeight
 * pixels, but only after setLineCount has supplied a count; until then onDraw paints nothing.
 */
package com.weltefen.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.weltefen.R;
import com.weltefen.utils.dptransform.dpTransformUtils;

public class BgView extends View {
	Paint paint = new Paint();
	Paint paint2 = new Paint();
	int lineCount = 1 ;
	int lineHeight = 43 ;
	boolean draw = false ;
	public BgView(Context context) {
		super(context);
	}
	
	public BgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(((Activity) context).getResources().getColor(R.color.chat_line_color));
		paint.setStrokeWidth(2);
		paint2.setColor(((Activity) context).getResources().getColor(R.color.chat_line_color));
		paint2.setStrokeWidth(1);
		lineHeight = dpTransformUtils.Dp2Px(context, 42) ;
	}

	public void setLineCount(int count) {
		lineCount = count ;
		draw = true ;
	}
	
	protected void onDraw(Canvas canvas) {
		// Example: lineHeight 84 px and count 3 give lines at y 1, 83 and 167.
		if(draw) {
			for (int i = 0; i < lineCount; i++) {
				// keep the line one pixel above its slot, and the first one inside the view
				int p = (i * lineHeight) > 0 ? i * lineHeight - 1 : 1  ;
				canvas.drawLine(0, p, getWidth(), p, paint);
			}
		}
	}
	 
}
